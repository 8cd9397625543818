/*
 * Screen of three buttons, each opening a social page through an ACTION_VIEW intent. initViews
 * also ties the drawer toggle to the screen's toolbar.
 */
package com.cyritec.listeningenglish.activity.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.genify.bbclearningenglish.R;

public class FollowUsFragment
		extends BaseFragment {

	private Toolbar toolbar;

	public static FollowUsFragment newInstance() {

		return new FollowUsFragment();
	}

	@Override
	protected void initViews(View view) {

		toolbar = view.findViewById(R.id.toolbar);
		view.findViewById(R.id.follow_youtube).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				openUrl("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
			}
		});

		view.findViewById(R.id.follow_facebook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				openUrl(facebookUrl());
			}
		});

		view.findViewById(R.id.follow_twitter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				openUrl("https://twitter.com/example_account");
			}
		});

		mainActivity.setupDrawerToggle(toolbar);
	}

	/**
	 * Hands the URL to whichever installed app handles a VIEW intent for it.
	 */
	private void openUrl(String url) {

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private String facebookUrl() {

		String uri = "https://www.facebook.com/example.page";
		try {
			// Looks up the installed app's version code to choose a deep-link form. At or above
			// 3002850 the web page is wrapped in a facewebmodal link; below that a page link is
			// built. NameNotFoundException keeps the web URL.
			int versionCode = getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
			if (versionCode >= 3002850) {
				uri = "fb://facewebmodal/f?href=" + "https://www.facebook.com/example.page";
			} else {
				uri = "fb://page/" + "example.page";
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Facebook app is not installed, keep the web url
		}
		return uri;
	}

	@Override
	protected int getLayoutId() {

		return R.layout.fragment_follow_us;
	}

	@Override
	protected void afterLoad() {

		super.afterLoad();
	}
}
