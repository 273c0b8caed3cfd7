/*
 * Reads a cached image file on a background thread and hands the decoded bitmap to the listener on
 * the UI thread. The file is found from the configuration's identifier, extension and folder, then
 * read whole into a byte array. Decoding with the configured sample size runs inside the posted
 * runnable, so it happens on the UI thread. On an IOException the stack trace is printed and the
 * listener is never called.
 */
package com.synonix.imagedownloader;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GetImageFromCache extends AsyncTask<Void, Void, Void > {
    private Activity mContext;
    private ImageDownloadListener listener;
    private MyImageViewConfiguration configurations;

    public GetImageFromCache(Activity context, MyImageViewConfiguration configurations, ImageDownloadListener loadedFromCahce){
        super();
        this.mContext=context;
        this.listener = loadedFromCahce;
        this.configurations = configurations;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 makes the decoder return half the width and height, about a quarter
        // of the pixels; BitmapFactory treats any value of 1 or less as 1.
        options.inSampleSize = configurations.sampleSize;
        options.inPurgeable = true;
        try {
            File file = StorageManager.loadFileFromStorage(mContext, configurations.identifier, configurations.imageExtension, configurations.folderName);
            // The buffer is sized from the file length cast to int, so the whole file must fit in
            // memory at once.
            final byte[] bFile = new byte[(int) file.length()];
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                fileInputStream.read(bFile);
            } finally {
                fileInputStream.close();
            }
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The identifier is passed as the position key so the listener can match the
                    // bitmap to its view; decodeByteArray returns null if the bytes are not a
                    // decodable image.
                    listener.ImageLoadedFromCache(BitmapFactory.decodeByteArray(bFile, 0, bFile.length, options),configurations.identifier);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
