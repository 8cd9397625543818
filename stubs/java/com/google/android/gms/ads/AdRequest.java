// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: an ad request.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code for "no ad to show". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        /** The stand-in has nothing to test against. */
        public Builder addTestDevice(String deviceId) {
            // The id is dropped, while the real builder keeps it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
