/*
 * Walks the user from the home screen's settings drawer into the purchase store and then its free
 * row. It registers an installed Twitter app so the free store lists the tweet item, and taps that
 * item. It then plays the composer's failure and success broadcasts, counting the user's
 * TwitterShare rows on the backend after each.
 */
package com.lanlelor.android.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.FreeStoreActivity;
import com.lanlelor.android.kuwwati.HomePageActivity;
import com.lanlelor.android.kuwwati.PurchaseStoreActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.SettingsDrawerTest;
import com.lanlelor.android.kuwwati.Splash;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/**
 * TwitterShareReceiver: the tweet composer's success broadcast reaches the free store, which records the tweet.
 */
public class TwitterShareReceiverTest extends AppTest {

    @Test
    public void theComposersBroadcastRecordsTheTweetInTheFreeStore() {
        String id = logInNewUser(Backend.json("fullname", "Tweet User", "profileComplete", true)).getObjectId();
        HomePageActivity home = next(start(Splash.class), HomePageActivity.class, 40);
        PurchaseStoreActivity store = start(PurchaseStoreActivity.class,
                SettingsDrawerTest.tapRow(home, "store"));
        RecyclerView grid = (RecyclerView) store.findViewById(R.id.purchase_store_grid_view);
        // The store swaps its adapter once the products load, so the first adapter is kept to tell
        // the loaded grid from the empty one.
        Object first = grid.getAdapter();
        waitFor("the store's products", () -> grid.getAdapter() != first && grid.findViewHolderForAdapterPosition(1) != null, 30);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick(); // the free row
        FreeStoreActivity free = next(store, FreeStoreActivity.class, 5);

        // Registers com.twitter.android with Robolectric's package manager before the tweet item
        // is awaited, so the free store sees Twitter as installed.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        twitter.applicationInfo = new ApplicationInfo();
        twitter.applicationInfo.packageName = twitter.packageName;
        Shadows.shadowOf(app().getPackageManager()).installPackage(twitter);
        String title = free.getString(R.string.free_store_twitter_share_title);
        waitFor("the tweet item", () -> item(free, title) != null, 30);
        item(free, title).performClick();
        // a tweet that failed to upload credits nothing
        app().sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE").setPackage(app().getPackageName()));
        // The failure broadcast gets 1000 to be handled, and a row written in that time would fail
        // the count of 0.
        runFor(1000);
        assertEquals(0, Backend.find("TwitterShare", Backend.json("user_obj", Backend.pointer("_User", id))).length());

        app().sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").setPackage(app().getPackageName()));
        // Exactly one row is expected: the earlier failure added none and the success adds one.
        waitFor("the recorded tweet",
                () -> Backend.find("TwitterShare", Backend.json("user_obj", Backend.pointer("_User", id))).length() == 1, 20);
    }

    /**
     * Scans the direct children of the free store's parent layout and returns the first whose item
     * text equals title, or null. contentEquals compares the text as characters, so a styled
     * CharSequence matches too, and children without that text view are skipped.
     */
    private static View item(FreeStoreActivity free, String title) {
        ViewGroup items = (ViewGroup) free.findViewById(R.id.free_store_parent_layout);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = (TextView) items.getChildAt(i).findViewById(R.id.free_store_item_text);
            if (text != null && title.contentEquals(text.getText())) {
                return items.getChildAt(i);
            }
        }
        return null;
    }
}
