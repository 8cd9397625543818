// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: an interstitial ad. It never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public class h {

    private a_2 listener;

    public h(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads: no ad fills. */
    public void a(c_2 request) {
        if (listener != null) {
            listener.a(c_2.ERROR_CODE_NO_FILL);
        }
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void b() {
    }
}
