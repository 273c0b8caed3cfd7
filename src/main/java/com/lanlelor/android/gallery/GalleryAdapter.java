/*
 * Binds gallery images to grid cells and tracks which ones are selected, up to a limit. Selection
 * is stored twice: in each GalleryObject's checked flag and in selectedObjects, the list the
 * activity returns. Taps toggle the checkbox, and the checkbox listener keeps both stores in step
 * and tells the activity the new count. Thumbnails come from the shared cache of
 * LoadBitmapToImageTask or from a new task started for that cell.
 */
package com.lanlelor.android.gallery;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lanlelor.android.kuwwati.R;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class GalleryAdapter extends RecyclerView.Adapter<GallerAdapterViewHolder> {

	private ArrayList<GalleryObject>	mDataset;
	private Activity					mContext;

	private ArrayList<GalleryObject>	selectedObjects				= new ArrayList<GalleryObject>();
	/**
	 * Default limit; the activity replaces it with its own value.
	 */
	private int							maxNumberOfImages			= 3;

	/**
	 * When true, binding still sets the checkbox but loads no image.
	 */
	public boolean						disableBinding				= false;

	public boolean isBindingDisabled() {
		return disableBinding;
	}

	public void disableBinding() {
		disableBinding = true;
	}

	public void enableBinding() {
		disableBinding = false;
	}

	/**
	 * Returns the live list, not a copy, so the activity sees every later change.
	 */
	public ArrayList<GalleryObject> getSelectedObjects() {
		return selectedObjects;
	}

	public GalleryAdapter(Activity context, ArrayList<GalleryObject> objects) {
		mDataset = objects;
		mContext = context;
	}

	@Override
	public GallerAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.widget_grid_item, parent, false);

		GallerAdapterViewHolder viewHolder = new GallerAdapterViewHolder(view);
		return viewHolder;
	}

	public void setMaxNumberOfImages(int number) {
		maxNumberOfImages = number;
	}

	@Override
	public void onBindViewHolder(final GallerAdapterViewHolder holder, final int position) {

		holder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A tap only checks the box while the limit is not reached; with limit 3 and three
				// selected, tapping a fourth cell does nothing.
				if (holder.checkBox.isChecked()) {
					holder.checkBox.setChecked(false);
				} else if (selectedObjects.size() < maxNumberOfImages) {
					holder.checkBox.setChecked(true);
				}
			}
		});

		// The listener is replaced before the checkbox is set below, so a recycled holder's old
		// listener never sees the new position's state.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This early return makes the setChecked calls during binding, and the revert
				// below, leave the selection unchanged.
				if (isChecked == mDataset.get(position).checked)
					return;
				if (selectedObjects.size() == maxNumberOfImages && isChecked) {
					// Reverts a check made at the limit; the revert calls back with false, which
					// matches the stored flag and returns early.
					holder.checkBox.setChecked(false);
				} else if (!isChecked) {
					mDataset.get(position).checked = false;
					selectedObjects.remove(mDataset.get(position));
					((GalleryActivity) mContext).setVisibilityForMenuItem(selectedObjects.size());
				} else if (selectedObjects.size() < maxNumberOfImages) {
					selectedObjects.add(mDataset.get(position));
					mDataset.get(position).checked = true;
					((GalleryActivity) mContext).setVisibilityForMenuItem(selectedObjects.size());
				}
			}
		});

		if (mDataset.get(position).checked) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		// Stops a load for the holder's previous position so an old bitmap cannot land in this
		// recycled cell.
		if (holder.loadingTask != null)
			holder.loadingTask.stop();

		if (!disableBinding) {
			Log.i("", "the bind view holder : " + position);
			// The cache is static and only exists after the first task is constructed, so it may
			// still be null here.
			if (LoadBitmapToImageTask.imageCache != null
					&& LoadBitmapToImageTask.imageCache.checkIfImageIsInCache(mDataset.get(position).id)) {
				holder.image.setImageBitmap(LoadBitmapToImageTask.imageCache.getBitmapFromMemCache(mDataset
						.get(position).id));
			} else {

				holder.loadingTask = new LoadBitmapToImageTask(mContext, holder.image);
				try {
					holder.loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDataset.get(position).id,
							mDataset.get(position).url);
				} catch (RejectedExecutionException e) {
					// The executor refused the task, so the cell is left blank.
					holder.image.setImageBitmap(null);
				}
			}
		}

	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}
}
