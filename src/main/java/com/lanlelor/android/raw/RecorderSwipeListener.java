/*
 * Turns a horizontal drag across a recorder view into a seek fraction. On ACTION_DOWN it notes
 * whether playback was running, finds the moving layout and stops the parent from intercepting the
 * gesture. On ACTION_MOVE it pauses playback and stretches that layout to the finger's x. On
 * ACTION_UP or ACTION_CANCEL it releases the parent and passes the touch position, as a fraction
 * of the view's width, to the subclass's scrollingReleased.
 */
package com.lanlelor.android.raw;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.widgets.Recorder;

public abstract class RecorderSwipeListener implements View.OnTouchListener{
    /**
     * Set on each ACTION_DOWN, before the drag pauses playback, and passed on release as
     * restartPlaying so the subclass can resume playback.
     */
    private boolean playing = false;
    private Recorder recorder;
    private ViewGroup movingLayout;

    public RecorderSwipeListener(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true still consumes the event, so no other handler reacts to a drag while
        // recording or before a recording exists.
        if (recorder.isRecording() || !recorder.isDidUserRecord())
            return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (recorder.isPlaying())
                    playing = true;
                else
                    playing = false;

                movingLayout = v.findViewById(R.id.recorder_moving_layout);
                // Without this, a scrolling parent could take over the horizontal drag. doAction
                // clears it again on ACTION_UP and ACTION_CANCEL.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                setWidthOfLayout(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                doAction(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder.isPlaying())
                    recorder.pauseRecorder(true);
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
            recorder.pauseRecorder(true);

        // For example, x = 150 on a 300 px view gives 0.5. An x past the right edge clamps to 1.0,
        // and a negative x left of the view clamps to 0.
        if (event.getX() > v.getWidth())
            scrollingReleased(1.0f, playing);
        else
            scrollingReleased(Math.max(0f, event.getX() / v.getWidth()), playing);
    }

    private void setWidthOfLayout(float width) {
        // movingLayout is found on ACTION_DOWN; until then there is nothing to size.
        if (movingLayout == null)
            return;
        ViewGroup.LayoutParams lp = movingLayout.getLayoutParams();
        // The cast truncates fractional pixels, so the layout's right edge follows the finger in
        // the view's own coordinates.
        lp.width = (int)width;
        movingLayout.setLayoutParams(lp);
    }

    public abstract void scrollingReleased(float percent, boolean restartPlaying);
}
