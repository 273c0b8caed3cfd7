/*
 * Shows a rating as five star views plus a text value, and dims unlit stars with alpha instead of
 * swapping drawables. setRate rounds the rating to a whole number of stars and lights that many,
 * starting from the side MyUtility.isLeftToRight picks for the current language. It writes the
 * rate to the text after MyUtility.roundToPlace with 2 and locale formatting.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.utils.MyUtility;

import java.util.ArrayList;

public class RatingViewWithValue extends LinearLayout {
    private Context mContext;
    private View one, two,three,four,five;
    private TextView rateValue;
    private ArrayList<View> stars = new ArrayList<>();

    public RatingViewWithValue(Context context){
        super(context);
        mContext = context;
        initFromXml();
    }

    public RatingViewWithValue(Context context, AttributeSet attr){
        super(context, attr);
        mContext = context;
        initFromXml();
    }

    public void initFromXml(){
        View.inflate(mContext, R.layout.widget_rating_view_with_rate, this);
       one = findViewById(R.id.rating_image_one);
        stars.add(one);
       two = findViewById(R.id.rating_image_two);
        stars.add(two);
        three = findViewById(R.id.rating_image_three);
        stars.add(three);
        four = findViewById(R.id.rating_image_four);
        stars.add(four);
        five = findViewById(R.id.rating_image_five);
        stars.add(five);
        rateValue = (TextView) findViewById(R.id.rating_view_rate_value);
    }


    /**
     * Changes the background of the value text only; the stars keep theirs.
     */
    public void  setRateValueBackground (int Id){
        rateValue.setBackgroundResource(Id);
    }


    /**
     * Unlit stars stay faintly visible at 0.23 opacity, and the value text is cleared along with
     * them.
     */
    public void resetRate(){
        one.setAlpha(0.23f);
        two.setAlpha(0.23f);
        three.setAlpha(0.23f);
        four.setAlpha(0.23f);
        five.setAlpha(0.23f);
        rateValue.setText("");
    }

    /**
     * Math.round rounds half up, so 3.5 lights four stars and 3.49 lights three, while the text
     * still shows the finer value from roundToPlace. A rate of zero or below lights no star.
     */
    public void setRate (double rate){
        int roundedRate = (int) Math.round(rate);
        resetRate();
        for (int i=0 ;i<stars.size();i++){
            if (i+1 <= roundedRate){
                if (MyUtility.isLeftToRight(MyUtility.getLanguageId())){
                    stars.get(i).setAlpha(1);
                } else {
                    stars.get(stars.size() - i -1).setAlpha(1);
                }
            }
        }

        rateValue.setText(MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlace(rate,2))));
    }


}
