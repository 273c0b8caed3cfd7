/*
 * Does the same drag-to-seek handling for a recorder that can pause. The drag pauses it through
 * pausePlayer. On ACTION_DOWN the listener records whether playback was running, sizes the moving
 * layout to the touch x and blocks parent interception. Moves keep resizing the layout. On
 * ACTION_UP or ACTION_CANCEL it unblocks the parent and reports the released position as a 0 to 1
 * fraction of the view width.
 */
package com.lanlelor.android.raw;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.widgets.RecorderWithPause;

public abstract class RecorderWithPauseSwipeListener implements View.OnTouchListener{
    /**
     * Captured on ACTION_DOWN and handed to scrollingReleased as restartPlaying, because the drag
     * itself has paused playback by the time the finger lifts.
     */
    private boolean playing = false;
    private RecorderWithPause recorder;
    private ViewGroup movingLayout;

    public RecorderWithPauseSwipeListener(RecorderWithPause recorder) {
        this.recorder = recorder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events are still consumed here, so a drag while recording, or with nothing recorded,
        // does nothing.
        if (recorder.isRecording() || !recorder.isDidUserRecord())
            return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (recorder.isPlaying())
                    playing = true;
                else
                    playing = false;

                movingLayout = v.findViewById(R.id.recorder_moving_layout);
                // Stops an enclosing scroller from taking the gesture until doAction releases it.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                setWidthOfLayout(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                doAction(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder.isPlaying())
                    recorder.pausePlayer(true);
                setWidthOfLayout(event.getX());
                break;
            case MotionEvent.ACTION_CANCEL:
                doAction(v, event);
                break;
        }
        return true;
    }

    private void doAction(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(false);
        if (recorder.isPlaying())
            recorder.pausePlayer(true);

        // For example, x = 75 on a 300 px view reports 0.25. Any x beyond the width reports 1.0,
        // and x below zero reports 0.
        if (event.getX() > v.getWidth())
            scrollingReleased(1.0f, playing);
        else
            scrollingReleased(Math.max(0f, event.getX() / v.getWidth()), playing);
    }

    private void setWidthOfLayout(float width) {
        // The layout is looked up only on ACTION_DOWN, so there is nothing to resize before that.
        if (movingLayout != null) {
            ViewGroup.LayoutParams lp = movingLayout.getLayoutParams();
            lp.width = (int) width;
            movingLayout.setLayoutParams(lp);
        }
    }

    public abstract void scrollingReleased(float percent, boolean restartPlaying);
}
