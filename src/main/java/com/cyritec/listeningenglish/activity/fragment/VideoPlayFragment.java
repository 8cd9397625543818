/*
 * Plays a lesson video from its URL in a VideoView with the platform media controls and records
 * the lesson as watched. initViews finds the toolbar and video view, then initData reads the Video
 * argument, sets the toolbar, records the watch and starts playback. A non-cancelable buffering
 * dialog stays up until the player reports prepared or an error.
 */
package com.cyritec.listeningenglish.activity.fragment;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.genify.bbclearningenglish.R;
import com.cyritec.listeningenglish.item.Video;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.utils.Logger;

public class VideoPlayFragment extends BaseFragment {
    private Video video;
    private VideoView videoView;
    private Toolbar toolbar;
    private AppPreferences store;

    @Override
    protected void initData() {
        super.initData();
        // The fragment must be created with a Serializable Video under "video_play"; every later
        // step uses it.
        video = (Video) getArguments().getSerializable("video_play");
        store = AppPreferences.getInstance(getContext());
        setupToolbar();
        store.addWatched(video.getUrlLesson());
        playVideo();
    }

    @Override
    protected void initViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        videoView = view.findViewById(R.id.video_view);
        // The activity is handed this toolbar first, and setupToolbar then replaces its navigation
        // icon and click action with a back press.
        mainActivity.setupDrawerToggle(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(video.getTitle());
        toolbar.setNavigationIcon(R.drawable.ic_action_back_normal);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
    }

    private void playVideo() {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Buffering...");
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        // setCancelable(false) means only the prepared or error callback below can close this
        // dialog.
        pd.show();

        // A failure while setting the controller or URI is logged, and the dialog keeps waiting
        // for a callback.
        try {
            MediaController mediacontroller = new MediaController(
                    getContext());
            mediacontroller.setAnchorView(videoView);
            Logger.info("Streaming URL", video.getUrl());
            Uri videoUri = Uri.parse(video.getUrl());
            videoView.setMediaController(mediacontroller);
            videoView.setVideoURI(videoUri);

        } catch (Exception e) {
            Logger.error("Error", e.getMessage());
            e.printStackTrace();
        }

        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {

                // Playback starts only once the stream is prepared, and the dialog is closed right
                // after.
                videoView.start();
                pd.dismiss();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                pd.dismiss();
                // Returning false lets VideoView run its own default error handling after the
                // dialog is closed.
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_video;
    }
}
