/*
 * Shared helpers that put MainActivity and its fragments on screen for the tests, and that build
 * Song objects from the songs API's JSON.
 */
package com.cyritec.listeningenglish;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.activity.fragment.AudioPlayFragment;
import com.cyritec.listeningenglish.item.Song;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens screens in MainActivity as its drawer and rows do.
 */
public class Screens {

    /**
     * Base URL for lesson and video files. PlaylistTest builds per-song URLs from it, and the
     * other tests expect file URLs under it.
     */
    public static final String FILES = "http://s1.songs-api.example:3000/files/";

    /**
     * MainActivity as it comes back from a saved state: no screen is shown yet, so nothing has
     * asked the server for anything.
     */
    public static MainActivity startEmpty() {
        return startEmptyController().get();
    }

    /**
     * Returns the controller rather than the activity, for tests that later pause, resume or
     * recreate it.
     */
    public static ActivityController<MainActivity> startEmptyController() {
        return Robolectric.buildActivity(MainActivity.class).create(new Bundle()).start()
                .postCreate(new Bundle()).resume().visible();
    }

    public static View show(MainActivity activity, Fragment fragment) {
        // executePendingTransactions runs the commit at once, so the fragment's view exists when
        // it is returned.
        activity.showFragment(fragment, true);
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment.getView();
    }

    /**
     * Parsed with Gson, so JSON keys must match Song's serialized field names; keys absent from
     * the JSON leave their fields unset by Gson.
     */
    public static Song song(String json) {
        return new Gson().fromJson(json, Song.class);
    }

    /**
     * Opens a lesson, given as the songs API's JSON, as a tap on its row does.
     */
    public static View openLesson(MainActivity activity, String json) {
        AudioPlayFragment fragment = new AudioPlayFragment();
        Bundle bundle = new Bundle();
        // The lesson travels to the fragment as a Serializable argument under "song_play".
        bundle.putSerializable("song_play", song(json));
        fragment.setArguments(bundle);
        return show(activity, fragment);
    }
}
