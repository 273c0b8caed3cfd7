/*
 * A plain AppCompatTextView that, when it is built, loads a bold font asset picked by the current
 * language id. Each constructor calls init, and init passes the asset path to setFont.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class GeezaBoldTextView extends AppCompatTextView {

    /**
     * All three fields name the same file. Arabic, English and Turkey therefore get the same
     * typeface, and any other language id keeps the default.
     */
    private String arabicFont = "Geeza_Pro_Bold.ttf";
    private String englishFont = "Geeza_Pro_Bold.ttf";
    private String turkishFont = "Geeza_Pro_Bold.ttf";


    public GeezaBoldTextView(Context context) {
        super(context);
        init();
    }

    public GeezaBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public GeezaBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The asset is loaded only outside the layout editor. A new Typeface is created on each call.
     */
    public void setFont(String font) {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(typeface);
        }
    }

    /**
     * Runs from every constructor. It prefixes "fonts/" to the chosen file name. When no language
     * matches, nothing is set.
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
