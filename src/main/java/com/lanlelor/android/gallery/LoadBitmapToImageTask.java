/*
 * Loads a small thumbnail for one media image off the UI thread, caches it by id and shows it in
 * an ImageView. All tasks share one static LRU cache, which the first constructor creates. Callers
 * pass the image id and file path as parameters, and stop() cancels a load whose view has been
 * reused.
 */
package com.lanlelor.android.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.synonix.imagedownloader.LruImageCache;

public class LoadBitmapToImageTask extends AsyncTask<Object, Void, Bitmap> {

	private ImageView					image;
	private boolean						canceled;
	private Activity					mContext;

	public static com.synonix.imagedownloader.LruImageCache	imageCache;

	public LoadBitmapToImageTask(Activity context, ImageView image) {
		mContext = context;
		this.image = image;

		if (imageCache == null) {
			double completeAmount = Runtime.getRuntime().maxMemory();
			// The size is 10% of the maximum heap in KB; with a 64 MiB heap, 67108864 × 0.10 /
			// 1024 gives 6553.
			imageCache = new LruImageCache(((int) ((completeAmount * 0.10) / 1024)));
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Bitmap doInBackground(Object... params) {

		// params[0] must be an Integer id and params[1] a String path; a negative id yields no
		// bitmap.
		if ((Integer) params[0] < 0) {
			return null;
		}

		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), (Integer) params[0],
				MediaStore.Images.Thumbnails.MINI_KIND, null);

		// The thumbnail is passed to GalleryUtils.getRotatedBitmap along with the file path before
		// it is cached.
		bitmap = GalleryUtils.getRotatedBitmap(bitmap, (String) params[1], "");

		if (bitmap != null)
			imageCache.addBitmapToMemoryCache(params[0], bitmap);

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// The flag covers the case where stop() is called after doInBackground has already
		// produced a result.
		if (!canceled && result != null) {
			image.setImageBitmap(result);
		}
	}

	public void stop() {
		// cancel(true) may interrupt the worker, and AsyncTask then calls onCancelled rather than
		// onPostExecute.
		this.cancel(true);
		this.canceled = true;
		image.setImageBitmap(null);
	}
}
