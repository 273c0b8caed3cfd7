/*
 * TextView that applies a bold font, loaded from the app's fonts asset folder, in every
 * constructor.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DinarOneBoldTextView extends TextView {

    private String englishFont = "GE Dinar One Bold.otf";

    public DinarOneBoldTextView(Context context) {
        super(context);
        init();
    }

    public DinarOneBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DinarOneBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setFont(String font) {
        // Skipped in the layout editor's preview. Elsewhere, each call creates a Typeface from the
        // given asset path, and a path with no matching asset makes createFromAsset throw.
        if (!this.isInEditMode())
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
    }

    private void init() {
        setFont("fonts/" + englishFont);
    }
}
