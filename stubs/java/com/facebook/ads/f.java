// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: a banner size.
package com.facebook.ads;

public class f {

    /** A banner 50 dp high. */
    public static final f c = new f();

    private f() {
    }
}
