// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: a banner view. It never has an ad to show.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class g extends View implements b {

    private d listener;

    public g(Context context, String placementId, f size) {
        super(context);
    }

    public void setAdListener(d listener) {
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
}
