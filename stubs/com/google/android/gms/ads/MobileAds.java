/*
 * Stand-in for the Mobile Ads SDK (ads are a service that is not rebuilt): nothing to set up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
