// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: a banner view. It never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** No ad fills. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            // Fires before loadAd returns, while the SDK reports results later.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}
