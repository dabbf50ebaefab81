package com.albetia.hhbaseutils.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.albetia.hhbaseutils.TipUtils;
import com.albetia.hhbaseutils.manager.TopViewManager;
import com.albetia.hhbaseutils.topbar.DefaultTopBar;
import com.zenvirix.carguard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain fragment: the page skeleton (top layout with the default title bar, content container)
 * and a main-looper handler that hands every message to {@link #handleMessage(Message)}. The
 * content is built in onCreateView.
 */
public abstract class BaseDataFragment extends Fragment {
	private static final int PERMISSION_REQUEST_CODE = 999;
	private LinearLayout topLayout;
	FrameLayout contentContainer;
	private TopViewManager topManager;
	private Handler handler;
	private String permissionHint;
	private boolean destroyed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				BaseDataFragment.this.handleMessage(msg);
			}
		};
		View parentLayout = inflater.inflate(R.layout.hh_activity_base, container, false);
		topLayout = parentLayout.findViewById(R.id.hh_ll_base_top);
		contentContainer = parentLayout.findViewById(R.id.hh_fl_base_content);
		topManager = new TopViewManager(new DefaultTopBar(getActivity()));
		topLayout.addView(topManager.getTopBar().getTopView());
		buildPage();
		return parentLayout;
	}

	/** Builds the page below the bar; the data fragment replaces this. */
	void buildPage() {
		addPageContent(initView());
		initValues();
		initListeners();
	}

	void addPageContent(View view) {
		contentContainer.addView(view, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public abstract View initView();

	public abstract void initValues();

	public abstract void initListeners();

	public abstract void handleMessage(Message msg);

	public Context getPageContext() {
		return getActivity();
	}

	public <T extends View> T getViewByID(View parent, int id) {
		return parent.findViewById(id);
	}

	public void setPageTitle(int resId) {
		topManager.getTopBar().getTitleTextView().setText(resId);
	}

	public Handler getHandler() {
		return handler;
	}

	public void sendHandlerMessage(Message msg) {
		handler.sendMessage(msg);
	}

	public LinearLayout getBaseTopLayout() {
		return topLayout;
	}

	public TopViewManager getTopManager() {
		return topManager;
	}

	/**
	 * Requests the permissions of {@code permissions} that are not granted yet.
	 *
	 * @param hint shown when the user refuses them
	 * @return true if at least one was missing (and is now requested), false if all are granted
	 */
	public boolean requestPermissionsIfNeeded(String[] permissions, String hint) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return false;
		}
		permissionHint = hint;
		requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_REQUEST_CODE) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					TipUtils.getInstance().showToast(getActivity(), permissionHint);
					return;
				}
			}
		}
	}

	/** True once the fragment's view is destroyed. */
	public boolean isPageDestroy() {
		return destroyed;
	}

	@Override
	public void onDestroyView() {
		destroyed = true;
		super.onDestroyView();
	}
}
