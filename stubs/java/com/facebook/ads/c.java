// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an ad error.
package com.facebook.ads;

public class c {

    /** The code for "no ad to show". */
    public static final int NO_FILL = 1000;

    private final int code;

    public c(int code) {
        this.code = code;
    }

    /** The error code. */
    public int a() {
        return code;
    }
}
