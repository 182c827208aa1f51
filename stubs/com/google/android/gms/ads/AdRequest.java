/*
 * Stand-in for the Mobile Ads SDK's AdRequest: a request for one ad, and the no-fill error code.
 * It takes an ad network adapter's extras and keeps none, as no ad ever fills.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
