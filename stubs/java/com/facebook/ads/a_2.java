// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an interstitial's listener.
package com.facebook.ads;

public class a_2 {

    /** Failed to load. */
    public void a(b ad, c error) {
    }

    /** Loaded. */
    public void a(b ad) {
    }

    /** Clicked. */
    public void b(b ad) {
    }

    /** Displayed. */
    public void c(b ad) {
    }
}
