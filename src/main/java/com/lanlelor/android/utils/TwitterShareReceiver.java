/*
 * Listens for tweet composer broadcasts and, when an upload succeeds, notifies FreeStoreActivity's
 * share observable; any other action is ignored.
 */
package com.lanlelor.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlelor.android.kuwwati.FreeStoreActivity;

public class TwitterShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means an intent with no action falls to the else branch
        // without throwing.
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            // upload succeeded. Nothing is sent while FreeStoreActivity's observable is null.
            if(FreeStoreActivity.twitterShareObservable != null) FreeStoreActivity.twitterShareObservable.notifyAllObservers();
        } else {
            // upload failed
        }
    }
}
