/*
 * Shows the indicators of one category. It reads the full indicator JSON, a category id and a
 * category name from the intent extras set by IndicatoareMeniuActivity.StartIndicatoareActivity.
 * WebServiceReader builds the Indicator list for that id, the name goes in the header, and
 * IndicatoareListAdapter fills the list. An analytics screen view is sent only with ANALYTICS
 * consent, and a bottom banner is placed through AdsManager.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dae.gdprconsent.ConsentHelper;

import java.util.List;

public class IndicatoareActivity extends Activity {
    /**
     * These defaults are replaced in onCreate by the extras, which are null if the sender left
     * them out.
     */
    String indicatoareJson = "";
    String categoryId = "";
    String categoryName = "";
    ListView listViewIndicatoare;
    private IndicatoareListAdapter adapter;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_indicatoare);

        if (ConsentHelper.hasConsent("ANALYTICS")){
            // Obtain the shared Tracker instance.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Screen : IndicatoareActivity");
            // Send a screen view.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        Intent intent = getIntent();
        indicatoareJson = intent.getStringExtra("jsonIndicatoare");
        // categoryId arrives as a string, for example "3" for the third menu button.
        categoryId = intent.getStringExtra("categoryId");
        categoryName = intent.getStringExtra("categoryName");

        AdsManager adsManager = new AdsManager(this);

        adsManager.ShowMobileAd(findViewById(R.id.indicatoareListBottom),
                getString(R.string.indicatoareListBottom));

        WebServiceReader webServiceReader = new WebServiceReader();

        // The size of the returned list is read below, so this call must return a list, possibly
        // empty, rather than null.
        List<Indicator> indicatoareList = webServiceReader.processIndicatoareJsonData(indicatoareJson, categoryId);

        ((TextView) this.findViewById(R.id.tvIndicatoareType)).setText(categoryName);

        listViewIndicatoare = findViewById(R.id.listViewIndicatoare);

        boolean isConnected = Connectivity.isConnected(getApplicationContext());
        // Without a connection the list gets a 10-pixel bottom margin; with one, the layout's own
        // margins stay.
        if(!isConnected){
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) listViewIndicatoare.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, 10);
        }

        // An empty list leaves the ListView without an adapter, so nothing is shown.
        if (indicatoareList.size() > 0) {
            adapter = new IndicatoareListAdapter(getApplicationContext(),indicatoareList);
            listViewIndicatoare.setAdapter(adapter);
        }
    }

    /**
     * Not called within this class. With no connection it shows a non-cancelable dialog whose OK
     * returns to ChooseLearnActivity with FLAG_ACTIVITY_CLEAR_TOP and closes this screen; with a
     * connection it runs Connectivity.hasInternetAccess on a new thread instead of the UI thread.
     */
    public void CheckInternetConnection() {
        boolean isConnected = Connectivity.isConnected(this.getApplicationContext());
        if (!isConnected) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
            alertDialog.setTitle(getString(R.string.attentionText));
            alertDialog.setMessage(getString(R.string.noInternetText));
            alertDialog.setPositiveButton(getString(R.string.okText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(getBaseContext(), ChooseLearnActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            Runnable noInternetAccess = new Runnable() {
                @Override
                public void run() {
                    Connectivity.hasInternetAccess(IndicatoareActivity.this,getApplicationContext());
                }
            };
            new Thread(noInternetAccess).start();
        }
    }
}
