/*
 * Inflates the bar layout once, finds its child views and styles them from the application-wide
 * title-bar colour and UiConfig settings, so those values must be set before a bar is constructed.
 * Accessors hand the views to pages so they can change the text or fill the more area, and the
 * setters restyle the background and the bottom line afterwards.
 */
package com.albetia.hhbaseutils.topbar;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.config.UiConfig;
import com.albetia.hhbaseutils.ui.BaseApplication;
import com.zenvirix.carguard.R;

/**
 * The default title bar of a page: back view (finishes the activity), title, "more" area and a
 * bottom line.
 */
public class DefaultTopBar {
	private final View topView;
	private final TextView backTextView;
	private final TextView titleTextView;
	private final LinearLayout moreLayout;
	private final TextView moreTextView;
	private final View lineView;

	public DefaultTopBar(final Context context) {
		// Inflated without a parent, so the caller must add getTopView() to a layout itself.
		topView = View.inflate(context, R.layout.hh_top_bar, null);
		backTextView = topView.findViewById(R.id.hh_tv_top_back);
		titleTextView = topView.findViewById(R.id.hh_tv_top_title);
		moreLayout = topView.findViewById(R.id.hh_ll_top_more);
		moreTextView = topView.findViewById(R.id.hh_tv_top_more);
		lineView = topView.findViewById(R.id.hh_v_top_line);
		topView.setBackgroundColor(BaseApplication.titleBarColor);
		// The icon goes to the left of the back text; the zeros leave the other three sides empty.
		backTextView.setCompoundDrawablesWithIntrinsicBounds(UiConfig.Settings.backIconRes, 0, 0, 0);
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException on click.
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, UiConfig.Settings.titleTextSize);
		titleTextView.setTextColor(UiConfig.Settings.titleTextColor);
	}

	public View getTopView() {
		return topView;
	}

	public TextView getBackTextView() {
		return backTextView;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	/** The "more" text; it shows nothing until text is set. */
	public TextView getMoreTextView() {
		return moreTextView;
	}

	public LinearLayout getMoreLayout() {
		return moreLayout;
	}

	/** @param color a colour value, not a resource id */
	public void setTopBackgroundColor(int color) {
		topView.setBackgroundColor(color);
	}

	public void setLineVisibility(int visibility) {
		lineView.setVisibility(visibility);
	}

	public void setLineHeight(int px) {
		// Changes the existing layout params in place, and requestLayout makes the new height take
		// effect.
		lineView.getLayoutParams().height = px;
		lineView.requestLayout();
	}

	public void setLineColor(int color) {
		lineView.setBackgroundColor(color);
	}
}
