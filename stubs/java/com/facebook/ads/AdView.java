// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: a banner view. It never has an ad to show.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The ad network can't be reached here. */
    public void loadAd() {
        if (listener != null) {
            // Fires before loadAd returns, while the SDK reports load results later.
            listener.onError(this, new AdError(AdError.NETWORK_ERROR_CODE));
        }
    }

    public void destroy() {
        listener = null;
    }
}
