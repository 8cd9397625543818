/*
 * Shows one list of pronunciation videos, set to two spans when the layout uses a
 * GridLayoutManager. afterLoad creates the request and the adapter, then shows the JSON cached in
 * AppPreferences under key 8 if there is any, and otherwise fetches from the network. Unlike the
 * song list there is no expiry and no paging, so every successful load ends in DONE_ALL.
 * Pull-to-refresh and the adapter's retry both call loadVideos. Each successful result replaces
 * the list and rewrites the cache.
 */
package com.cyritec.listeningenglish.activity.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.genify.bbclearningenglish.R;
import com.cyritec.listeningenglish.adapter.VideoAdapter;
import com.cyritec.listeningenglish.item.Video;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.api.VideoRequest;
import com.cyritec.listeningenglish.view.ListSwipeRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PronunciationFragment
		extends BaseFragment
		implements SwipeRefreshLayout.OnRefreshListener {

	private final String tag = this.getClass().getSimpleName();
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private VideoAdapter adapter;
	private VideoRequest repository;
	private AppPreferences store;
	private ListSwipeRefreshLayout refreshLayout;
	private Gson gson;
	private Toolbar toolbar;

	public static PronunciationFragment newInstance() {

		return new PronunciationFragment();
	}

	@Override
	protected void initViews(View view) {

		toolbar = view.findViewById(R.id.toolbar);
		recyclerView = view.findViewById(R.id.recycle_view_song);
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

		toolbar.setTitle("Pronunciation");

		// mainActivity is already set, because onCreate runs before onCreateView.
		mainActivity.setupDrawerToggle(toolbar);
	}

	@Override
	protected int getLayoutId() {

		return R.layout.fragment_list_song;
	}

	@Override
	protected void afterLoad() {

		super.afterLoad();

		repository = new VideoRequest(getContext());

		gson = new GsonBuilder()
				.create();

		store = AppPreferences.getInstance(getContext());
		setupAdapter();

		String data = store.getFeature(8);
		// An empty cached string means nothing is stored yet, so the state goes to LOADING and a
		// fetch starts.
		if (data.equalsIgnoreCase("")) {
			setLoadState(VideoAdapter.LoadStatus.LOADING);
			loadVideos();
		} else {
			setLoadState(VideoAdapter.LoadStatus.DONE_ALL);
			// The TypeToken keeps the ArrayList<Video> element type for Gson.
			Type listType = new TypeToken<ArrayList<Video>>() {
			}.getType();

			ArrayList<Video> videos = new GsonBuilder().create().fromJson(data, listType);
			showVideos(videos);
		}
	}

	private void setupAdapter() {

		adapter = new VideoAdapter(getActivity(), new ArrayList<>());
		adapter.setRetryListener(new Runnable() {

			@Override
			public void run() {

				// Retry sets LOADING itself, while the swipe-refresh path goes straight to
				// loadVideos.
				setLoadState(VideoAdapter.LoadStatus.LOADING);
				loadVideos();
			}
		});
		recyclerView.setAdapter(adapter);
	}

	public void loadVideos() {

		repository.send(new Response.Listener<ArrayList<Video>>() {

			@Override
			public void onResponse(ArrayList<Video> videos) {

				// An empty result is shown as ERROR. The swipe spinner is stopped on every
				// outcome.
				if (videos.size() > 0) {
					setLoadState(VideoAdapter.LoadStatus.DONE_ALL);
					showVideos(videos);
					refreshLayout.setRefreshing(false);
					showToast("Update success");
				} else {
					setLoadState(VideoAdapter.LoadStatus.ERROR);
					refreshLayout.setRefreshing(false);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {

				refreshLayout.setRefreshing(false);
				setLoadState(VideoAdapter.LoadStatus.ERROR);
			}
		});
	}

	private void showVideos(ArrayList<Video> videos) {

		adapter.setVideos(videos);
		adapter.notifyDataSetChanged();

		// Cached under the same key 8 that afterLoad reads, so the next load skips the network.
		store.setFeature(8, gson.toJson(adapter.getVideos()));
	}

	@Override
	public void onRefresh() {

		loadVideos();
	}

	public void setLoadState(final VideoAdapter.LoadStatus status) {

		// Unlike the song list, exceptions from setStatus are not caught here.
		adapter.setStatus(status);
	}
}
