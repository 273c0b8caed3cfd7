/*
 * Covers the home page under the Arabic locale, unless a test asks for English. The tests check
 * its service grid, drawer, profile link and dashboard icon, a service that is off for the user's
 * language, the voice call's phone prompt, and the tutorial video from the menu. Each test creates
 * a logged-in user through the private logInNewUser, which also sets her balance, then starts
 * HomePageActivity either directly or through Splash. A new UserNotification row plus a Parse push
 * broadcast are what switch the dashboard icon to its new-message form.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;

import com.lanlelor.android.adapters.SettingsViewHolder;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.objects.User;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.utils.MyUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home page with its drawer, and the tutorial video from its menu. */
@Config(qualifiers = "ar")
public class HomePageTest extends AppTest {

    @Test
    public void fromTheStartAUserSeesTheServicesHerBalanceAndNewMessages() throws Exception {
        // The balance of 12.5 is what the drawer's store row must show later.
        String userId = logInNewUser("ar", 12.5);
        HomePageActivity home = next(start(Splash.class), HomePageActivity.class, 40);

        RecyclerView grid = home.findViewById(R.id.home_page_grid_view);
        // The grid fills asynchronously; its ten items are the nine request types and the voice
        // call.
        waitFor("the services", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10, 30);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            titles.add(((com.lanlelor.android.adapters.HomePageViewHolder) holderAt(grid, i)).textView.getText().toString());
        }
        List<String> expected = new ArrayList<>();
        for (UploadEnum type : Arrays.asList(UploadEnum.RequestType1, UploadEnum.RequestType2, UploadEnum.RequestType3,
                UploadEnum.RequestType4, UploadEnum.RequestType5, UploadEnum.RequestType6, UploadEnum.RequestType7,
                UploadEnum.RequestType8, UploadEnum.RequestType9, UploadEnum.VoiceCall)) {
            // Expected titles come from each enum value's title resource, in the order the grid
            // must show them.
            expected.add(app().getString(type.getTitle()));
        }
        assertEquals(expected, titles);
        // View type 2 at position 9 is the voice call's cell that spans the row.
        assertEquals(2, grid.getAdapter().getItemViewType(9)); // the voice call spans the row

        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        RecyclerView settings = home.findViewById(R.id.settings_list_recycler);
        // The store row is position 1 of the settings list. The ar locale writes 12.5 with
        // Arabic-Indic digits, so the text is compared in that form.
        waitFor("the balance on the store row", () -> settings.getAdapter() != null
                && "\u0661\u0662.\u0665".equals(((SettingsViewHolder) holderAt(settings, 1)).description.getText().toString()), 20);
        home.findViewById(R.id.profile_layout).performClick(); // her profile, to edit
        Intent profile = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(EditProfileActivityNew.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the user as a parcelable extra, checked here through its
        // fullname.
        assertEquals("sara ahmad", profile.<User>getParcelableExtra(Constants.USER_OBJECT).fullname);

        waitFor("the dashboard icon", () -> home.findViewById(R.id.action_dashboard) != null, 20);
        ActionMenuItemView dashboard = home.findViewById(R.id.action_dashboard);
        // Running the looper for a second lets the menu settle before its icon is checked against
        // the plain dashboard icon.
        runFor(1000);
        assertEquals(R.drawable.icon_dashboard, iconOf(dashboard));
        // The ACL lets only this user read the row, as with a reply meant for her.
        Backend.create("UserNotification", json("notificationType", "ReplyMessage", "appLanguage", "ar",
                "title", "Prof", "message", "Your answer is ready", "user_obj", Backend.pointer("_User", userId),
                "ACL", new JSONObject().put(userId, json("read", true))));
        // The broadcast carries its payload under com.parse.Data. After the new row and the
        // broadcast, the test waits for the icon to switch.
        app().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"Your answer is ready\",\"title\":\"Prof\"}"));
        waitFor("the new-message icon", () -> iconOf(dashboard) == R.drawable.icon_cuisine_new, 20);

        // Tapping the first service opens the upload screen, with RequestType1 as its UPLOAD_TYPE
        // extra.
        holderAt(grid, 0).itemView.performClick();
        UploadActivity upload = next(home, UploadActivity.class, 10);
        assertEquals(UploadEnum.RequestType1, upload.getIntent().getSerializableExtra(Constants.UPLOAD_TYPE));
    }

    @Test
    @Config(qualifiers = "en")
    public void aServiceOffForTheLanguageIsComingSoonAndTheVoiceCallAsksForAPhone() {
        logInNewUser("en", 0);
        HomePageActivity home = start(HomePageActivity.class);
        RecyclerView grid = home.findViewById(R.id.home_page_grid_view);
        waitFor("the services", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10, 30);

        // For an English user the first service is off, so a coming-soon popup appears instead of
        // the upload screen.
        holderAt(grid, 0).itemView.performClick();
        waitForPopup(home, app().getString(R.string.coming_soon), 5).getRightButton().performClick();
        // The voice call asks for a phone number. Accepting opens the profile editor with
        // ADD_PHONE_NUMBER set to true, and no other activity is started.
        holderAt(grid, 9).itemView.performClick();
        waitForPopup(home, app().getString(R.string.enter_phone_number), 5).getRightButton().performClick();
        Intent edit = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(EditProfileActivityNew.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra(Constants.ADD_PHONE_NUMBER, false));
        assertEquals(null, Shadows.shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theTutorialVideoOpensOnceFromTheMenu() {
        logInNewUser("ar", 0);
        HomePageActivity home = start(HomePageActivity.class);
        waitFor("the menu", () -> home.findViewById(R.id.action_dashboard) != null, 20);
        // The menu's video item opens YoutubeActivity, with the tutorial's id in the YOUTUBE_URL
        // extra.
        Shadows.shadowOf(home).clickMenuItem(R.id.action_video);
        YoutubeActivity video = next(home, YoutubeActivity.class, 5);
        assertEquals("standin-tutorial", video.getIntent().getStringExtra(Constants.YOUTUBE_URL));
        // the player stand-in answers that no YouTube service is there; the screen stays, in landscape
        runFor(500);
        assertFalse(video.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        // The tutorial counts as watched through the boolean stored under DID_WATCH_TUTORIAL.
        assertTrue(MyUtility.GetBooleanImmortal(Constants.DID_WATCH_TUTORIAL));
    }

    /**
     * Creates the user with a full name, a complete profile, female sex and the given appLanguage,
     * sets her balance through Backend and returns her object id.
     */
    private String logInNewUser(String language, double balance) {
        String userId = logInNewUser(json("fullname", "sara ahmad", "profileComplete", true,
                "sex", "female", "appLanguage", language)).getObjectId();
        Backend.setBalance(userId, balance);
        return userId;
    }

    /**
     * Reads the drawable resource the menu item's icon was created from, so icons can be compared
     * by resource id.
     */
    private static int iconOf(ActionMenuItemView item) {
        return Shadows.shadowOf(item.getItemData().getIcon()).getCreatedFromResId();
    }
}
