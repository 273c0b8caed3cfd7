/*
 * A TextView that picks one of three font assets from the current language id at construction. A
 * font that fails to load is ignored rather than failing the view.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

public class KhayalTextView extends TextView {

    private String arabicFont = "Khayal_Demo.ttf";
    private String englishFont = "Papyrus.TTF";
    private String turkishFont = "Redressed.ttf";

    public KhayalTextView(Context context) {
        super(context);
        init();
    }

    public KhayalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public KhayalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Typeface.createFromAsset throws a RuntimeException when the asset cannot be loaded. The
     * exception is caught and dropped, so the view keeps its current typeface and construction
     * still succeeds. Nothing is loaded in the layout editor.
     */
    public void setFont(String font) {
        if (!isInEditMode()) {
            try {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font);
                setTypeface(typeface);
            }catch (RuntimeException ex){

            }
        }
    }

    /**
     * English and Turkey use different fonts here. Any other language id sets no font.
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
