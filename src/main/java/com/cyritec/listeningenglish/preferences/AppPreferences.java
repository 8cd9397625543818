/*
 * Stores app settings, ad configuration, push counters and lesson lists in the single
 * SharedPreferences file "BBC_PREFS". Each getter opens the file and reads one key with a default,
 * and each setter commits one key synchronously, so no values are cached in the object. Bookmarks
 * and downloads are stored as Gson JSON arrays of Song, and watched items as a JSON array of URL
 * strings. Their add, check and remove methods rebuild the whole list from storage and write it
 * back. Songs match only on getUrlLesson.
 */
package com.cyritec.listeningenglish.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyritec.listeningenglish.item.Song;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppPreferences {
    /**
     * Name of the one preferences file that every private accessor opens.
     */
    private final String prefsFileName = "BBC_PREFS";
    /**
     * Feature keys are this prefix plus the number, e.g. feature 3 is stored under "feature_3".
     */
    private final String featurePrefix = "feature_";
    /**
     * Update times are keyed as this prefix plus the id, e.g. id 7 becomes "update_7".
     */
    private final String updatePrefix = "update_";
    private final String admobIdKey = "admob_id";
    private final String admobInterIdKey = "admob_inter_id";

    private final String timeDelayViewKey = "time_delay_view";
    private final String timeViewBeforeKey = "time_view_before";
    private final String facebookAdsNativeKey = "facebook_ads_native";
    private final String fbBannerIdKey = "fb_banner_id";
    private final String fbIntersIdKey = "fb_inters_id";
    private final String adsInListStartKey = "ads_in_list_start";
    private final String adsDistanceInListKey = "ads_distance_in_list";
    private final String showInterKey = "show_inter";
    private final String adsCatKey = "ads_cat";
    /**
     * Used only to open the preferences file on each read or write.
     */
    private Context context;


    private AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * Returns a new object on every call. Instances share no in-memory state, so they all see the
     * same stored values.
     */
    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    /**
     * The key is "push_count_" followed by the package name; a package never pushed reads as 0.
     */
    public int getPushCount(String packageName) {
        return getInt("push_count_" + packageName, 0);
    }

    public void setPushCount(String packageName, int count) {
        putInt("push_count_" + packageName, count);
    }


    /**
     * Falls back to "fb" when no category has been stored.
     */
    public String getAdsCat() {
        return getString(adsCatKey, "fb");
    }

    public void setAdsCat(String adsCat) {
        putString(adsCatKey, adsCat);
    }

    public boolean isShowInter() {
        return getBoolean(showInterKey, false);
    }

    public void setShowInter(boolean showInter) {
        putBoolean(showInterKey, showInter);
    }

    public boolean isUseDictOffline() {
        return getBoolean("use_dict_offline", false);
    }

    public void setUseDictOffline(boolean useDictOffline) {
        putBoolean("use_dict_offline", useDictOffline);
    }

    public void setTimeDelayView(int timeDelayView) {
        putInt(timeDelayViewKey, timeDelayView);
    }

    public int getTimeDelayView() {
        return getInt(timeDelayViewKey, 0);
    }

    public long getTimeViewBefore() {
        return getLong(timeViewBeforeKey, 0);
    }

    public void setTimeViewBefore(long timeViewBefore) {
        putLong(timeViewBeforeKey, timeViewBefore);
    }

    public void setGuidePlaylist(boolean isGuideWatchPlaylist) {
        putBoolean("guide_playlist", isGuideWatchPlaylist);
    }

    /**
     * Unlike the other flags, this one defaults to true until it is explicitly set.
     */
    public boolean isGuidePlaylist() {
        return getBoolean("guide_playlist", true);
    }

    /**
     * An empty string is what callers get when no id has been stored yet.
     */
    public String getAdmobId() {
        return getString(admobIdKey, "");
    }

    public void setAdmobId(String admobId) {
        putString(admobIdKey, admobId);
    }

    public String getAdmobInterId() {
        return getString(admobInterIdKey, "");
    }

    public void setAdmobInterId(String admobInterId) {
        putString(admobInterIdKey, admobInterId);
    }

    public String getFbBannerId() {
        return getString(fbBannerIdKey, "");
    }

    public void setFbBannerId(String fbBannerId) {
        putString(fbBannerIdKey, fbBannerId);
    }

    public String getFbIntersId() {
        return getString(fbIntersIdKey, "");
    }

    public void setFbIntersId(String fbInterstId) {
        putString(fbIntersIdKey, fbInterstId);
    }


    public boolean isPurchasedAds() {

        return getBoolean("purchased_ads", false) || true;
    }

    public void setPurchasedAds(boolean purchased) {
        putBoolean("purchased_ads", purchased);
    }

    public void setListMoreApp(String appString) {
        putString("list_more_app", appString);
    }

    public void setFontSize(int fontSize) {
        putInt("font_size", fontSize);
    }

    public int getFontSize() {
        // A font size that was never set reads as 1.
        return getInt("font_size", 1);
    }

    public void setDictTranslate(String dictTranslate) {
        putString("dict_translate", dictTranslate);
    }

    public String getDictTranslate() {
        // When unset, returns a JSON object with a name and a url for the English-English
        // dictionary.
        return getString("dict_translate", "{\"name\":\"English - English Dictionary\",\"url\":\"https://s2.dict-server.example/dict/en_en/\"}");
    }

    public void setDictList(String dictList) {
        putString("dict_list", dictList);
    }

    public String getDictList() {
        // The default JSON array has two entries; the first has an empty url and stands for using
        // no dictionary.
        return getString("dict_list", "[{\"name\":\"Don't use dictionary\",\"url\":\"\"},{\"name\":\"English - English Dictionary\",\"url\":\"https://s2.dict-server.example/dict/en_en/\"}]");
    }


    /**
     * Stores the given string under the key for this feature number, overwriting any earlier
     * value.
     */
    public void setFeature(int feature, String key) {
        putString(featurePrefix + String.valueOf(feature), key);
    }

    public String getFeature(int feature) {
        return getString(featurePrefix + String.valueOf(feature), "");
    }

    /**
     * Returns 0 when no time was ever recorded for this id.
     */
    public long getUpdateTime(int updateId) {
        return getLong(updatePrefix + updateId, 0);
    }

    public void setUpdateTime(int updateId, long time) {
        putLong(updatePrefix + updateId, time);
    }

    /**
     * An empty stored string, which is also the default, yields a new empty list without calling
     * Gson. Otherwise the stored JSON array is parsed into Song objects.
     */
    public ArrayList<Song> getBookmarks() {
        String listBookMarks = getString("list_bookmark", "");
        ArrayList<Song> songs;
        if (listBookMarks.length() == 0) {
            songs = new ArrayList<>();
        } else {
            // The anonymous TypeToken subclass keeps the ArrayList<Song> element type at runtime,
            // which a plain class literal would lose to erasure.
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            songs = new GsonBuilder().create().fromJson(listBookMarks, type);
        }
        return songs;
    }

    public void setBookmarks(ArrayList<Song> songs) {
        // Serializes the whole list and replaces whatever was stored before.
        putString("list_bookmark", new GsonBuilder().create().toJson(songs));
    }

    /**
     * Returns false and writes nothing when a song with the same lesson URL is already stored.
     * Otherwise it appends the song and saves the full list.
     */
    public boolean addBookmark(Song song) {
        if (isBookmarked(song)) {
            return false;
        }
        ArrayList<Song> songs = getBookmarks();
        songs.add(song);
        setBookmarks(songs);
        return true;
    }

    public boolean isBookmarked(Song song) {
        ArrayList<Song> songs = getBookmarks();
        for (int i = 0; i < songs.size(); i++) {
            // Each stored entry must have a non-null lesson URL for this call. An argument whose
            // lesson URL is null never matches.
            if (songs.get(i).getUrlLesson().equals(song.getUrlLesson())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with a matching lesson URL and saves once. It returns false and
     * leaves storage untouched when nothing matches.
     */
    public boolean removeBookmark(Song song) {
        ArrayList<Song> songs = getBookmarks();
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getUrlLesson().equals(song.getUrlLesson())) {
                // The method returns right after removal, so the index shift caused by remove
                // never affects the loop.
                songs.remove(i);
                setBookmarks(songs);
                return true;
            }
        }
        return false;
    }


    /**
     * Same empty-or-parse scheme as getBookmarks, but for the "list_download" key.
     */
    public ArrayList<Song> getDownloads() {
        String listDownloads = getString("list_download", "");
        ArrayList<Song> songs;
        if (listDownloads.length() == 0) {
            songs = new ArrayList<>();
        } else {
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            songs = new GsonBuilder().create().fromJson(listDownloads, type);
        }
        return songs;
    }

    public void setDownloads(ArrayList<Song> songs) {
        putString("list_download", new GsonBuilder().create().toJson(songs));
    }

    /**
     * Deduplicates by lesson URL like addBookmark, returning false when the song is already in the
     * download list.
     */
    public boolean addDownload(Song song) {
        if (isDownloaded(song)) {
            return false;
        }
        ArrayList<Song> songs = getDownloads();
        songs.add(song);
        setDownloads(songs);
        return true;
    }

    public boolean isDownloaded(Song song) {
        ArrayList<Song> songs = getDownloads();
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getUrlLesson().equals(song.getUrlLesson())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the first download with the same lesson URL and returns whether anything was
     * removed.
     */
    public boolean removeDownload(Song song) {
        ArrayList<Song> songs = getDownloads();
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getUrlLesson().equals(song.getUrlLesson())) {
                songs.remove(i);
                setDownloads(songs);
                return true;
            }
        }
        return false;
    }

    /**
     * Holds plain URL strings rather than Song objects; an empty stored value gives an empty list.
     */
    public ArrayList<String> getWatched() {
        String listWatched = getString("list_watched", "");
        ArrayList<String> songs;
        if (listWatched.length() == 0) {
            songs = new ArrayList<>();
        } else {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            songs = new GsonBuilder().create().fromJson(listWatched, type);
        }
        return songs;
    }

    public void setWatched(ArrayList<String> songs) {
        putString("list_watched", new GsonBuilder().create().toJson(songs));
    }

    /**
     * A URL already in the list is not added again, so each URL appears once.
     */
    public boolean addWatched(String url) {
        if (isWatched(url)) {
            return false;
        }
        ArrayList<String> watched = getWatched();
        watched.add(url);
        setWatched(watched);
        return true;
    }

    /**
     * Compares stored strings with equals, so a null url never matches.
     */
    public boolean isWatched(String url) {
        ArrayList<String> watched = getWatched();
        for (int i = 0; i < watched.size(); i++) {
            if (watched.get(i).equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every put helper uses commit, which writes to disk synchronously on the calling thread
     * before returning.
     */
    private void putLong(String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * A key that was never written returns defValue.
     */
    private long getLong(String key, long defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defValue);
    }

    private void putInt(String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A key stored with a different type makes SharedPreferences throw ClassCastException instead
     * of returning defValue.
     */
    private int getInt(String key, int defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }

    private void putString(String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns defValue only when the key is absent. The list getters rely on this to see "" for an
     * empty list.
     */
    private String getString(String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Each call reopens the file by name, and Android hands back the same in-process
     * SharedPreferences instance for that name.
     */
    private boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }
}
