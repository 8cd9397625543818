/*
 * Shows a paged list of songs for one feature id taken from the fragment arguments, where -1 marks
 * the latest-content list. afterLoad builds the request, the adapter and the scroll listener. It
 * then shows the songs cached in AppPreferences if they are under three days old, and otherwise
 * fetches the first page from the network. Later pages come from scrolling near the end or from
 * the adapter's retry, and each uses the last song's time as its offset. Every change rewrites the
 * cached JSON of the whole list. The adapter's LoadStatus is the shared state that decides when
 * another page may be requested.
 */
package com.cyritec.listeningenglish.activity.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.genify.bbclearningenglish.R;
import com.cyritec.listeningenglish.adapter.SongAdapter;
import com.cyritec.listeningenglish.item.Song;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.api.SongRequest;
import com.cyritec.listeningenglish.utils.Logger;
import com.cyritec.listeningenglish.utils.StringUtils;
import com.cyritec.listeningenglish.view.ListSwipeRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FeatureSongFragment
		extends BaseFragment
		implements SwipeRefreshLayout.OnRefreshListener {

	private final String tag = this.getClass().getSimpleName();
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private SongAdapter adapter;
	private SongRequest repository;
	private AppPreferences store;
	private ListSwipeRefreshLayout refreshLayout;
	private Toolbar toolbar;
	private int featureId;
	/**
	 * Scroll metrics refreshed on every onScrolled call: children on screen, items in the adapter,
	 * and the first visible position.
	 */
	int visibleCount, firstVisible, totalCount;
	private Gson gson;
	private int lastLoadedCount = 0;
	private int prefetchThreshold = 2;

	public static FeatureSongFragment newInstance(int id, String title) {

		FeatureSongFragment fragment = new FeatureSongFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("feature_id", id);
		bundle.putString("feature_title", title);

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void initViews(View view) {

		recyclerView = view.findViewById(R.id.recycle_view_song);
		toolbar = view.findViewById(R.id.toolbar);

		layoutManager = recyclerView.getLayoutManager();

		refreshLayout = view.findViewById(R.id.swipe);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_blue_dark, R.color.holo_orange_light
		);
		refreshLayout.setRecyclerView(recyclerView);

		if (layoutManager instanceof GridLayoutManager) {
			((GridLayoutManager) layoutManager).setSpanCount(2);
		}
	}

	@Override
	protected int getLayoutId() {

		return R.layout.fragment_list_song;
	}

	private void setupList() {

		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				super.onScrolled(recyclerView, dx, dy);
				visibleCount = recyclerView.getChildCount();
				totalCount = layoutManager.getItemCount();

				if (layoutManager instanceof LinearLayoutManager) {
					firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
				} else {
					firstVisible = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
				}

				if (adapter.getStatus() == SongAdapter.LoadStatus.LOADING && totalCount > lastLoadedCount) {
					lastLoadedCount = totalCount;
				}

				// load the next chunk when the end of the list comes near
				if (adapter.getStatus() == SongAdapter.LoadStatus.DONE_CHUNK &&
						(totalCount - visibleCount) <= (firstVisible + prefetchThreshold)) {
					// Reached when the last chunk has finished and the items left past the
					// viewport are within prefetchThreshold of the first visible position. For
					// example, with 20 items, 6 on screen and first visible 12: 20 - 6 = 14 <= 12
					// + 2, so a page loads. loadFromNetwork sets LOADING at once, which stops
					// further scroll events from repeating the request.
					Logger.debug(tag, "End has been reached-> load new data");
					if (currentLoadState() == SongAdapter.LoadStatus.DONE_CHUNK) {
						Logger.debug(tag, "Bind when scroll");
						// A null cache means a failed page shows ERROR rather than falling back.
						loadFromNetwork(null);
					}
				}
			}
		});
	}

	@Override
	protected void afterLoad() {

		if (getArguments() != null) {
			featureId = getArguments().getInt("feature_id");

			toolbar.setTitle(getArguments().getString("feature_title"));

			if (featureId != -1) {
				toolbar.setSubtitle("");
			} else {
				toolbar.setSubtitle("Latest content");
			}
		}

		// Rebuilt on each afterLoad with featureId, which stays 0 when there are no arguments.
		repository = new SongRequest(getContext(), featureId, 10, "", 0, "");

		gson = new GsonBuilder()
				.create();

		store = AppPreferences.getInstance(getContext());

		setupAdapter();

		setupList();

		boolean expired = false;

		final String cachedFeature = store.getFeature(featureId);

		// 259200000 ms is 72 hours. The update time is stamped when a first page arrives or a
		// refresh succeeds.
		if (System.currentTimeMillis() - store.getUpdateTime(featureId) > 259200000L) {
			// cache time > 3 days will be expired.. fetch again from server
			expired = true;
		}

		if (!cachedFeature.equalsIgnoreCase("") && !expired) {
			// load in cache
			loadFromCache(cachedFeature);
		} else {
			// The state is reset before the check below, which admits HAVE_NOT_LOAD or LOADING, so
			// the first page can load.
			setLoadState(SongAdapter.LoadStatus.HAVE_NOT_LOAD);

			if (currentLoadState() == SongAdapter.LoadStatus.HAVE_NOT_LOAD || currentLoadState() ==
					SongAdapter.LoadStatus.LOADING) {
				Logger.debug(tag, "Bind when haven't loaded or resume loading");
				// The stale cache is passed along so that a network failure still shows it.
				loadFromNetwork(cachedFeature);
			}
		}

		mainActivity.setupDrawerToggle(toolbar);

	}

	private void loadFromCache(final String feature) {

		Type listType = new TypeToken<ArrayList<Song>>() {
		}.getType();

		// The TypeToken keeps the Song element type for Gson, which a plain class literal would
		// lose.
		ArrayList<Song> songs = new GsonBuilder().create().fromJson(feature,
				listType
		);
		showSongs(songs);
		setLoadState(SongAdapter.LoadStatus.DONE_CHUNK);
	}

	private void setupAdapter() {

		boolean isLatest = featureId == -1;
		adapter = new SongAdapter(getActivity(), new ArrayList<Song>(), isLatest);
		adapter.setRetryListener(new Runnable() {

			@Override
			public void run() {

				Logger.debug(tag, "Bind when retry");
				loadFromNetwork(null);
			}
		});
	}

	private void loadFromNetwork(final String cachedFeature) {

		// Type 0, with the last song's time as offset, asks for the page after the current end.
		// With an empty adapter, the offset given to the constructor is kept.
		repository.setType(0);
		if (adapter.getLastSong() != null) {
			repository.setTimeOffset(adapter.getLastSong().getTime());
		}

		setLoadState(SongAdapter.LoadStatus.LOADING);

		repository.send(new Response.Listener<ArrayList<Song>>() {

			@Override
			public void onResponse(ArrayList<Song> songs) {

				// Only the first page, while the adapter is still empty, stamps the cache time.
				if (adapter.getLastSong() == null) {
					store.setUpdateTime(featureId, System.currentTimeMillis());
				}

				if (songs.size() > 0) {
					// A page shorter than the limit ends paging. For example, 7 songs against a
					// limit of 10 give DONE_ALL, while 10 give DONE_CHUNK so scrolling may ask for
					// more.
					if (songs.size() < repository.getLimit()) {
						setLoadState(SongAdapter.LoadStatus.DONE_ALL);
					} else {
						setLoadState(SongAdapter.LoadStatus.DONE_CHUNK);
					}

					showSongs(songs);
				} else {
					setLoadState(SongAdapter.LoadStatus.DONE_ALL);
				}

				// If nothing was ever loaded, the finished state is replaced with
				// DONE_ALL_NO_DATA.
				if ((adapter.getStatus() == SongAdapter.LoadStatus.DONE_CHUNK ||
						adapter.getStatus() == SongAdapter.LoadStatus.DONE_ALL) &&
						adapter.getSongs().size() == 0) {
					setLoadState(SongAdapter.LoadStatus.DONE_ALL_NO_DATA);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {

				// Falls back to the cached JSON only when one was passed in, that is, on the first
				// load after the cache has expired.
				if (!StringUtils.isEmpty(cachedFeature)) { // not empty
					loadFromCache(cachedFeature);
				} else {
					setLoadState(SongAdapter.LoadStatus.ERROR);
				}
			}
		});
	}

	private void showSongs(ArrayList<Song> songs) {

		Logger.info(tag, "Size data = " + String.valueOf(songs.size()));
		adapter.addSongs(songs);
		adapter.notifyDataSetChanged();

		// The whole adapter list is written back, not just this page, so the cache grows with
		// every page.
		store.setFeature(featureId, gson.toJson(adapter.getSongs()));
	}

	@Override
	public void onRefresh() {

		refreshLatest();
	}

	private void refreshLatest() {

		// Pull-to-refresh asks for type 1 with an empty offset and hands the result to
		// appendSongs. When the result is empty and songs are already shown, the paging state is
		// left as it was.
		repository.setType(1);
		repository.setTimeOffset("");

		repository.send(new Response.Listener<ArrayList<Song>>() {

			@Override
			public void onResponse(ArrayList<Song> songs) {

				if (songs.size() > 0) {
					appendSongs(songs);
					setLoadState(SongAdapter.LoadStatus.DONE_CHUNK);
				} else if (adapter.getItemCount() == 0) {
					setLoadState(SongAdapter.LoadStatus.DONE_ALL_NO_DATA);
				}

				refreshLayout.setRefreshing(false);
				// A successful refresh also restarts the three-day expiry.
				store.setUpdateTime(featureId, System.currentTimeMillis());

				showToast("Update success");
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {

				refreshLayout.setRefreshing(false);
				showToast("Failed to connect to server");
			}
		});
	}

	private void appendSongs(ArrayList<Song> songs) {

		adapter.setSongs(songs);
		adapter.notifyDataSetChanged();

		store.setFeature(featureId, gson.toJson(adapter.getSongs()));
	}

	/**
	 * Exceptions from the adapter are printed and swallowed, so a failed status change does not
	 * stop the caller.
	 */
	public void setLoadState(final SongAdapter.LoadStatus status) {

		try {
			adapter.setStatus(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private SongAdapter.LoadStatus currentLoadState() {

		return adapter.getStatus();
	}

	@Override
	public void onResume() {

		super.onResume();
		// afterLoad runs from onActivityCreated, before onResume, so the adapter exists here.
		adapter.notifyDataSetChanged();
	}
}
