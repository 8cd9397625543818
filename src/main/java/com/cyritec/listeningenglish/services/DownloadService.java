/*
 * Each start runs its download on a new thread: the audio first, then the transcript, but only if
 * the audio arrived and the lesson has one. Success adds the Song to AppPreferences' downloads.
 * Either way the result is toasted on the main thread, which then stops this start by its startId.
 */
package com.cyritec.listeningenglish.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.cyritec.listeningenglish.item.Song;
import com.cyritec.listeningenglish.item.SongManager;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.utils.Logger;
import com.cyritec.listeningenglish.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a lesson's audio and transcript, given as the Song under "song", into the folder
 * "FOLDER_PATH" on external storage, off the main thread. Once both are there the lesson is
 * recorded among the downloads.
 */
public class DownloadService extends Service {

    /**
     * Set by DataBroadcastReceiver.
     */
    public static boolean dataReceived = false;

    /**
     * True only for storage mounted for reading and writing; a read-only mount gives false.
     */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Song song = (Song) intent.getSerializableExtra("song");
        final File folder = new File(Environment.getExternalStorageDirectory(),
                intent.getStringExtra("FOLDER_PATH"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The && short-circuits, so a failed audio download skips the transcript. When the
                // transcript fails instead, the audio file already written stays on disk and no
                // download is recorded.
                boolean done = download(song.getUrlLesson(), folder)
                        && (StringUtils.isEmpty(song.getUrlHtml()) || download(song.getUrlHtml(), folder));
                if (done) {
                    AppPreferences.getInstance(DownloadService.this).addDownload(song);
                }
                finish(done ? "Lesson downloaded" : "Cannot download the lesson", startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Toast needs a Looper thread, hence the post. stopSelf(startId) ends the service only if no
     * later start has come in, so an early finish does not cut off a download that is still
     * running.
     */
    private void finish(final String message, final int startId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DownloadService.this, message, Toast.LENGTH_SHORT).show();
                stopSelf(startId);
            }
        });
    }

    /**
     * Writes the URL's body to the file name that SongManager gives it; a failed download leaves no file.
     */
    private boolean download(String url, File folder) {
        // Only the file name comes from SongManager; the folder is the one this start was given.
        File file = new File(folder, new File(SongManager.getInstance().getDownloadedPath(url)).getName());
        HttpURLConnection connection = null;
        try {
            // The result is not checked: if the folder can't be made, FileOutputStream throws and
            // the catch below cleans up.
            folder.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A non-200 answer returns before the file is opened, so nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("DownloadService", url + " answered " + connection.getResponseCode());
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            Logger.error("DownloadService", "Cannot download " + url + ": " + e);
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
