/*
 * Splash screen that decides where the app goes at launch. onCreate checks the network first: with
 * no connection it shows a dialog whose OK button finishes the activity. Otherwise, if no unique
 * id is stored yet, it requests one from the API before moving on, and if one is stored it moves
 * on at once. Every branch that moves on goes through startChooseLearnActivity, which opens
 * ConsentActivity after a two-second delay and finishes this screen.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends Activity {

    private ImageView imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Without a network connection, show an alert that closes the app
        if (!new WebServiceReader(getApplicationContext()).isNetworkAvailable()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IntroActivity.this, R.style.AppCompatAlertDialogStyle);
            alertDialogBuilder.setTitle(getString(R.string.attentionText));
            alertDialogBuilder
                    .setMessage(getString(R.string.noInternetText))
                    .setPositiveButton(getString(R.string.okText), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            // Non-cancelable, so tapping outside or pressing Back does not close the dialog; only
            // OK does, and it finishes the activity.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        } else if (TextUtils.isEmpty(new SharedPreference(getApplicationContext()).getUniqueId())) {
            GetUniqueId();
        } else {
            startChooseLearnActivity();
        }
    }

    public void startChooseLearnActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                Intent i = new Intent(getApplicationContext(), ConsentActivity.class);
                // If ConsentActivity is already running in this task, CLEAR_TOP removes the
                // activities above it instead of stacking a second copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // close this activity
                finish();
            }
        }, 2000);
    }

    public void GetUniqueId() {
        Utils utils = new Utils();
        utils.updateAndroidSecurityProvider(this);
        // The response is expected to be JSON with a string field uniqrq holding the id.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getString(R.string.apiURL) + "&uniqrq=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            new SharedPreference(getApplicationContext()).saveUniqueId(jsonObj.getString("uniqrq"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called outside the try so the app moves on even when the body is not
                        // valid JSON or lacks uniqrq; then no id is saved, and onCreate requests
                        // one again on the next launch.
                        startChooseLearnActivity();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request also proceeds, with no id saved.
                startChooseLearnActivity();
            }
        });
        RequestQueue queue = CustomVolleyRequest.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(stringRequest);
    }

    /**
     * Empty, so Back does nothing while the splash is shown.
     */
    @Override
    public void onBackPressed() {}
}
