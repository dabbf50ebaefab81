/*
 * Base star row with touch turned off, so the score changes only through setStar, which goes
 * through setRating's 0..5 clamp.
 */
package com.zenvirix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenvirix.huahansoftcustomviewutils.ratingbar.BaseRatingBar;

/** Star row that only shows a score. */
public class MyRatingBar extends BaseRatingBar {

	public MyRatingBar(Context context) {
		super(context);
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStar(float star) {
		setRating(star);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Not taking the event stops the base's touch-to-rate and leaves the gesture to the
		// parents.
		return false;
	}
}
