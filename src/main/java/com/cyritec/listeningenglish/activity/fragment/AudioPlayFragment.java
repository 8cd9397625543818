/*
 * Shows one audio lesson: it plays the audio through a bound MusicService, shows the lesson's HTML
 * transcript in a WebView with optional word lookup, and offers bookmark, download, print and
 * speed actions. initViews finds the views and sets up the WebView, then initData reads the Song
 * argument and wires every control. Binding the service is asynchronous, so the musicService field
 * stays null until onServiceConnected, and each control ignores taps until then. After connecting,
 * registerPlaybackListener either adopts a lesson the service already holds or starts this one,
 * and the service's callbacks plus a 200 ms timer keep the time labels and seek bar current.
 * onDestroy unbinds, stops the timer and detaches the listener.
 */
package com.cyritec.listeningenglish.activity.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.genify.bbclearningenglish.R;
import com.cyritec.listeningenglish.adapter.VocabAdapter;
import com.cyritec.listeningenglish.item.Song;
import com.cyritec.listeningenglish.item.SongManager;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.services.DownloadService;
import com.cyritec.listeningenglish.services.MusicService;
import com.cyritec.listeningenglish.utils.AppInstallUtils;
import com.cyritec.listeningenglish.utils.HtmlLoader;
import com.cyritec.listeningenglish.utils.ImageLoader;
import com.cyritec.listeningenglish.utils.Logger;
import com.cyritec.listeningenglish.utils.PrintUtils;
import com.cyritec.listeningenglish.utils.StringUtils;
import com.cyritec.listeningenglish.utils.TimeFormatter;
import com.cyritec.listeningenglish.utils.selection.SelectionWebHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AudioPlayFragment extends BaseFragment {
    /**
     * Toggle attached to the vocabulary drawer in initViews; its open and close overrides only
     * call the superclass.
     */
    ActionBarDrawerToggle drawerToggle;
    View navigationDrawer;
    private WebView transcriptView;
    private TextView reloadText;
    private Song song;
    private Toolbar toolbar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ImageView stopButton;
    private ImageView playPauseButton;
    private ImageView seekPrevButton;
    private ImageView seekNextButton;
    private FloatingActionButton downloadButton;
    private DrawerLayout drawerLayout;
    private RecyclerView vocalList;
    /**
     * Null until onServiceConnected runs; every control and the progress handler check it before
     * use.
     */
    private MusicService musicService;
    private Intent serviceIntent;
    private TextView speedText;
    private NetworkImageView titleImage;
    private SelectionWebHelper selectionHelper;
    private AppPreferences store;
    /**
     * One-thread scheduler that drives startProgressTimer; onDestroy shuts it down, so it cannot
     * be restarted on this instance.
     */
    private final ScheduledExecutorService scheduleTaskExecutor = Executors
            .newScheduledThreadPool(1);
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for MusicService's in-process LocalBinder, which is what the
            // binding in bindMusicService returns.
            MusicService.LocalBinder mb = (MusicService.LocalBinder) service;
            musicService = mb.getService();
            Logger.debug("Service", "connected");
            // The service is now known, so this decides between resuming its current lesson and
            // starting this one.
            registerPlaybackListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void initData() {
        super.initData();
        // bindSongControls uses the views found in initViews, so those must already be set when
        // this runs.
        bindSongControls();
    }

    @Override
    protected void initViews(View view) {
        // Preferences are read here because setupWebView, called at the end of this method, needs
        // the stored font size and dictionary setting.
        store = AppPreferences.getInstance(getContext());
        toolbar = view.findViewById(R.id.toolbar);
        titleImage = view.findViewById(R.id.img_title_play);
        transcriptView = view.findViewById(R.id.web_transcript);
        reloadText = view.findViewById(R.id.txt_reload);
        currentTimeText = view.findViewById(R.id.txt_current_time);
        totalTimeText = view.findViewById(R.id.txt_total_time);
        seekBar = view.findViewById(R.id.seek_bar_progress);
        playPauseButton = view.findViewById(R.id.img_play_pause);
        stopButton = view.findViewById(R.id.img_stop);
        downloadButton = view.findViewById(R.id.fab_download);
        drawerLayout = view.findViewById(R.id.drawer_layout);
        navigationDrawer = view.findViewById(R.id.navigation_drawer);
        vocalList = navigationDrawer.findViewById(R.id.recycle_view_vocal);
        speedText = view.findViewById(R.id.txt_speed);
        seekPrevButton = view.findViewById(R.id.img_seek_prev);
        seekNextButton = view.findViewById(R.id.img_seek_next);

        drawerToggle = new ActionBarDrawerToggle(mainActivity, drawerLayout, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        setupWebView();
    }

    /**
     * Sets the transcript's font size from the stored choice and, when word lookup is allowed,
     * attaches a SelectionWebHelper that sends selected words to the activity's lookupWord.
     */
    private void setupWebView() {
        WebSettings webSettings = transcriptView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Stored index to point size: 0 gives 17, 1 gives 20, 2 gives 25; any other value leaves
        // the WebView's default size.
        switch (store.getFontSize()) {
            case 0:
                webSettings.setDefaultFontSize(17);
                break;
            case 1:
                webSettings.setDefaultFontSize(20);
                break;
            case 2:
                webSettings.setDefaultFontSize(25);
                break;
            default:
                break;
        }
        // Word selection is enabled unless a dictionary URL is configured but empty
        boolean selectionEnabled = true;
        // If the stored value is not JSON or has no "url" key, the exception leaves
        // selectionEnabled true, so selection stays on.
        try {
            JSONObject object = new JSONObject(store.getDictTranslate());
            // A value such as {"url":"   "} trims to nothing, so selection is turned off; any
            // non-blank url keeps it on.
            selectionEnabled = object.getString("url").trim().length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (selectionEnabled) {
            selectionHelper = SelectionWebHelper.create(getActivity(), transcriptView);
            selectionHelper.setSelectionListener(new SelectionWebHelper.SelectionListener() {
                @Override
                public void onWordSelected(final String word) {
                    Logger.info("Word select", word);
                    // runOnUiThread makes lookupWord run on the UI thread whatever thread the
                    // callback arrives on; the word is trimmed first.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.lookupWord(word.trim());
                        }
                    });
                }

                @Override
                public void onSelectionStart() {

                }

                @Override
                public void onSelectionEnd() {

                }
            });
        }
        transcriptView.getSettings().setJavaScriptEnabled(true);
        transcriptView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play;
    }

    /**
     * Wires every control for the lesson, then starts the progress timer and the service binding;
     * the service-dependent listeners all return early while musicService is null.
     */
    private void bindSongControls() {
        // The fragment must be created with a Serializable Song under "song_play"; without it the
        // later calls on song fail.
        song = (Song) getArguments().getSerializable("song_play");
        setupToolbar();
        vocalList.setAdapter(new VocabAdapter(song));
        titleImage.setImageUrl(song.getUrlImage(), ImageLoader.getInstance(getContext()));
        // With no transcript URL the reload text shows a fixed message, and tapping it does
        // nothing because its listener checks the same condition.
        if (song.getUrlHtml() != null && song.getUrlHtml().length() > 0) {
            loadTranscript();
        } else {
            transcriptView.setVisibility(View.GONE);
            reloadText.setVisibility(View.VISIBLE);
            reloadText.setText("No transcript available");
        }
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (song.getUrlHtml() != null && song.getUrlHtml().length() > 0) {
                    loadTranscript();
                }
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService == null) {
                    return;
                }
                // Toggles on the service's own playing flag; the icon is updated later by the
                // onPlay and onPause callbacks.
                if (!musicService.isPlaying()) {
                    musicService.resume();
                } else {
                    musicService.pause();
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService == null) {
                    return;
                }
                musicService.stop();
                // The labels and both seek-bar progress values are reset here at once instead of
                // waiting for the service's onStop callback.
                currentTimeText.setText(TimeFormatter.format(0L));
                totalTimeText.setText(TimeFormatter.format(0L));
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks are dropped while the service is still loading, so the bar can be dragged
                // freely and nothing is sent.
                if (musicService == null
                        || musicService.getState() == MusicService.PlaybackState.LOADING) {
                    return;
                }
                // The bar counts whole seconds and seekTo takes milliseconds: releasing at 125
                // seeks to 125000 ms, that is 2:05.
                musicService.seekTo(seekBar.getProgress() * 1000);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), downloadButton);
                popupMenu.getMenuInflater().inflate(R.menu.more_popup, popupMenu.getMenu());
                // Items are addressed by position in more_popup: 0 is bookmark, 1 is download and
                // 2 is print, so reordering that menu breaks these titles. Print needs API 19.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    popupMenu.getMenu().getItem(2).setVisible(true);
                } else {
                    popupMenu.getMenu().getItem(2).setVisible(false);
                }
                // Both flags are read once when the menu opens, and the click handler acts on
                // these snapshots.
                final boolean bookmarked = store.isBookmarked(song);
                if (bookmarked) {
                    popupMenu.getMenu().getItem(0).setTitle("Un-bookmark");
                } else {
                    popupMenu.getMenu().getItem(0).setTitle("Bookmark");
                }
                final boolean downloaded = store.isDownloaded(song);
                if (downloaded) {
                    popupMenu.getMenu().getItem(1).setTitle("Delete lesson");
                } else {
                    popupMenu.getMenu().getItem(1).setTitle("Download");
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.pop_download:
                                if (downloaded) {
                                    // An already downloaded lesson gets a confirmation dialog
                                    // before its files are deleted.
                                    confirmDeleteDownload();

                                } else {
                                    downloadSong();
                                }
                                break;

                            case R.id.pop_book_mark:

                                if (bookmarked) {
                                    store.removeBookmark(song);
                                    showToast("Deleted from bookmark");

                                } else {
                                    showToast("Added to bookmark success");
                                    store.addBookmark(song);
                                }

                                break;
                            case R.id.pop_print:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    PrintUtils.printWebView(transcriptView, song.getTitle()[0], getContext());
                                }
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();

            }
        });
        // The timer starts before the service is bound; its ticks do nothing until musicService is
        // set and playing.
        startProgressTimer();
        bindMusicService();
        // Vocabulary text shorter than 6 characters counts as none; the same threshold hides the
        // toolbar item and guards opening the drawer.
        if (song.getVoc() == null || song.getVoc().length() < 6) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The lesson URL is recorded as watched each time this screen is set up, before any
        // playback starts.
        store.addWatched(song.getUrlLesson());
        // Speed control is offered only on API 23 and later; on older versions the label is made
        // invisible but keeps its space in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedText.setVisibility(View.VISIBLE);
            speedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(getContext(), speedText);
                    popupMenu.getMenuInflater().inflate(R.menu.speed_menu_play, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Any menu item other than the three listed, including the normal
                            // speed entry, falls back to 1.0x.
                            float speedRate = 1.0f;
                            switch (item.getItemId()) {

                                case R.id.speed_50:
                                    speedRate = 0.5f;
                                    break;

                                case R.id.speed_75:
                                    speedRate = 0.75f;
                                    break;
                                case R.id.speed_125:
                                    speedRate = 1.25f;
                                    break;
                                default:
                                    break;
                            }
                            if (musicService != null) {
                                musicService.setSpeed(speedRate);
                            }
                            return true;

                        }
                    });
                    popupMenu.show();
                }
            });
        } else {
            speedText.setVisibility(View.INVISIBLE);
        }

        seekPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService != null) {
                    // skip(false) is the backward button and skip(true) the forward one; how far
                    // each jumps is up to the service.
                    musicService.skip(false);
                }
            }
        });

        seekNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService != null) {
                    musicService.skip(true);
                }
            }
        });
        // bindService delivers onServiceConnected later on the main thread, so on the first call
        // musicService is still null here and the label reads 1.00x until the progress handler
        // shows the service's speed.
        if (musicService != null) {
            speedText.setText(String.format("%.2fx", musicService.getSpeed()));
        } else {
            speedText.setText("1.00x");
        }
    }

    /**
     * Loads the transcript from the local copy when storage is readable and the file exists;
     * otherwise it fetches the HTML and saves a copy when storage is writable.
     */
    private void loadTranscript() {
        reloadText.setVisibility(View.GONE);
        // Stops any load still running from an earlier attempt, so a retry does not race with it.
        transcriptView.stopLoading();
        transcriptView.setVisibility(View.VISIBLE);
        transcriptView.setWebViewClient(new WebViewClient() {
            // Links open in this same WebView instead of going to another app.
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                view.loadUrl(url);
                return false;
            }

            // Once a page finishes, injected script forces black text on a white background
            // whatever colours the page sets.
            public void onPageFinished(WebView view, String url) {
                Logger.info("Webview", "On Page finished");
                transcriptView.loadUrl("javascript:(function() {" + "document.body.style.color = '#000000';" + "})()");
                transcriptView.loadUrl("javascript:(function() {" + "document.body.style.backgroundColor = '#FFFFFF';" + "})()");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showTranscriptError();
            }

            // The selection helper is told of zoom changes so its selection handling follows the
            // new scale; it is null when word lookup is off.
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                if (selectionHelper != null) {
                    selectionHelper.onScaleChanged(oldScale, newScale);
                }


            }
        });
        // canReadStorage is checked first, so isDownloadedFile is not reached without read
        // permission.
        if (AppInstallUtils.canReadStorage(getContext())
                && SongManager.getInstance().isDownloadedFile(song.getUrlHtml())) {
            String data = HtmlLoader.readFile(SongManager.getInstance()
                    .getDownloadedPath(song.getUrlHtml()));
            // The appended tags load a stylesheet and the selection scripts from assets; the base
            // URL under android_asset lets the page's relative references resolve there too.
            transcriptView.loadDataWithBaseURL("file:///android_asset/dict", data
                            + "<link rel=\"stylesheet\" href=\"file:///android_asset/data/css/sample.css\"/>\n<script src='file:///android_asset/dict/jquery-1.8.3.js'></script>\n<script src='file:///android_asset/dict/jpntext.js'></script>\n<script src='file:///android_asset/dict/rangy-core.js'></script>\n<script src='file:///android_asset/dict/rangy-serializer.js'></script>\n<script src='file:///android_asset/dict/android.selection.js'></script>",
                    "text/html",
                    "utf-8", "");
        } else {
            HtmlLoader.loadHtml(getContext(), song.getUrlHtml(), new HtmlLoader.HtmlCallback() {
                @Override
                public void onLoaded(String data) {

                    // Empty or null data counts as a failed fetch and shows the error text instead
                    // of a blank page.
                    if (StringUtils.isEmpty(data)) {
                        showTranscriptError();
                        return;
                    }

                    transcriptView.loadDataWithBaseURL("file:///android_asset/dict", data
                                    + "<link rel=\"stylesheet\" href=\"file:///android_asset/data/css/sample.css\"/>\n<script src='file:///android_asset/dict/jquery-1.8.3.js'></script>\n<script src='file:///android_asset/dict/jpntext.js'></script>\n<script src='file:///android_asset/dict/rangy-core.js'></script>\n<script src='file:///android_asset/dict/rangy-serializer.js'></script>\n<script src='file:///android_asset/dict/android.selection.js'></script>",
                            "text/html",
                            "utf-8", "");

                    // Caching after display means the next visit reads the copy in the branch
                    // above, if storage is readable then.
                    if (AppInstallUtils.canWriteStorage(getContext())) {
                        HtmlLoader.writeFile(SongManager.getInstance()
                                .getDownloadedPath(song.getUrlHtml()), data);
                    }

                }
            });
        }


    }

    /**
     * Shared by the WebView error callback and the empty-fetch case; the reload text's click
     * listener makes it a retry button.
     */
    private void showTranscriptError() {
        transcriptView.setVisibility(View.GONE);
        reloadText.setVisibility(View.VISIBLE);
        reloadText.setText("Cannot load Transcript! Please check your network connection and try again!");
    }

    private void setupToolbar() {
        toolbar.setTitle(song.getTitle()[0]);
        toolbar.inflateMenu(R.menu.menu_play);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_normal);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        // Uses the same 6-character rule as the drawer lock, so the vocabulary item appears only
        // when there is vocabulary to show.
        if (song.getVoc() == null || song.getVoc().length() < 6) {
            toolbar.getMenu().findItem(R.id.menu_item_vocal).setVisible(false);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_item_vocal:
                        if (drawerLayout.isDrawerOpen(navigationDrawer)) {
                            drawerLayout.closeDrawer(navigationDrawer);
                        } else {

                            // The length is checked again before opening the drawer, even though
                            // the item is hidden when there is no vocabulary.
                            if (song.getVoc() != null && song.getVoc().length() >= 6) {
                                drawerLayout.openDrawer(navigationDrawer);
                            }

                        }
                        break;
                    default:
                        // Any toolbar menu item other than the vocabulary toggle acts as a back
                        // press.
                        mainActivity.onBackPressed();
                }
                return false;
            }
        });
    }

    /**
     * The first call creates the intent, binds and also starts the service, so playback keeps
     * running after onDestroy unbinds. A later call skips binding and only re-registers the
     * listener.
     */
    private void bindMusicService() {
        if (serviceIntent == null) {
            serviceIntent = new Intent(getContext(), MusicService.class);
            mainActivity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            mainActivity.startService(serviceIntent);
        } else {
            // This path uses musicService directly, so it depends on the service having connected
            // earlier.
            registerPlaybackListener();
        }
    }

    /**
     * If the lesson's data is already on disk it is only recorded as downloaded; otherwise, with
     * storage available, DownloadService is started with the song and the folder name. Exceptions
     * are printed and otherwise ignored.
     */
    private void downloadSong() {
        try {
            if (SongManager.getInstance().isDownloadedData(song)) {
                showToast("Lesson is downloaded");
                AppPreferences.getInstance(getContext()).addDownload(song);
            } else if (!DownloadService.isStorageAvailable()) {
                showToast("Storage is not available");
            } else {
                Intent i = new Intent(getContext(), DownloadService.class);
                Bundle b = new Bundle();
                b.putSerializable("song", song);
                b.putString("FOLDER_PATH", SongManager.FOLDER_NAME);
                i.putExtras(b);
                mainActivity.startService(i);
                showToast("Downloading lesson");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lessons are matched by getUrlLesson: the same lesson keeps playing and the UI is rebuilt
     * from the service, while any other lesson, or none, is replaced by this one.
     */
    private void registerPlaybackListener() {

        if (musicService.getSong() != null) {
            if (musicService.getSong().getUrlLesson().equals(song.getUrlLesson())) {
                // The service's Song object replaces the argument copy, so both refer to the same
                // lesson data from here on.
                song = musicService.getSong();
                updatePlaybackState();
            } else {
                startPlayback();
            }
        } else {
            startPlayback();
        }

        // Only one listener is held by the service; setting it replaces any listener from an
        // earlier screen, and onDestroy clears it.
        musicService.setPlaybackListener(new MusicService.PlaybackListener() {
            @Override
            public void onReset() {
                seekBar.setProgress(0);
                currentTimeText.setText("00:00");
                totalTimeText.setText("00:00");
            }

            @Override
            public void onPlay() {
                playPauseButton.setImageResource(R.drawable.ic_action_pause);
                // Positions arrive in milliseconds and are divided by 1000 to match the seek bar's
                // seconds.
                currentTimeText.setText(TimeFormatter.format(musicService.getCurrentPosition() / 1000));
                seekBar.setProgress(musicService.getCurrentPosition() / 1000);

            }

            @Override
            public void onPause() {
                playPauseButton.setImageResource(R.drawable.ic_action_play);
            }

            @Override
            public void onStop() {
                // Unlike the other callbacks, this one checks each view for null before touching
                // it.
                if (playPauseButton != null) {
                    playPauseButton.setImageResource(R.drawable.ic_action_play);
                }
                if (totalTimeText != null) {
                    totalTimeText.setText("00:00");
                }
                if (currentTimeText != null) {
                    currentTimeText.setText("00:00");
                }
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onPrepared() {
                // The seek bar's maximum is set in seconds from the duration once it is known; for
                // a 90500 ms track it becomes 90.
                totalTimeText.setText(TimeFormatter.format(musicService.getDuration() / 1000));
                seekBar.setMax(musicService.getDuration() / 1000);
                playPauseButton.setImageResource(R.drawable.ic_action_pause);
            }

            @Override
            public void onLoading() {
            }
        });
    }

    private void startPlayback() {
        // The song must be set before playSong, since that call plays whatever the service
        // currently holds.
        musicService.setSong(song);
        musicService.playSong();

    }

    /**
     * Posts a tick every 200 ms from a single background thread, which onDestroy shuts down. The
     * handler does the UI work on the thread that created it.
     */
    public void startProgressTimer() {
        scheduleTaskExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                progressHandler.sendMessage(progressHandler.obtainMessage());
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the UI thread, which owns these views, so the timer's background thread can update
     * them through messages.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks while paused, stopped or unbound change nothing, so the labels keep their last
            // values.
            if (musicService != null && musicService.isPlaying()) {
                currentTimeText.setText(TimeFormatter.format(musicService.getCurrentPosition() / 1000));
                seekBar.setProgress(musicService.getCurrentPosition() / 1000);
                seekBar.setSecondaryProgress(musicService.getBufferedPosition() / 1000);
                // A speed of 0.1 or lower leaves the label unchanged.
                if (musicService.getSpeed() > 0.1f) {
                    speedText.setText(String.format("%.2fx",
                            musicService.getSpeed()));
                }
            }
        }

    };

    /**
     * Rebuilds every playback view from the service when this screen rejoins a lesson the service
     * already holds, because no callback reports the state it already reached.
     */
    private void updatePlaybackState() {
        Logger.info("MusicService", "Update State");
        totalTimeText.setText(TimeFormatter.format(musicService.getDuration() / 1000));
        currentTimeText.setText(TimeFormatter.format(musicService.getCurrentPosition() / 1000));
        if (musicService.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_action_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_action_play);
        }
        seekBar.setMax(musicService.getDuration() / 1000);
        seekBar.setProgress(musicService.getCurrentPosition() / 1000);
        seekBar.setSecondaryProgress(musicService.getBufferedPosition() / 1000);


    }

    /**
     * Only the Yes button acts: a successful delete also clears the download record, while a
     * failed delete keeps it and shows an error toast.
     */
    private void confirmDeleteDownload() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.action_delete_file)
                .setMessage(R.string.prompt_delete_file)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (SongManager.getInstance().deleteDownloadedSong(
                                        song)) {
                                    store.removeDownload(song);
                                } else {
                                    showToast(getString(R.string.delete_file_error));
                                }
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws if the connection is not bound, so the call is wrapped and the
            // error only printed.
            mainActivity.unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops further progress ticks; a task already running may still post one last message.
        scheduleTaskExecutor.shutdown();
        // The service plays on; it must no longer call back into this screen's views.
        if (musicService != null) {
            musicService.setPlaybackListener(null);
        }

    }
}
