/*
 * A full-screen rating dialog with a round image, a title, five tappable stars and optional
 * positive and negative buttons. Tapping a star stores its value from 1 to 5 in currentRate,
 * lights the stars up to it, sets the title text and colour for that level, and restores the
 * negative button's full opacity. The buttons start hidden and appear only once their text is set.
 * Callers attach behaviour through getPositiveButton and getNegativeButton and read the choice
 * with getCurrentRate. show and hide add or remove the popup on the Activity's content
 * FrameLayout, and isShowing follows them.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synonix.imagedownloader.MYRoundedImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.adapters.SelectProfessionalRecyclerViewAdapter;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Constants;

import java.util.ArrayList;

public class RatePopup extends LinearLayout {
    private Context mContext;
    private MYRoundedImageView image;
    private TextView title, positiveButton, negativeButton;
    private View separatorLayout;
    private ImageView imageOne, imageTwo, imageThree, imageFour, imageFive;
    private RelativeLayout dimmedLayout;
    /**
     * Holds the five stars in tag order 1 to 5, so list index i belongs to rating i+1.
     * ratingListener relies on this order.
     */
    private ArrayList<ImageView> images = new ArrayList<>();
    /**
     * Opacity given to the negative button until a star is picked.
     */
    private float disabledAlpha = 0.3f;
    /**
     * Stays 0 until the first star tap, so getCurrentRate returns 0 when no rating has been
     * chosen.
     */
    private int currentRate = 0;
    public boolean isShowing = false;

    public RatePopup(Context context) {
        super(context);
        mContext = context;
        initFromXml();
    }

    public RatePopup(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        initFromXml();
    }

    public void initFromXml() {
        View.inflate(mContext, R.layout.widget_rate_popup, this);
        title = (TextView) findViewById(R.id.rate_popup_message_text);
        positiveButton = (TextView) findViewById(R.id.popup_right_button);
        negativeButton = (TextView) findViewById(R.id.popup_left_button);
        separatorLayout = findViewById(R.id.popup_button_separator);
        dimmedLayout = (RelativeLayout) findViewById(R.id.popup_dimmed_layout);

        image = (MYRoundedImageView) findViewById(R.id.popup_image);
        imageOne = (ImageView) findViewById(R.id.rate_popup_image_one);
        // Each star's tag is its rating value, an Integer that ratingListener unboxes with an
        // (int) cast.
        imageOne.setTag(1);
        imageTwo = (ImageView) findViewById(R.id.rate_popup_image_two);
        imageTwo.setTag(2);
        imageThree = (ImageView) findViewById(R.id.rate_popup_image_three);
        imageThree.setTag(3);
        imageFour = (ImageView) findViewById(R.id.rate_popup_image_four);
        imageFour.setTag(4);
        imageFive = (ImageView) findViewById(R.id.rate_popup_image_five);
        imageFive.setTag(5);

        imageOne.setOnClickListener(ratingListener);
        imageTwo.setOnClickListener(ratingListener);
        imageThree.setOnClickListener(ratingListener);
        imageFour.setOnClickListener(ratingListener);
        imageFive.setOnClickListener(ratingListener);

        images.add(imageOne);
        images.add(imageTwo);
        images.add(imageThree);
        images.add(imageFour);
        images.add(imageFive);


        // Consuming every touch on the dimmed layer stops taps from reaching views under the
        // popup.
        dimmedLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Both buttons and the separator start hidden, and setPositiveButtonText and
        // setNegativeButtonText reveal them. disableButtons then dims the negative button until a
        // star is tapped.
        negativeButton.setVisibility(View.GONE);
        separatorLayout.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        disableButtons();
    }

    /**
     * Order matters: every star is first switched off, then each index below currentRate is lit.
     * For example, tapping the third star (tag 3) lights indexes 0, 1 and 2 and leaves 3 and 4
     * off. A later tap on a lower star therefore turns the higher ones back off.
     */
    private View.OnClickListener ratingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            disableAllImages();
            enableButtons();
            currentRate = (int) view.getTag();
            setTitleDependingOnRate(currentRate);

            for (int i =0; i< images.size();i++){
                if (currentRate > i){
                    images.get(i).setImageResource(R.drawable.rating_view_star);
                }
            }
        }
    };

    private void disableAllImages(){
        for (int i = 0; i <images.size();i++){
            images.get(i).setImageResource(R.drawable.rating_view_star_off);
        }
    }

    public void disableButtons(){
        negativeButton.setAlpha(disabledAlpha);
    }

    public void enableButtons(){
        negativeButton.setAlpha(1) ;
    }

    public int getCurrentRate(){return currentRate;}

    /**
     * Only the values 1 to 5 change the title; any other value leaves the text and colour as they
     * were. Ratings 2 and 3 share one colour, and ratings 4 and 5 share another.
     */
    private void setTitleDependingOnRate(int rate){
        switch (rate){
            case 1:
                setPopupTitle(mContext.getString(R.string.rate_poor));
                title.setTextColor(ContextCompat.getColor(mContext,R.color.recorder_red_color));
                break;
            case 2:
                setPopupTitle(mContext.getString(R.string.rating_fair));
                title.setTextColor(ContextCompat.getColor(mContext,R.color.prof_busy_color));
                break;
            case 3:
                setPopupTitle(mContext.getString(R.string.rating_good));
                title.setTextColor(ContextCompat.getColor(mContext,R.color.prof_busy_color));
                break;
            case 4:
                setPopupTitle(mContext.getString(R.string.rating_very_good));
                title.setTextColor(ContextCompat.getColor(mContext,R.color.prof_online_color));
                break;
            case 5:
                setPopupTitle(mContext.getString(R.string.rating_excellent));
                title.setTextColor(ContextCompat.getColor(mContext,R.color.prof_online_color));
                break;
        }
    }

    /**
     * Each call builds a new configuration whose identifier is the url itself, and applies it to
     * the image before the url is set.
     */
    public void setImageUrl(String url) {
        MyImageViewConfiguration config = getImageConfiguration();
        config.identifier = url;
        image.setImageConfiguration(config);
        image.setImageUrl(url);
    }



    /**
     * Returns a new configuration on each call, with memory caching on, disk caching off and
     * sample size 1. Its memory cache is the SelectProfessionalRecyclerViewAdapter.profsImageCache
     * object, so images loaded through either class go into that one cache.
     */
    public static MyImageViewConfiguration getImageConfiguration() {
        MyImageViewConfiguration imageConfig = new MyImageViewConfiguration();
        imageConfig.folderName = Constants.APP_IMAGE_FOLDER;
        imageConfig.isDiskCacheEnabled = false;
        imageConfig.isMemoryCacheEnabled = true;
        imageConfig.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
        imageConfig.sampleSize = 1;
        return imageConfig;
    }


    public void setPopupTitle(String value) {
        title.setText(value);
    }

    public void setPositiveButtonText(String value) {
        positiveButton.setVisibility(VISIBLE);
        positiveButton.setText(value);
    }

    /**
     * Setting the negative text also shows the separator between the buttons; a positive text
     * alone leaves the separator hidden.
     */
    public void setNegativeButtonText(String value) {
        negativeButton.setVisibility(VISIBLE);
        separatorLayout.setVisibility(VISIBLE);
        negativeButton.setText(value);
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    public MYRoundedImageView getImage() {
        return image;
    }

    /**
     * mContext must be an Activity, or the cast throws ClassCastException. Calling show twice
     * without hide would try to add a view that already has a parent, so isShowing should be
     * checked first.
     */
    public void show() {
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout parent = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
        parent.addView(this);
        isShowing = true;
    }

    /**
     * When the popup is not attached, removeView changes nothing and isShowing is simply set to
     * false.
     */
    public void hide() {
        FrameLayout parent = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
        parent.removeView(this);
        isShowing = false;
    }
}
