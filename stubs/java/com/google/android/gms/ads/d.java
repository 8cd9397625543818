// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: an ad size.
package com.google.android.gms.ads;

public class d {

    /** The standard banner. */
    public static final d g = new d();

    private d() {
    }
}
