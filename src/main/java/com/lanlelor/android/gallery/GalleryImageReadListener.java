package com.lanlelor.android.gallery;

import java.util.ArrayList;

/**
 * Told once GetGalleryImagesTask has read the device images. The list is null when the media
 * query returned no cursor.
 */
public interface GalleryImageReadListener {
	public void finishedLoadingImages(ArrayList<GalleryObject> images);
}
