/*
 * Wraps one DefaultTopBar fixed at construction and forwards back-view and divider-line access to
 * it.
 */
package com.albetia.hhbaseutils.manager;

import android.widget.TextView;

import com.albetia.hhbaseutils.topbar.DefaultTopBar;

/**
 * Holds the current title bar of a page.
 */
public class TopViewManager {
	/**
	 * Final, so a manager's bar cannot be swapped after construction.
	 */
	private final DefaultTopBar topBar;

	public TopViewManager(DefaultTopBar topBar) {
		this.topBar = topBar;
	}

	public DefaultTopBar getTopBar() {
		return topBar;
	}

	public TextView getBackView() {
		return topBar.getBackTextView();
	}

	public void setLineViewVisibility(int visibility) {
		topBar.setLineVisibility(visibility);
	}
}
