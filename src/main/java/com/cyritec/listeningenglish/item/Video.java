/*
 * Gson fills these fields from the JSON, mapping url_image and url_lesson by @SerializedName and
 * the rest by field name; absent keys leave nulls. Serializable, so a Video can be carried in an
 * Intent or Bundle.
 */
package com.cyritec.listeningenglish.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One pronunciation video as the songs API sends it for feature 8.
 */
public class Video implements Serializable {

    private String title;
    private String desc;
    private String time;
    @SerializedName("url_image")
    private String urlImage;
    private String url;
    @SerializedName("url_lesson")
    private String urlLesson;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTime() {
        return time;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlLesson() {
        return urlLesson;
    }
}
