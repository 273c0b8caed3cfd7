package com.lanlelor.android.gallery;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class GalleryUtils {

	/**
	 * Returns the bitmap turned upright according to the EXIF orientation of the image file at
	 * path. A null bitmap or path, an unreadable file or an upright image gives the bitmap back
	 * as it is. The third argument is not read (callers pass "").
	 */
	public static Bitmap getRotatedBitmap(Bitmap bitmap, String path, String unused) {
		if (bitmap == null || path == null) {
			return bitmap;
		}

		int orientation;
		try {
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			return bitmap;
		}

		int degrees = 0;
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
		}

		if (degrees == 0) {
			return bitmap;
		}

		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The thumbnail is not cached or shown anywhere else yet, so the unrotated copy can go.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
