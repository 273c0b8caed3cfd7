package com.synonix.imagedownloader;

import android.widget.ImageView;

/**
 * the configurations of the image such as caching, sampling, fallback and
 * scaling options
 * 
 */
public class MyImageViewConfiguration {
	// if true the image will be saved to the cache
	public boolean isDiskCacheEnabled;
	public boolean isMemoryCacheEnabled;
	public int sampleSize; // download a cropped copy or scaled version of the
							// image if the size is large
	public Object identifier = Integer.MIN_VALUE;// uniquely defines this image
	public String fallBackUrl;
	/**
	 * Used only when > 0; the default 0 means no fallback resource.
	 */
	public int fallBackImageResourceId; /*
										 * if the fallBack image has been
										 * specified then this image will be
										 * loaded if the url is invalid
										 */
	public String folderName;
	/**
	 * Only names the file; the saved bytes are always PNG.
	 */
	public String imageExtension;
	public LruImageCache memoryCache;
	public boolean needsScaling;
	public ImageView.ScaleType scaleType;
	public boolean scaleToAspectRatio;
	/**
	 * When false, loaded bitmaps are not shown, memory-cached or reported to the listener. A
	 * download is still saved to disk.
	 */
	public boolean setToImageView;
	public int requestedWidth,requestedHeigth;
	public MyImageViewConfiguration() {
		// have some default initialization
		isDiskCacheEnabled = false;
		isMemoryCacheEnabled = false;
		sampleSize = 1;
		identifier = Integer.MIN_VALUE;
		fallBackUrl = "UNSPECIFIED";
		folderName = "MYImages";
		imageExtension = "PNG";
		memoryCache = null;
		scaleToAspectRatio = false;
		needsScaling = false;
		scaleType = ImageView.ScaleType.FIT_CENTER;
		setToImageView = true;
	}
}
