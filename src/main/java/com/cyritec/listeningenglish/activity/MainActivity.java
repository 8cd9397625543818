/*
 * Hosts the app's screens: onCreate builds the drawer, banner and topic subscriptions, then shows
 * the latest lessons. Every drawer row maps to a fragment that replaces the one in R.id.container.
 * Screens come up in any order, so setupDrawerToggle drops the previous toggle before wiring the
 * new Toolbar's, which keeps a single toggle listening on drawerLayout. Back closes an open drawer
 * before anything else.
 */
package com.cyritec.listeningenglish.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cyritec.listeningenglish.activity.fragment.FeatureSongFragment;
import com.cyritec.listeningenglish.activity.fragment.FollowUsFragment;
import com.cyritec.listeningenglish.activity.fragment.PlaylistFragment;
import com.cyritec.listeningenglish.activity.fragment.PronunciationFragment;
import com.cyritec.listeningenglish.activity.fragment.SettingFragment;
import com.cyritec.listeningenglish.callback.ActivityCallbacks;
import com.cyritec.listeningenglish.fcm.FcmTopics;
import com.genify.bbclearningenglish.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start: a drawer that lists the screens, and the screen shown in the container, the latest
 * lessons first. Each screen brings its own Toolbar and hands it to setupDrawerToggle.
 */
public class MainActivity extends BaseAdActivity implements ActivityCallbacks {

    /**
     * Set in onCreate before any other method runs; the click listener, the toggle and
     * onBackPressed all rely on it.
     */
    private DrawerLayout drawerLayout;
    /**
     * Null until the first screen hands over its Toolbar; replaced on every later call.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_main);
        initViews();
        setupCartDrag();
        loadBannerAd(findViewById(R.id.layout_banner));
        FcmTopics.subscribeToAll();
        setupDrawerList();
        // After a recreation the fragment manager restores the shown screen itself, so the first
        // screen is added only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(FeatureSongFragment.newInstance(-1, getString(R.string.latest_lessons)), false);
        }
    }

    /**
     * Rows: the latest lessons, each feature list, then the screens of drawer_screens.
     */
    private void setupDrawerList() {
        final Resources res = getResources();
        // featureIds and featureTitles must be the same length: rows come from the titles but
        // clicks index the ids, so a mismatch shifts every later row onto the wrong screen.
        final int[] featureIds = res.getIntArray(R.array.feature_ids);
        final String[] featureTitles = res.getStringArray(R.array.feature_titles);
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.latest_lessons));
        items.addAll(Arrays.asList(featureTitles));
        items.addAll(Arrays.asList(res.getStringArray(R.array.drawer_screens)));

        ListView drawerList = findViewById(R.id.list_drawer);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment fragment;
                // Row 0 passes -1 as the feature id for the latest lessons, the same call onCreate
                // makes.
                if (position == 0) {
                    fragment = FeatureSongFragment.newInstance(-1, getString(R.string.latest_lessons));
                } else if (position <= featureIds.length) {
                    fragment = FeatureSongFragment.newInstance(featureIds[position - 1], featureTitles[position - 1]);
                } else {
                    // Screen rows are counted from 0 after the feature rows: with 3 features,
                    // position 4 gives 0 and Pronunciation, position 7 gives 3 and Settings, and
                    // anything from 8 on falls to FollowUs.
                    switch (position - featureIds.length - 1) {
                        case 0:
                            fragment = PronunciationFragment.newInstance();
                            break;
                        case 1:
                            fragment = PlaylistFragment.newInstance(PlaylistFragment.MODE_PLAYLIST);
                            break;
                        case 2:
                            fragment = PlaylistFragment.newInstance(PlaylistFragment.MODE_DOWNLOADED);
                            break;
                        case 3:
                            fragment = SettingFragment.newInstance();
                            break;
                        default:
                            fragment = FollowUsFragment.newInstance();
                            break;
                    }
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                // Drawer picks never go on the back stack, so back leaves the activity instead of
                // walking through earlier screens.
                showFragment(fragment, false);
            }
        });
    }

    /**
     * Replaces whatever sits in R.id.container; commit is asynchronous, so the new fragment is not
     * yet attached when this returns. Pass true to let back return to the screen being replaced.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Puts the drawer's toggle on the shown screen's Toolbar.
     */
    public void setupDrawerToggle(Toolbar toolbar) {
        // Removing the old toggle stops a previous screen's Toolbar from reacting to drawer
        // slides.
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the icon to whether the drawer is open right now.
        drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
