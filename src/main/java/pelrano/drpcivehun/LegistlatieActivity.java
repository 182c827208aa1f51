/*
 * Shows one list of legislation articles. The caller passes a title and id joined by '|' in the
 * denumire extra, and the name of a string-array resource in the array extra. The title goes into
 * the header, and each array item becomes a CodRegulamentClass row in the list adapter, in
 * resource order. Analytics screen views are sent only with ANALYTICS consent.
 */
package pelrano.drpcivehun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dae.gdprconsent.ConsentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LegistlatieActivity extends AppCompatActivity {
    ListView lvCodRegulament;
    String numeCategorie = "";
    String idCategorie = "";
    HashMap<Integer, String> articole = new HashMap<Integer, String>();
    String arrayName = "";
    List<String> menuArrayFromStrings;
    List<CodRegulamentClass> mCodRegulamentClass;
    CodRegulamentClassListAdapter adapter;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legistlatie);

        if (ConsentHelper.hasConsent("ANALYTICS")) {
            mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            mTracker.setScreenName("Screen : LegistlatieActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        lvCodRegulament = findViewById(R.id.CodRegulamentListView);
        Intent intent = getIntent();

        String fullCategoryText = intent.getStringExtra("denumire");
        // denumire must contain a '|' for parts[1] to exist; limit -1 keeps trailing empty parts,
        // so "Signs|" gives ["Signs", ""].
        String[] parts = fullCategoryText.split("\\|", -1);
        numeCategorie = parts[0];
        idCategorie = parts[1];
        arrayName = intent.getStringExtra("array");

        TextView tvTitle = findViewById(R.id.tvLegistlatieTitle);
        tvTitle.setText(numeCategorie);
        // Looks up the array resource by name at runtime; getIdentifier returns 0 for an unknown
        // name, and getStringArray then throws.
        int id = this.getResources().getIdentifier(arrayName, "array", this.getPackageName());
        String[] menuArray = getResources().getStringArray(id);
        menuArrayFromStrings = Arrays.asList(menuArray);
        for (int i = 0; i < menuArrayFromStrings.size(); i++) {
            articole.put(i, menuArrayFromStrings.get(i));
        }
        mCodRegulamentClass = new ArrayList<>();
        // articole is keyed 0..n-1 by the loop above, so reading the keys in order keeps the
        // resource order.
        for (int i = 0; i < articole.size(); i++) {
            mCodRegulamentClass.add(new CodRegulamentClass(articole.get(i)));
        }
        adapter = new CodRegulamentClassListAdapter(getApplicationContext(), LegistlatieActivity.this, mCodRegulamentClass, true);
        lvCodRegulament.setAdapter(adapter);
    }
}
