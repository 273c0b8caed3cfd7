/*
 * Holds decoded bitmaps in memory under arbitrary keys and evicts the least recently used ones
 * once their summed size passes the limit. Sizes are counted in whole kilobytes. Every bitmap that
 * leaves the cache is recycled, so callers must not keep drawing a bitmap that may have been
 * evicted.
 */
package com.synonix.imagedownloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

public class LruImageCache {

    private LruCache<Object, Bitmap> lruCache;


    /**
     * @param totalMaxCacheSize the maximum total size of the cached bitmaps, in kilobytes
     */

    public LruImageCache(int totalMaxCacheSize) {
        lruCache =
                new LruCache<Object, Bitmap>(totalMaxCacheSize) {
                    protected int sizeOf(Object key, Bitmap value) {
                        // Integer division rounds down, so a 100x100 ARGB_8888 bitmap of 40000
                        // bytes counts as 39 KB, and one under 1024 bytes counts as 0.
                        return getSizeInBytes(value) / 1024;
                    }

                    @SuppressLint("NewApi")
                    protected void entryRemoved(boolean evicted, Object key, Bitmap oldValue, Bitmap newValue) {
                        Log.i("", "the entity is removed  " + key);
                        super.entryRemoved(evicted, key, oldValue, newValue);

                        if(oldValue!=null) {
                            if (!oldValue.isRecycled()) {
                                oldValue.recycle();
                            }
                        }
                    }

                };
    }

    public void addBitmapToMemoryCache(Object key, Bitmap bitmap) {
        if (bitmap == null || key == null) {
            return;
        }
        // An existing entry for the key is kept, so the new bitmap is neither stored nor recycled
        // here.
        if (getBitmapFromMemCache(key) == null) {
            lruCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(Object key) {
        return lruCache.get(key);
    }

    public boolean checkIfImageIsInCache(Object key) {
        return (lruCache.get(key) != null);
    }

    @SuppressLint("NewApi")
    public static int getSizeInBytes(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return bitmap.getByteCount();
        }else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }
}
