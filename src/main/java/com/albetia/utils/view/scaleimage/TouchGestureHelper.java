/*
 * Turns raw MotionEvents into scroll, fling and pinch-scale callbacks on an OnGestureListener, and
 * create picks one of three nested implementations by platform level. BaseTouchHelper follows a
 * single pointer. It starts a drag once movement passes the touch slop, reports each move delta
 * through onScroll, and on release reports a fling if the VelocityTracker speed reaches the
 * minimum fling velocity. PointerTouchHelper adds tracking of one pointer among several by
 * overriding the coordinate readers. ScaleDetectorTouchHelper adds a ScaleGestureDetector that
 * sees each event before the drag logic runs.
 */
package com.albetia.utils.view.scaleimage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

@SuppressLint("FloatMath")
public abstract class TouchGestureHelper
{
	/**
	 * Set by create only after construction, so no constructor may call it. Every variant reads it
	 * when it reports a gesture.
	 */
	OnGestureListener listener;

	public static interface OnGestureListener
	{
		/**
		 * Callback for when the user has done a scroll operation on the
		 * view.
		 */
		void onScroll(float dx, float dy);
		
		/**
		 * Callback for fling motion.
		 */
		void onFling(float startX, float startY, float velocityX, float velocityY);
		
		/**
		 * Callback with a scale factor change.
		 */
		void onScale(float scaleFactor, float focusX, float focusY);
	}

	public static TouchGestureHelper create(Context context, OnGestureListener listener)
	{
		final TouchGestureHelper helper;
		// Below level 5 there are no pointer ids, and below level 8 there is no
		// ScaleGestureDetector. For example, level 7 gets PointerTouchHelper, where isScaling
		// stays false and onScale never arrives.
		if (Build.VERSION.SDK_INT < 5)
		{
			helper = new BaseTouchHelper(context);
		} else if (Build.VERSION.SDK_INT < 8)
		{
			helper = new PointerTouchHelper(context);
		} else
		{
			helper = new ScaleDetectorTouchHelper(context);
		}
		helper.listener = listener;
		return helper;
	}
	/**
	 * Analyzes motion events and synthesizes gestures from them.
	 * 
	 * @param event
	 *            The motion event to analyze.
	 * @return Whether the detector has handled the event.
	 */
	public abstract boolean onTouchEvent(MotionEvent event);

	/**
	 * Returns true if a scale gesture is in progress.
	 */
	public abstract boolean isScaling();

	/**
	 * Follows one pointer by id, so lifting one of several fingers moves tracking to a finger that
	 * stays down.
	 */
	@TargetApi(5)
	private static class PointerTouchHelper extends BaseTouchHelper
	{

		public PointerTouchHelper(Context context)
		{
			super(context);
		}

		private int activePointerId = -1;
		/**
		 * Recomputed from activePointerId on every event, because pointer indices can shift
		 * between events while ids stay fixed.
		 */
		private int activePointerIndex = 0;

		@Override
		float eventX(MotionEvent event)
		{
			// If getX(int) throws for this index, the first pointer's coordinate is used instead.
			try
			{
				return event.getX(activePointerIndex);
			} catch (Exception e)
			{
				return event.getX();
			}
		}

