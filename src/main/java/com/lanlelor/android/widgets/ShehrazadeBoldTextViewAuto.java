/*
 * An auto-resizing text view whose typeface is chosen from the current app language id. init sets
 * that typeface right after construction. getTypeFaceOfTheTextView overrides a superclass hook and
 * returns the asset path for the superclass to use.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class ShehrazadeBoldTextViewAuto extends AutoResizeTextViewForReusability {

	private String arabicFont = "Scheherazade-Bold.ttf";
	private String englishFont = "Scheherazade-Bold.ttf";
	private String turkishFont = "Scheherazade-Bold.ttf";

	public ShehrazadeBoldTextViewAuto(Context context) {
		super(context);
		init();
	}

	public ShehrazadeBoldTextViewAuto(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShehrazadeBoldTextViewAuto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected String getTypeFaceOfTheTextView() {
		// Any language id other than the three tested falls through to the Arabic path. init
		// instead leaves the typeface unset in that case.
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

	/**
	 * This uses the same language tests as getTypeFaceOfTheTextView but has no fallback, so an
	 * unmatched id sets no typeface.
	 */
	private void init() {
		if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
			setFont("fonts/" + arabicFont);
		else if (MyUtility.getLanguageId() == MpLanguages.English.getValue())
			setFont("fonts/" + englishFont);
		else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue())
			setFont("fonts/" + turkishFont);
	}
}
