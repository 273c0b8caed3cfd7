/*
 * A display-only row of five star images inside mainLayout that shows a whole-number rating by
 * swapping each star's drawable between on and off. setRate clears every star and then lights as
 * many as the rate. It counts from the first star in left-to-right languages and from the last
 * otherwise, as MyUtility.isLeftToRight decides for the current language id. The background and
 * horizontal padding of mainLayout are set separately.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.utils.MyUtility;

import java.util.ArrayList;

public class RatingView extends LinearLayout {
    private Context mContext;
    private ImageView one, two,three,four,five;
    private LinearLayout mainLayout;

    /**
     * Stars in the layout's one-to-five order; setRate mirrors indexes into this list for
     * right-to-left languages.
     */
    private ArrayList<ImageView> stars = new ArrayList<>();

    public RatingView(Context context){
        super(context);
        mContext = context;
        initFromXml();
    }

    public RatingView(Context context, AttributeSet attr){
        super(context, attr);
        mContext = context;
        initFromXml();
    }

    public void initFromXml(){
        View.inflate(mContext, R.layout.widget_rating_view, this);
       one = (ImageView) findViewById(R.id.rating_image_one);
        stars.add(one);
       two = (ImageView) findViewById(R.id.rating_image_two);
        stars.add(two);
        three = (ImageView) findViewById(R.id.rating_image_three);
        stars.add(three);
        four = (ImageView) findViewById(R.id.rating_image_four);
        stars.add(four);
        five = (ImageView) findViewById(R.id.rating_image_five);
        stars.add(five);
        mainLayout = (LinearLayout) findViewById(R.id.rating_main_layout);
    }


    public void  setMainLayoutBackground (int Id){
        mainLayout.setBackgroundResource(Id);
    }

    public void resetRate(){
        one.setImageResource(R.drawable.rating_view_star_off);
        two.setImageResource(R.drawable.rating_view_star_off);
        three.setImageResource(R.drawable.rating_view_star_off);
        four.setImageResource(R.drawable.rating_view_star_off);
        five.setImageResource(R.drawable.rating_view_star_off);
    }

    /**
     * For rate 3 in a right-to-left language, i = 0, 1, 2 light the stars at indexes 4, 3 and 2. A
     * rate below 1 leaves every star off, and a rate above 5 lights all five. resetRate runs
     * first, so a lower rate clears stars left on by an earlier call.
     */
    public void setRate (int rate){
        resetRate();
        for (int i=0 ;i<stars.size();i++){
            if (i+1 <= rate){
                if (MyUtility.isLeftToRight(MyUtility.getLanguageId())){
                    stars.get(i).setImageResource(R.drawable.rating_view_star);
                } else {
                    stars.get(stars.size() - i -1).setImageResource(R.drawable.rating_view_star);
                }
            }
        }
    }

    /**
     * Pads only mainLayout, not this view, with the float truncated to int on the left and right;
     * top and bottom padding become 0.
     */
    public void setPadding(float value){
        mainLayout.setPadding((int) value,0,(int) value,0);
    }
}
