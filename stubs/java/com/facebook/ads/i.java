// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an interstitial ad. It never has an ad to show.
package com.facebook.ads;

import android.content.Context;

public class i implements b {

    private a_2 listener;

    public i(Context context, String placementId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads: no ad fills. */
    public void a() {
        if (listener != null) {
            listener.a(this, new c(c.NO_FILL));
        }
    }

    /** Destroys. */
    public void b() {
        listener = null;
    }

    /** Whether an ad is loaded: never. */
    public boolean c() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public boolean d() {
        return false;
    }
}
