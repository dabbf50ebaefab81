/*
 * Lets the pull-to-refresh check ask one chosen view instead of the layout's default test: once
 * setScrollUpChild has a view, refresh only starts when that view is at its top.
 */
package com.zenvirix.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/** SwipeRefreshLayout that asks a given child whether it can still scroll up. */
public class MainSwipeRefreshLayout extends SwipeRefreshLayout {
	private View scrollUpChild;

	public MainSwipeRefreshLayout(Context context) {
		super(context);
	}

	public MainSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollUpChild(View view) {
		scrollUpChild = view;
	}

	@Override
	public boolean canChildScrollUp() {
		// canScrollVertically(-1) is true while content remains above; with no view set, the
		// superclass decides.
		return scrollUpChild != null ? scrollUpChild.canScrollVertically(-1) : super.canChildScrollUp();
	}
}
