/*
 * Base for the app's fragments that splits the Android lifecycle into hooks. onCreateView inflates
 * getLayoutId() and passes the root to initViews. onActivityCreated then picks initData,
 * restoreState or refreshData, and always ends with afterLoad. It keeps the host activity cast
 * both as MainActivity and as ActivityCallbacks. It also tracks whether a saved bundle is still
 * pending, so that bundle can be saved again unchanged.
 */
package com.cyritec.listeningenglish.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyritec.listeningenglish.activity.MainActivity;
import com.cyritec.listeningenglish.callback.ActivityCallbacks;

public abstract class BaseFragment
		extends Fragment {

	protected MainActivity mainActivity;
	protected ActivityCallbacks listener;
	/**
	 * True from a restoring onCreate until onActivityCreated runs. While it is set,
	 * onSaveInstanceState copies the old bundle back instead of asking the subclass through
	 * saveState.
	 */
	private boolean restored = false;
	private Bundle savedState;
	/**
	 * Stays true for the life of this instance, so a later onActivityCreated on the same object
	 * calls refreshData instead of initializing again.
	 */
	private boolean initialized = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();

		if (null != savedInstanceState) {
			savedState = savedInstanceState;
			restored = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		restored = false;
		super.onActivityCreated(savedInstanceState);

		if (initialized) {
			refreshData();
		} else {
			if (null == savedInstanceState) {
				initData();
			} else {
				restoreState(savedInstanceState);
			}
		}

		initialized = true;

		afterLoad();
	}

	protected void restoreState(Bundle savedInstanceState) {

	}

	protected void initData() {

	}

	protected void refreshData() {

	}

	protected void afterLoad() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so the root element's layout_* attributes have no container
		// to apply to.
		final View view = inflater.inflate(getLayoutId(), null);
		initViews(view);
		return view;
	}

	/**
	 * Bindings views.
	 *
	 * @param view root view
	 */
	protected abstract void initViews(final View view);

	/**
	 * Layout resource of current fragment
	 *
	 * @return layout id
	 */
	protected abstract int getLayoutId();

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if (restored && null != savedState) {
			outState.putAll(savedState);
		} else {
			saveState(outState);
		}
	}

	public void saveState(Bundle outState) {

	}

	public void showToast(String msg) {

		try {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// Throws ClassCastException if the host activity does not implement ActivityCallbacks.
		listener = (ActivityCallbacks) activity;
	}
}
