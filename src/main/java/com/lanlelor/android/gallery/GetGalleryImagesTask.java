package com.lanlelor.android.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reads every image in external media storage, newest first, on a background thread and passes the
 * list to a listener on the UI thread. Each entry gets the file path from the DATA column and the
 * id from column 0. If the query returns no cursor the list stays null, and the listener receives
 * null.
 */
public class GetGalleryImagesTask extends AsyncTask<Void, Void, Void> {

	private GalleryImageReadListener	listener;
	private Activity					mContext;
	private Cursor						cursor				= null;
	private ArrayList<GalleryObject>	list;

	public GetGalleryImagesTask(Activity context, GalleryImageReadListener listener) {
		this.listener = listener;
		this.mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Sorted by the datetaken column, descending, so the newest photos come first.
		cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				"datetaken DESC");

		if (cursor != null) {
			list = new ArrayList<GalleryObject>();
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				// Each row is read by absolute position, so the moveToFirst above is not what
				// moves the loop.
				cursor.moveToPosition(i);
				GalleryObject image = new GalleryObject();
				image.url = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				image.id = cursor.getInt(0);
				Log.i("", "the result is: " + cursor.getString(15) + " === "
						+ cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
				// Adding each image on a gallery list.
				list.add(image);
			}
			cursor.close();

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread, where the listener can touch views.
		if (listener != null)
			listener.finishedLoadingImages(list);
	}
}
