/*
 * A text view that, once built, sets a bold typeface from the app's assets according to the
 * current app language id and the platform version. Each constructor calls the matching superclass
 * constructor and then init, which picks a file name and passes the asset path under fonts/ to
 * setFont.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class ShehrazadeBoldTextView extends AppCompatTextView {

    /**
     * All three language fields hold the same file name. Only preLollipopArabicFont differs, and
     * init uses it only for Arabic below Lollipop.
     */
    private String arabicFont = "Scheherazade-Bold.ttf";
    private String englishFont = "Scheherazade-Bold.ttf";
    private String turkishFont = "Scheherazade-Bold.ttf";
    private String preLollipopArabicFont = "Geeza_Pro_Bold.ttf";

    public ShehrazadeBoldTextView(Context context) {
        super(context);
        init();
    }

    public ShehrazadeBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShehrazadeBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setFont(String font) {
        // The layout editor preview skips this and keeps the default typeface. Otherwise a new
        // Typeface is built from the asset on every call, with no caching.
        if (!this.isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(tf);
        }
    }

    private void init() {
        // On API 21 and up, every language listed uses the same file. Any language id matching no
        // branch, on either side, leaves the inherited typeface as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
                setFont("fonts/" + arabicFont);
            else if (MyUtility.getLanguageId() == MpLanguages.English.getValue())
                setFont("fonts/" + englishFont);
            else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue())
                setFont("fonts/" + turkishFont);
        }else{
            if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
                setFont("fonts/" + preLollipopArabicFont);
            else if (MyUtility.getLanguageId() == MpLanguages.English.getValue())
                setFont("fonts/" + englishFont);
            else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue())
                setFont("fonts/" + turkishFont);
        }
    }
}
