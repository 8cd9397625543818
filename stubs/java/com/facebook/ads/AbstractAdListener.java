// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an interstitial's listener.
package com.facebook.ads;

public class AbstractAdListener {

    public void onError(Ad ad, AdError error) {
    }

    public void onAdLoaded(Ad ad) {
    }

    public void onAdClicked(Ad ad) {
    }

    public void onInterstitialDisplayed(Ad ad) {
    }
}
