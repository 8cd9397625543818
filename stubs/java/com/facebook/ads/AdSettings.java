// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: ad settings.
package com.facebook.ads;

public class AdSettings {

    /** The stand-in has nothing to test against. */
    public static void addTestDevice(String deviceId) {
    }
}
