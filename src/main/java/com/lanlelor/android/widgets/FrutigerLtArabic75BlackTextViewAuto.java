/*
 * An auto-resizing text view that chooses a font asset from the app's current language id. It
 * offers that choice in two ways. The overridden getTypeFaceOfTheTextView hook returns a path. The
 * constructors call init, which loads the font straight away through setFont.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class FrutigerLtArabic75BlackTextViewAuto extends AutoResizeTextViewForReusability {



    private String arabicFont = "FrutigerLTArabic-75Black.ttf";
    private String englishFont = "TCB.TTF";
    private String turkishFont = "AndikaNewBasic-B.ttf";

    @Override
    protected String getTypeFaceOfTheTextView(){
        // The language id is compared with the Arabic, English and Turkey values in turn. Any
        // other id falls through to the Arabic font, so this method always returns a path under
        // "fonts/".
        if(MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
            return "fonts/" + arabicFont;
        else if(MyUtility.getLanguageId() == MpLanguages.English.getValue())
            return "fonts/" + englishFont;
        else if(MyUtility.getLanguageId() == MpLanguages.Turkey.getValue())
            return "fonts/" + turkishFont;
        return "fonts/" + arabicFont;
    }


    public FrutigerLtArabic75BlackTextViewAuto(Context context) {
        super(context);
        init();
    }

    public FrutigerLtArabic75BlackTextViewAuto(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public FrutigerLtArabic75BlackTextViewAuto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A new Typeface is built from the asset on every call. The loading is skipped in the layout
     * editor, where isInEditMode() is true, so the view draws with the default typeface there.
     */
    public void setFont(String font) {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(typeface);
        }
    }

    /**
     * Each constructor runs this after super. Unlike getTypeFaceOfTheTextView, an unmatched
     * language id applies no font here and leaves the default typeface in place.
     */
    private void init() {
        if(MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
            this.setFont("fonts/" + arabicFont);
        else if(MyUtility.getLanguageId() == MpLanguages.English.getValue())
            this.setFont("fonts/" + englishFont);
        else if(MyUtility.getLanguageId() == MpLanguages.Turkey.getValue())
            this.setFont("fonts/" + turkishFont);
    }

}
