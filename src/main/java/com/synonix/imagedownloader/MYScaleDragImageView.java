package com.synonix.imagedownloader;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Shows an image by URL, trying the memory cache first, then the disk file, then the network.
 * Results come back through the ImageDownloadListener callbacks.
 */
public class MYScaleDragImageView extends SubsamplingScaleImageView implements
		ImageDownloadListener  {

	private Bitmap bitmap;
	private ImageDownloader imageDownloader;
	private MyImageViewConfiguration configurations = new MyImageViewConfiguration();
	private ImageLoadedAndSetToView imageLoadedIntoView;
	private Context mContext;



	/**
	 * The image_url attribute is loaded during construction, so it uses the default configuration:
	 * both caches off, which means a direct download. A missing attribute gives null, and
	 * downloadImage ignores null.
	 */
	public MYScaleDragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initializeVariables(mContext, attrs);
	}

	/**
	 * Reads no attributes; call setImageUrl after setting the configuration.
	 */
	public MYScaleDragImageView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public void setmContext(Activity mContext) {
		this.mContext = mContext;
	}

	public void setImageConfiguration(MyImageViewConfiguration configurations) {
		this.configurations = configurations;
	}

	public MyImageViewConfiguration getImageViewConfiguration() {
		return configurations;
	}

	private void initializeVariables(Context context, AttributeSet attrs) {

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.image_with_url, 0, 0);

		try {
			setImageUrl(a
					.getString(R.styleable.image_with_url_image_url));

		} finally {
			a.recycle();
		}
	}

	public void setImageLoadedIntoViewListener(
			ImageLoadedAndSetToView imageLoadedListener) {
		this.imageLoadedIntoView = imageLoadedListener;
	}

	/**
	 * mContext must be an Activity here and in every other cast below, or a ClassCastException is
	 * thrown.
	 */
	public boolean checkIfImageExistsInCache() {
		return StorageManager
				.checkFileIfExist((Activity) mContext, configurations.identifier,
						configurations.imageExtension, configurations.folderName);
	}

	/**
	 * Any running download is cancelled before the lookup starts. The file name, cache key and
	 * displayed identity all come from configurations.identifier, not from the URL.
	 */
	public void setImageUrl(String imageUrl) {
		// to cancel any previous image downloading
		if (imageDownloader != null)
			imageDownloader.cancel();
		// if caching is enabled then check if image exists in cache
		if (configurations.isDiskCacheEnabled
				&& configurations.isMemoryCacheEnabled) {
			// The flag can be on while memoryCache is null; lookup then falls through to the disk
			// check.
			if (configurations.memoryCache != null) {
				Bitmap bmp = configurations.memoryCache
						.getBitmapFromMemCache(configurations.identifier);
				if (bmp != null) {
					Log.i("", "alex lane image loaded from memory");
					setImageBitmapFromMemoryCache(bmp, configurations.identifier);
				} else {
					if (!checkIfImageExistsInCache()) {
						downloadImage(imageUrl);
					} else {
						// everything is done now just load the image from
						// internal
						// storage
						loadImageFromStorage();
					}
				}
			} else {
				if (!checkIfImageExistsInCache())
					downloadImage(imageUrl);
				else
					loadImageFromStorage();
			}
		} else if (configurations.isDiskCacheEnabled) {
			if (!checkIfImageExistsInCache()) {
				downloadImage(imageUrl);
			} else {
				// everything is done now just load the image from internal
				// storage
				loadImageFromStorage();
			}
		} else if (configurations.isMemoryCacheEnabled) {
			if (configurations.memoryCache != null) {
				Bitmap bmp = configurations.memoryCache
						.getBitmapFromMemCache(configurations.identifier);
				if (bmp != null) {
					Log.i("", "alex lane image loaded from memory");
					setImageBitmapFromMemoryCache(bmp, configurations.identifier);
				} else {
						// With only memory caching, a miss always downloads; disk is never
						// checked.
						downloadImage(imageUrl);
					
				}
			} else {
					downloadImage(imageUrl);
			}
		} else {
				downloadImage(imageUrl);
		}
	}

	/**
	 * A null or empty URL does nothing: no download and no fallback. One downloader is reused and
	 * cancelled before each new request.
	 */
	public void downloadImage(String imageUrl) {
		if (imageUrl != null && imageUrl.length() > 0) {
			if (imageDownloader == null) {
				imageDownloader = new ImageDownloader();
				imageDownloader.download(imageUrl, this, (Activity) mContext,
						configurations.identifier, configurations.sampleSize);
			} else {
				imageDownloader.cancel();
				imageDownloader.download(imageUrl, this, (Activity) mContext,
						configurations.identifier, configurations.sampleSize);
			}
		}
	}

	/**
	 * save the image
	 * 
	 * @param bitmapImage
	 */
	public void saveImageToInternalSorage(Bitmap bitmapImage) {
		SaveImageToCache saver = new SaveImageToCache((Activity) mContext,
				configurations, bitmapImage);
		saver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Load the image from cache
	 */
	public void loadImageFromStorage() {
		GetImageFromCache getter = new GetImageFromCache((Activity) mContext,
				configurations, this);
		getter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public Bitmap getImageBitmap() {
		return bitmap;
	}

	// next step in case the image was downloaded from the internet
	@Override
	public void ImageDownloaded(Bitmap bitmapImage, Bitmap bitmapToBeCached,
			Object identifier, String imageUrl) {
		Log.i("", "alex lane image downloaded" + (bitmapImage == null) + " " + identifier);
		// Only bitmapImage is written to disk. bitmapToBeCached is the one shown and kept in
		// memory.
		if (bitmapImage != null) {
			// save the image to cache
			if (configurations.isDiskCacheEnabled)
				saveImageToInternalSorage(bitmapImage);
		} else {
			// the image didn't exist
			if (configurations.fallBackImageResourceId > 0)
				setImage(ImageSource.resource(configurations.fallBackImageResourceId));
			// Skipping when the failed URL is the fallback stops an endless retry loop when the
			// fallback itself fails. imageUrl must be non-null here.
			if (!imageUrl.equals(configurations.fallBackUrl))
				downloadImage(configurations.fallBackUrl);
		}
		// Also runs on failure; with a null bitmap the listener is only told that loading failed.
		if (configurations.setToImageView) {
			setImageBitmapAfterLoadComplete(bitmapToBeCached, identifier, true);
		}
	}

	// next step in case the image was loaded from cache
	@Override
	public void ImageLoadedFromCache(Bitmap bitmap, Object identifier) {
		Log.i("", "alex lane image loaded from cache");
		if (configurations.setToImageView) {
			setImageBitmapAfterLoadComplete(bitmap, identifier, false);
		}
	}

	/**
	 * The listener is notified before the bitmap is cached or shown. Success means bitmap != null.
	 */
	public void setImageBitmapAfterLoadComplete(Bitmap bitmap,
			Object identifier, boolean wasDownloaded) {
		if (imageLoadedIntoView != null) {
			imageLoadedIntoView.imageDownloadedAndSetToView(configurations,
					bitmap != null, wasDownloaded);
		}
		if (bitmap != null) {
			// cache the image
			cacheImage(identifier, bitmap);

			// compare the image with the view to see if they are equal
			if (CompareTwoObjects.compare(identifier, configurations.identifier)) {
				// Only shown while the identifier still matches, so a result for an earlier image
				// does not replace the current one.
				this.bitmap = bitmap;
				setImage(ImageSource.bitmap(bitmap));
			} else {
				// A stale result is still cached. When memory caching is off it is recycled, since
				// the view keeps no reference to it.
				cacheImage(identifier, bitmap);
				if (!configurations.isMemoryCacheEnabled && !bitmap.isRecycled())
					bitmap.recycle();
			}
		}
	}

	// next step in case the image was loaded from the memory cache
	public void setImageBitmapFromMemoryCache(Bitmap bitmap, Object identifier) {
		// Unlike setImageBitmapAfterLoadComplete, this.bitmap is not updated and setToImageView is
		// not consulted.
		if (imageLoadedIntoView != null) {
			imageLoadedIntoView.imageDownloadedAndSetToView(configurations,
					bitmap != null, false);
		}
		// compare the image with the view to see if they are equal
		if (CompareTwoObjects.compare(identifier, configurations.identifier)) {
			// set the image that was loaded to the view
			setImage(ImageSource.bitmap(bitmap));
		} else
			Log.i("", "they are not equal ");
	}

	/**
	 * Does nothing unless memory caching is on and memoryCache is set.
	 */
	public void cacheImage(Object identifier, Bitmap bitmap) {
		// the image isn't null and loaded properly
		if (configurations.isMemoryCacheEnabled && bitmap != null)
			if (configurations.memoryCache != null)
				configurations.memoryCache
						.addBitmapToMemoryCache(identifier, bitmap);

	}
}
