/*
 * Holds one gallery grid cell's views and the thumbnail task currently loading into it.
 */
package com.lanlelor.android.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lanlelor.android.kuwwati.R;

public class GallerAdapterViewHolder extends RecyclerView.ViewHolder {

	public View item;
	public ImageView image;
	public CheckBox checkBox;

	/**
	 * Kept so a later bind of this holder can stop a load still running for the old position.
	 */
	public LoadBitmapToImageTask loadingTask;

	public GallerAdapterViewHolder(View itemView) {
		super(itemView);
		this.item = itemView;
		image = (ImageView) itemView.findViewById(R.id.gallery_item_image);
		checkBox = (CheckBox) itemView.findViewById(R.id.gallery_item_checkBox);
	}
}
