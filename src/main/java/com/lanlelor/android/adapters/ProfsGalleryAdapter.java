/*
 * Shows a preview of a professional's gallery as rounded images backed by Parse objects. When the
 * list holds at least Constants.PROFS_GALLERY_NUMBER items, its last row becomes a "see more"
 * tile: its label shows, its image is blurred once loaded, and a click opens ProfGalleryActivity
 * for the stored professional id. Every other row shows a loader until its image arrives, and a
 * click opens GalleryImageDetailsActivity with a shared-element transition. The images go through
 * the in-memory cache held statically by SelectProfessionalRecyclerViewAdapter, created here if no
 * other adapter has made it.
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
import android.widget.TextView;

import com.synonix.imagedownloader.ImageLoadedAndSetToView;
import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MYRoundedImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.kuwwati.GalleryImageDetailsActivity;
import com.lanlelor.android.kuwwati.ProfGalleryActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.MemoryCacheId;
import com.lanlelor.android.raw.database.ProfessionalGallery;
import com.parse.ParseObject;

import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class ProfsGalleryAdapter extends RecyclerView.Adapter<ProfsGalleryAdapter.ViewHolder> {

    private List<ParseObject> mDataset;
    private Activity mContext;
    /**
     * Only passed on to ProfGalleryActivity when the "see more" tile is clicked.
     */
    private String professionalObjectId;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public MyImageViewConfiguration imageConfig;
        /**
         * Load callback, rebuilt on each bind so it refers to this holder and the position just
         * bound.
         */
        public ImageLoadedAndSetToView listener;
        public View view;
        public MYRoundedImageView image;
        public TextView text;
        /**
         * Progress view shown while a row's image downloads.
         */
        public View loader;

        public ViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            this.image = (MYRoundedImageView) itemView.findViewById(R.id.profs_gallery_list_item_image);
            this.text = (TextView) itemView.findViewById(R.id.profs_gallery_list_item_text);
            this.loader = itemView.findViewById(R.id.profs_gallery_list_item_loader);
        }
    }

    public ProfsGalleryAdapter(List<ParseObject> mDataset, Activity context, String professionalObjectId) {

        this.mDataset = mDataset;
        this.mContext = context;
        this.professionalObjectId = professionalObjectId;

        if (SelectProfessionalRecyclerViewAdapter.profsImageCache == null) {
            SelectProfessionalRecyclerViewAdapter.profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
        }
    }

    @Override
    public ProfsGalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_profs_gallery_list_item, parent, false);

        ProfsGalleryAdapter.ViewHolder viewHolder = new ProfsGalleryAdapter.ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ProfsGalleryAdapter.ViewHolder holder, final int position) {

        // The loader is hidden first and shown again below only for ordinary rows that have an
        // image to load.
        holder.loader.setVisibility(View.GONE);
        holder.listener = new ImageLoadedAndSetToView() {
            @Override
            public void imageDownloadedAndSetToView(MyImageViewConfiguration config, boolean loadedFromCache, boolean loadedFromDisk) {
                holder.loader.setVisibility(View.GONE);

                // Example: with 8 items and a threshold of 8 or less, only position 7 meets this
                // test, so only the "see more" tile is blurred.
                if (position == mDataset.size() - 1 && mDataset.size() >= Constants.PROFS_GALLERY_NUMBER) {

                    // Posted so the blur captures the row after it has been laid out with the new
                    // image in place.
                    holder.view.post(new Runnable() {
                        @Override
                        public void run() {
                            // Captures the whole row at a sampling of 5 and draws the blurred
                            // result into the image view.
                            Blurry.with(mContext).sampling(5).capture(holder.view).into(holder.image);
                        }
                    });
                }
            }
        };

        // The same last-row test is repeated here, in the callback and in the click handler, so
        // all three must change together.
        if (position == mDataset.size() - 1 && mDataset.size() >= Constants.PROFS_GALLERY_NUMBER) {
            holder.text.setVisibility(View.VISIBLE);
        } else {
            holder.text.setVisibility(View.GONE);
            // No loader is shown for a row without an image file, since nothing will load and
            // nothing would hide it.
            if (mDataset.get(position).getParseFile(ProfessionalGallery.image) != null) {
                holder.loader.setVisibility(View.VISIBLE);
            }
        }

        holder.image.setImageBitmap(null);
        // Removes any click handler left by the row this holder showed before; rows without an
        // image keep none.
        holder.image.setOnClickListener(null);

        if (mDataset.get(position).getParseFile(ProfessionalGallery.image) != null) {

            holder.imageConfig = getProfessionalImageConfiguration();
            holder.imageConfig.identifier = mDataset.get(position).getParseFile(ProfessionalGallery.image).getUrl();
            // The listener must be set before the URL, since setting the URL is what starts the
            // load.
            holder.image.setImageLoadedIntoViewListener(holder.listener);
            holder.image.setImageConfiguration(holder.imageConfig);
            holder.image.setImageUrl(mDataset.get(position).getParseFile(ProfessionalGallery.image).getUrl());

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the list size at click time, so items added after binding can change
                    // which row counts as the tile.
                    if (position == mDataset.size() - 1 && mDataset.size() >= Constants.PROFS_GALLERY_NUMBER) {

                        Intent intent = new Intent(mContext, ProfGalleryActivity.class);
                        intent.putExtra(Constants.PROFESSIONAL_OBJECT_ID, professionalObjectId);
                        mContext.startActivity(intent);

                    } else {
                        Intent intent = new Intent(mContext, GalleryImageDetailsActivity.class);
                        // Names the memory cache where the details screen can find the already
                        // loaded image.
                        intent.putExtra(Constants.IMAGE_DETAILS_MEMORY_CACHE, MemoryCacheId.ProfsPage.getValue());
                        intent.putExtra(Constants.PROFESSIONAL_GALLERY_OBJECT, (Parcelable) mDataset.get(position));

                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(mContext, holder.image, mContext.getString(R.string.image_details_transition));
                        mContext.startActivity(intent, options.toBundle());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Memory cache only, no disk cache, and a sample size of 1 for full resolution.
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
