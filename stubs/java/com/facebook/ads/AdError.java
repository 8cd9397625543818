// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an ad error.
package com.facebook.ads;

public class AdError {

    /** The code for "the ad network can't be reached". */
    public static final int NETWORK_ERROR_CODE = 1000;

    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
