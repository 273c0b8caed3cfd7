/*
 * Drives a logged-in user from Splash to HomePageActivity and checks every row of the settings
 * drawer: the order of the row keys, and what a tap on each row launches. keys reads the keys from
 * the SettingsAdapter bound to the drawer's RecyclerView. tapRow finds a key's position there,
 * waits for that row's view holder, clicks it and returns the next intent that Robolectric
 * recorded. The help row starts nothing, so helpItem clicks one item of the dialog it shows.
 * assertScreen checks the intent's target class and also that the package manager resolves it, so
 * a screen missing from the manifest fails as well.
 */
package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lanlelor.android.adapters.SettingsAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The settings rows of the user's drawer (SettingsAdapter over MyUtility.getSettings), reached from the start.
 */
public class SettingsDrawerTest extends AppTest {

    @Test
    public void eachRowOfTheUsersDrawerOpensItsScreen() {
        // The user id is kept so it can be compared with the extra that the contact-us screen
        // receives.
        String id = logInNewUser(Backend.json("fullname", "Drawer User", "profileComplete", true)).getObjectId();
        HomePageActivity home = next(start(Splash.class), HomePageActivity.class, 40);

        // The string fixes both the order and the count of the rows: eight keys.
        assertEquals("[professionals, store, language, share, help, facebook, instagram, twitter]", keys(home).toString());
        assertScreen(ProfsActivity.class, tapRow(home, "professionals"));
        assertScreen(PurchaseStoreActivity.class, tapRow(home, "store"));
        assertScreen(LanguageActivity.class, tapRow(home, "language"));
        // Share opens a chooser rather than a screen, so the text is read from the intent wrapped
        // in EXTRA_INTENT.
        Intent share = tapRow(home, "share");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.share_text) + " " + home.getString(R.string.settings_share_url),
                shared.getStringExtra(Intent.EXTRA_TEXT));
        // The social rows carry their link as the intent's data, and only its string form is
        // compared.
        assertEquals(home.getString(R.string.facebook_like_us_url), tapRow(home, "facebook").getDataString());
        assertEquals(home.getString(R.string.instagram_url), tapRow(home, "instagram").getDataString());
        assertEquals(home.getString(R.string.twitter_follow_us_url), tapRow(home, "twitter").getDataString());

        // help: chat, contact us, the tutorial video, the terms
        assertScreen(ZopimChatActivity.class, helpItem(home, 0));
        Intent contactUs = helpItem(home, 1);
        assertScreen(ContactUsActivity.class, contactUs);
        assertEquals(id, contactUs.getStringExtra(Constants.CONTACT_US_USER_ID));
        Intent video = helpItem(home, 2);
        assertScreen(YoutubeActivity.class, video);
        assertEquals(DefaultConfig.tutorialUrl, video.getStringExtra(Constants.YOUTUBE_URL));
        // This check keeps the equality above from passing because both sides are null.
        assertNotNull(DefaultConfig.tutorialUrl);
        Intent terms = helpItem(home, 3);
        assertScreen(WebViewActivity.class, terms);
        assertEquals(home.getString(R.string.app_terms_link), terms.getStringExtra(Constants.WEBVIEW_LINK_URL));
    }

    public static List<String> keys(Activity a) {
        SettingsAdapter adapter = (SettingsAdapter) list(a).getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.settings.size(); i++) {
            keys.add(adapter.settings.get(i).key);
        }
        return keys;
    }

    /** Taps the drawer's row with this key; answers what the tap started (null for nothing). */
    public static Intent tapRow(Activity a, String key) {
        RecyclerView list = list(a);
        // An unknown key gives -1, and no view holder is ever found for -1.
        int position = keys(a).indexOf(key);
        // RecyclerView makes holders only for rows that are laid out, so the row is scrolled into
        // view before the wait for its holder.
        list.scrollToPosition(position);
        waitFor("the row " + key, () -> list.findViewHolderForAdapterPosition(position) != null, 5);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only what it
        // started itself, or null if it started nothing.
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** Taps help, then the help dialog's item; answers what it started. */
    static Intent helpItem(Activity a, int item) {
        // The help row must start no activity. It shows an AlertDialog instead, which
        // getLatestAlertDialog then returns.
        assertNull(tapRow(a, "help"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(dialog).clickOnItem(item);
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** The intent names this screen, and the manifest has it. */
    static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // resolveActivity returns null for an activity the manifest does not declare, which
        // catches a screen that the intent names but the app cannot open.
        assertNotNull(screen.getName(), app().getPackageManager().resolveActivity(intent, 0));
    }

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.settings_list_recycler);
    }
}
