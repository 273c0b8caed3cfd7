/*
 * Auto-resizing text view that uses the same medium-weight asset from the fonts folder. It sets
 * the font at construction and reports its path to the base class through
 * getTypeFaceOfTheTextView.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class DinarOneTextViewAuto extends AutoResizeTextViewForReusability {

    private String englishFont = "GE Dinar One Medium.otf";

    public DinarOneTextViewAuto(Context context) {
        super(context);
        init();
    }

    public DinarOneTextViewAuto(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DinarOneTextViewAuto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Gives the base class the same asset path that init applies, so the two never disagree.
     */
    @Override
    protected String getTypeFaceOfTheTextView() {

        return "fonts/" + englishFont;
    }

    public void setFont(String font) {
        // Skipped in the layout editor's preview; otherwise the typeface is loaded again from the
        // asset path on every call.
        if (!this.isInEditMode())
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
    }

    private void init() {
        setFont("fonts/" + englishFont);
    }
}
