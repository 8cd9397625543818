/*
 * Checks the lesson list against SongsApi, which each test installs and removes: paging to the
 * last page, refresh, the error footer and retry, cache expiry, and an empty feature. start()
 * builds MainActivity and lays out its RecyclerView; the helpers then poll the SongAdapter's
 * status and song count, since pages arrive through posted callbacks.
 */
package com.cyritec.listeningenglish;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.activity.fragment.FeatureSongFragment;
import com.cyritec.listeningenglish.adapter.SongAdapter;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.genify.bbclearningenglish.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeatureSongListTest {

    /**
     * down makes requests fail and songRequests counts page requests, as the tests below use them.
     */
    private SongsApi api;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        api = SongsApi.install();
    }

    @After
    public void tearDown() {
        api.uninstall();
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recycle_view_song);
        // EXACTLY specs fix the list at 1080x1920, so layout creates enough rows for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private SongAdapter adapter() {
        return (SongAdapter) list.getAdapter();
    }

    /**
     * Needs both the status and the exact song count, so a status left over from an earlier page
     * doesn't match.
     */
    private void waitForStatus(final SongAdapter.LoadStatus status, final int songs) throws Exception {
        Await.waitFor(status + " with " + songs + " songs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter().getStatus() == status && adapter().getSongs().size() == songs;
            }
        });
    }

    private void waitForSongs(final int songs) throws Exception {
        Await.waitFor(songs + " songs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter().getSongs().size() >= songs;
            }
        });
    }

    @Test
    public void latestListShowsPagesAndRefreshes() throws Exception {
        start();
        waitForSongs(10);
        // Laid out again after the songs arrive so the rows exist as child views.
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0);
        assertEquals("Articles: a, an, the", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("03/Nov 27, 2026", ((TextView) first.findViewById(R.id.txt_time)).getText().toString());

        // Scrolling to the end loads the older lessons, the last page.
        list.scrollToPosition(9);
        // Scrolling past row 9 reaches the end of the first ten, which requests the next page.
        list.scrollBy(0, 5000);
        // Ten songs plus two on the last page make 12, with DONE_ALL since no more remain; two
        // requests, one per page.
        waitForStatus(SongAdapter.LoadStatus.DONE_ALL, 12);
        assertEquals("Ordering a coffee", adapter().getSongs().get(11).getTitle()[0]);
        assertEquals(2, api.songRequests);

        ((FeatureSongFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        Await.toast("Update success");
        assertEquals("Articles: a, an, the", adapter().getSongs().get(0).getTitle()[0]);
    }

    @Test
    public void errorFooterRetriesOnceTheServerIsBack() throws Exception {
        api.down = true;
        start();
        waitForStatus(SongAdapter.LoadStatus.ERROR, 0);
        // With no songs the only item is the footer, whose view type 1 is the retry row.
        assertEquals(1, adapter().getItemCount());
        assertEquals(1, adapter().getItemViewType(0));

        api.down = false;
        list.layout(0, 0, 1080, 1920);
        // Re-laid out so the footer's retry button exists to click.
        list.getChildAt(0).findViewById(R.id.btn_retry).performClick();
        waitForSongs(10);
    }

    @Test
    public void cacheServesForThreeDaysThenExpires() throws Exception {
        AppPreferences store = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Feature -1 is the latest list, the one start() shows; its cache holds one lesson.
        store.setFeature(-1, "[{\"title\":[\"Cached lesson\"],\"time\":\"100\",\"feature_id\":\"1\","
                + "\"url_lesson\":\"http://s1.songs-api.example:3000/files/cached.wav\"}]");
        // Two days old: 2 × 86400000 = 172800000 ms, inside the limit.
        store.setUpdateTime(-1, System.currentTimeMillis() - 2 * 86400000L);
        start();
        // The first page comes from the cache; the only request pages on from its last lesson,
        // older than any that the server holds.
        waitForStatus(SongAdapter.LoadStatus.DONE_ALL, 1);
        assertEquals("Cached lesson", adapter().getSongs().get(0).getTitle()[0]);

        // Past three days the list is fetched again; the server's lessons replace the cache.
        store.setUpdateTime(-1, System.currentTimeMillis() - 4 * 86400000L);
        // A new latest-list fragment reads the cache timestamp again; its list is a new view, so
        // it is looked up again.
        activity.showFragment(FeatureSongFragment.newInstance(-1, "Latest lessons"), false);
        activity.getSupportFragmentManager().executePendingTransactions();
        list = (RecyclerView) activity.findViewById(R.id.recycle_view_song);
        waitForSongs(10);
        assertEquals("Articles: a, an, the", adapter().getSongs().get(0).getTitle()[0]);
    }

    @Test
    public void featureWithoutLessonsShowsNoDataFooter() throws Exception {
        start();
        // Feature 5 returns no lessons, so the adapter ends in DONE_ALL_NO_DATA with only its
        // footer, of view type 2.
        activity.showFragment(FeatureSongFragment.newInstance(5, "Empty"), false);
        activity.getSupportFragmentManager().executePendingTransactions();
        list = (RecyclerView) activity.findViewById(R.id.recycle_view_song);
        waitForStatus(SongAdapter.LoadStatus.DONE_ALL_NO_DATA, 0);
        assertEquals(2, adapter().getItemViewType(0));
    }
}
