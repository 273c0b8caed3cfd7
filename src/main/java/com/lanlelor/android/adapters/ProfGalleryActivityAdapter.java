/*
 * Shows a professional's gallery as a list of Parse objects, each with its title, short
 * description and a downloaded image. Each bound row builds an image configuration that reads and
 * writes the in-memory image cache held statically by SelectProfessionalRecyclerViewAdapter, so
 * images already loaded on other professional screens are reused. The constructor creates that
 * cache only if no other adapter has created it yet. Tapping an image opens
 * GalleryImageDetailsActivity with the tapped object and a shared-element transition from the
 * tapped image.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MYImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.kuwwati.GalleryImageDetailsActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.MemoryCacheId;
import com.lanlelor.android.raw.database.ProfessionalGallery;
import com.parse.ParseObject;

import java.util.List;

public class ProfGalleryActivityAdapter extends RecyclerView.Adapter<ProfGalleryActivityAdapter.ViewHolder> {

    /**
     * Backing list, read on every bind and click; it is held by reference, so the caller's later
     * changes show after a notify.
     */
    private List<ParseObject> mDataset;
    /**
     * Must be an Activity, because the scene transition in the click handler needs one.
     */
    private Activity mContext;
    private String professionalObjectId;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public MyImageViewConfiguration imageConfig;
        public View view;
        public MYImageView image;
        public TextView shortDescription, description;

        public ViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            this.image = (MYImageView) itemView.findViewById(R.id.profs_gallery_list_item_image);
            this.description = (TextView) itemView.findViewById(R.id.profs_gallery_list_item_description);
            this.shortDescription = (TextView) itemView.findViewById(R.id.profs_gallery_list_item_short_description);
        }
    }

    public ProfGalleryActivityAdapter(List<ParseObject> mDataset, Activity context) {

        this.mDataset = mDataset;
        this.mContext = context;

        // The cache is static and shared by several adapters, so whichever adapter is built first
        // creates it and the rest reuse it.
        if (SelectProfessionalRecyclerViewAdapter.profsImageCache == null) {
            SelectProfessionalRecyclerViewAdapter.profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
        }
    }

    @Override
    public ProfGalleryActivityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_profs_activity_gallery_list_item, parent, false);

        ProfGalleryActivityAdapter.ViewHolder viewHolder = new ProfGalleryActivityAdapter.ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ProfGalleryActivityAdapter.ViewHolder holder, final int position) {

            // The description view gets the short-description field and the short-description view
            // gets the title field, so the two texts appear swapped against the view names.
            holder.description.setText(mDataset.get(position).getString(ProfessionalGallery.shortDescription));
            holder.shortDescription.setText(mDataset.get(position).getString(ProfessionalGallery.title));
            // Clears the bitmap a recycled holder still shows, so the old image does not flash
            // while the new one loads.
            holder.image.setImageBitmap(null);
            // A fresh configuration is made on every bind, so settings from an earlier row never
            // carry over.
            holder.imageConfig = getImageConfiguration();
            // Every item must carry an image file; its URL is both the cache key and the address
            // downloaded below.
            holder.imageConfig.identifier = mDataset.get(position).getParseFile(ProfessionalGallery.image).getUrl();
            holder.image.setImageConfiguration(holder.imageConfig);
            holder.image.setImageUrl(mDataset.get(position).getParseFile(ProfessionalGallery.image).getUrl());

            // The handler captures the position as it was when the row was bound and reads that
            // list entry when clicked.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, GalleryImageDetailsActivity.class);

                    // The ParseObject is cast to Parcelable so it can travel in the intent.
                    intent.putExtra(Constants.PROFESSIONAL_GALLERY_OBJECT, (Parcelable) mDataset.get(position));
                    // Tells the details screen which memory cache to look in for the already
                    // loaded image.
                    intent.putExtra(Constants.IMAGE_DETAILS_MEMORY_CACHE, MemoryCacheId.ProfsPage.getValue());

                    // The shared transition name comes from a string resource, which the details
                    // screen must use too.
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(mContext, holder.image, mContext.getString(R.string.image_details_transition));
                    mContext.startActivity(intent, options.toBundle());
                }
            });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Memory cache only, with no disk cache, center-crop scaling and a sample size of 1, which
     * keeps full resolution.
     */
    public MyImageViewConfiguration getImageConfiguration() {
        MyImageViewConfiguration imageViewConfiguration = new MyImageViewConfiguration();
        imageViewConfiguration.folderName = Constants.APP_IMAGE_FOLDER;
        imageViewConfiguration.isDiskCacheEnabled = false;
        imageViewConfiguration.isMemoryCacheEnabled = true;
        imageViewConfiguration.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
        imageViewConfiguration.needsScaling = true;
        imageViewConfiguration.scaleType = ImageView.ScaleType.CENTER_CROP;
        imageViewConfiguration.sampleSize = 1;
        return imageViewConfiguration;
    }

}
