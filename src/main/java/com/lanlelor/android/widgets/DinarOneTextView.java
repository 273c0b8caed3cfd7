/*
 * TextView that applies a medium-weight font, loaded from the app's fonts asset folder, in every
 * constructor.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DinarOneTextView extends TextView {

    private String englishFont = "GE Dinar One Medium.otf";

    public DinarOneTextView(Context context) {
        super(context);
        init();
    }

    public DinarOneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DinarOneTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setFont(String font) {
        // Skipped in the layout editor's preview. Elsewhere, each call creates a Typeface from the
        // given asset path, and a missing asset makes createFromAsset throw.
        if (!this.isInEditMode())
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
    }

    private void init() {
        setFont("fonts/" + englishFont);
    }
}
