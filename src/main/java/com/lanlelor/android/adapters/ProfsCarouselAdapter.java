/*
 * Shows a horizontal strip of professionals, each with a rounded image and a short name, and lets
 * the user pick one. A click marks that professional as the only selected one, rebinds the whole
 * strip so the selected image gets a 15-pixel border, and reports the position to the hosting
 * ProfsActivity. Images go through the in-memory cache held statically by
 * SelectProfessionalRecyclerViewAdapter, which is created here if no other adapter has made it
 * yet.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MYRoundedImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.kuwwati.ProfsActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.database.objects.Professional;
import com.lanlelor.android.widgets.AutoResizeTextViewForReusability;

import java.util.ArrayList;

public class ProfsCarouselAdapter extends RecyclerView.Adapter<ProfsCarouselAdapter.ViewHolder> {

    private ArrayList<Professional> mDataset;
    private Activity mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public MyImageViewConfiguration imageConfig;
        public MYRoundedImageView image;
        public AutoResizeTextViewForReusability text;

        public ViewHolder(View itemView) {
            super(itemView);

            this.image = (MYRoundedImageView) itemView.findViewById(R.id.profs_carousel_item_image_view);
            this.text = (AutoResizeTextViewForReusability) itemView.findViewById(R.id.profs_carousel_item_text_view);
        }
    }

    /**
     * The hosting Activity must be a ProfsActivity, because the click handler casts it to one.
     */
    public ProfsCarouselAdapter(ArrayList<Professional> mDataset, Activity context) {

        this.mDataset = mDataset;
        this.mContext = context;

        if (SelectProfessionalRecyclerViewAdapter.profsImageCache == null) {
            SelectProfessionalRecyclerViewAdapter.profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
        }
    }

    @Override
    public ProfsCarouselAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_profs_carousel_item, parent, false);

        ProfsCarouselAdapter.ViewHolder viewHolder = new ProfsCarouselAdapter.ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ProfsCarouselAdapter.ViewHolder holder, final int position) {

        // The text size is set on every bind because recycled views can come back with a size left
        // from an earlier fit.
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getDimension(R.dimen.profs_carousel_item_text_size));

        // A name with more than one word shows only its second word, so "Ali Hassan" shows
        // "Hassan"; a null or one-word name is shown unchanged.
        if (mDataset.get(position).name != null && mDataset.get(position).name.split(" ").length > 1) {
            holder.text.setText(mDataset.get(position).name.split(" ")[1]);

        } else {
            holder.text.setText(mDataset.get(position).name);
        }

        // Clears the recycled holder's old bitmap before the new download starts.
        holder.image.setImageBitmap(null);
        holder.imageConfig = getProfessionalImageConfiguration();
        holder.imageConfig.identifier = mDataset.get(position).image.getUrl();
        holder.image.setImageConfiguration(holder.imageConfig);
        holder.image.setImageUrl(mDataset.get(position).image.getUrl());

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting first rebinds every row, then the activity is told which position was
                // picked.
                setImageSelected(position);
                ((ProfsActivity) mContext).updateProfessional(position);
            }
        });

        // The selection state lives on each Professional object, so it survives recycling: 15
        // draws the border and 0 removes it.
        if (mDataset.get(position).isSelected) {
            holder.image.setStrikeSize(15);
        } else {
            holder.image.setStrikeSize(0);
        }
    }

    /**
     * Clears the flag on all items before setting it on index i, so at most one item is selected;
     * an out-of-range i throws after the flags are cleared.
     */
    public void setImageSelected(int i) {

        for (Professional p : mDataset) {
            p.isSelected = false;
        }
        mDataset.get(i).isSelected = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Static so other code can get the same memory-only, full-resolution setup; it does no
     * scaling, unlike the gallery configuration.
     */
    public static MyImageViewConfiguration getProfessionalImageConfiguration() {
        MyImageViewConfiguration imageViewConfiguration = new MyImageViewConfiguration();
        imageViewConfiguration.folderName = Constants.APP_IMAGE_FOLDER;
        imageViewConfiguration.isDiskCacheEnabled = false;
        imageViewConfiguration.isMemoryCacheEnabled = true;
        imageViewConfiguration.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
        imageViewConfiguration.sampleSize = 1;
        return imageViewConfiguration;
    }
}
