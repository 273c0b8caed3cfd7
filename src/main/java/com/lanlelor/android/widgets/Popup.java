/*
 * Shows a modal message box over an Activity's content, with a title, an image and up to two text
 * buttons that stay hidden until their text is set. show adds the widget to the
 * android.R.id.content frame and hide removes it, with isShown tracking which is in effect. While
 * shown, a dimmed layer swallows every touch, so views underneath receive none.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synonix.imagedownloader.MYRoundedImageView;
import com.lanlelor.android.kuwwati.R;

/**
 * This widget displays the popup on top of the activity content and takes all touch events on the
 * screen, so that views underneath it receive no touches until the popup is removed.
 */
public class Popup extends LinearLayout {
    private TextView title;
    private TextView positiveButton;
    private TextView negativeButton;
    private View separatorLayout;
    private RelativeLayout dimmedLayout;
    private MYRoundedImageView image;

    /**
     * Public and updated only by show and hide, so callers can check it to avoid adding the popup
     * twice.
     */
    public boolean isShown = false;
    private Context mContext;

    public Popup(Context context) {
        super(context);
        mContext = context;
        initFromXml();
    }

    public Popup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initFromXml();
    }

    public void initFromXml() {
        inflate(mContext, R.layout.widget_popup, this);
        title = (TextView) findViewById(R.id.popup_message_text);
        positiveButton = (TextView) findViewById(R.id.popup_right_button);
        negativeButton = (TextView) findViewById(R.id.popup_left_button);
        separatorLayout = findViewById(R.id.popup_button_separator);
        dimmedLayout = (RelativeLayout) findViewById(R.id.popup_dimmed_layout);
        image = (MYRoundedImageView) findViewById(R.id.popup_image);

        // Returning true consumes every touch on the dimmed layer, so it never reaches views
        // underneath.
        dimmedLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //prevent taking touch events beneath the dimmed layout
                return true;
            }
        });

        // All buttons start hidden; the text setters reveal them.
        negativeButton.setVisibility(GONE);
        separatorLayout.setVisibility(GONE);
        positiveButton.setVisibility(GONE);
    }

    public void setPopupTitle(String message) {
        title.setText(message);
    }

    /**
     * Setting the text is what makes the right button visible.
     */
    public void setRightButtonText(String text) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
    }

    /**
     * The separator is revealed together with the left button, so it only appears when there is
     * something for it to separate.
     */
    public void setLeftButtonText(String text) {
        negativeButton.setVisibility(View.VISIBLE);
        separatorLayout.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
    }

    /**
     * Callers attach their own click listeners to the returned views.
     */
    public TextView getRightButton() {
        return positiveButton;
    }

    public TextView getLeftButton() {
        return negativeButton;
    }

    public MYRoundedImageView getImage() {
        return image;
    }

    /**
     * Uses FrameLayout params because the content root is a FrameLayout. mContext must be an
     * Activity, and the popup should be hidden before being shown again, since a view that already
     * has a parent cannot be added a second time.
     */
    public void show() {
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout mainLayout = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
        mainLayout.addView(this);
        isShown = true;
    }

    /**
     * removeView does nothing if the popup was not attached, so calling hide twice is harmless.
     */
    public void hide() {
        FrameLayout mainLayout = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
        mainLayout.removeView(this);
        isShown = false;
    }
}