		@Override
		float eventY(MotionEvent event)
		{
			try
			{
				return event.getY(activePointerIndex);
			} catch (Exception e)
			{
				return event.getY();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Masking strips the pointer index bits, so ACTION_POINTER_UP matches whichever
			// pointer went up.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				activePointerId = event.getPointerId(0);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				activePointerId = -1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
			{
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);
				if (pointerId == activePointerId)
				{
					// This was our active pointer going up. Choose a
					// new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					// Takes index 1 when index 0 lifted, and index 0 otherwise. Resetting
					// lastTouch to that pointer's position keeps the next move delta from jumping
					// by the gap between the two fingers.
					activePointerId = event.getPointerId(newPointerIndex);
					lastTouchX = event.getX(newPointerIndex);
					lastTouchY = event.getY(newPointerIndex);
				}
			}
			}
			// After UP or CANCEL the id is -1, so pointer id 0 is looked up instead. If the id is
			// absent, findPointerIndex gives -1 and the coordinate readers fall back as above.
			activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
			return super.onTouchEvent(event);
		}
	}

	/**
	 * isScaling reports the detector's state, but the inherited logic keeps reporting scrolls
	 * while a pinch is in progress.
	 */
	@TargetApi(8)
	private static class ScaleDetectorTouchHelper extends PointerTouchHelper
	{

		private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// The factor is the change since the previous scale event, so a listener must
				// multiply it into its current scale.
				listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector)
			{
				// Returning true lets the detector keep sending onScale for this gesture.
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector)
			{
			}
		};
		private final ScaleGestureDetector scaleDetector;

		public ScaleDetectorTouchHelper(Context context)
		{
			super(context);
			scaleDetector = new ScaleGestureDetector(context, scaleListener);
		}

		@Override
		public boolean isScaling()
		{
			return scaleDetector.isInProgress();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// The detector's return value is ignored, and the event always goes on to the pointer
			// and drag handling.
			scaleDetector.onTouchEvent(event);
			return super.onTouchEvent(event);
		}
	}

	private static class BaseTouchHelper extends TouchGestureHelper
	{
		private VelocityTracker velocityTracker;
		private boolean isDragging;
		/**
		 * The point the next move delta is measured from. It only advances once dragging, so
		 * before the slop is passed the delta keeps growing from the down position.
		 */
		float lastTouchX, lastTouchY;
		final float touchSlop;
		final float minFlingVelocity;

		public BaseTouchHelper(Context context)
		{
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			touchSlop = configuration.getScaledTouchSlop();
		}

		float eventX(MotionEvent event)
		{
			return event.getX();
		}

		float eventY(MotionEvent event)
		{
			return event.getY();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Switches on the unmasked action, so secondary-pointer down and up actions match no
			// case.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			{
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
				lastTouchX = eventX(event);
				lastTouchY = eventY(event);
				isDragging = false;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				final float eventX = eventX(event);
				final float eventY = eventY(event);
				final float dx = eventX - lastTouchX, dy = eventY - lastTouchY;
				// Example: with touchSlop 8, a move of dx 6 and dy 8 from the down point gives a
				// distance of 10. Dragging starts, and onScroll receives the whole 6, 8, slop
				// included.
				if (!isDragging)
				{
					// Use Pythagoras to see if drag length is larger than
					// touch slop

					isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
				}
				if (isDragging)
				{
					listener.onScroll(dx, dy);
					lastTouchX = eventX;
					lastTouchY = eventY;

					// Besides the down event, the tracker only gets moves made after the slop is
					// passed.
					if (null != velocityTracker)
					{
						velocityTracker.addMovement(event);
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				if (null != velocityTracker)
				{
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				// A tap that never passed the slop ends with no fling; only the tracker is
				// released.
				if (isDragging)
				{
					if (null != velocityTracker)
					{
						lastTouchX = eventX(event);
						lastTouchY = eventY(event);

						// Compute velocity in pixels per second
						velocityTracker.addMovement(event);
						// 1000 gives pixels per second, the same unit as the scaled minimum fling
						// velocity.
						velocityTracker.computeCurrentVelocity(1000);

						final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

						// If the velocity reaches minVelocity,
						// call
						// listener
						if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)
						{
							// Velocities are negated before reporting, so a finger moving right at
							// 1200 px/s yields velocityX -1200. Either axis alone reaching the
							// minimum is enough to fling.
							listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
						}
					}
				}

				// Recycle Velocity Tracker
				if (null != velocityTracker)
				{
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}
			}
			return true;
		}

		@Override
		public boolean isScaling()
		{
			// PointerTouchHelper inherits this, so only the ScaleGestureDetector variant can
			// report true.
			return false;
		}
	}

}
