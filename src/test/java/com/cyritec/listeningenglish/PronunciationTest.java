/*
 * Checks the pronunciation video list. It covers loading from the songs API through the SongsApi
 * proxy selector, reuse of the loaded list when the screen is reopened, pull-to-refresh, playing a
 * video and going back, and the error footer with retry. SongsApi is installed after the activity
 * starts with no screen, so its songRequests counter counts only the calls these screens make. It
 * is removed after each test so that later tests get the previous selector back. Loading doesn't
 * finish before open() returns, so the tests poll the adapter through Await.waitFor until the rows
 * settle.
 */
package com.cyritec.listeningenglish;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.activity.fragment.PronunciationFragment;
import com.cyritec.listeningenglish.activity.fragment.VideoPlayFragment;
import com.cyritec.listeningenglish.adapter.VideoAdapter;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.genify.bbclearningenglish.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PronunciationTest {

    private SongsApi api;
    private MainActivity activity;
    private AppPreferences store;
    private RecyclerView list;

    @Before
    public void setUp() {
        store = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        activity = Screens.startEmpty();
        api = SongsApi.install();
    }

    @After
    public void tearDown() {
        api.uninstall();
    }

    private void open() {
        list = (RecyclerView) Screens.show(activity, PronunciationFragment.newInstance()).findViewById(R.id.recycle_view_song);
    }

    private VideoAdapter adapter() {
        return (VideoAdapter) list.getAdapter();
    }

    /**
     * Waits for the list to hold just these rows: the videos, or the error footer alone.
     */
    private void waitForRows(final int videos, final boolean error) throws Exception {
        Await.waitFor(videos + " videos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int rows = adapter().getItemCount();
                return error ? rows == 1 && adapter().getItemViewType(0) == 1
                        : rows == videos && adapter().getVideos().size() == videos;
            }
        });
    }

    @Test
    public void videosLoadCacheRefreshAndPlay() throws Exception {
        open();
        waitForRows(3, false);
        assertEquals("Word stress", adapter().getVideos().get(0).getTitle());
        // One /songs request for the first load.
        assertEquals(1, api.songRequests);

        // Reopening shows the three rows at once with no second request, so the loaded list is
        // kept between openings.
        open();
        assertEquals(3, adapter().getItemCount());
        assertEquals(1, api.songRequests);
        ((PronunciationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        Await.toast("Update success");
        assertEquals(2, api.songRequests);

        // Laying out binds row 0 into a child view so that its click target can be tapped.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Word stress", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        // Tapping a row replaces the list with VideoPlayFragment, plays that video's URL and marks
        // the URL as watched in the store.
        list.getChildAt(0).findViewById(R.id.layout_holder).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        VideoPlayFragment player = (VideoPlayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        VideoView video = (VideoView) player.getView().findViewById(R.id.video_view);
        assertEquals("http://s1.songs-api.example:3000/files/pr-03.mp4", shadowOf(video).getVideoURIString());
        assertTrue(store.isWatched("http://s1.songs-api.example:3000/files/pr-03.mp4"));
        // Back pops the player and shows the list again.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PronunciationFragment);
    }

    private void tapRetry() {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.btn_retry).performClick();
    }

    @Test
    public void failedOrEmptyAnswerShowsErrorFooterAndRetryReloads() throws Exception {
        // With down set, every request is routed to a proxy that nobody answers, so the first load
        // fails.
        api.down = true;
        open();
        waitForRows(0, true);

        // Retry shows the loading footer and asks again; the server is still down.
        tapRetry();
        // Right after the tap and before any reply, row 0 is view type 0, the loading footer.
        assertEquals(0, adapter().getItemViewType(0));
        waitForRows(0, true);
        // Two requests so far: the first open and the retry.
        assertEquals(2, api.songRequests);

        api.down = false;
        tapRetry();
        waitForRows(3, false);
        assertEquals("Word stress", adapter().getVideos().get(0).getTitle());

        // The stored value is emptied first, so the check at the end shows that the empty answer
        // leaves it empty.
        store.setFeature(8, "");
        // From here on every request is answered with an empty JSON array, which the screen treats
        // like a failure and answers with the error footer.
        api.answer("[]");
        open();
        waitForRows(0, true);
        assertEquals("", store.getFeature(8));
    }
}
