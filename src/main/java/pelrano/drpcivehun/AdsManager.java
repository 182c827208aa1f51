/*
 * Creates and loads AdMob banner and interstitial ads. One constructor takes an Activity and
 * initializes the Mobile Ads SDK; the other takes a view and context for use from fragments and
 * skips initialization. GetAd builds an AdView, adds it to the given layout and starts loading it.
 * ShowMobileAd uses GetAd for a full-width ad and swaps in a standard banner when there is no
 * fill.
 */
package pelrano.drpcivehun;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import dae.gdprconsent.ConsentHelper;

public class AdsManager {
    private Activity activity;
    private Context context;
    View view;

    private  boolean isLoadedFromFragment = false;

    /**
     * This is the only path that calls MobileAds.initialize, using the app id from resources, so
     * it must run before ads load when no fragment-based instance is used.
     */
    AdsManager(Activity activity) {
        this.activity = activity;
        MobileAds.initialize(this.activity, activity.getString(R.string.mobileAdsAppId));
    }

    AdsManager(View view, Context context, boolean isFromFragment) {
        this.view = view;
        this.context = context;
        this.isLoadedFromFragment  = isFromFragment;
    }

    public AdView GetAd(LinearLayout layout, String adsId, AdSize adSize) {
        // With the Activity constructor the context is taken from the activity; with the fragment
        // constructor the context passed in is used as is.
        if (this.activity != null) {
            this.context = activity.getApplicationContext();
        }
        // The view is added to the layout before loading, so it holds its place even if the
        // request later fails.
        AdView adView = new AdView(this.context.getApplicationContext());
        adView.setAdUnitId(adsId);
        adView.setAdSize(adSize);
        layout.addView(adView);
        AdRequest adRequest;

        if (!ConsentHelper.hasConsent("ADMOB")) {
            // Without ad consent, only non-personalized ads are asked for.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        else
        {
            adRequest = new AdRequest.Builder().build();
        }

        adView.loadAd(adRequest);

        return adView;
    }

    /**
     * Tries a FULL_WIDTH by AUTO_HEIGHT ad first; on ERROR_CODE_NO_FILL it removes and destroys
     * that view and loads one BANNER in its place. The replacement has no listener, so at most one
     * retry happens. Any exception thrown while setting up is swallowed, leaving the layout
     * without an ad.
     */
    public void ShowMobileAd(final LinearLayout layout, final String adsId) {
        try {
            final AdView adView = GetAd(layout, adsId, new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // No fill for the full-width ad: retry with a standard banner
                    if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                        layout.removeView(adView);
                        adView.destroy();
                        GetAd(layout, adsId, AdSize.BANNER);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }


    /**
     * Needs the activity from the Activity constructor. It only starts the load and returns the
     * ad, so the caller has to show it once loading is done.
     */
    public InterstitialAd showInterstitialAd(String adsId) {

        InterstitialAd mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(adsId);

        AdRequest adRequest;

        if (!ConsentHelper.hasConsent("ADMOB")) {
            // Without ad consent, only non-personalized ads are asked for.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        else
        {
            adRequest = new AdRequest.Builder().build();
        }

        mInterstitialAd.loadAd(adRequest);
        return mInterstitialAd;
    }

}
