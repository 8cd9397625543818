// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an interstitial ad. It never has an ad to show.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private AbstractAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    /** The ad network can't be reached here. */
    public void loadAd() {
        if (listener != null) {
            // Fires before loadAd returns, while the SDK calls back after a network attempt.
            listener.onError(this, new AdError(AdError.NETWORK_ERROR_CODE));
        }
    }

    public void destroy() {
        listener = null;
    }

    /** Never. */
    public boolean isAdLoaded() {
        return false;
    }

    /** There is no ad to show. */
    public boolean show() {
        return false;
    }
}
