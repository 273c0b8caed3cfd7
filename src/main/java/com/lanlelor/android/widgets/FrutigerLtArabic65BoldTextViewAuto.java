/*
 * A resizing text view that picks its bold font from the app language, applying it at construction
 * and also returning its asset path through the base class hook.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class FrutigerLtArabic65BoldTextViewAuto extends AutoResizeTextViewForReusability {


    private String arabicFont = "FrutigerLTArabic-65Bold.ttf";
    private String englishFont = "TCB.TTF";
    private String turkishFont = "AndikaNewBasic-B.ttf";


    public FrutigerLtArabic65BoldTextViewAuto(Context context) {
        super(context);
        init();
    }

    public FrutigerLtArabic65BoldTextViewAuto(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrutigerLtArabic65BoldTextViewAuto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Overrides the AutoResizeTextViewForReusability hook. Unlike init, an unmatched language
     * still gets a path, falling back to the Arabic bold font.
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
     * Creates the typeface from the given asset path. It does nothing in the layout editor, where
     * isInEditMode is true.
     */
    public void setFont(String font) {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(typeface);
        }
    }

    /**
     * Matches getTypeFaceOfTheTextView for the three known languages. For any other language it
     * leaves the typeface unchanged instead of using the Arabic fallback.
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
