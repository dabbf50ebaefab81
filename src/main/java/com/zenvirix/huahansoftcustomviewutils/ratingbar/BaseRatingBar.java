/*
 * Draws five stars from one star path built in a unit square and scaled to the content height, and
 * lets a touch set a whole-number rating. The constructor builds the path once; onMeasure asks for
 * five default-size stars with gaps; onDraw paints each star grey, then clips to the filled
 * fraction and paints it amber. onTouchEvent turns the touch x into a star count, applies it
 * through setRating, which clamps and redraws, and only then tells the listener.
 */
package com.zenvirix.huahansoftcustomviewutils.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Row of five stars; touching sets a whole number of stars (1 to 5). Starts at five stars. */
public class BaseRatingBar extends View {

	public interface OnRatingChangeListener {
		void onRatingChange(BaseRatingBar ratingBar, float rating);
	}

	private static final int NUM_STARS = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path star = new Path();
	private final int gap;
	private final int defaultSize;
	private float rating = NUM_STARS;
	private OnRatingChangeListener listener;

	public BaseRatingBar(Context context) {
		this(context, null);
	}

	public BaseRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		gap = (int) (4 * density);
		defaultSize = (int) (20 * density);
		// Ten points every 36 degrees from the top (-90), alternating radius 0.5 and 0.2 around
		// (0.5, 0.5), so the star fits the unit square that onDraw scales.
		for (int k = 0; k < 10; k++) {
			double angle = Math.toRadians(-90 + k * 36);
			float r = k % 2 == 0 ? 0.5f : 0.2f;
			float x = 0.5f + (float) (r * Math.cos(angle));
			float y = 0.5f + (float) (r * Math.sin(angle));
			if (k == 0) {
				star.moveTo(x, y);
			} else {
				star.lineTo(x, y);
			}
		}
		star.close();
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		// Clamped to 0..5, so 7 gives 5 and -1 gives 0; the redraw shows the new fill.
		this.rating = Math.max(0, Math.min(NUM_STARS, rating));
		invalidate();
	}

	public void setOnRatingChangeListener(OnRatingChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2, defaultSize is 40 and gap 8, so the content width is 5*40 + 4*8 = 232 px.
		int width = getPaddingLeft() + getPaddingRight() + NUM_STARS * defaultSize + (NUM_STARS - 1) * gap;
		int height = getPaddingTop() + getPaddingBottom() + defaultSize;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private float starSize() {
		// The star side is the content height, so stars stay square whatever the width.
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = starSize();
		for (int i = 0; i < NUM_STARS; i++) {
			canvas.save();
			canvas.translate(getPaddingLeft() + i * (size + gap), getPaddingTop());
			canvas.scale(size, size);
			paint.setColor(0xFFDDDDDD);
			canvas.drawPath(star, paint);
			// With rating 3.5, star 3 gets 0.5 (half filled), star 4 gets -0.5 (none), and stars 0
			// to 2 are capped at 1.
			float fill = Math.min(1, rating - i);
			if (fill > 0) {
				// The clip is in scaled unit space, so fill is the fraction of the star's width.
				canvas.clipRect(0, 0, fill, 1);
				paint.setColor(0xFFFFB400);
				canvas.drawPath(star, paint);
			}
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With size 40, gap 8 and x 100 past the padding, 100/48 = 2.08 rounds up to 3; a touch in
		// the gap after a star counts as the next star.
		int stars = (int) Math.ceil((event.getX() - getPaddingLeft()) / (starSize() + gap));
		// Touches left of the first star give 1 and past the last give 5, so touching never sets
		// 0.
		stars = Math.max(1, Math.min(NUM_STARS, stars));
		if (stars != rating) {
			setRating(stars);
			if (listener != null) {
				listener.onRatingChange(this, stars);
			}
		}
		// Down, move and up all set the rating; taking the gesture keeps the moves coming.
		return true;
	}
}
