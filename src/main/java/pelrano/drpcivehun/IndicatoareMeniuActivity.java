/*
 * Menu of eight indicator categories that first downloads all indicator data. onCreate sends a GET
 * to apiURL plus "&indicatoare=1"; a success stores the body in responseJson and swaps the
 * progress bar for the scroll view holding the buttons. Until then clicks do nothing; afterwards
 * each button opens IndicatoareActivity with its category number, its name and the whole JSON. An
 * error status shows a dialog leading back to ChooseLearnActivity, and a failure with no HTTP
 * response retries once on apiURLBackup, whose every failure shows that dialog. Back presses after
 * two seconds show the exit interstitial once or finish.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import at.markushi.ui.CircleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class IndicatoareMeniuActivity extends Activity implements View.OnClickListener {
    ScrollView scrollViewMain;
    ProgressBar pbLoading;
    /**
     * Empty until a request succeeds; onClick uses its length as the loaded flag.
     */
    String responseJson = "";
    /**
     * Set true by the runnable posted in onCreate after 2000 ms; onBackPressed does nothing before
     * then.
     */
    boolean canExit = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Set in onAdClosed so the same interstitial is never shown a second time.
     */
    private boolean wasAdShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicatoare_meniu);

        AdsManager adsManager = new AdsManager(this);

        mInterstitialAd = adsManager.showInterstitialAd(getString(R.string.appExitInterstitial));

        // Closing the ad finishes this screen, so the ad closing also completes the back press
        // that showed it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                wasAdShown = true;
                finish();
            }
        });

        CircleButton cbAvertizare = findViewById(R.id.cbAvertizare);
        CircleButton cbPrioritate = findViewById(R.id.cbPrioritate);
        CircleButton cbInterzicere = findViewById(R.id.cbInterzicere);
        CircleButton cbObligare = findViewById(R.id.cbObligare);
        CircleButton cbOrientare = findViewById(R.id.cbOrientare);
        CircleButton cbInformare = findViewById(R.id.cbInformare);
        CircleButton cbInformareTuristica = findViewById(R.id.cbInformareTuristica);
        CircleButton cbAditionale = findViewById(R.id.cbAditionale);

        scrollViewMain = findViewById(R.id.scrollViewMain);
        pbLoading = findViewById(R.id.pbLoading);

        // All eight buttons share onClick below, which tells them apart by view id.
        cbAvertizare.setOnClickListener(this);
        cbPrioritate.setOnClickListener(this);
        cbInterzicere.setOnClickListener(this);
        cbObligare.setOnClickListener(this);
        cbOrientare.setOnClickListener(this);
        cbInformare.setOnClickListener(this);
        cbInformareTuristica.setOnClickListener(this);
        cbAditionale.setOnClickListener(this);

        // The download starts before the 2 s delay is posted; Volley delivers its callbacks on the
        // UI thread, so the listeners can touch views directly.
        getIndicatoareJson();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canExit = true;
            }
        }, 2000);
    }

    /**
     * Not called within this class. It behaves as in IndicatoareActivity: offline, a
     * non-cancelable dialog leads back to ChooseLearnActivity with FLAG_ACTIVITY_CLEAR_TOP;
     * otherwise Connectivity.hasInternetAccess runs on a new thread.
     */
    public void CheckInternetConnection() {
        // Check for Internet Connection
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
                    Connectivity.hasInternetAccess(IndicatoareMeniuActivity.this,getApplicationContext());
                }
            };
            new Thread(noInternetAccess).start();
        }
    }

    /**
     * Passes the whole downloaded JSON, not a filtered part, and IndicatoareActivity selects by
     * categoryId; the id is sent as a string, so 3 becomes "3".
     */
    public void StartIndicatoareActivity(int categoryId, String categoryName) {
        Intent i = new Intent(getApplicationContext(), IndicatoareActivity.class);
        i.putExtra("categoryId", String.valueOf(categoryId));
        i.putExtra("jsonIndicatoare", responseJson);
        i.putExtra("categoryName", categoryName);
        startActivity(i);
    }

    /**
     * Called from both success listeners; pbLoading stays visible if neither request succeeds.
     */
    public void ShowIndicatoareList() {
        pbLoading.setVisibility(View.GONE);
        scrollViewMain.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Example: a tap on cbObligare while responseJson is still "" is ignored without any
        // message; after loading, the same tap opens category 4 with the obligare name.
        if (responseJson.length() != 0) {
            switch (view.getId()) {
                // Button order maps to category numbers 1 to 8, which IndicatoareActivity hands on
                // to WebServiceReader.
                case R.id.cbAvertizare:
                    StartIndicatoareActivity(1, getString(R.string.avertizare));
                    break;
                case R.id.cbPrioritate:
                    StartIndicatoareActivity(2, getString(R.string.prioritate));
                    break;
                case R.id.cbInterzicere:
                    StartIndicatoareActivity(3, getString(R.string.interzicere));
                    break;
                case R.id.cbObligare:
                    StartIndicatoareActivity(4, getString(R.string.obligare));
                    break;
                case R.id.cbOrientare:
                    StartIndicatoareActivity(5, getString(R.string.orientare));
                    break;
                case R.id.cbInformare:
                    StartIndicatoareActivity(6, getString(R.string.informare));
                    break;
                case R.id.cbInformareTuristica:
                    StartIndicatoareActivity(7, getString(R.string.informareTuristica));
                    break;
                case R.id.cbAditionale:
                    StartIndicatoareActivity(8, getString(R.string.panouriAditionale));
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // No confirmation dialog here; presses in the first two seconds or while finishing are
        // dropped.
        if (canExit && !isFinishing()) {
            // When the ad is shown, the activity is not finished here; the ad listener finishes it
            // once the ad is closed.
            if (mInterstitialAd.isLoaded() && !wasAdShown) {
                mInterstitialAd.show();
            } else {
                finish();
            }
        }
    }

    /**
     * Same request against apiURLBackup, used only after the primary request failed without a
     * response. Any failure, with or without a response, shows the dialog leading back unless the
     * screen was left.
     */
    public void getIndicatoareJsonBackup() {
        // The suffix begins with "&", so the resource URL is expected to already contain a query
        // string.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, this.getString(R.string.apiURLBackup) + "&indicatoare=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        IndicatoareMeniuActivity.this.responseJson = response;
                        IndicatoareMeniuActivity.this.ShowIndicatoareList();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!IndicatoareMeniuActivity.this.isFinishing()) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(IndicatoareMeniuActivity.this,R.style.AppCompatAlertDialogStyle);
                            alertDialog.setTitle(IndicatoareMeniuActivity.this.getString(R.string.attentionText));
                            alertDialog.setMessage(IndicatoareMeniuActivity.this.getString(R.string.networkError));
                            alertDialog.setPositiveButton(IndicatoareMeniuActivity.this.getString(R.string.okText), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ChooseLearnActivity is started without
                                    // FLAG_ACTIVITY_CLEAR_TOP here, unlike in
                                    // CheckInternetConnection.
                                    IndicatoareMeniuActivity.this.startActivity(new Intent(IndicatoareMeniuActivity.this, ChooseLearnActivity.class));
                                    IndicatoareMeniuActivity.this.finish();
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    }
                });
        // DefaultRetryPolicy(20000, 1, 1f) means a 20000 ms timeout and one retry; with backoff
        // multiplier 1, Volley adds 20000 × 1 to the timeout, so the retry waits up to 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * No retry policy is set here, so Volley's default policy applies to the primary request.
     */
    public void getIndicatoareJson() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, this.getString(R.string.apiURL) + "&indicatoare=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        IndicatoareMeniuActivity.this.responseJson = response;
                        IndicatoareMeniuActivity.this.ShowIndicatoareList();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error status, such as 403, 404 or 500, shows the dialog unless the
                        // screen was left, and a failure without any response falls through to the
                        // backup server.
                        if (error.networkResponse != null && !IndicatoareMeniuActivity.this.isFinishing()) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(IndicatoareMeniuActivity.this,R.style.AppCompatAlertDialogStyle);
                            alertDialog.setTitle(IndicatoareMeniuActivity.this.getString(R.string.attentionText));
                            alertDialog.setMessage(IndicatoareMeniuActivity.this.getString(R.string.networkError));
                            alertDialog.setPositiveButton(IndicatoareMeniuActivity.this.getString(R.string.okText), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    IndicatoareMeniuActivity.this.startActivity(new Intent(IndicatoareMeniuActivity.this, ChooseLearnActivity.class));
                                    IndicatoareMeniuActivity.this.finish();
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                        else if (error.networkResponse == null) {
                            // no response at all, so try the backup server
                            IndicatoareMeniuActivity.this.getIndicatoareJsonBackup();
                        }
                    }
                });
        RequestQueue requestQueue = CustomVolleyRequest.getInstance(getApplicationContext()).getRequestQueue();
        // The request runs asynchronously; onCreate returns before either listener fires.
        requestQueue.add(stringRequest);
    }
}
