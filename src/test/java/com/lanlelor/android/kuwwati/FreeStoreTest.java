/*
 * Exercises the free store, reached from position 1 of the purchase store grid, with the Twitter
 * and Facebook apps registered as installed. The store lists five items. The Facebook item starts
 * the Facebook SDK's own activity, and the Twitter item waits for the tweet composer's upload
 * broadcast. The first broadcast earns a 0.5 unit bonus, recorded as one TwitterShare row. The
 * second is answered with the once-per-period message and leaves both the row count and the
 * balance unchanged. signIn, openStore, row, balance and me come from StoreSupport.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.lanlelor.android.testing.Backend;

import org.junit.Test;
import org.robolectric.Shadows;

/** The free store: sharing earns a bonus, once per period. */
public class FreeStoreTest extends StoreSupport {

    /**
     * Child indexes of the two share items in the free store's layout; the other three items are
     * not tapped here.
     */
    private static final int FACEBOOK_SHARE = 1;
    private static final int TWITTER_SHARE = 2;

    /**
     * Registers the package with Robolectric's package manager, so the app finds the matching app
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Shadows.shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** What the tweet composer's upload service broadcasts when the tweet is posted. */
    private static void tweetPosted() {
        Intent posted = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        // Setting the package limits the broadcast to this app's own receivers.
        posted.setPackage(app().getPackageName());
        app().sendBroadcast(posted);
    }

    @Test
    public void sharesEarnTheBonusOncePerPeriod() {
        signIn();
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
        install("com.twitter.android");
        install("com.facebook.katana");
        PurchaseStoreActivity store = openStore();
        // Position 1 of the purchase store grid opens the free store.
        click(row(store.findViewById(R.id.purchase_store_grid_view), 1));
        FreeStoreActivity free = next(store, FreeStoreActivity.class, 10);
        ViewGroup items = free.findViewById(R.id.free_store_parent_layout);
        // Waits until items are added and the loader is hidden, so that the item count checked
        // next is final.
        waitFor("the free store's items", () -> items.getChildCount() > 0 && !free.loader.isShowing, 30);
        assertEquals(5, items.getChildCount());
        assertEquals("Get 0.5 units for sharing.", text(items.getChildAt(TWITTER_SHARE), R.id.free_store_item_description));

        // Facebook's share dialog is the SDK's own screen, which can't reach Facebook here
        click(items.getChildAt(FACEBOOK_SHARE));
        Intent dialog = Shadows.shadowOf(free).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());

        // Twitter: sign-in can't be made here, so the composer is left to post the tweet
        click(items.getChildAt(TWITTER_SHARE));
        // No popup follows the Twitter tap; the bonus comes only with the upload broadcast.
        assertNull(popupTitle(free));
        tweetPosted();
        // The ##value## placeholder is filled with "0.5 units" to build the bonus popup title the
        // test waits for.
        String bonus = free.getString(R.string.purchase_successful).replace("##value##", "0.5 units");
        waitForPopup(free, bonus);
        assertEquals(1, Backend.find("TwitterShare", json("user_obj", me())).length());
        assertEquals(0.5, balance(), 0);
        click(popup(free).getRightButton());

        // A second post within the same period: the popup names the 7-day period, and the share
        // count and the balance stay as they were after the first post.
        tweetPosted();
        waitForPopup(free, free.getString(R.string.free_store_thanks_only_once).replace("##value##", "7 days"));
        assertEquals(1, Backend.find("TwitterShare", json("user_obj", me())).length());
        assertEquals(0, Backend.find("FacebookShare", json("user_obj", me())).length());
        assertEquals(0.5, balance(), 0);
    }
}
