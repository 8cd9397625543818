/*
 * Clients bind through LocalBinder and drive one MediaPlayer. setSong must come before playSong,
 * which reads the song's URL. playSong moves the state to LOADING and onPrepared to PLAYING; pause
 * and resume switch between PLAYING and PAUSED. Stop, completion, errors and failed loads all end
 * in STOPPED with the player reset. Each change is reported to the one PlaybackListener, which may
 * be null.
 */
package com.cyritec.listeningenglish.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.cyritec.listeningenglish.item.Song;
import com.cyritec.listeningenglish.item.SongManager;
import com.cyritec.listeningenglish.utils.Logger;

/**
 * Plays one lesson at a time over MediaPlayer, from its downloaded copy when there is one, else
 * from its URL. Positions and durations are in milliseconds.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    public enum PlaybackState {IDLE, LOADING, PLAYING, PAUSED, STOPPED}

    public interface PlaybackListener {
        void onReset();

        void onPlay();

        void onPause();

        void onStop();

        void onPrepared();

        void onLoading();
    }

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * How far skip moves within the lesson.
     */
    private static final int SKIP_MS = 10000;

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    private Song song;
    private PlaybackState state = PlaybackState.IDLE;
    private PlaybackListener listener;
    /**
     * Ranges from 0 to 100; set to 100 for local files, and by buffering updates for streams.
     */
    private int bufferPercent = 0;
    /**
     * 1.0 is normal speed; the value is kept across lessons.
     */
    private float speed = 1.0f;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public Song getSong() {
        return song;
    }

    public PlaybackState getState() {
        return state;
    }

    /**
     * Starts loading the current song; it plays once prepared.
     */
    public void playSong() {
        // Resetting first makes setDataSource legal whatever state the player was in.
        player.reset();
        if (listener != null) {
            listener.onReset();
        }
        String url = song.getUrlLesson();
        SongManager songManager = SongManager.getInstance();
        boolean local = songManager.isDownloadedFile(url);
        String source = local ? songManager.getDownloadedPath(url) : url;
        // A file on disk sends no buffering updates: it is all there.
        bufferPercent = local ? 100 : 0;
        try {
            player.setDataSource(source);
            state = PlaybackState.LOADING;
            if (listener != null) {
                listener.onLoading();
            }
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error("MusicService", "Cannot play " + source + ": " + e);
            player.reset();
            setStopped();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Applied before start so the lesson begins at the chosen speed.
        applySpeed();
        mp.start();
        state = PlaybackState.PLAYING;
        if (listener != null) {
            listener.onPrepared();
            listener.onPlay();
        }
    }

    public boolean isPlaying() {
        return state == PlaybackState.PLAYING;
    }

    /**
     * Goes on from a pause; a stopped or never started lesson loads again from the start.
     */
    public void resume() {
        if (state == PlaybackState.PAUSED) {
            player.start();
            state = PlaybackState.PLAYING;
            if (listener != null) {
                listener.onPlay();
            }
        } else if ((state == PlaybackState.STOPPED || state == PlaybackState.IDLE) && song != null) {
            // A STOPPED lesson always restarts from 0, since every path to STOPPED resets the
            // player.
            playSong();
        }
    }

    public void pause() {
        if (state == PlaybackState.PLAYING) {
            player.pause();
            state = PlaybackState.PAUSED;
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void stop() {
        // MediaPlayer.stop is called only in the states where it is valid; reset runs in any
        // state.
        if (state == PlaybackState.PLAYING || state == PlaybackState.PAUSED) {
            player.stop();
        }
        player.reset();
        setStopped();
    }

    private void setStopped() {
        state = PlaybackState.STOPPED;
        bufferPercent = 0;
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * LOADING counts as not prepared, since position and duration are not valid before onPrepared.
     */
    private boolean isPrepared() {
        return state == PlaybackState.PLAYING || state == PlaybackState.PAUSED;
    }

    public void seekTo(int ms) {
        if (isPrepared()) {
            // Clamped to the range 0 to the duration: in a 60000 ms lesson, 70000 becomes 60000
            // and -5000 becomes 0.
            player.seekTo(Math.max(0, Math.min(ms, player.getDuration())));
        }
    }

    /**
     * Moves SKIP_MS forward or back, kept within the lesson.
     */
    public void skip(boolean forward) {
        if (isPrepared()) {
            // At 3000 ms, skipping back asks for -7000, which seekTo clamps to 0.
            seekTo(player.getCurrentPosition() + (forward ? SKIP_MS : -SKIP_MS));
        }
    }

    public int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    public int getBufferedPosition() {
        // Multiplies before dividing so whole percents keep their precision: 200000 ms at 45%
        // gives 90000 ms.
        return getDuration() * bufferPercent / 100;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Takes effect at once while a lesson is playing, else when the next one starts.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (state == PlaybackState.PLAYING) {
            applySpeed();
        }
    }

    private void applySpeed() {
        // PlaybackParams needs API 23; below it the speed is stored but playback stays at normal
        // speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reset leaves the player idle, so resume reloads the lesson through playSong.
        player.reset();
        setStopped();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("MusicService", "Player error " + what + "/" + extra);
        player.reset();
        setStopped();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
