/*
 * Dims a touched view to 20% alpha while it is pressed and restores full alpha on release or
 * cancel. A gesture detector turns the same events into tap, double-tap and four-way swipe
 * callbacks, which subclasses override. onTouch records the view before passing each event to the
 * detector, so the nested GestureListener can hand that view to viewIsClicked.
 */
package com.lanlelor.android.utils;

import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DegradeAlphaTouchListener implements
	View.OnTouchListener {
	private float initialX;

	private float initialY;

	private float lastX;

	private float lastY;

	private GestureDetectorCompat mGestureDetector;
	
	private View v; 
	
	public DegradeAlphaTouchListener() {
		super();
		mGestureDetector = new GestureDetectorCompat(
				MyUtility.getAppContext(), new GestureListener(this));
	}
	
	public View getView() {
		return v;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				lastX = event.getRawX();
				lastY = event.getRawY();
			break;
					
			case MotionEvent.ACTION_DOWN:
				initialX = event.getRawX();
				lastX = initialX;
				initialY = event.getRawY();
				lastY = initialY;
				v.setAlpha(0.2f);
				break;

			case MotionEvent.ACTION_UP:
				v.setAlpha(1f);
				break;

			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1f);
			break;
		}
		// Must be set before the detector runs, because onSingleTapUp reads this view through
		// getView during onTouchEvent.
		this.v = v; 
		// The detector's result becomes this listener's result. Its onDown returns true, so the
		// view keeps receiving the rest of the gesture.
		return mGestureDetector.onTouchEvent(event);
	}
	
	public void viewIsClicked(View v) { }

	/**
	 * Holds the outer listener and forwards each detected gesture to its hook methods.
	 */
	private static final class GestureListener extends
		GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		private DegradeAlphaTouchListener mHelper;

	public GestureListener(DegradeAlphaTouchListener gestureHelper) {
		this.mHelper = gestureHelper;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		mHelper.viewIsClicked(mHelper.getView());
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		mHelper.onDoubleTap();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		try {
			float diffY = e2.getY() - e1.getY();
			float diffX = e2.getX() - e1.getX();
			// The axis with the larger movement decides between horizontal and vertical. On that
			// axis both the distance must exceed 100 pixels and the velocity must exceed 100
			// pixels per second. For example, dx 150 and dy 30 with an x velocity of 500 call
			// onSwipeRight, while dx 80 calls nothing.
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > SWIPE_THRESHOLD
						&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffX > 0) {
						mHelper.onSwipeRight();
					} else {
						mHelper.onSwipeLeft();
					}
				}
			} else {
				if (Math.abs(diffY) > SWIPE_THRESHOLD
						&& Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffY > 0) {
						mHelper.onSwipeBottom();
					} else {
						mHelper.onSwipeTop();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}

	public void onSwipeTop() {
	}

	public void onSwipeBottom() {
	}

	public void onDoubleTap() {
	}

}
