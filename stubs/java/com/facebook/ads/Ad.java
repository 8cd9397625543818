// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an ad.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad, which declares loadAd and destroy.
 */
public interface Ad {
}
