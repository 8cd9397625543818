package com.cyritec.listeningenglish.api;

import android.content.Context;

import com.android.volley.o;
import com.android.volley.p;
import com.android.volley.toolbox.k;
import com.android.volley.toolbox.l;
import com.android.volley.u;
import com.cyritec.listeningenglish.utils.Logger;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Base for requests that POST a JSON body from getBody and turn the response text into T through
 * parse.
 */
public abstract class ApiRequest<T> {

    private static final String TAG = ApiRequest.class.getSimpleName();
    protected Context context;
    private k volleyRequest;

    public ApiRequest(Context context) {
        this.context = context;
    }

    public void send(final p.b<T> listener, final p.a errorListener) {
        o reqQueue = l.a(context);
        String url = getUrl();
        Logger.info(TAG, "URL " + url);
        // The body is built once per send. The same object is logged and sent, so changes made in
        // getBody take effect on the next send.
        final JSONObject body = getBody();
        Logger.info(TAG, "POST:" + body.toString());

        // 1 is the POST method
        volleyRequest = new k(1, url, new p.b<String>() {
            @Override
            public void a(String response) {
                Logger.debug(TAG, "response:" + response);
                try {
                    listener.a(parse(response));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.a(parse("[]"));
                }
            }
        }, new p.a() {
            @Override
            public void a(u error) {
                Logger.error("Error", error.toString());
                errorListener.a(error);
            }
        }) {
            // Sends the body as UTF-8 bytes, with q() giving the content type "application/json".
            public byte[] r() {
                return body.toString().getBytes(Charset.forName("UTF-8"));
            }

            public String q() {
                return "application/json";
            }
        };
        reqQueue.a(volleyRequest);
    }

    protected abstract T parse(String response);

    protected abstract String getUrl();

    protected abstract JSONObject getBody();

}
