/*
 * Rules of the player and download code, without the main screen: VocabAdapter's parsing of the
 * voc field, MusicService's states, listener order, seeks and sources, and when SongManager and
 * DownloadService count a lesson as downloaded. setUp makes every media source report a 30000 ms
 * length and records the source last asked for, so tests can tell a URL from a local file.
 */
package com.cyritec.listeningenglish;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyritec.listeningenglish.adapter.VocabAdapter;
import com.cyritec.listeningenglish.item.Song;
import com.cyritec.listeningenglish.item.SongManager;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.services.DownloadService;
import com.cyritec.listeningenglish.services.MusicService;
import com.cyritec.listeningenglish.services.MusicService.PlaybackState;
import com.cyritec.listeningenglish.utils.HtmlLoader;
import com.genify.bbclearningenglish.R;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    private static final String BASE = Screens.FILES;

    /**
     * Set by the media info provider each time a source is opened; compared against the lesson URL
     * or the downloaded path.
     */
    private DataSource lastSource;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                lastSource = dataSource;
                return new ShadowMediaPlayer.MediaInfo(30000, 0);
            }
        });
    }

    @Test
    public void vocabularyParsesPairsAndKeepsMalformedRowsEmpty() {
        // Three tuples in the voc string give three rows; the middle one has a single value and
        // binds as an empty original and meaning.
        VocabAdapter adapter = new VocabAdapter(Screens.song("{\"voc\":\"(('tea','a drink'),('broken'),('cup','holds tea'))\"}"));
        assertEquals(3, adapter.getItemCount());
        // A parent with a layout manager to inflate rows into.
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        String[] originals = {"tea", "", "cup"};
        String[] meanings = {"a drink", "", "holds tea"};
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(originals[i], ((TextView) holder.itemView.findViewById(R.id.txt_original)).getText().toString());
            assertEquals(meanings[i], ((TextView) holder.itemView.findViewById(R.id.txt_means)).getText().toString());
        }
        // A truncated voc string and a missing voc field both yield no rows.
        assertEquals(0, new VocabAdapter(Screens.song("{\"voc\":\"(('a'\"}")).getItemCount());
        assertEquals(0, new VocabAdapter(Screens.song("{}")).getItemCount());
    }

    @Test
    public void musicServiceGoesThroughItsStates() throws Exception {
        final ArrayList<String> calls = new ArrayList<>();
        MusicService service = Robolectric.setupService(MusicService.class);
        // Records listener calls in order so the sequence can be checked as one string.
        service.setPlaybackListener(new MusicService.PlaybackListener() {
            public void onReset() { calls.add("reset"); }
            public void onPlay() { calls.add("play"); }
            public void onPause() { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            public void onPrepared() { calls.add("prepared"); }
            public void onLoading() { calls.add("loading"); }
        });
        // Screens.song builds a Song from JSON; here only its lesson URL is set.
        Song song = Screens.song("{\"url_lesson\":\"" + BASE + "states.wav\"}");
        service.setSong(song);
        service.playSong();
        // playSong returns at once in LOADING; preparing completes on the next looper run, and
        // then playback starts.
        assertEquals(PlaybackState.LOADING, service.getState());
        assertEquals(DataSource.toDataSource(song.getUrlLesson()), lastSource);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackState.PLAYING, service.getState());
        assertEquals("[reset, loading, prepared, play]", calls.toString());
        // The 30000 ms from the provider becomes the service's duration.
        assertEquals(30000, service.getDuration());

        service.pause();
        assertEquals(PlaybackState.PAUSED, service.getState());
        // Skip back from 3000 ms would give -7000, clamped to 0; skip forward from 25000 would
        // give 35000, clamped to the 30000 length.
        service.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idle();
        service.skip(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getCurrentPosition());
        service.seekTo(25000);
        shadowOf(Looper.getMainLooper()).idle();
        service.skip(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, service.getCurrentPosition());
        // resume from PAUSED plays at once without reloading.
        service.resume();
        assertEquals(PlaybackState.PLAYING, service.getState());

        service.stop();
        assertEquals(PlaybackState.STOPPED, service.getState());
        assertEquals(0, service.getDuration());
        // After a stop, play loads the lesson again; it stops by itself at its end.
        service.resume();
        assertEquals(PlaybackState.LOADING, service.getState());
        shadowOf(Looper.getMainLooper()).idle();
        // The first run prepares and starts; 31 seconds of looper time passes the 30-second end,
        // and completion leaves STOPPED.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertEquals(PlaybackState.STOPPED, service.getState());

        // A downloaded copy is played instead of the URL.
        String local = SongManager.getInstance().getDownloadedPath(song.getUrlLesson());
        // A file at the downloaded path makes playSong pick it over the URL.
        HtmlLoader.writeFile(local, "audio");
        service.playSong();
        assertEquals(DataSource.toDataSource(local), lastSource);
        shadowOf(Looper.getMainLooper()).idle();
        // A local source reports the whole 30000 ms as buffered.
        assertEquals(30000, service.getBufferedPosition());

        // A source that can't be opened leaves the player stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BASE + "broken.wav"), new IOException("gone"));
        service.setSong(Screens.song("{\"url_lesson\":\"" + BASE + "broken.wav\"}"));
        service.playSong();
        assertEquals(PlaybackState.STOPPED, service.getState());
    }

    @Test
    public void downloadsAreRecordedOnlyWhenAudioAndTranscriptAreOnDisk() throws Exception {
        final AppPreferences store = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        SongManager songs = SongManager.getInstance();
        Song lesson = Screens.song("{\"url_lesson\":\"" + BASE + "ee-01.wav\",\"url_html\":\"" + BASE + "ee-01.html\"}");
        // Audio alone is not enough; isDownloadedData needs the transcript file as well.
        HtmlLoader.writeFile(songs.getDownloadedPath(lesson.getUrlLesson()), "audio");
        assertFalse(songs.isDownloadedData(lesson));
        HtmlLoader.writeFile(songs.getDownloadedPath(lesson.getUrlHtml()), "page");
        assertTrue(songs.isDownloadedData(lesson));
        // deleteDownloadedSong returns true and removes both files.
        assertTrue(songs.deleteDownloadedSong(lesson));
        assertFalse(songs.isDownloadedFile(lesson.getUrlLesson()) || songs.isDownloadedFile(lesson.getUrlHtml()));

        // The transcript isn't on the server: the audio alone is not a download.
        final Song missing = Screens.song("{\"url_lesson\":\"" + BASE + "ee-02.wav\",\"url_html\":\"" + BASE + "none.html\"}");
        // The lesson travels under the song extra and the folder under FOLDER_PATH.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
        intent.putExtra("song", missing);
        intent.putExtra("FOLDER_PATH", SongManager.FOLDER_NAME);
        // Robolectric doesn't start services by itself, so the service is built and started once
        // by hand; the failure is reported by toast.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        Await.toast("Cannot download the lesson");
        assertFalse(store.isDownloaded(missing));
        assertFalse(songs.isDownloadedData(missing));
        // No partial transcript is left behind either.
        assertFalse(new File(songs.getDownloadedPath(missing.getUrlHtml())).exists());
    }
}
