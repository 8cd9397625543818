/*
 * Shows either the bookmarked playlist or the downloaded lessons in a two-column, drag-sortable
 * list, chosen by the mode passed to newInstance. afterLoad reads the mode, builds an empty
 * SortableSongAdapter, attaches drag handling and installs a listener that writes the adapter's
 * list back to AppPreferences or removes one entry from it. Every onResume calls loadSongs, which
 * reloads the list from preferences, so loadSongs depends on afterLoad having already set mode,
 * adapter and store. A guide overlay appears the first time a non-empty list is shown and is
 * closed by its read button.
 */
package com.cyritec.listeningenglish.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.genify.bbclearningenglish.R;
import com.cyritec.listeningenglish.adapter.DragCallback;
import com.cyritec.listeningenglish.adapter.SongAdapter.LoadStatus;
import com.cyritec.listeningenglish.adapter.SortableSongAdapter;
import com.cyritec.listeningenglish.listener.SongActionListener;
import com.cyritec.listeningenglish.item.Song;
import com.cyritec.listeningenglish.item.SongManager;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.utils.Logger;

import java.util.ArrayList;

public class PlaylistFragment extends BaseFragment {

    /**
     * Only MODE_PLAYLIST is tested anywhere; any other mode value, including MODE_DOWNLOADED,
     * takes the downloaded branches.
     */
    public static int MODE_PLAYLIST = 1;
    public static int MODE_DOWNLOADED = 0;
    private final String tag = this.getClass().getSimpleName();
    private RecyclerView songList;
    private RecyclerView.LayoutManager layoutManager;
    private SortableSongAdapter adapter;
    private TextView emptyText;
    private View guideLayout;
    private ImageView readButton;
    private Toolbar toolbar;
    private int mode;
    private AppPreferences store;

    /**
     * Mode goes in the arguments, so a fragment that the system rebuilds keeps it.
     */
    public static PlaylistFragment newInstance(int mode) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        songList = view.findViewById(R.id.recycle_view_song);
        // The layout manager comes from the inflated view, and the span count of 2 is applied in
        // afterLoad only if it is a GridLayoutManager.
        layoutManager = songList.getLayoutManager();
        emptyText = view.findViewById(R.id.txt_no_lesson);
        guideLayout = view.findViewById(R.id.layout_guide);
        readButton = view.findViewById(R.id.img_read);
        toolbar = view.findViewById(R.id.toolbar);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    protected void afterLoad() {
        super.afterLoad();
        mode = getArguments().getInt("mode");
        // Starts empty; the real list is supplied by showSongs on each resume.
        adapter = new SortableSongAdapter(getActivity(), new ArrayList<Song>(), true);
        store = AppPreferences.getInstance(getContext());
        songList.setAdapter(adapter);
        adapter.setStatus(LoadStatus.DONE_ALL);
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(2);
        }
        // DragCallback is built over the same adapter the list shows, and the ItemTouchHelper
        // attached next routes touch gestures on songList to it.
        ItemTouchHelper.Callback callback =
                new DragCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(songList);

        adapter.setListener(new SongActionListener() {
            @Override
            public void onSaveAll() {
                if (mode == MODE_PLAYLIST) {
                    store.setBookmarks(adapter.getSongs());
                } else {
                    store.setDownloads(adapter.getSongs());
                }
            }

            @Override
            public void onRemove(int pos) {
                ArrayList<Song> data = adapter.getSongs();
                // Positions at or past the end of the list are ignored, so a stale index removes
                // nothing.
                if (data.size() > pos) {
                    Song removeData = data.get(pos);
                    // Preferences are updated before the item leaves the adapter list, and the
                    // downloaded case also deletes the lesson's data through SongManager. Example:
                    // pos 2 in a 3-item download list removes the third song from preferences,
                    // deletes its data, then drops index 2.
                    if (mode == MODE_PLAYLIST) {
                        store.removeBookmark(removeData);
                        showToast("Removed lesson from our playlist");
                    } else {
                        store.removeDownload(removeData);
                        SongManager.getInstance().deleteDownloadedSong(removeData);
                        showToast("Deleted lesson success");
                    }
                    data.remove(pos);
                }
            }
        });
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideLayout.setVisibility(View.GONE);
            }
        });

        mainActivity.setupDrawerToggle(toolbar);
    }

    /**
     * Sets the toolbar title, loads the stored list for the mode and either shows it or switches
     * to the empty message, hiding the guide as well.
     */
    private void loadSongs() {
        if (mode == MODE_PLAYLIST) {
            toolbar.setTitle("Playlist");
            ArrayList<Song> songs = store.getBookmarks();
            if (songs.size() > 0) {
                showSongs(songs);
            } else {
                songList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("There is no lesson in your playlist");
                guideLayout.setVisibility(View.GONE);
            }
        } else {
            toolbar.setTitle("Downloaded");
            ArrayList<Song> songs = store.getDownloads();
            // Stored downloads whose data SongManager no longer finds are removed from preferences
            // during this pass, so the stored list is pruned on every resume. Example: 3 stored
            // with 1 missing gives 2 shown and 1 removed from preferences.
            ArrayList<Song> downloadedSongs = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                Song s = songs.get(i);
                Logger.debug("Check lesson", s.getTitle()[0]);
                if (SongManager.getInstance().isDownloadedData(s)) {
                    downloadedSongs.add(s);
                } else {
                    AppPreferences.getInstance(getContext()).removeDownload(s);
                }
            }
            if (downloadedSongs.size() > 0) {
                showSongs(downloadedSongs);
            } else {
                songList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("There is no lesson in your download");
                guideLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showSongs(ArrayList<Song> songs) {
        // Both views are reset because an earlier empty load may have hidden the list and shown
        // the empty text.
        songList.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        adapter.setSongs(songs);
        adapter.notifyDataSetChanged();
        // The flag is cleared as soon as the guide is shown, so the overlay appears once until the
        // flag is set again.
        if (store.isGuidePlaylist()) {
            guideLayout.setVisibility(View.VISIBLE);
            store.setGuidePlaylist(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSongs();
    }
}
