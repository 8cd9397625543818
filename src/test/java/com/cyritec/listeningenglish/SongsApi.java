/*
 * Installs itself as the JVM's default ProxySelector, so every URL connection the app opens
 * consults select() first. select() counts requests whose path is /songs and then picks the route.
 * It uses the local server made by answer() when there is one, otherwise the unreachable proxy
 * when down is set, otherwise a direct connection. uninstall() must run after each test to stop
 * that server and bring back the selector that was the default when this object was built.
 */
package com.cyritec.listeningenglish;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Sees each request that the app makes to the songs API. It can make the server unreachable, by
 * sending requests through a proxy that no one listens on, or answer them itself, through a proxy
 * that gives one fixed body.
 */
public class SongsApi extends ProxySelector {

    private static final Proxy DEAD = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9));

    /**
     * Captured when the object is built, which install() does before making it the default, so
     * this is the selector to restore.
     */
    private final ProxySelector previous = ProxySelector.getDefault();
    /**
     * Volatile because select() runs on whatever thread the app connects from, while the test
     * thread reads and sets these fields.
     */
    public volatile int songRequests = 0;
    public volatile boolean down = false;
    private HttpServer fake;

    public static SongsApi install() {
        SongsApi api = new SongsApi();
        ProxySelector.setDefault(api);
        return api;
    }

    public void uninstall() {
        ProxySelector.setDefault(previous);
        if (fake != null) {
            fake.stop(0);
        }
    }

    /**
     * Starts an HTTP server on a free local port that answers every path with status 200 and this
     * body. Once the server exists it takes precedence over down.
     */
    public void answer(final String body) throws IOException {
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                // The exact byte length is sent as the content length, so the client reads the
                // whole body and no more.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        fake.start();
    }

    @Override
    public List<Proxy> select(URI uri) {
        // Only /songs is counted, so requests for other paths such as lesson files leave
        // songRequests unchanged.
        if (uri.getPath().equals("/songs")) {
            songRequests++;
        }
        if (fake != null) {
            // The server acts as an HTTP proxy, so it receives the full request for any host and
            // sends back the same body.
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, fake.getAddress()));
        }
        return Collections.singletonList(down ? DEAD : Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }
}
