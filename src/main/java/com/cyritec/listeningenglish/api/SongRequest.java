/*
 * Requests a page of songs: the constructor fixes feature id, limit, time offset, type and a url
 * value, which getBody sends as JSON fields to the fixed songs endpoint, and the response array is
 * read into Song objects with Gson. setTimeOffset and setType change fields that getBody reads at
 * send time, so one instance can be re-sent with new values.
 */
package com.cyritec.listeningenglish.api;

import android.content.Context;

import com.cyritec.listeningenglish.item.Song;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SongRequest extends ApiRequest<ArrayList<Song>> {

    private int limit;
    private String timeOffset;
    private int type;
    private int featureId;
    private String url;

    @Override
    protected ArrayList<Song> parse(String response) {
        return parseSongs(response);
    }

    public SongRequest(Context context, int featureId, int limit, String timeOffset, int type, String url) {
        super(context);
        this.limit = limit;
        this.type = type;
        this.timeOffset = timeOffset;
        this.featureId = featureId;
        this.url = url;
    }

    @Override
    protected JSONObject getBody() {
        // With Android's org.json, putting a null timeOffset or url removes the key, so those
        // fields are left out of the body.
        JSONObject body = new JSONObject();
        try {
            body.put("feature_id", featureId);
            body.put("limit", limit);
            body.put("time_offset", timeOffset);
            body.put("type", type);
            // This url is only a body field; the request itself always goes to getUrl().
            body.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    protected ArrayList<Song> parseSongs(String response) {
        // The anonymous TypeToken subclass captures the generic list type, so Gson builds Song
        // elements instead of untyped maps.
        Type listType = new TypeToken<ArrayList<Song>>() {
        }.getType();

        return new GsonBuilder().create().fromJson(response, listType);
    }

    public void setTimeOffset(String timeOffset) {
        this.timeOffset = timeOffset;
    }

    public int getLimit() {
        return limit;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected String getUrl() {
        return "http://s1.songs-api.example:3000/songs";
    }

}
