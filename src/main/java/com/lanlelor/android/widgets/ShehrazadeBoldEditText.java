/*
 * Edit text that applies a bold font from the app's fonts asset folder according to the current
 * language id; all three language fields name the same file. A language id matching none of the
 * three leaves the default typeface.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class ShehrazadeBoldEditText extends AppCompatEditText {

    private String arabicFont = "Scheherazade-Bold.ttf";
    private String englishFont = "Scheherazade-Bold.ttf";
    private String turkishFont = "Scheherazade-Bold.ttf";

    public ShehrazadeBoldEditText(Context context) {
        super(context);
        init();
    }

    public ShehrazadeBoldEditText(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public ShehrazadeBoldEditText(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    public void setFont(String font) {
        // Skipped in the layout editor preview, where the app's assets cannot be loaded.
        if (!isInEditMode()) {
            Typeface t = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(t);
        }
    }

    private void init() {
        // Each branch builds the asset path as "fonts/" plus the file name, e.g. "fonts/" +
        // arabicFont for Arabic.
        if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
            setFont("fonts/" + arabicFont);
        else if (MyUtility.getLanguageId() == MpLanguages.English.getValue())
            setFont("fonts/" + englishFont);
        else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue())
            setFont("fonts/" + turkishFont);
    }
}
