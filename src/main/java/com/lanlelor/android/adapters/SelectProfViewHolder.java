/*
 * Holds the views of one row in the professional selection list, looked up once when the row is
 * created. The position and image configuration fields are not set by the constructor and are left
 * for the binding code to fill in.
 */
package com.lanlelor.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synonix.imagedownloader.MYRoundedImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.widgets.RatingView;
import com.lanlelor.android.widgets.ShehrazadeBoldTextViewAuto;

public class SelectProfViewHolder extends RecyclerView.ViewHolder {

    public MYRoundedImageView image;
    public View view;
    public ImageView imageStatus, info;
    public TextView name, rate;
    public RatingView ratingView;
    /**
     * Image settings for the row's picture, set per bind rather than here.
     */
    public MyImageViewConfiguration imageConfig;
    public View followButton;
    /**
     * Not set in the constructor; it keeps its default of 0 until the binding code assigns a row
     * position.
     */
    public int position;
    public TextView batch;
    public ShehrazadeBoldTextViewAuto responseTime;
    public ImageView followImage;

    public SelectProfViewHolder(View view) {
        super(view);

        this.view = view;

        batch = (TextView) this.view.findViewById(R.id.select_prof_batch);
        info = (ImageView) this.view.findViewById(R.id.select_prof_info);
        imageStatus = (ImageView) this.view.findViewById(R.id.select_prof_profile_image_status);
        responseTime = (ShehrazadeBoldTextViewAuto) this.view.findViewById(R.id.select_prof_item_response_time);
        name = (TextView) this.view.findViewById(R.id.select_prof_name);
        rate = (TextView) this.view.findViewById(R.id.select_prof_rate);
        image = (MYRoundedImageView) this.view.findViewById(R.id.select_prof_image);
        ratingView = (RatingView) this.view.findViewById(R.id.select_prof_rating_view);
        // Clickable area of the follow control; the icon inside it is held separately in
        // followImage.
        followButton = this.view.findViewById(R.id.profs_follow_me_button);
        followImage = (ImageView) this.view.findViewById(R.id.profs_follow_me_image);
    }
}
