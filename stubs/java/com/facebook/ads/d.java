// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: a banner's listener.
package com.facebook.ads;

public interface d {

    /** Failed to load. */
    void a(b ad, c error);

    /** Loaded. */
    void a(b ad);

    /** Clicked. */
    void b(b ad);

    /** Impression logged. */
    void e(b ad);
}
