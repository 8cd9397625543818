/*
 * Exercises PlaylistFragment's bookmark and downloaded-lessons screens against the shared
 * AppPreferences store, inside a MainActivity started with no screen shown. Each test seeds the
 * store and opens the fragment through open(), which lays out the RecyclerView so its rows exist
 * as view holders. It then drives DragCallback or SortableSongAdapter directly and checks both the
 * adapter's list and the store, since every move and swipe is expected to be written back. The
 * first test also pauses, resumes and recreates the activity to check that the list is reloaded
 * from the store and that the playlist mode survives.
 */
package com.cyritec.listeningenglish;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.activity.fragment.PlaylistFragment;
import com.cyritec.listeningenglish.adapter.DragCallback;
import com.cyritec.listeningenglish.adapter.SortableSongAdapter;
import com.cyritec.listeningenglish.item.Song;
import com.cyritec.listeningenglish.item.SongManager;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.utils.HtmlLoader;
import com.genify.bbclearningenglish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private AppPreferences store;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Set before the activity starts so every test sees external storage as mounted; the
        // downloaded-mode test writes and checks lesson files through SongManager's download
        // paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // The controller is kept as well as the activity so the first test can pause, resume and
        // recreate it.
        controller = Screens.startEmptyController();
        activity = controller.get();
    }

    /**
     * Builds a Song in the songs API's JSON shape. For id "a" the title is "Lesson a" and the
     * lesson and page URLs end in a.wav and a.html under Screens.FILES, so each id gets its own
     * URLs and download paths.
     */
    private static Song song(String id) {
        return Screens.song("{\"title\":[\"Lesson " + id + "\"],\"time\":\"100\",\"feature_id\":\"1\","
                + "\"url_lesson\":\"" + Screens.FILES + id + ".wav\",\"url_html\":\"" + Screens.FILES + id + ".html\"}");
    }

    /**
     * Shows a new PlaylistFragment in the given mode and keeps its list. Measuring and laying out
     * at 1080x1920 binds the adapter's rows into child views; without it getChildAt and
     * findViewHolderForAdapterPosition find nothing.
     */
    private View open(int mode) {
        View screen = Screens.show(activity, PlaylistFragment.newInstance(mode));
        list = (RecyclerView) screen.findViewById(R.id.recycle_view_song);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return screen;
    }

    private ArrayList<String> titles(ArrayList<Song> songs) {
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle()[0]);
        }
        return titles;
    }

    /**
     * A fresh callback over the current adapter; after open() replaces the screen, an older
     * callback would still point at the previous adapter.
     */
    private DragCallback drag() {
        return new DragCallback((SortableSongAdapter) list.getAdapter());
    }

    @Test
    public void playlistReordersAndRemovesBookmarks() {
        store.addBookmark(song("a"));
        store.addBookmark(song("b"));
        // Bookmarks come back in the order they were added, so row 0 is "Lesson a".
        View screen = open(PlaylistFragment.MODE_PLAYLIST);
        assertEquals("Lesson a", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        // The guide panel shows until its img_read button is tapped, and the reopen further down
        // checks that the dismissal is remembered.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_guide).getVisibility());
        screen.findViewById(R.id.img_read).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_guide).getVisibility());

        // Drags row 0 onto row 1; reopening the screen then proves that the new order b, a was
        // saved to the store and not kept only in the adapter.
        drag().onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        screen = open(PlaylistFragment.MODE_PLAYLIST);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_guide).getVisibility());
        assertEquals(Arrays.asList("Lesson b", "Lesson a"), titles(((SortableSongAdapter) list.getAdapter()).getSongs()));

        // The swipe removes the row at position 0, which is "Lesson b" after the move, leaving
        // only a in the store.
        drag().onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        assertEquals(Arrays.asList("Lesson a"), titles(store.getBookmarks()));

        // The last bookmark is removed from the store directly, so a freshly opened screen shows
        // the empty-playlist message instead of rows.
        store.removeBookmark(song("a"));
        screen = open(PlaylistFragment.MODE_PLAYLIST);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no_lesson).getVisibility());
        assertEquals("There is no lesson in your playlist",
                ((TextView) screen.findViewById(R.id.txt_no_lesson)).getText().toString());

        // A bookmark added while the app is away shows when it comes back, and the screen stays
        // the playlist when the system rebuilds it.
        store.addBookmark(song("c"));
        // list still refers to the RecyclerView of the screen opened just above, so this checks
        // that resuming reloads that same screen from the store.
        controller.pause().resume();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no_lesson).getVisibility());
        // After recreate the old activity and its views are gone, so the screen is looked up again
        // in the new activity's container.
        controller.recreate();
        screen = controller.get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Playlist", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList("Lesson c"), titles(((SortableSongAdapter) ((RecyclerView) screen
                .findViewById(R.id.recycle_view_song)).getAdapter()).getSongs()));
    }

    @Test
    public void downloadedListsLessonsOnDiskAndSwipeDeletesThem() {
        SongManager songs = SongManager.getInstance();
        Song kept = song("kept");
        // Only kept gets both its audio and its page written to its download paths; gone is stored
        // as a download with no files at all.
        HtmlLoader.writeFile(songs.getDownloadedPath(kept.getUrlLesson()), "audio");
        HtmlLoader.writeFile(songs.getDownloadedPath(kept.getUrlHtml()), "page");
        store.addDownload(kept);
        store.addDownload(song("gone"));
        // Opening the downloaded mode drops gone from the list and also from the store's
        // downloads, as the next two asserts show.
        open(PlaylistFragment.MODE_DOWNLOADED);
        assertEquals(Arrays.asList("Lesson kept"), titles(((SortableSongAdapter) list.getAdapter()).getSongs()));
        assertEquals(Arrays.asList("Lesson kept"), titles(store.getDownloads()));

        // A swipe toward START deletes the row's download entry and both of its files.
        drag().onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        assertEquals(0, store.getDownloads().size());
        assertFalse(songs.isDownloadedFile(kept.getUrlLesson()) || songs.isDownloadedFile(kept.getUrlHtml()));
    }

    @Test
    public void moveShiftsTheRowsBetweenAndStaleRemoveIsIgnored() {
        for (String id : new String[]{"a", "b", "c", "d"}) {
            store.addBookmark(song(id));
        }
        open(PlaylistFragment.MODE_PLAYLIST);
        SortableSongAdapter adapter = (SortableSongAdapter) list.getAdapter();
        // Moving row 1 (b) to position 3 shifts c and d up one place, giving a, c, d, b. Moving
        // row 3 back to 0 shifts the rest down, giving b, a, c, d. Each move is written straight
        // into the store's bookmarks.
        adapter.moveItem(1, 3);
        assertEquals(Arrays.asList("Lesson a", "Lesson c", "Lesson d", "Lesson b"), titles(store.getBookmarks()));
        adapter.moveItem(3, 0);
        assertEquals(Arrays.asList("Lesson b", "Lesson a", "Lesson c", "Lesson d"), titles(store.getBookmarks()));

        // Position 4 is one past the last of the four rows, as a remove arriving after its row is
        // gone would be; neither the store nor the adapter changes.
        adapter.removeItem(4);
        assertEquals(4, store.getBookmarks().size());
        assertEquals(4, adapter.getSongs().size());
    }
}
