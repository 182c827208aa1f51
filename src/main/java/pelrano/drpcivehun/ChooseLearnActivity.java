/*
 * Runs the main menu screen: it sends an analytics screen view when ANALYTICS consent exists,
 * reopens the GDPR consent dialog from a button, and starts one of three other activities from its
 * rows. An interstitial ad is obtained from AdsManager in onCreate and kept for leaving the app.
 * Back presses are ignored for the first 2000 ms. After that they open a confirmation dialog whose
 * Yes shows the ad once if it is loaded, or else closes the whole task; the ad's close callback
 * then finishes this activity.
 */
package pelrano.drpcivehun;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dae.gdprconsent.ConsentHelper;
import dae.gdprconsent.ConsentRequest;

import java.util.ArrayList;

public class ChooseLearnActivity extends AppCompatActivity {
    /**
     * Stays false until the runnable posted at the end of onCreate runs, so back presses in the
     * first two seconds do nothing.
     */
    boolean canExit = false;
    /**
     * Set once Yes has shown the ad; after that onBackPressed opens no further dialog.
     */
    boolean wasPressed = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Set when the ad is closed, so the Yes handler never tries to show the same ad twice.
     */
    private boolean wasAdShown = false;
    /**
     * Left null unless ANALYTICS consent was present in onCreate.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_learn);

        if (ConsentHelper.hasConsent("ANALYTICS")){
            //Setup the Tracker
            // Obtain the shared Tracker instance.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Screen : ChooseLearnActivity");
            // Send a screen view.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        View btnGDPR = findViewById(R.id.btnGDPR);

        btnGDPR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils utils = new Utils();
                ArrayList<ConsentRequest> consentList = utils.GetConsentList();
                ConsentHelper.showGdpr(ChooseLearnActivity.this, 1, consentList);

            }
        });

        AdsManager adsManager= new AdsManager(this);

        mInterstitialAd = adsManager.showInterstitialAd(getString(R.string.appExitInterstitial));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                wasAdShown=true;
                // Only this activity is finished here, while the no-ad branch below uses
                // finishAffinity.
                finish();
            }
        });

        findViewById(R.id.lnIndicatoare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), IndicatoareMeniuActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.lnChestionar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), ChooseCategoryActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.lnLegistlatie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), LegistlatieMeniuActivity.class);
                startActivity(i);
            }
        });

        // The Handler is created on the UI thread, so canExit is written there too; after 2000 ms
        // the exit dialog becomes reachable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canExit = true;
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        if (canExit && !isFinishing() && !wasPressed) {
            new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    .setMessage(getString(R.string.infoExit))
                    .setPositiveButton(getString(R.string.infoExitYes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Example: the ad is loaded and was never shown, so it is shown and
                            // the exit completes in onAdClosed; the ad is not loaded, or was
                            // already closed once, so the task is closed at once.
                            if (mInterstitialAd.isLoaded() && !wasAdShown) {
                                mInterstitialAd.show();
                                wasPressed = true;
                            } else {
                                // Finishes this activity together with the activities below it in
                                // the task that share its affinity.
                                ActivityCompat.finishAffinity(ChooseLearnActivity.this);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.infoExitNo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling leaves canExit true and wasPressed false, so the next
                            // back press shows the dialog again.
                            dialog.cancel();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }
}
