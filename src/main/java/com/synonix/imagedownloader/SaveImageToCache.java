/*
 * Compresses a bitmap to PNG bytes on a background thread and writes them through StorageManager.
 * The file is named from the configuration's identifier and extension and stored in its private
 * folder.
 */
package com.synonix.imagedownloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SaveImageToCache extends AsyncTask<Void, Void, Void> {
	private Bitmap bitmapImage;
	private Activity mContext;
	private MyImageViewConfiguration configuration;
	public SaveImageToCache(Activity context,MyImageViewConfiguration configuration,Bitmap bitmapImage) {
		mContext = context;
		this.configuration = configuration;
		this.bitmapImage = bitmapImage;
	}
	@Override
	protected Void doInBackground(Void... params) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// A null or recycled bitmap leaves the stream empty, and the zero-length array makes
			// saveToInternalSorage write nothing and return null.
			if (bitmapImage != null && !bitmapImage.isRecycled())
				bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			StorageManager.saveToInternalSorage(mContext,
					configuration.identifier, configuration.imageExtension,
					configuration.folderName, byteArray);
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(IllegalStateException e){
			
		}

		return null;
	}

}
