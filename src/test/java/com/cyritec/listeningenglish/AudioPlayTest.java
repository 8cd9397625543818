/*
 * Drives the lesson player through MainActivity under Robolectric. setUp gives every media source
 * a 30-second length, starts a MusicService and routes the app's binds to it, then starts the
 * activity. Tests reach the player through a list row or Screens.openLesson, read it through the
 * screen field that shown() sets, and wait through Await or main-looper runs for work that posted
 * callbacks finish.
 */
package com.cyritec.listeningenglish;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.activity.fragment.AudioPlayFragment;
import com.cyritec.listeningenglish.item.Song;
import com.cyritec.listeningenglish.item.SongManager;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.services.DownloadService;
import com.cyritec.listeningenglish.services.MusicService;
import com.genify.bbclearningenglish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest {

    private Application app;
    private MusicService service;
    private MainActivity activity;
    private View screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every data source reports a 30000 ms length and no preparation delay, so preparing
        // completes on the next looper run and the total time reads 00:30.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(30000, 0);
            }
        });
        service = Robolectric.setupService(MusicService.class);
        // Bind requests for MusicService from anywhere in the app get this service's binder, so
        // the test and the activity share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the newest lesson from the latest list, as a tap on its row does.
     */
    private Song openNewestLesson() throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view_song);
        // A count above one cannot be met by the single footer row the adapter shows when it has
        // no songs.
        Await.waitFor("the latest lessons", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 1;
            }
        });
        // Raw 1080 and 1920 carry no mode bits, so they act as UNSPECIFIED measure specs of those
        // sizes; layout then creates the child views that getChildAt needs.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.layout_holder).performClick();
        return shown();
    }

    private Song shown() throws Exception {
        // The click commits a fragment transaction; running it now makes the player the fragment
        // in the container.
        activity.getSupportFragmentManager().executePendingTransactions();
        AudioPlayFragment fragment = (AudioPlayFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        screen = fragment.getView();
        return (Song) fragment.getArguments().getSerializable("song_play");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Polls MusicService.getState(), since preparing and starting happen through posted callbacks
     * rather than during the click.
     */
    private void awaitState(final MusicService.PlaybackState state) throws Exception {
        Await.waitFor(state.toString(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.getState() == state;
            }
        });
    }

    @Test
    public void playerShowsTranscriptAndControlsPlayback() throws Exception {
        final Song song = openNewestLesson();
        assertEquals("Articles: a, an, the", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        final WebView transcript = (WebView) screen.findViewById(R.id.web_transcript);
        // The transcript is fetched off the main thread and only then handed to the WebView, so
        // the test waits for a loadDataWithBaseURL call.
        Await.waitFor("the transcript", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(transcript).getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(shadowOf(transcript).getLastLoadDataWithBaseURL().data.contains("I saw a cat."));
        assertTrue(new File(SongManager.getInstance().getDownloadedPath(song.getUrlHtml())).exists());
        assertTrue(AppPreferences.getInstance(app).isWatched(song.getUrlLesson()));

        awaitState(MusicService.PlaybackState.PLAYING);
        assertEquals(song.getUrlLesson(), service.getSong().getUrlLesson());
        assertEquals("00:30", text(R.id.txt_total_time));
        // Advancing the main looper's clock five seconds moves the shadow player to 5000 ms; the
        // screen's timer then shows 00:05 and the seek bar 5, so the bar counts whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Await.waitFor("the time label", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.txt_current_time).equals("00:05");
            }
        });
        assertEquals(5, ((SeekBar) screen.findViewById(R.id.seek_bar_progress)).getProgress());

        // The play/pause button pauses synchronously, so the state is checked without a looper
        // run.
        screen.findViewById(R.id.img_play_pause).performClick();
        assertEquals(MusicService.PlaybackState.PAUSED, service.getState());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seek_bar_progress);
        seekBar.setProgress(12);
        // setProgress alone does not seek; the seek happens when touch tracking stops, so the stop
        // callback is called directly: progress 12 becomes 12000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, service.getCurrentPosition());
        // Skip forward adds 10 seconds, so 12000 becomes 22000; skip back subtracts the same and
        // returns to 12000.
        screen.findViewById(R.id.img_seek_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22000, service.getCurrentPosition());
        screen.findViewById(R.id.img_seek_prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, service.getCurrentPosition());
        screen.findViewById(R.id.img_play_pause).performClick();
        assertEquals(MusicService.PlaybackState.PLAYING, service.getState());

        screen.findViewById(R.id.txt_speed).performClick();
        Popups.click("1.25x");
        assertEquals(1.25f, service.getSpeed(), 0.001f);

        screen.findViewById(R.id.img_stop).performClick();
        assertEquals(MusicService.PlaybackState.STOPPED, service.getState());
        assertEquals("00:00", text(R.id.txt_total_time));

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_vocal, 0);
        // The vocabulary menu item opens the player's drawer; settle runs its slide so
        // isDrawerOpen reports the end state.
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        Await.settle(drawer);
        assertTrue(drawer.isDrawerOpen(screen.findViewById(R.id.navigation_drawer)));
        RecyclerView vocabulary = (RecyclerView) screen.findViewById(R.id.recycle_view_vocal);
        assertEquals(2, vocabulary.getAdapter().getItemCount());

        // Back in the list the lesson shows as complete; opened again, its transcript comes from
        // the copy on disk, with no request.
        activity.onBackPressed();
        // Back pops the player; executing the pop now restores the list before its rows are laid
        // out.
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view_song);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txt_complete).getVisibility());
        openNewestLesson();
        WebView again = (WebView) screen.findViewById(R.id.web_transcript);
        // No wait is needed here: the disk copy is already loaded when openNewestLesson returns,
        // unlike the first open.
        assertTrue(shadowOf(again).getLastLoadDataWithBaseURL().data.contains("I saw a cat."));
    }

    /**
     * Each menu action is reached the same way: tap the floating button, then pick a popup entry
     * by its text; the bookmark entry's label follows the stored state.
     */
    @Test
    public void lessonMenuBookmarksDownloadsAndPrints() throws Exception {
        final Song song = openNewestLesson();
        final AppPreferences store = AppPreferences.getInstance(app);
        View menuButton = screen.findViewById(R.id.fab_download);

        menuButton.performClick();
        Popups.click("Bookmark");
        assertTrue(store.isBookmarked(song));
        menuButton.performClick();
        Popups.click("Un-bookmark");
        assertFalse(store.isBookmarked(song));

        menuButton.performClick();
        Popups.click("Download");
        Intent download;
        // Started-service intents are taken in order until the DownloadService one, because
        // Robolectric records startService calls without running them.
        while (!(download = shadowOf(app).getNextStartedService()).getComponent().getClassName()
                .equals(DownloadService.class.getName())) {
            // the player's own start comes first
        }
        // onStartCommand runs once with flags 0 and start id 1; the download finishes off the main
        // thread, hence the wait.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Await.waitFor("the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.isDownloaded(song);
            }
        });
        File audio = new File(SongManager.getInstance().getDownloadedPath(song.getUrlLesson()));
        File page = new File(SongManager.getInstance().getDownloadedPath(song.getUrlHtml()));
        assertTrue(audio.length() > 0 && page.length() > 0);

        menuButton.performClick();
        Popups.click("Delete lesson");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delete asks for confirmation; the positive button confirms, and the looper run completes
        // removal of the record and both files.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.isDownloaded(song));
        assertFalse(audio.exists() || page.exists());

        // Printing is seen only through a log entry under the PrintManager tag, so older entries
        // are cleared first.
        ShadowLog.clear();
        menuButton.performClick();
        Popups.click("Print");
        assertFalse(ShadowLog.getLogsForTag("PrintManager").isEmpty());
    }

    @Test
    public void lessonWithoutTranscriptSaysSoAndLeavingStopsItsTimer() throws Exception {
        // Opens the player for a lesson built from this JSON: a title, a local wav file and no
        // transcript address.
        screen = Screens.openLesson(activity, "{\"title\":[\"Saying sorry\"],\"url_html\":\"\","
                + "\"url_lesson\":\"" + Screens.FILES + "ee-04.wav\"}");
        assertEquals("No transcript available", text(R.id.txt_reload));
        assertEquals(View.GONE, screen.findViewById(R.id.web_transcript).getVisibility());
        assertNull(shadowOf((WebView) screen.findViewById(R.id.web_transcript)).getLastLoadDataWithBaseURL());

        // The lesson plays on after the player is left, but the left screen's clock stops.
        awaitState(MusicService.PlaybackState.PLAYING);
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        TextView clock = (TextView) screen.findViewById(R.id.txt_current_time);
        // A sentinel in the left screen's clock label shows whether any later tick overwrites it.
        clock.setText("left");
        // A real half-second pause, then a looper run, gives a still-scheduled tick the chance to
        // fire.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MusicService.PlaybackState.PLAYING, service.getState());
        assertEquals("left", clock.getText().toString());
    }
}
