/*
 * Callbacks for a finished network download and for a bitmap read from the cache.
 */
package com.synonix.imagedownloader;

import android.graphics.Bitmap;

public interface ImageDownloadListener {
    public abstract void ImageDownloaded(Bitmap decodedBitmap, Bitmap resizedBitmap, Object pos, String url);
    public abstract void ImageLoadedFromCache(Bitmap bitmap, Object pos);
}
