/*
 * Turns drags on a player view into a fraction for subclasses. Touch-down records whether the
 * player was playing, finds the moving layout and blocks parent interception. Moves pause playback
 * and resize that layout to the finger's x. Up or cancel unblocks the parents and reports the
 * release position.
 */
package com.lanlelor.android.raw;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.widgets.Player;

public abstract class PlayerSwipeListener implements View.OnTouchListener {

	private ViewGroup movingLayout;
	private Player player;
	private boolean playing = false;

	public PlayerSwipeListener(Player player) {
		this.player = player;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (player.isPlaying()) {
				player.pausePlayer(true);
			}
			setWidthOfLayout(event.getX());

			break;
		case MotionEvent.ACTION_UP:
			doAction(v, event);
			break;

		case MotionEvent.ACTION_DOWN:
			if (player.isPlaying()) {
				playing = true;
			} else {
				playing = false;
			}
			movingLayout = (ViewGroup) v.findViewById(R.id.recorder_moving_layout);
			v.getParent().requestDisallowInterceptTouchEvent(true);
			setWidthOfLayout(event.getX());
			break;
		case MotionEvent.ACTION_CANCEL:
			doAction(v, event);
			break;

		}
		// Returning true claims the whole gesture, so the later moves and the final up reach this
		// listener.
		return true;
	}

	private void doAction(View view, MotionEvent event) {
		view.getParent().requestDisallowInterceptTouchEvent(false);
		if (player.isPlaying()) {
			player.pausePlayer(true);
		}
		Log.i("", "the values here: " + event.getX() + " " + view.getWidth());
		// Worked example with width 400: x 500 gives 1f, x 100 gives 0.25f, and x -20 is clamped
		// to 0f.
		if (event.getX() > view.getWidth()) {
			scrollingReleased(1f, playing);
		} else {
			scrollingReleased(Math.max(0f, event.getX() / view.getWidth()), playing);
		}
	}

	/**
	 * Sets the raw x as the width without clamping. It does nothing until a touch-down has found
	 * the layout.
	 */
	private void setWidthOfLayout(float x) {
		if (movingLayout != null) {
			ViewGroup.LayoutParams params = movingLayout.getLayoutParams();
			params.width = (int) x;
			movingLayout.setLayoutParams(params);
		}
	}

	/**
	 * 
	 * @param fraction
	 *            the provided fraction in 1f or a fraction [0.00, 1.00]
	 */
	public abstract void scrollingReleased(float fraction, boolean wasPlaying);

}
