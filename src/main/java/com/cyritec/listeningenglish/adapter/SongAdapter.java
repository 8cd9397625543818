/*
 * Shows Song rows in a RecyclerView, followed by an optional footer row whose look depends on the
 * load status. getItemCount adds one footer at index songs.size() while the status is LOADING,
 * ERROR or DONE_ALL_NO_DATA. getItemViewType turns each position into a numeric type,
 * onCreateViewHolder inflates a layout for that type, and onBindViewHolder fills song rows or
 * wires the retry button. addSongs does not notify the RecyclerView; setStatus calls
 * notifyDataSetChanged, so a status change is what redraws the list.
 */
package com.cyritec.listeningenglish.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.genify.bbclearningenglish.R;
import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.activity.fragment.AudioPlayFragment;
import com.cyritec.listeningenglish.format.IndexFormatter;
import com.cyritec.listeningenglish.item.Song;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.utils.ImageLoader;
import com.cyritec.listeningenglish.utils.Logger;
import com.cyritec.listeningenglish.utils.TimeFormatter;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, each row's time text is prefixed with the song's formatted feature id.
     */
    private boolean showIndex = false;

    protected Activity activity;

    protected ArrayList<Song> songs;

    /**
     * Starts as LOADING, so a new adapter shows the loading footer after its songs until setStatus
     * changes it.
     */
    private LoadStatus status = LoadStatus.LOADING;

    /**
     * Run when the error footer's retry button is clicked; while null, clicks do nothing.
     */
    private Runnable retryListener;

    public SongAdapter(Activity activity, ArrayList<Song> songs, boolean showIndex) {
        this.activity = activity;
        this.songs = songs;
        this.showIndex = showIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;

        // These codes must match getItemViewType: 1 is the error footer, 0 the loading footer, 2
        // the no-data footer, 3 the first song row, and anything else a regular song row.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_view_error_load, parent, false);
            vh = new ErrorViewHolder(v);
            ((ErrorViewHolder) vh).retryButton = v.findViewById(R.id.btn_retry);
            ((ErrorViewHolder) vh).message = v.findViewById(R.id.txt_msg_connect);
        } else if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_view, parent, false);
            vh = new FooterViewHolder(v);
        } else if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_view_nodata, parent, false);
            vh = new NoDataViewHolder(v);
        } else {
            // Type 3 differs only in layout, so both song layouts need the same view ids, because
            // the same holder fields are looked up.
            if (viewType == 3)
                v = LayoutInflater.from(activity).inflate(R.layout.item_list_song_first, parent, false);
            else
                v = LayoutInflater.from(activity).inflate(R.layout.item_list_song, parent, false);
            vh = new SongViewHolder(v);
            ((SongViewHolder) vh).layoutHolder = v.findViewById(R.id.layout_holder);
            ((SongViewHolder) vh).thumbnail = v.findViewById(R.id.img_title);
            ((SongViewHolder) vh).title = v.findViewById(R.id.txt_title);
            ((SongViewHolder) vh).description = v.findViewById(R.id.txt_desc);
            ((SongViewHolder) vh).time = v.findViewById(R.id.txt_time);
            ((SongViewHolder) vh).completeBadge = v.findViewById(R.id.txt_complete);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SongViewHolder) {

            // Only song types create a SongViewHolder, so position here is below songs.size().
            final Song song = songs.get(position);
            SongViewHolder songBindHolder = (SongViewHolder) holder;

            // Only the first entry of the title array is shown.
            songBindHolder.title.setText(song.getTitle()[0]);
            songBindHolder.description.setText(song.getDesc());

            String time = TimeFormatter.format(song.getTime());

            // The badge is set in both branches because holders are recycled; otherwise a row
            // would keep the previous song's badge state.
            if (AppPreferences.getInstance(activity).isWatched(song.getUrlLesson())) {
                songBindHolder.completeBadge.setVisibility(View.VISIBLE);
            } else
                songBindHolder.completeBadge.setVisibility(View.GONE);

            // A feature id that does not parse leaves id at 0 rather than failing the bind.
            // Example: with showIndex true and id "12", the text becomes IndexFormatter.format(12)
            // + "/" + the formatted time.
            int id = 0;
            try {
                id = Integer.parseInt(song.getFeatureId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            time = showIndex ? IndexFormatter.format(id) + "/" + time : time;

            songBindHolder.time.setText(time);
            songBindHolder.thumbnail.setImageUrl(song.getUrlImage(), ImageLoader.getInstance(activity.getApplicationContext()));

            // Opens an AudioPlayFragment with the song under "song_play", then asks for an
            // interstitial; the casts require the activity to be a MainActivity.
            songBindHolder.layoutHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("song_play", song);
                    AudioPlayFragment fragment = new AudioPlayFragment();
                    fragment.setArguments(bundle);
                    ((MainActivity) activity).showFragment(fragment, true);
                    ((MainActivity) activity).showInterstitial();
                }
            });

        } else if (holder instanceof ErrorViewHolder) {
            ((ErrorViewHolder) holder).retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // retryListener is read at click time, so a listener set after binding still
                    // applies.
                    if (retryListener != null)
                        retryListener.run();
                }
            });
        }
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    @Override
    public int getItemCount() {
        // + 1 for footer
        int size = songs.size();
        // Example: 10 songs while LOADING gives 11 items, with the footer at position 10;
        // DONE_CHUNK, DONE_ALL or HAVE_NOT_LOAD give 10 and no footer.
        return status == LoadStatus.LOADING
                || status == LoadStatus.ERROR
                || status == LoadStatus.DONE_ALL_NO_DATA ? size + 1 : size;
    }

    public Song getLastSong() {
        // Returns null for an empty list.
        return songs.size() > 0 ? songs.get(songs.size() - 1) : null;
    }

    public LoadStatus getStatus() {
        return status;
    }

    public void setSongs(ArrayList<Song> songs) {
        // Swaps the list reference without notifying; later addSongs calls and subclass edits act
        // on this new list.
        this.songs = songs;
    }

    public void setStatus(LoadStatus status) {
        Logger.log("BUG_TOP", "SET STATUS: " + status);
        // The whole list is redrawn because the footer row may appear, disappear or change type
        // with the status.
        this.status = status;
        notifyDataSetChanged();
    }

    public void addSongs(ArrayList<Song> songs) {
        // Appends in order without notifying the RecyclerView; a later setStatus or notify call is
        // needed to show the new rows.
        for (Song s : songs)
            this.songs.add(s);
    }

    public void setRetryListener(Runnable retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only true at index songs.size(), which exists only when getItemCount has added the
        // footer.
        if (isFooterPosition(position)) {
            if (status == LoadStatus.ERROR)
                return 1;
            else if (status == LoadStatus.DONE_ALL_NO_DATA)
                return 2;
            else return 0;
        } else {
            // Position 0 gets its own type so the first song uses the item_list_song_first layout.
            if (position == 0)
                return 3;
            return 4;
        }
    }

    private boolean isFooterPosition(int position) {
        return position == songs.size();
    }

    private class SongViewHolder extends RecyclerView.ViewHolder {

        View layoutHolder;
        NetworkImageView thumbnail;
        TextView title, description, time, completeBadge;

        SongViewHolder(View v) {
            super(v);
        }
    }

    private class ErrorViewHolder extends RecyclerView.ViewHolder {
        Button retryButton;
        TextView message;

        ErrorViewHolder(View v) {
            super(v);
        }
    }

    private class NoDataViewHolder extends RecyclerView.ViewHolder {

        NoDataViewHolder(View v) {
            super(v);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Only LOADING, ERROR and DONE_ALL_NO_DATA add a footer row; the other values show the songs
     * alone.
     */
    public enum LoadStatus {HAVE_NOT_LOAD, LOADING, DONE_CHUNK, DONE_ALL, DONE_ALL_NO_DATA, ERROR}
}
