/*
 * Fetches a transcript page with Volley, and reads and writes transcript text as UTF-8 files, so a
 * page written by writeFile reads back unchanged. The file methods use java.nio.file, which
 * Android offers from API 26.
 */
package com.cyritec.listeningenglish.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Fetches a transcript page and keeps copies of it on disk.
 */
public class HtmlLoader {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public interface HtmlCallback {
        void onLoaded(String data);
    }

    /**
     * The callback runs on the main thread, with an empty string when the page can't be had.
     */
    public static void loadHtml(Context context, String url, final HtmlCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onLoaded(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("HtmlLoader", String.valueOf(error));
                callback.onLoaded("");
            }
        });
        // Each call builds and starts a new Volley request queue for its one request.
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * Returns an empty string when the file can't be read.
     */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean writeFile(String path, String data) {
        try {
            File file = new File(path);
            // Missing folders are created first; an existing file is overwritten, not appended to.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Write errors are printed and reported only as false.
            return false;
        }
    }
}
