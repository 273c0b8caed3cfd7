/*
 * A TextView that sets its font from the current language id when it is constructed. It loads
 * asset files under "fonts/" through setFont.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class HacenSamraLtTextView extends TextView {

    private String arabicFont = "Hacen Samra Lt.ttf";
    /**
     * Only two font fields exist. Both English and Turkey use this one, and Arabic uses
     * arabicFont.
     */
    private String englishFont = "Papyrus.TTF";

    public HacenSamraLtTextView(Context context) {
        super(context);
        init();
    }

    public HacenSamraLtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public HacenSamraLtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Skipped in the layout editor. Outside it, a fresh Typeface is created from the asset on each
     * call.
     */
    public void setFont(String font) {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(typeface);
        }
    }

    /**
     * Turkey reuses englishFont, so English and Turkish text render in the same face. Other
     * language ids leave the default typeface.
     */
    private void init() {
        if(MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
            this.setFont("fonts/" + arabicFont);
        else if(MyUtility.getLanguageId() == MpLanguages.English.getValue())
            this.setFont("fonts/" + englishFont);
        else if(MyUtility.getLanguageId() == MpLanguages.Turkey.getValue())
            this.setFont("fonts/" + englishFont);
    }

}
