// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: an ad listener.
package com.google.android.gms.ads;

public class a_2 {

    /** Opened. */
    public void a() {
    }

    /** Failed to load, with an error code. */
    public void a(int errorCode) {
    }

    /** Loaded. */
    public void b() {
    }
}
