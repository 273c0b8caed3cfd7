/*
 * Touch listener that treats a press with little movement as a click, and calls overridable hooks
 * on press, click and release.
 */
package com.lanlelor.android.utils;

import android.view.MotionEvent;
import android.view.View;

public class CommentTouchListener implements View.OnTouchListener {
	private float initialX;
	private float initialY;
	private float lastX;
	private float lastY;
	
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
	        actionDown();
			break;
		case MotionEvent.ACTION_UP:
			// Compares against the last MOVE position, not the UP position. A press at (100, 200)
			// last moved to (108, 195) differs by 8 and 5, both within 10 pixels, so it counts as
			// a click.
			if(Math.abs(initialX - lastX) <= 10 && Math.abs(initialY - lastY) <= 10) {
				viewIsClicked(v);
			}
			actionUp();
			break;
		case MotionEvent.ACTION_CANCEL:
			actionUp();
			break;
		}
		// Returning true for every event, DOWN included, keeps the later MOVE and UP events coming
		// to this listener.
		return true;
	}
	
	public void viewIsClicked(View v ) {}
	
	public void actionDown() {}
	
	public void actionUp() {} 
	
}
