package com.cyritec.listeningenglish;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Sees each request that the app makes to the songs API, and can make the server unreachable by
 * sending requests through a proxy that no one listens on.
 */
public class SongsApi extends ProxySelector {

    private static final Proxy DEAD = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9));

    private final ProxySelector previous = ProxySelector.getDefault();
    public volatile int songRequests = 0;
    public volatile boolean down = false;

    public static SongsApi install() {
        SongsApi api = new SongsApi();
        ProxySelector.setDefault(api);
        return api;
    }

    public void uninstall() {
        ProxySelector.setDefault(previous);
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (uri.getPath().equals("/songs")) {
            songRequests++;
        }
        return Collections.singletonList(down ? DEAD : Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }
}
