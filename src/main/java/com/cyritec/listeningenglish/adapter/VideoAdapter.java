/*
 * Shows Video rows in a RecyclerView, with the same footer scheme as SongAdapter. While the status
 * is LOADING, ERROR or DONE_ALL_NO_DATA, getItemCount adds one footer at index videos.size().
 * getItemViewType gives that footer type 0, 1 or 2 and gives video rows type 3 or 4.
 * onCreateViewHolder inflates by those codes, and onBindViewHolder fills rows or wires retry.
 * setStatus is the only method here that notifies the RecyclerView.
 */
package com.cyritec.listeningenglish.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.cyritec.listeningenglish.activity.fragment.VideoPlayFragment;
import com.cyritec.listeningenglish.item.Video;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.utils.ImageLoader;
import com.cyritec.listeningenglish.utils.Logger;
import com.cyritec.listeningenglish.utils.TimeFormatter;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Video> videos;

    private Activity activity;

    /**
     * Starts as LOADING, so the loading footer shows until setStatus is called.
     */
    private LoadStatus status = LoadStatus.LOADING;

    /**
     * Run on a retry click in the error footer; null means clicks do nothing.
     */
    private Runnable retryListener;

    public VideoAdapter(Activity activity, ArrayList<Video> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Video rows are inflated with the application context, while footers use the parent's
        // context.
        Context context = activity.getApplicationContext();

        // create a new view
        View v;
        // These codes must match getItemViewType: 1 is the error footer, 0 loading, 2 no data, 3
        // the first row, and anything else a regular row.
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
            if (viewType == 3)
                v = LayoutInflater.from(context).inflate(R.layout.item_list_song_first, parent, false);
            else
                v = LayoutInflater.from(context).inflate(R.layout.item_list_song, parent, false);
            // Reuses the song row layouts, so the same view ids are looked up for videos.
            vh = new VideoViewHolder(v);
            ((VideoViewHolder) vh).layoutHolder = v.findViewById(R.id.layout_holder);
            ((VideoViewHolder) vh).thumbnail = v.findViewById(R.id.img_title);
            ((VideoViewHolder) vh).title = v.findViewById(R.id.txt_title);
            ((VideoViewHolder) vh).description = v.findViewById(R.id.txt_desc);
            ((VideoViewHolder) vh).time = v.findViewById(R.id.txt_time);
            ((VideoViewHolder) vh).completeBadge = v.findViewById(R.id.txt_complete);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {

            // Only video types reach here, so position is below videos.size().
            final Video video = videos.get(position);

            ((VideoViewHolder) holder).title.setText(video.getTitle());
            ((VideoViewHolder) holder).description.setText(video.getDesc());

            String time = TimeFormatter.format(video.getTime());

            // Set in both branches so a recycled holder does not keep another video's badge.
            if (AppPreferences.getInstance(activity).isWatched(video.getUrlLesson())) {
                ((VideoViewHolder) holder).completeBadge.setVisibility(View.VISIBLE);
            } else
                ((VideoViewHolder) holder).completeBadge.setVisibility(View.GONE);

            ((VideoViewHolder) holder).time.setText(time);
            ((VideoViewHolder) holder).thumbnail.setImageUrl(video.getUrlImage(), ImageLoader.getInstance(activity.getApplicationContext()));

            ((VideoViewHolder) holder).layoutHolder.setOnClickListener(new View.OnClickListener() {
                // Opens a VideoPlayFragment with the video under "video_play"; the cast requires
                // the activity to be a MainActivity.
                @Override
                public void onClick(View v) {
                    VideoPlayFragment fragment = new VideoPlayFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("video_play", video);
                    fragment.setArguments(bundle);
                    ((MainActivity) activity).showFragment(fragment, true);
                }
            });

        } else if (holder instanceof ErrorViewHolder) {
            ((ErrorViewHolder) holder).retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a later setRetryListener still takes effect.
                    if (retryListener != null)
                        retryListener.run();
                }
            });
        }
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    @Override
    public int getItemCount() {
        // + 1 for footer
        int size = videos.size();
        // Example: 5 videos while ERROR gives 6 items, with the error footer at 5; DONE_ALL gives
        // 5.
        return status == LoadStatus.LOADING
                || status == LoadStatus.ERROR
                || status == LoadStatus.DONE_ALL_NO_DATA ? size + 1 : size;
    }

    public void setVideos(ArrayList<Video> videos) {
        // Replaces the list reference without notifying the RecyclerView.
        this.videos = videos;
    }

    public void setStatus(LoadStatus status) {
        Logger.log("BUG_TOP", "SET STATUS: " + status);
        // The whole list is redrawn because the footer may appear, vanish or change type.
        this.status = status;
        notifyDataSetChanged();
    }

    public void setRetryListener(Runnable retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only true at index videos.size(), which exists only while getItemCount has added the
        // footer.
        if (isFooterPosition(position)) {
            if (status == LoadStatus.ERROR)
                return 1;
            else if (status == LoadStatus.DONE_ALL_NO_DATA)
                return 2;
            else return 0;
        } else {
            // The first video gets type 3 and the item_list_song_first layout.
            if (position == 0)
                return 3;
            return 4;
        }
    }

    private boolean isFooterPosition(int position) {
        return position == videos.size();
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {

        public View layoutHolder;
        public NetworkImageView thumbnail;
        public TextView title, description, time, completeBadge;

        public VideoViewHolder(View v) {
            super(v);
        }
    }

    private class ErrorViewHolder extends RecyclerView.ViewHolder {
        public Button retryButton;
        public TextView message;

        public ErrorViewHolder(View v) {
            super(v);
        }
    }

    class NoDataViewHolder extends RecyclerView.ViewHolder {

        public NoDataViewHolder(View v) {
            super(v);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Separate from SongAdapter.LoadStatus, so values from the two adapters are not
     * interchangeable.
     */
    public enum LoadStatus {HAVE_NOT_LOAD, LOADING, DONE_CHUNK, DONE_ALL, DONE_ALL_NO_DATA, ERROR}
}
