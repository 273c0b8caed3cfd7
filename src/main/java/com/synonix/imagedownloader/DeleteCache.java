package com.synonix.imagedownloader;

import android.app.Activity;
import android.os.AsyncTask;

/**
 *
 * this class is used to delete all images from the cache
 *
 *
 */
public class DeleteCache extends AsyncTask<Void, Void, Void> {

    public String folder;
    public Activity mContext;


    public DeleteCache(Activity context, String folder) {
        super();
        this.mContext = context;
        this.folder = folder;
    }



    @Override
    protected Void doInBackground(Void... params) {
        // The directory is deleted on the background thread, not the caller's.
        StorageManager.deleteDirectory(mContext,folder);
        return null;
    }
}
