/*
 * An auto-resizing text view with the regular-weight typeface, chosen from the current app
 * language id. init applies it right after construction. getTypeFaceOfTheTextView gives the
 * superclass the same asset path.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class ShehrazadeTextViewAuto extends AutoResizeTextViewForReusability {

	private String arabicFont = "Scheherazade-Regular.ttf";
	private String englishFont = "Scheherazade-Regular.ttf";
	private String turkishFont = "Scheherazade-Regular.ttf";

	public ShehrazadeTextViewAuto(Context context) {
		super(context);
		init();
	}

	public ShehrazadeTextViewAuto(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShehrazadeTextViewAuto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


	@Override
	protected String getTypeFaceOfTheTextView() {
		// Any language id other than the three tested falls back to the Arabic file, so this
		// always returns a path.
		if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
			return "fonts/" + arabicFont;
		else if (MyUtility.getLanguageId() == MpLanguages.English.getValue())
			return "fonts/" + englishFont;
		else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue())
			return "fonts/" + turkishFont;

		return "fonts/" + arabicFont;
	}

	public void setFont(String font) {
		if (!this.isInEditMode()) {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), font);
			setTypeface(tf);
		}
	}

	private void init() {
		// This has the same tests as getTypeFaceOfTheTextView but no fallback, so an unmatched
		// language id sets no typeface here.
		if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
			setFont("fonts/" + arabicFont);
		else if (MyUtility.getLanguageId() == MpLanguages.English.getValue())
			setFont("fonts/" + englishFont);
		else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue())
			setFont("fonts/" + turkishFont);

	}
}
