/*
 * Volley's ImageLoader wired to an LruCache. It is created once, from the application context, so
 * the request queue holds no Activity.
 */
package com.cyritec.listeningenglish.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley image loader, with a memory cache of the last images shown.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    private static ImageLoader instance;

    private ImageLoader(RequestQueue queue, final LruCache<String, Bitmap> cache) {
        // Adapts the LruCache to Volley's ImageCache, keyed by the cache key Volley passes.
        super(queue, new ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // sizeOf is not overridden, so 40 counts bitmaps, not bytes: the cache keeps the 40
            // most recently used whatever their size.
            instance = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()),
                    new LruCache<String, Bitmap>(40));
        }
        return instance;
    }
}
