// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: a banner view. It never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class e extends View {

    private a_2 listener;

    public e(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(d size) {
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** Loads: no ad fills. */
    public void a(c_2 request) {
        if (listener != null) {
            listener.a(c_2.ERROR_CODE_NO_FILL);
        }
    }
}
