// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: an ad request.
package com.google.android.gms.ads;

public class c_2 {

    /** The error code for "no ad to show". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private c_2() {
    }

    /** Builds a request. */
    public static class a {

        /** Adds a test device; the stand-in has nothing to test against. */
        public a b(String deviceId) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
