/*
 * A store entry that collects its image, title, description and batch text through setters and
 * applies them only in addView, which also dims the whole item. The video strip holds
 * videoThreashold faded play icons; bindVideoLayout lights the first videoCount of them, counting
 * from the start of the reading direction, and increment adds one more. setImageRes, setTitle,
 * setDescription and setBatch must come before addView, since it reads their stored values.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;

public class FreeStoreItem extends RelativeLayout {
    private TextView title, description;
    private ImageView image;

    private Context mContext;

    /**
     * Number of play icons in the strip, and the cap for videoCount.
     */
    private int videoThreashold;
    private int videoCount;
    private int imageRes;

    private String titleText;
    private String descriptionText;
    private String batchValue;
    private LinearLayout videoLayout;

    public FreeStoreItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initFromXml();
    }

    public FreeStoreItem(Context context) {
        super(context);
        mContext = context;
        initFromXml();
    }

    public void initFromXml() {
        inflate(mContext, R.layout.widget_free_store_item, this);

        title = (TextView) findViewById(R.id.free_store_item_text);
        description = (TextView) findViewById(R.id.free_store_item_description);
        videoLayout = (LinearLayout) findViewById(R.id.free_store_item_video_layout);
        image = (ImageView) findViewById(R.id.free_store_item_image);
    }

    public View getVideoLayout() {
        return videoLayout;
    }

    public void setVideoThreashold(int threshold) {
        this.videoThreashold = threshold;
    }

    public void setImageRes(int res) {
        this.imageRes = res;
    }

    public void setVideoCount(int count) {
        videoCount = count;
    }

    /**
     * The plural form is picked from the floored value, so 2.7 uses quantity 2, while the full
     * double is passed as the format argument. Its raw text, such as "2.7" from String.valueOf, is
     * then replaced with MyUtility.decimalFormat's output.
     */
    public void setBatch(double batch) {
        int intValue = (int) Math.floor(batch);

        String value = mContext.getResources().getQuantityString(R.plurals.unit_text, intValue, batch);
        this.batchValue = value.replace(String.valueOf(batch), MyUtility.decimalFormat.format(batch));
    }

    public void setTitle(String value) {
        this.titleText = value;
    }

    public void setDescription(String description) {
        this.descriptionText = description;
        // Only shows the view; its text is set later in addView.
        this.description.setVisibility(VISIBLE);
    }

    /**
     * A null parent skips attaching but still applies the fields. descriptionText and batchValue
     * must already be set, because ##value## in the description is replaced with the batch text.
     */
    public void addView(ViewGroup parent) {
        if (parent != null) parent.addView(this);

        image.setImageResource(imageRes);
        title.setText(titleText);
        description.setText(descriptionText.replace("##value##", batchValue));
        disable();
    }

    /**
     * Rebuilds every icon faded first, then raises the alpha on the filled ones.
     */
    public void bindVideoLayout() {
        addPlayIcons();

        // Clamps the stored count itself, so later calls see the capped value.
        if (videoCount > videoThreashold) videoCount = videoThreashold;

        if (videoCount > 0) {
            for (int i = 1; i <= videoCount; i++) {
                // Right-to-left fills from the last child: with threshold 5 and count 2 it lights
                // children 4 and 3, while left-to-right lights 0 and 1.
                if (!MyUtility.isLeftToRight(MyUtility.getLanguageId())) {
                    Log.i("", "the free store is: " + (videoThreashold - i));
                    videoLayout.getChildAt(videoThreashold - i).setAlpha(1);
                } else {
                    videoLayout.getChildAt(i - 1).setAlpha(1);
                }
            }
        }
    }

    private void addPlayIcons() {
        videoLayout.removeAllViews();

        for (int i = 0; i < videoThreashold; i++) {
            ImageView icon = new ImageView(mContext);
            LinearLayout.LayoutParams playVideoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin goes on the trailing side for the reading direction, and each direction
            // uses its own icon.
            if (MyUtility.isLeftToRight(MyUtility.getLanguageId())) {
                playVideoParams.setMargins(0, 0, (int) mContext.getResources().getDimension(R.dimen.free_store_video_layout_margin_left), 0);
                icon.setImageResource(R.drawable.free_store_play_video_ltr);
            } else {
                playVideoParams.setMargins((int) mContext.getResources().getDimension(R.dimen.free_store_video_layout_margin_left), 0, 0, 0);
                icon.setImageResource(R.drawable.free_store_play_video);
            }

            icon.setLayoutParams(playVideoParams);
            icon.setAlpha(0.3f);
            videoLayout.addView(icon);
        }
    }

    public void increment() {
        // At a count equal to the threshold it still increments, and bindVideoLayout clamps it
        // back, so 5 of 5 becomes 6 and then 5.
        if (videoCount <= videoThreashold) {
            videoCount++;
            bindVideoLayout();
        }
    }

    public void enable() {
        setAlpha(1);
    }

    public void disable() {
        setAlpha(0.3f);
    }


}
