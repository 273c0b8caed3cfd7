/*
 * A TextView that always applies the Papyrus font asset when it is constructed, whatever the app
 * language.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class PapyrusTextView extends TextView {

    private String englishFont = "Papyrus.TTF";

    public PapyrusTextView(Context context) {
        super(context);
        init();
    }

    public PapyrusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public PapyrusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Skipped in the layout editor. Outside it, a new Typeface is created from the asset path on
     * each call.
     */
    public void setFont(String font) {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(typeface);
        }
    }

    /**
     * Runs from every constructor. No language check is made here.
     */
    private void init() {
        this.setFont("fonts/" + englishFont);
    }

}
