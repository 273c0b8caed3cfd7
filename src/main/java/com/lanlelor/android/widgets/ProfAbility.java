/*
 * A RelativeLayout that inflates widget_prof_ability into itself to show one image and one text.
 * Callers first store the text and the drawable id through the setters, then call addView. addView
 * applies the sizes and pushes the stored values into the inflated views. Setter calls made after
 * addView have no visible effect on their own.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;

public class ProfAbility extends RelativeLayout {
    private Context mContext;
    private ImageView image;
    private TextView text;

    private String textValue;
    private int imageId;
    private boolean showSeparator;

    public ProfAbility(Context context, AttributeSet attr){
        super(context, attr);
        mContext = context;
        initFromXml();
    }

    public ProfAbility(Context context){
        super(context);
        mContext = context;
        initFromXml();
    }

    /**
     * View.inflate with this as root attaches the layout's children to this widget, which is why
     * findViewById on this finds them. Both constructors run it, so image and text exist before
     * any setter or addView call.
     */
    public void initFromXml(){
        View.inflate(mContext, R.layout.widget_prof_ability, this);
        text  = (TextView) findViewById(R.id.prof_ability_text);
        image  = (ImageView) findViewById(R.id.prof_ability_image);
    }

    public void setTextValue (String value){this.textValue = value;}
    public void setImageId (int value){this.imageId = value;}
    public void setShowSeparator(boolean value){this.showSeparator = value;}

    /**
     * imageWidth and imageHeight go straight into layout params, so they are pixel sizes. The top
     * margin comes from a dimen resource, and its float value is truncated by the int cast. With a
     * null parent the widget is only configured and is not attached anywhere.
     */
    public void addView (int imageWidth, int imageHeight,ViewGroup parent){
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(params);


        LinearLayout.LayoutParams leftIconParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        leftIconParams.gravity = Gravity.CENTER_HORIZONTAL;
        leftIconParams.topMargin = (int) getResources().getDimension(R.dimen.ability_separator_margin_top);

        image.setLayoutParams(leftIconParams);
        image.setImageResource(imageId);
        text.setText(textValue);

        if (parent != null){
            parent.addView(this);
        }
    }

}
