/*
 * Posts a fixed body, feature_id 8 and no other fields, to the same songs endpoint SongRequest
 * uses, and reads the returned array into Video objects with Gson.
 */
package com.cyritec.listeningenglish.api;

import android.content.Context;

import com.cyritec.listeningenglish.item.Video;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRequest extends ApiRequest<ArrayList<Video>> {

    @Override
    protected ArrayList<Video> parse(String response) {
        return parseVideos(response);
    }

    public VideoRequest(Context context) {
        super(context);
    }

    protected ArrayList<Video> parseVideos(String response) {
        // The TypeToken captures ArrayList<Video> so each element is built as a Video; ApiRequest
        // falls back to parsing "[]" if this throws.
        Type listType = new TypeToken<ArrayList<Video>>() {
        }.getType();

        return new GsonBuilder().create().fromJson(response, listType);
    }

    @Override
    protected String getUrl() {
        return "http://s1.songs-api.example:3000/songs";
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("feature_id", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

}
