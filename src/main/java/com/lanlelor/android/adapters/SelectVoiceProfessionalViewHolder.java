/*
 * Holds the views of one professional row, found by id once when the holder is created so that
 * each bind does not search the layout again.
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

public class SelectVoiceProfessionalViewHolder  extends RecyclerView.ViewHolder {

    public View view;
    public ImageView info;
    public TextView rate;
    public ImageView imageStatus;
    public TextView name;
    public ShehrazadeBoldTextViewAuto minutes;
    public MYRoundedImageView image ;
    /**
     * Replaced with a fresh configuration on every item bind.
     */
    public MyImageViewConfiguration imageConfig;

    public ImageView followImage;

    public RatingView ratingView;

    public View call;
    public View buy;

    /**
     * Set by the adapter to the bound position on each item bind; footer holders keep the default
     * 0.
     */
    public int position;

    /**
     * findViewById returns null for ids missing from the inflated layout, so such fields stay
     * null; the adapter binds no footer row.
     */
    public SelectVoiceProfessionalViewHolder(View convertView) {
        super(convertView);
        view = convertView;
        info = (ImageView) view.findViewById(R.id.select_prof_info);
        imageStatus = (ImageView) view.findViewById(R.id.select_prof_profile_image_status);
        minutes = (ShehrazadeBoldTextViewAuto) view.findViewById(R.id.select_prof_item_voice_value);
        name = (TextView) view.findViewById(R.id.select_prof_name);
        rate = (TextView) view.findViewById(R.id.select_prof_rate);
        image = (MYRoundedImageView) view.findViewById(R.id.select_prof_image);
        followImage = (ImageView) view.findViewById(R.id.profs_follow_me_image);

        ratingView = (RatingView) view.findViewById(R.id.select_prof_rating_view);

        call = view.findViewById(R.id.select_voice_prof_call);
        buy = view.findViewById(R.id.select_voice_prof_buy);
    }
}
