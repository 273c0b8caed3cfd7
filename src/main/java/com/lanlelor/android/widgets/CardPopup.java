/*
 * Builds a full-screen card popup with a title, description, image and close button, and overlays
 * it on the hosting Activity's content frame. Either constructor inflates the layout into this
 * view and wires its listeners, optionally filling content from resource ids. show() attaches the
 * popup and hide() detaches it. The public isShown flag tracks which of the two was called last.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;

public class CardPopup extends LinearLayout {

    private Context mContext;
    private TextView title;
    private TextView description;
    private ImageView image;
    private View closeButton;

    public boolean isShown = false;
    private RelativeLayout dimmedLayout;

    /**
     * The XML constructor passes no resource ids, so the title, description and image keep
     * whatever the inflated layout defines.
     */
    public CardPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initFromXml();
    }

    public CardPopup(Context context, int... popupResources) {
        super(context);
        mContext = context;
        initFromXml(popupResources);
    }

    /**
     * The ids are positional: a string for the title, a string for the description, then a
     * drawable. Passing two ids, for example, sets the title and description and leaves the image
     * as inflated.
     */
    public void initFromXml(int... popupResources) {
        inflate(mContext, R.layout.widget_card_popup, this);
        title = (TextView) findViewById(R.id.card_pupup_title);
        description = (TextView) findViewById(R.id.card_pupup_description);
        image = (ImageView) findViewById(R.id.card_pupup_image);
        closeButton = findViewById(R.id.card_popup_close);
        if (popupResources.length >= 1) {
            title.setText(mContext.getString(popupResources[0]));
        }
        if (popupResources.length >= 2) {
            description.setText(mContext.getString(popupResources[1]));
        }
        if (popupResources.length >= 3) {
            image.setImageResource(popupResources[2]);
        }

        // disabling touch events on background while this popup is showing
        dimmedLayout = (RelativeLayout) findViewById(R.id.popup_dimmed_layout);
        dimmedLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the dimmed backdrop, so views beneath the
                // popup never receive it.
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

    /**
     * mContext must be an Activity, or the cast throws. Calling this while the popup is already
     * attached throws, because a view can have only one parent.
     */
    public void show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        this.setLayoutParams(params);
        ((FrameLayout) ((Activity) mContext).findViewById(android.R.id.content)).addView(this);
        isShown = true;
    }

    public void hide() {
        ((FrameLayout) ((Activity) mContext).findViewById(android.R.id.content)).removeView(this);
        // The flag is cleared whether or not the popup was attached.
        isShown = false;
    }
}
