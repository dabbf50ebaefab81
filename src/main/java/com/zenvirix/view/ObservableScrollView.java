/*
 * Forwards each scroll change of the ScrollView to a single listener, passing the new and old left
 * and top offsets unchanged.
 */
package com.zenvirix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** ScrollView that reports its scroll position to a listener. */
public class ObservableScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
	}

	/**
	 * One listener at a time; setting another replaces it, and null stops the reports.
	 */
	private ScrollViewListener listener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The ScrollView's own handling runs before the listener hears of the change.
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
