/*
 * A row that shows a title and a value, taken from the widget_initial_choice layout inflated into
 * this RelativeLayout. Callers construct it, fill it with initialize (font, Arabic text size and
 * text), and can later change only the font with setFont. addToParent then attaches it as a
 * full-width, wrap-height child. title and value are bound by initFromXml, and both constructors
 * run initFromXml, so the other methods rely on it having run first.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;

public class InitialLanguageChoice extends RelativeLayout  {


    private TextView title;
    private TextView value;


    private Context mContext;


    public InitialLanguageChoice(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;

        this.initFromXml();
    }

    public InitialLanguageChoice(Context context) {
        super(context);
        this.mContext = context;
        this.initFromXml();
    }

    /**
     * Inflates the layout with this view as root, then looks up the two TextViews that initialize
     * and setFont use.
     */
    public void initFromXml(){
        View.inflate(mContext, R.layout.widget_initial_choice, this);

        title = (TextView) this.findViewById(R.id.initial_choice_title);
        value = (TextView) this.findViewById(R.id.initial_choice_value);

    }

    /**
     * The default font is TCMT.TTF. When isArabic is true, the font becomes the GE Dinar asset and
     * both text sizes are set from the Arabic dimension resource. getDimension already returns
     * pixels, so COMPLEX_UNIT_PX keeps the size from being scaled a second time. When isArabic is
     * false, the text sizes are left untouched, so a size set by an earlier Arabic call stays.
     */
    public void initialize(String titleText, String valueText, boolean isArabic){

        String fontPath = "fonts/" + "TCMT.TTF";

        // change font to Arabic if it's arabic
        if(isArabic) {

            fontPath = "fonts/" + "GE Dinar One Bold.otf";

            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.language_choice_text_size_ar));
            value.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.language_choice_text_size_ar));

        }
        // setting font to TextViews
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);

        title.setTypeface(typeface);
        value.setTypeface(typeface);

        // setting text to TextViews
        title.setText(titleText);
        value.setText(valueText);



    }

    /**
     * Makes the same font choice as initialize but leaves text and text size unchanged. A new
     * Typeface is created from the asset on each call.
     */
    public void setFont(boolean isArabic){
        String fontPath = "fonts/" + "TCMT.TTF";

        // change font to Arabic if it's arabic
        if(isArabic) { fontPath = "fonts/" + "GE Dinar One Bold.otf"; }

        // setting font to TextViews
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);

        title.setTypeface(typeface);
        value.setTypeface(typeface);

    }

    /**
     * Sets LinearLayout parameters: width matches the parent and height wraps the content. These
     * fit a LinearLayout parent. The view is then appended as that parent's last child.
     */
    public void addToParent(ViewGroup parent){
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);

        parent.addView(this);
    }

}
