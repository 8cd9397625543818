// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: an ad listener.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
