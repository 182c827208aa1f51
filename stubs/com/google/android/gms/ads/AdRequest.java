/*
 * Stand-in for the Mobile Ads SDK's AdRequest: a request for one ad, and the no-fill error code.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
