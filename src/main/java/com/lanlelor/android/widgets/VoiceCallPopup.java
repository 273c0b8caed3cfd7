/*
 * A full-screen overlay offering two call options, GSM and SIP, shown by adding it to the hosting
 * activity's content frame. The constructor inflates the layout into the popup and wires the close
 * button to hide. Callers reach the two option views through the getters to attach their own
 * listeners. show and hide add the popup to android.R.id.content and remove it from there, keeping
 * isShown in step. The constructor's context must be an Activity, because both methods cast it.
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

public class VoiceCallPopup extends LinearLayout {
	private Context mContext;
	private View closeButton;
	private View callThroughGsm;
	private View callThroughSip;
	private RelativeLayout dimmedLayout;
	/**
	 * Only show and hide change this. Test it before show, because adding a view that already has
	 * a parent throws.
	 */
	public boolean isShown = false;

	public VoiceCallPopup(Context context) {
		super(context);
		mContext = context;
		initFromXml();
	}

	public VoiceCallPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initFromXml();
	}

	public void initFromXml() {
		// Inflating with this popup as the root makes the layout's views its children, so the
		// findViewById calls below resolve against it.
		inflate(mContext, R.layout.widget_voice_call_popup, this);
		closeButton = findViewById(R.id.card_popup_close);
		callThroughGsm = findViewById(R.id.call_through_gsm);
		callThroughSip = findViewById(R.id.call_through_sip);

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
				VoiceCallPopup.this.hide();

			}
		});
	}


	public View getCallThroughGsm() {
		return callThroughGsm;
	}

	public View getCallThroughSip() {
		return callThroughSip;
	}

	public void show() {
		// MATCH_PARENT in both directions lets the dimmed layer cover the whole content area.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		FrameLayout vg = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
		vg.addView(VoiceCallPopup.this);
		isShown = true;
	}

	public void hide() {
		// removeView does nothing if the popup is not attached, so a repeated hide only resets
		// isShown.
		FrameLayout vg = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
		vg.removeView(VoiceCallPopup.this);
		isShown = false;
	}
}
