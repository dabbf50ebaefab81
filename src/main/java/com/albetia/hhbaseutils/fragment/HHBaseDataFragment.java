package com.albetia.hhbaseutils.fragment;

import android.view.View;

import com.albetia.hhbaseutils.manager.LoadViewManager;
import com.albetia.hhbaseutils.state.LoadState;

/**
 * Fragment with a load state. {@link #initOnCreate()} runs in onCreateView; when it returns
 * false the fragment shows LOADING and {@link #onPageLoad()} runs. The first SUCCESS builds the
 * content (initView, initValues, initListeners).
 */
public abstract class HHBaseDataFragment extends BaseDataFragment {
	private LoadViewManager loadViewManager;
	private View contentView;

	@Override
	void buildPage() {
		loadViewManager = new LoadViewManager(getActivity(), contentContainer);
		loadViewManager.setStateClickListener(LoadState.FAILED, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLoadState(LoadState.LOADING);
			}
		}, false);
		if (!initOnCreate()) {
			changeLoadState(LoadState.LOADING);
		}
	}

	/** @return true if the fragment sets its state itself, false to show LOADING and call onPageLoad */
	public abstract boolean initOnCreate();

	/** Starts loading the fragment's data (LOADING calls it again). */
	public abstract void onPageLoad();

	public void changeLoadState(LoadState state) {
		loadViewManager.showState(state);
		if (state == LoadState.SUCCESS && contentView == null) {
			contentView = initView();
			addPageContent(contentView);
			initValues();
			initListeners();
		} else if (contentView != null) {
			contentView.setVisibility(state == LoadState.SUCCESS ? View.VISIBLE : View.GONE);
		}
		if (state == LoadState.LOADING) {
			onPageLoad();
		}
	}

	public LoadViewManager getLoadViewManager() {
		return loadViewManager;
	}
}
