// Stand-in for the Google Mobile Ads SDK: an ad request; targeting does not change the local ad, and a load without an ad unit id is invalid.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Error code for a load of the given ad unit, or -1 when the ad is served. */
    static int errorFor(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() ? ERROR_CODE_INVALID_REQUEST : -1;
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle networkExtras) {
            return this;
        }

        public Builder setIsDesignedForFamilies(boolean value) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
