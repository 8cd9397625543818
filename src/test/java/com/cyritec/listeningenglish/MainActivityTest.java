/*
 * One pass through the main screen: it waits for the latest list to fill, checks the toolbar,
 * banner and cart, opens and closes the drawer, then taps each drawer row and checks which
 * fragment lands in the container.
 */
package com.cyritec.listeningenglish;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.activity.fragment.FeatureSongFragment;
import com.cyritec.listeningenglish.activity.fragment.FollowUsFragment;
import com.cyritec.listeningenglish.activity.fragment.PlaylistFragment;
import com.cyritec.listeningenglish.activity.fragment.PronunciationFragment;
import com.cyritec.listeningenglish.activity.fragment.SettingFragment;
import com.genify.bbclearningenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsLatestLessonsAndDrawerOpensEachScreen() throws Exception {
        // setup() takes the activity through create, start and resume, which starts loading the
        // latest list.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view_song);
        Await.waitFor("the latest lessons", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() >= 10;
            }
        });
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Latest lessons", toolbar.getTitle().toString());
        assertNotNull("drawer toggle", toolbar.getNavigationIcon());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_cart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_banner).getVisibility());
        // Raw ints act as UNSPECIFIED measure specs of those sizes; layout creates the row views
        // read below.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Articles: a, an, the",
                ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_main);
        // The drawer toggle is found by type rather than id: every ImageButton in the toolbar is
        // clicked, and the navigation button is one.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Await.settle(drawer);
        // settle lets the opening slide finish before isDrawerOpen is checked.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open closes it.
        activity.onBackPressed();
        Await.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Expected fragment per drawer row, in row order; the count must match the adapter's, so a
        // row added or removed fails here.
        Class<?>[] screens = {FeatureSongFragment.class, FeatureSongFragment.class, FeatureSongFragment.class,
                FeatureSongFragment.class, PronunciationFragment.class, PlaylistFragment.class,
                PlaylistFragment.class, SettingFragment.class, FollowUsFragment.class};
        ListView drawerList = (ListView) activity.findViewById(R.id.list_drawer);
        assertEquals(screens.length, drawerList.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // A null view is enough: the list's click listener gets position i and id i.
            drawerList.performItemClick(null, i, i);
            Await.waitFor("screen " + i, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // executePendingTransactions returns false once nothing is pending, so the
                    // loop ends after the row's fragment transaction has run.
                    return !activity.getSupportFragmentManager().executePendingTransactions();
                }
            });
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[i], shown.getClass());
        }
    }
}
