/*
 * An edit text that applies a bundled regular-weight font chosen by the app language when it is
 * constructed.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class FrutigerLtArabic55RomanEditText extends EditText {
    private String arabicFont = "FrutigerLTArabic-55Roman.ttf";
    private String englishFont = "TCMT.TTF";
    private String turkishFont = "AndikaNewBasic-R.ttf";

    public FrutigerLtArabic55RomanEditText(Context context) {
        super(context);
        init();
    }

    public FrutigerLtArabic55RomanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrutigerLtArabic55RomanEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Public, so callers can replace the font later with any asset path. Loading is skipped in the
     * layout editor, where isInEditMode returns true.
     */
    public void setFont(String font) {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(typeface);
        }
    }

    /**
     * Maps the Arabic, English and Turkish language ids to files under the fonts asset folder. Any
     * other language leaves the default typeface in place.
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
