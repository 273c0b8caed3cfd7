/*
 * ListView that decides, per gesture, whether enclosing parents may intercept its touches. While
 * the flag is true, each down and move event asks the ancestors not to intercept, so the list
 * scrolls itself. When a scroll reaches a vertical edge, onOverScrolled clears the flag and later
 * gestures go back to the parent until enableListScrolling is called again.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanlelor.android.utils.Log;

public class CommentsListView extends ListView {

    /**
     * Starts false in every constructor, so parents may intercept until enableListScrolling is
     * called.
     */
    private boolean enableListScrolling;
    private int previousEvent;

    public CommentsListView(Context context) {

        super(context);
        enableListScrolling = false;
        previousEvent = -1;
        initialize();

    }

    public CommentsListView(Context context, AttributeSet attrs) {

        super(context, attrs);
        enableListScrolling = false;
        previousEvent = -1;
        initialize();

    }

    public CommentsListView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        enableListScrolling = false;
        previousEvent = -1;
        initialize();

    }

    public void enableListScrolling() {

        enableListScrolling = true;
    }

    public void initialize() {

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.i("", "the on touch event is: " + previousEvent + " / " + event.getAction());
                switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    Log.i("", "enabling the list view down " + enableListScrolling);
                    CommentsListView.this.requestDisallowInterceptTouchEvent(enableListScrolling);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i("", "enabling the list view move " + enableListScrolling);
                    CommentsListView.this.requestDisallowInterceptTouchEvent(enableListScrolling);
                    break;
                }
                previousEvent = event.getAction();
                // Returning false leaves the event to the ListView's own handling; the listener
                // only adjusts parent interception. previousEvent is kept only for the log line.
                return false;
            }
        });
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY means the scroll hit the top or bottom bound, which is when control goes back
        // to the parent.
        if (clampedY)
            enableListScrolling = false;
        Log.i("", "the values are: " + scrollX + " / " + scrollY + " / " + clampedX + " / " + clampedY);
    }

}
