/*
 * A resizing text view that picks its regular-weight font from the app language, applying it at
 * construction and also returning its asset path through the base class hook.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class FrutigerLtArabic55RomanTextViewAuto extends AutoResizeTextViewForReusability {

    private String arabicFont = "FrutigerLTArabic-55Roman.ttf";
    private String englishFont = "TCMT.TTF";
    private String turkishFont = "AndikaNewBasic-R.ttf";

    public FrutigerLtArabic55RomanTextViewAuto(Context context) {
        super(context);
        init();
    }

    public FrutigerLtArabic55RomanTextViewAuto(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrutigerLtArabic55RomanTextViewAuto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Overrides the AutoResizeTextViewForReusability hook. Unlike init, an unmatched language
     * falls back to the Arabic font path instead of returning nothing.
     */
    @Override
    protected String getTypeFaceOfTheTextView() {
        if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
            return "fonts/" + arabicFont;
        } else if (MyUtility.getLanguageId() == MpLanguages.English.getValue()) {
            return "fonts/" + englishFont;
        } else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue()) {
            return "fonts/" + turkishFont;
        }

        return "fonts/" + arabicFont;
    }

    /**
     * Builds the typeface from the given asset path. Loading is skipped when isInEditMode reports
     * the layout editor.
     */
    public void setFont(String font) {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(typeface);
        }
    }

    /**
     * Makes the same choice as getTypeFaceOfTheTextView for the three known languages. Any other
     * language leaves the typeface unchanged, with no Arabic fallback.
     */
    private void init() {
        if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
            setFont("fonts/" + arabicFont);
        } else if (MyUtility.getLanguageId() == MpLanguages.English.getValue()) {
            setFont("fonts/" + englishFont);
        } else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue()) {
            setFont("fonts/" + turkishFont);
        }
    }
}
