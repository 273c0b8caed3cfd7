/*
 * A text view that sets the regular-weight typeface from the assets fonts folder right after
 * construction. init chooses the file by the current app language id and applies it through
 * setFont.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class ShehrazadeTextView extends AppCompatTextView {

	private String arabicFont = "Scheherazade-Regular.ttf";
	private String englishFont = "Scheherazade-Regular.ttf";
	private String turkishFont = "Scheherazade-Regular.ttf";

	public ShehrazadeTextView(Context context) {
		super(context);
		init();
	}

	public ShehrazadeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShehrazadeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setFont(String font) {
		// The layout editor preview skips this. Otherwise a fresh Typeface is created from the
		// asset on each call.
		if (!this.isInEditMode()) {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), font);
			setTypeface(tf);
		}
	}

	private void init() {
		// Arabic, English and Turkish all resolve to the same file. Any other language id leaves
		// the inherited typeface unchanged.
		if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
			setFont("fonts/" + arabicFont);
		else if (MyUtility.getLanguageId() == MpLanguages.English.getValue())
			setFont("fonts/" + englishFont);
		else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue())
			setFont("fonts/" + turkishFont);

	}
}
