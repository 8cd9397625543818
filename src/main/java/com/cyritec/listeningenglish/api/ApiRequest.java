/*
 * Base for JSON POST calls made with Volley: subclasses supply the URL, the request body and a
 * parser that turns the response text into T. send logs the URL and body, posts the body, and
 * hands either the parsed result or the Volley error to the caller's listeners.
 */
package com.cyritec.listeningenglish.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyritec.listeningenglish.utils.Logger;

import java.nio.charset.Charset;

import org.json.JSONObject;

public abstract class ApiRequest<T> {

    private static final String TAG = ApiRequest.class.getSimpleName();
    protected Context context;
    private StringRequest volleyRequest;

    public ApiRequest(Context context) {
        this.context = context;
    }

    public void send(final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        // A new request queue is created on every call, and the body is built once here and reused
        // for each getBody call Volley makes.
        RequestQueue reqQueue = Volley.newRequestQueue(context);
        String url = getUrl();
        Logger.info(TAG, "URL " + url);
        final JSONObject body = getBody();
        Logger.info(TAG, "POST:" + body.toString());

        volleyRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "response:" + response);
                // If parsing throws, the listener still gets a result: parse is retried on "[]",
                // which for the Gson-based subclasses is an empty list; an exception from that
                // retry is not caught.
                try {
                    listener.onResponse(parse(response));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResponse(parse("[]"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged, then passed on unchanged.
                Logger.error("Error", error.toString());
                errorListener.onErrorResponse(error);
            }
        }) {
            // Sends the body as UTF-8 bytes, with getBodyContentType() giving the content type "application/json".
            public byte[] getBody() {
                return body.toString().getBytes(Charset.forName("UTF-8"));
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        reqQueue.add(volleyRequest);
    }

    protected abstract T parse(String response);

    protected abstract String getUrl();

    protected abstract JSONObject getBody();

}
