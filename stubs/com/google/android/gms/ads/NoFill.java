/*
 * Part of the Mobile Ads SDK stand-in: the loading that the banner and the full-screen ad share.
 * No ad ever fills, so a load tells the listener set by then ERROR_CODE_NO_FILL, after loadAd has
 * returned.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class NoFill {
    private final Handler handler = new Handler(Looper.getMainLooper());
    AdListener adListener;

    void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
