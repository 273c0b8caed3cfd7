/*
 * Shows one comment row with the author's first name, a formatted date, the comment text and a
 * round avatar. The setters only store values; addView(parent) sets layout parameters, attaches
 * the row and only then copies the stored values into the child views, so every setter must be
 * called before it. The avatar loads from its URL with memory and disk caching turned off, or
 * shows a default picture when there is no URL.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MYRoundedImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.utils.MyUtility;

import java.util.Date;

public class Comment extends RelativeLayout {

    private TextView name, date, comment;
    private MYRoundedImageView image;
    private String imageUrl, nameValue, commentValue;
    private Date dateObject;
    public static LruImageCache commentsImageCache;
    private int fallBackResId;

    private Context mContext;

    public Comment(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initFromXml();
    }

    public Comment(Context context) {
        super(context);
        mContext = context;
        initFromXml();
    }

    public void initFromXml() {
        inflate(mContext, R.layout.widget_comment, this);
        image = (MYRoundedImageView) findViewById(R.id.comment_image);
        name = (TextView) findViewById(R.id.comment_name);
        date = (TextView) findViewById(R.id.comment_date);
        comment = (TextView) findViewById(R.id.comment_comment);
    }

    public void setImageUrl(String url, int fallBackResId) {
        this.imageUrl = url;
        this.fallBackResId = fallBackResId;
    }

    public void setDateObject(Date date) {
        this.dateObject = date;
    }

    public void setNameValue(String name) {
        // Only the text before the first space is kept; for example "A B" becomes "A". A name
        // starting with a space yields an empty first word and so an empty name, and a null name
        // throws NullPointerException.
        String[] words = name.split(" ");
        this.nameValue = name;
        if (words != null && words.length > 0)
            this.nameValue = words[0];
    }

    public void setCommentValue(String comment) {
        this.commentValue = comment;
    }

    /**
     * This overload takes a ViewGroup, so passing a ViewGroup attaches this row to that parent
     * instead of adding a child to the row.
     */
    public void addView(ViewGroup parent) {
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ((LinearLayout.LayoutParams) layoutParams).bottomMargin = (int) this.getResources().getDimension(R.dimen.comment_margin);

        this.setLayoutParams(layoutParams);
        // With a null parent the row is not attached, but its values are still bound below.
        if (parent != null)
            parent.addView(this);

        name.setText(nameValue);
        comment.setText(commentValue);
        date.setText(MyUtility.getDateFormattedAsAppStates(dateObject));

        // Null or empty URLs fall back to the default user picture without any loading.
        if (imageUrl != null && imageUrl.length() > 0) {
            MyImageViewConfiguration configuration = getCommentsImageCache();
            configuration.identifier = imageUrl;
            configuration.fallBackImageResourceId = fallBackResId;
            image.setImageConfiguration(configuration);
            image.setImageUrl(imageUrl);
        } else
            image.setImageResource(R.drawable.user_default_pic);
    }

    /**
     * Builds a new configuration on every call, with both caches off and sample size 1, so images
     * are decoded at full size.
     */
    public static MyImageViewConfiguration getCommentsImageCache() {
        MyImageViewConfiguration configuration = new MyImageViewConfiguration();
        configuration.folderName = Constants.APP_IMAGE_FOLDER;
        configuration.isDiskCacheEnabled = false;
        configuration.isMemoryCacheEnabled = false;
        configuration.sampleSize = 1;
        return configuration;
    }

}
