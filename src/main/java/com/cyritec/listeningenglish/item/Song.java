/*
 * Gson fills these fields from the songs API, using @SerializedName where the JSON key differs
 * from the field name, and leaves a field null when its key is absent. Being Serializable lets a
 * Song travel in an Intent extra, which is how DownloadService receives it.
 */
package com.cyritec.listeningenglish.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One lesson as the songs API sends it. The title array holds the title first, then any other
 * forms of it.
 */
public class Song implements Serializable {

    private String[] title;
    private String desc;
    private String time;
    /**
     * Kept as the string the API sends, not parsed to a number.
     */
    @SerializedName("feature_id")
    private String featureId;
    @SerializedName("url_image")
    private String urlImage;
    @SerializedName("url_html")
    private String urlHtml;
    @SerializedName("url_lesson")
    private String urlLesson;
    private String voc;

    public String[] getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTime() {
        return time;
    }

    public String getFeatureId() {
        return featureId;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlHtml() {
        return urlHtml;
    }

    public String getUrlLesson() {
        return urlLesson;
    }

    public String getVoc() {
        return voc;
    }
}
