// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: ad settings.
package com.facebook.ads;

public class e {

    /** Adds a test device; the stand-in has nothing to test against. */
    public static void a(String deviceId) {
    }
}
