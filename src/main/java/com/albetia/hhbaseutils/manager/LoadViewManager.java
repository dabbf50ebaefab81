package com.albetia.hhbaseutils.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.state.LoadState;
import com.zenvirix.carguard.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * The loading, no-data and failed views of one page, kept in the page's content container.
 */
public class LoadViewManager {
	private final Map<LoadState, View> stateViews = new EnumMap<>(LoadState.class);
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public LoadViewManager(Context context, ViewGroup container) {
		addStateView(context, container, LoadState.LOADING, 0, R.string.hh_loading);
		addStateView(context, container, LoadState.NODATA, R.drawable.hh_load_nodata, R.string.hh_no_data);
		addStateView(context, container, LoadState.FAILED, R.drawable.hh_load_failed, R.string.hh_load_failed);
	}

	private void addStateView(Context context, ViewGroup container, LoadState state, int imageRes, int textRes) {
		View view = View.inflate(context, R.layout.hh_load_state, null);
		view.findViewById(R.id.hh_pb_load_state).setVisibility(imageRes == 0 ? View.VISIBLE : View.GONE);
		((ImageView) view.findViewById(R.id.hh_img_load_state)).setImageResource(imageRes);
		((TextView) view.findViewById(R.id.hh_tv_load_state)).setText(textRes);
		view.setVisibility(View.GONE);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		stateViews.put(state, view);
	}

	/** Shows the view of {@code state} alone; SUCCESS hides them all. */
	public void showState(LoadState state) {
		for (Map.Entry<LoadState, View> entry : stateViews.entrySet()) {
			entry.getValue().setVisibility(entry.getKey() == state ? View.VISIBLE : View.GONE);
		}
	}

	/** Makes the view of {@code state} clickable; the boolean is taken as callers pass it. */
	public void setStateClickListener(LoadState state, View.OnClickListener listener, boolean unused) {
		stateViews.get(state).setOnClickListener(listener);
	}

	/** Replaces the image (0 keeps it) and the text of a state's view; callable from any thread. */
	public void changeLoadStateInfo(final LoadState state, final int imageRes, final String text) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				View view = stateViews.get(state);
				if (imageRes != 0) {
					((ImageView) view.findViewById(R.id.hh_img_load_state)).setImageResource(imageRes);
				}
				((TextView) view.findViewById(R.id.hh_tv_load_state)).setText(text);
			}
		});
	}
}
