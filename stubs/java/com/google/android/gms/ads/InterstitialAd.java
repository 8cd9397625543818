// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: an interstitial ad. It never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** No ad fills. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            // Fires before loadAd returns, while the SDK calls back later.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /** Never. */
    public boolean isLoaded() {
        return false;
    }

    /** There is no ad to show. */
    public void show() {
    }
}
