package com.albetia.hhbaseutils.view.swipe;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One item of a row's swipe menu. */
public class SwipeMenuItem {
	private final Context context;
	private int background;
	private int width;
	private int title;
	private int titleSize = 15;
	private int titleColor = Color.WHITE;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	/** Title size in sp. */
	public void setTitleSize(int sp) {
		titleSize = sp;
	}

	/** Title colour. */
	public void setTitleColor(int color) {
		titleColor = color;
	}

	/** Title string resource. */
	public void setTitle(int resId) {
		title = resId;
	}

	/** Background drawable or colour resource. */
	public void setBackground(int resId) {
		background = resId;
	}

	/** Width in px. */
	public void setWidth(int px) {
		width = px;
	}

	TextView createView() {
		TextView view = new TextView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setGravity(Gravity.CENTER);
		if (background != 0) {
			view.setBackgroundResource(background);
		}
		if (title != 0) {
			view.setText(title);
		}
		view.setTextSize(titleSize);
		view.setTextColor(titleColor);
		return view;
	}
}
