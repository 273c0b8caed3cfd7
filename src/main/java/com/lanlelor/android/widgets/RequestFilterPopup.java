/*
 * Full-screen filter popup that inflates its layout into itself, attaches itself to the host
 * activity's content frame in show() and removes itself in hide(), updating isShown each time. A
 * dimmed backdrop swallows every touch, so controls beneath the popup cannot be reached while it
 * is open, and the close button calls hide(). Callers attach their own behavior to the three
 * option views returned by the getters. The context must be an Activity, because show() and hide()
 * cast it to reach the content frame.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlelor.android.kuwwati.R;

public class RequestFilterPopup extends LinearLayout {
    /**
     * [START] Views
     */
    private View closed, pending , rejected;
    private View closeButton;
    private RelativeLayout dimmedLayout;
    /**
     * [END] Views
     */

    private Context mContext;

    /**
     * Set by show() and hide() only, so it reflects the last of those calls rather than the actual
     * view hierarchy.
     */
    public boolean isShown = false;

    public RequestFilterPopup(Context context) {
        super(context);
        this.mContext = context;
        initFromXml();
    }

    public RequestFilterPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initFromXml();
    }

    public void initFromXml() {
        // Inflating with this view as root places the layout's children under this LinearLayout,
        // which is why the findViewById calls below can find them.
        inflate(mContext, R.layout.widget_request_filter_popup, this);
        // [START] init views.
        closeButton = findViewById(R.id.card_popup_close);
        pending = findViewById(R.id.pending);
        rejected = findViewById(R.id.rejected);
        closed = findViewById(R.id.closed);

        dimmedLayout = (RelativeLayout) findViewById(R.id.popup_dimmed_layout);
        // [END] init views.

        //set touch listener for dimmedLayout to intercept touch events
        dimmedLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the backdrop, so events never reach views
                // behind the popup.
                return true;
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }


    public View getPending() {
        return pending;
    }

    public View getClosed() {
        return closed;
    }

    public View getRejected() {
        return rejected;
    }

    /**
     * FrameLayout params are used because the activity content container that receives this view
     * is cast to a FrameLayout.
     */
    public void show() {
        //set the layout to match parent
        this.setLayoutParams(new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        ((FrameLayout) (((Activity) mContext).findViewById(android.R.id.content))).addView(this);
        isShown = true;
    }

    public void hide() {
        ((FrameLayout) (((Activity) mContext).findViewById(android.R.id.content))).removeView(this);
        isShown = false;
    }
}
