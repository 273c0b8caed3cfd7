/*
 * A text view that applies a bundled heavy font chosen by the app language when it is constructed.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

/**
 * Only the Arabic file differs from the bold text view; the English and Turkish files are the same
 * bold ones.
 */
public class FrutigerLtArabic75BlackTextView extends TextView {
    private String arabicFont = "FrutigerLTArabic-75Black.ttf";
    private String englishFont = "TCB.TTF";
    private String turkishFont = "AndikaNewBasic-B.ttf";

    public FrutigerLtArabic75BlackTextView(Context context) {
        super(context);
        init();
    }

    public FrutigerLtArabic75BlackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrutigerLtArabic75BlackTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Public, so a caller can load another asset path later. Loading is skipped in the layout
     * editor, where isInEditMode is true.
     */
    public void setFont(String font) {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(typeface);
        }
    }

    /**
     * Checks the Arabic, English and Turkish language ids in that order and loads the matching
     * file from the fonts asset folder. Other languages keep the default typeface.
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
