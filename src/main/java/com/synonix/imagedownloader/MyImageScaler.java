package com.synonix.imagedownloader;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

public class MyImageScaler {
	/**
	 * Keeps the aspect ratio. A wider bitmap fills the view width; a square or taller one fills
	 * the view height. Example: 400x200 in a 300-wide view gives 300x150.
	 */
	public static Bitmap getScaledBitmapToAspectRatio(Bitmap bitmap,
			ImageView imageView) {

		float x = bitmap.getWidth();
		float y = bitmap.getHeight();
		float p = x;
		float height = y;

		float imageViewWidth = imageView.getWidth();
		float imageViewHeight = imageView.getHeight();
		if (x > y) {
			// the view should adjust the width while preserving its ratio with
			// its height
			// and the height will be adjusted based on the ratio of the image
			p = imageViewWidth;
			height = p / x * y;
		} else {
			// the view should adjust the height while preserving its ratio with
			// its width
			// and the width will be adjusted based on the ratio of the image
			height = imageViewHeight;
			p = height / y * x;

		}
		Log.i("", "the scaled bitmap is: " + p + " " + height + " " + x + " p "
				+ p + " height" + imageViewHeight + " y " + y);
		// A recycled bitmap or an unmeasured view (size 0) returns null. Sizes are truncated to
		// int.
		if (!bitmap.isRecycled() && p > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) p, (int) height,
					false);
			return bitmap;
		} else {
			// cannot scale the bitmap
			return null;
		}
	}
}
