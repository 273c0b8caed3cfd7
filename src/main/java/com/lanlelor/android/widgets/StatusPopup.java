/*
 * A full-screen overlay that inflates a status filter layout into itself and appears when it is
 * added to the hosting activity's content frame. show and hide add it to android.R.id.content and
 * remove it from there, keeping isShown in step. The close button calls hide. Callers attach their
 * own listeners to the online, offline and unavailable views and the icon through the getters. The
 * constructor's context must be an Activity, because show and hide cast it.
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

import com.lanlelor.android.kuwwati.R;

public class StatusPopup extends LinearLayout {
	private Context mContext;
	private View closeButton;
	private View offline;
	private View unavailable;
	private View online;
	private ImageView icon;
	private RelativeLayout dimmedLayout;
	/**
	 * Only show and hide change this. Callers can test it before show, because FrameLayout.addView
	 * throws if the view already has a parent.
	 */
	public boolean isShown = false;

	public StatusPopup(Context context) {
		super(context);
		mContext = context;
		initFromXml();
	}

	public StatusPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initFromXml();
	}

	public void initFromXml() {
		// Inflating with this popup as the root makes the layout's views its children, so the
		// findViewById calls below can find them.
		inflate(mContext, R.layout.widget_status_filter_popup, this);
		closeButton = findViewById(R.id.card_popup_close);
		online = findViewById(R.id.online);
		unavailable = findViewById(R.id.unavailable);
		offline = findViewById(R.id.offline);
		icon = (ImageView) findViewById(R.id.popup_image);

		dimmedLayout = (RelativeLayout) findViewById(R.id.popup_dimmed_layout);
		// consume touches so they don't reach the views behind the popup
		dimmedLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				StatusPopup.this.hide();

			}
		});
	}

	public View getOnline() {
		return online;
	}

	public View getOffline() {
		return offline;
	}

	public View getUnavailable() {
		return unavailable;
	}

	public ImageView getIcon() {
		return icon;
	}

	public void show() {
		// MATCH_PARENT in both directions makes the popup cover the whole content area.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		FrameLayout vg = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
		vg.addView(StatusPopup.this);
		isShown = true;
	}

	/**
	 * removeView does nothing when the popup is not a child, so a second hide only resets isShown.
	 */
	public void hide() {
		FrameLayout vg = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
		vg.removeView(StatusPopup.this);
		isShown = false;
	}
}
