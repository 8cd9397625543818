// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: an ad size.
package com.google.android.gms.ads;

public class AdSize {

    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
