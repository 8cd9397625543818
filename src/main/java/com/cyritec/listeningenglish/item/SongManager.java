/*
 * Maps a lesson's URLs to files and answers whether they are on disk. DownloadService names its
 * files through getDownloadedPath, so its downloads count here only when its FOLDER_PATH is this
 * same folder. One lazily created instance serves the whole app.
 */
package com.cyritec.listeningenglish.item;

import android.os.Environment;

import com.cyritec.listeningenglish.utils.StringUtils;

import java.io.File;

/**
 * Where a lesson's downloaded files live: one file per URL, named as the URL's last segment, in
 * FOLDER_NAME on external storage.
 */
public class SongManager {

    public static final String FOLDER_NAME = "ListeningEnglish";

    private static SongManager instance;

    public static synchronized SongManager getInstance() {
        if (instance == null) {
            instance = new SongManager();
        }
        return instance;
    }

    public String getDownloadedPath(String url) {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
        // Takes the text after the last '/': ".../a/lesson.mp3" gives "lesson.mp3", a URL with no
        // '/' is used whole, and two URLs ending alike share one file.
        return new File(folder, url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath();
    }

    public boolean isDownloadedFile(String url) {
        // False for a null or empty URL, so optional transcript URLs can be passed as they are.
        return !StringUtils.isEmpty(url) && new File(getDownloadedPath(url)).exists();
    }

    /**
     * The audio is on disk, and so is the transcript when the lesson has one.
     */
    public boolean isDownloadedData(Song song) {
        return isDownloadedFile(song.getUrlLesson())
                && (StringUtils.isEmpty(song.getUrlHtml()) || isDownloadedFile(song.getUrlHtml()));
    }

    /**
     * Returns true when neither the audio nor the transcript is left on disk.
     */
    public boolean deleteDownloadedSong(Song song) {
        boolean deleted = true;
        for (String url : new String[]{song.getUrlLesson(), song.getUrlHtml()}) {
            // A file that is already gone counts as deleted; only a failed delete makes the result
            // false.
            if (isDownloadedFile(url) && !new File(getDownloadedPath(url)).delete()) {
                deleted = false;
            }
        }
        return deleted;
    }
}
