/*
 * Covers the profile editor, EditProfileActivityNew, from three ways in: a login with an
 * incomplete profile, the voice-call tile for a user with no phone, and the drawer's profile item.
 * Each test creates its user through Backend, drives the screen's fields, spinners, popups and
 * save button, then reads the user row back with Backend.rest. That check covers stored values
 * such as the lower-cased name and the phone joined to its dial code. The picture path needs its
 * steps in order: devicePhoto writes a JPEG and registers DeviceImages as the media store provider
 * before the gallery opens. The crop is then completed by writing its output file before the
 * result is delivered.
 */
package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlelor.android.gallery.GalleryActivity;
import com.lanlelor.android.raw.Country;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.testing.DeviceImages;
import com.lanlelor.android.widgets.UploadProfileImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EditProfileTest extends AppTest {

    /**
     * A verified user whose profile is not complete logs in, is sent to complete it, picks a
     * picture from the device's images, and reaches home once the profile is saved.
     */
    @Test
    public void aLoginWithoutACompleteProfileCompletesItWithAPictureAndReachesHome() throws Exception {
        String email = Backend.uniqueEmail("profile");
        // No extra fields are given, so the profile is not marked complete and the login goes to
        // the editor instead of home.
        String id = Backend.newUser(email, "secret1", true, null);
        // The photo and provider are set up before the app starts, so the gallery finds them when
        // it queries.
        File photo = devicePhoto();

        LoginActivity login = next(start(Splash.class), LoginActivity.class, 40);
        login.findViewById(R.id.login_with_email).performClick();
        EmailLoginActivity emailLogin = next(login, EmailLoginActivity.class, 5);
        type(emailLogin, R.id.input_email, email);
        type(emailLogin, R.id.input_password, "secret1");
        emailLogin.findViewById(R.id.login_button).performClick();
        EditProfileActivityNew edit = next(emailLogin, EditProfileActivityNew.class, 30);
        TextView emailField = edit.findViewById(R.id.edit_profile_email_address_value);
        assertEquals(email, emailField.getText().toString());
        // The email is shown but cannot be edited.
        assertFalse(emailField.isEnabled());

        // the picture: device images, one picked, cropped by the device's crop app
        edit.findViewById(R.id.edit_profile_image).performClick();
        // Item 0 of the picture chooser opens the gallery for a result.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        GalleryActivity gallery = nextForResult(edit, GalleryActivity.class, 5);
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler_view);
        // Exactly one child: the single photo devicePhoto wrote.
        waitFor("the device images", () -> grid.getChildCount() == 1, 10);
        grid.getChildAt(0).performClick();
        Shadows.shadowOf(gallery).clickMenuItem(R.id.action_done);
        // The gallery's result goes back to the editor, which then starts the crop activity for a
        // result.
        returnResult(gallery, edit);
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop is given the picked photo, matched by file name.
        assertEquals(photo.getName(), crop.intent.getData().getLastPathSegment());
        // the crop app writes the file named by the shared uri (content://<fileprovider>/external/<path>)
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri's path is "/external/" followed by a path under external storage; for
        // "/external/a/b.jpg" the file written is a/b.jpg there.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                output.getPath().substring("/external/".length())))) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty; the editor reads the cropped image from the output uri it
        // chose.
        Shadows.shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(((UploadProfileImageView) edit.findViewById(R.id.edit_profile_image)).didChooseImage);

        // name, gender, country and phone; the checks first
        edit.findViewById(R.id.signup_save_button).performClick();
        // Saving with an empty name fails the name check first, before any other field is checked.
        assertEquals(edit.getString(R.string.edit_profile_name_validation_message), popupTitle(edit));
        tapPopup(edit, true);
        type(edit, R.id.edit_profile_name_value, "Sara Ali");
        edit.findViewById(R.id.edit_profile_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_female).performClick();
        // true selects the country as well as the dial code.
        selectKuwait(edit, true);
        // The leading 0 here is dropped when saving.
        type(edit, R.id.edit_profile_phone_value, "0551234567");
        edit.findViewById(R.id.signup_save_button).performClick();
        // With name, gender, country and phone valid, the terms checkbox is the next check that
        // fails.
        assertEquals(edit.getString(R.string.edit_profile_terms_of_use_should_agree), popupTitle(edit));
        tapPopup(edit, true);
        ((CheckBox) edit.findViewById(R.id.signup_terms_of_use_check_box)).setChecked(true);
        edit.findViewById(R.id.signup_save_button).performClick();
        waitFor("the saved popup", () -> edit.getString(R.string.edit_profile_save_complete).equals(popupTitle(edit)), 30);
        tapPopup(edit, true);
        next(edit, HomePageActivity.class, 5);

        JSONObject row = Backend.rest("GET", "users/" + id, null);
        // The name is stored lower-cased: "Sara Ali" becomes "sara ali".
        assertEquals("sara ali", row.getString("fullname"));
        assertEquals("female", row.getString("sex"));
        assertEquals("Kuwait", row.getString("address"));
        assertEquals("965", row.getString("countryCode"));
        // 0551234567 loses its leading 0 and gets the dial code in front, giving 965551234567.
        assertEquals("965551234567", row.getString("phoneNumber"));
        assertTrue(row.getBoolean("profileComplete"));
        String url = row.getJSONObject("regularUserImageFile").getString("url");
        // Both image fields hold the same URL, and a GET on that URL must return status 200.
        assertEquals(url, row.getString("userImage"));
        assertEquals(200, Backend.get(url));
    }

    /** A user without a phone taps the voice-call tile, adds one and goes on to the voice-call list. */
    @Test
    public void addingAPhoneFromTheVoiceCallTileGoesOnToTheVoiceCallList() throws Exception {
        // The name is stored as "omar" and shown capitalized as "Omar" in the editor.
        String id = logInNewUser(Backend.json("fullname", "omar", "profileComplete", true)).getObjectId();
        HomePageActivity home = next(start(Splash.class), HomePageActivity.class, 40);
        RecyclerView grid = home.findViewById(R.id.home_page_grid_view);
        String voice = home.getString(R.string.voice_call);
        // The array lets the lambda keep the tile it found, since a lambda cannot assign a local
        // variable.
        View[] tile = new View[1];
        waitFor("the voice-call tile", () -> (tile[0] = tile(grid, voice)) != null, 30);
        tile[0].performClick();
        // Without a phone, the tile asks for one instead of opening the voice-call list.
        assertEquals(home.getString(R.string.enter_phone_number), popupTitle(home));
        tapPopup(home, true);
        EditProfileActivityNew edit = next(home, EditProfileActivityNew.class, 5);
        assertEquals("Omar", ((TextView) edit.findViewById(R.id.edit_profile_name_value)).getText().toString());
        // false picks the dial code only, leaving the country spinner at its default.
        selectKuwait(edit, false);
        type(edit, R.id.edit_profile_phone_value, "123");
        edit.findViewById(R.id.signup_save_button).performClick();
        // "123" is too short for a phone and is rejected.
        assertEquals(edit.getString(R.string.edit_profiel_wrong_phone), popupTitle(edit));
        tapPopup(edit, true);
        type(edit, R.id.edit_profile_phone_value, "51234567");
        edit.findViewById(R.id.signup_save_button).performClick();
        waitFor("the saved popup", () -> edit.getString(R.string.edit_profile_save_complete).equals(popupTitle(edit)), 30);
        tapPopup(edit, true);
        // This editor finishes and starts the voice-call list, not home, because the tile opened
        // it.
        assertTrue(edit.isFinishing());
        next(edit, SelectVoiceCallProfessionalActivity.class, 5);

        JSONObject row = Backend.rest("GET", "users/" + id, null);
        // 51234567 with the dial code in front gives 96551234567.
        assertEquals("96551234567", row.getString("phoneNumber"));
        assertEquals("965", row.getString("countryCode"));
        assertFalse(row.has("address")); // "Select country" leaves it unset
    }

    /** The profile opened from the home drawer shows the user's data, and an edit keeps what it leaves alone. */
    @Test
    public void theProfileFromTheDrawerShowsTheUsersDataAndAnEditKeepsTheRest() throws Exception {
        String email = Backend.uniqueEmail("drawer");
        String id = Backend.newUser(email, "secret1", true, Backend.json("fullname", "mona", "sex", "female",
                "address", "Kuwait", "countryCode", "965", "phoneNumber", "96551234567", "profileComplete", true));
        logIn(email, "secret1");
        HomePageActivity home = next(start(Splash.class), HomePageActivity.class, 40);
        View profile = home.findViewById(R.id.profile_layout);
        // The drawer's profile item gets its click listener only once the user's data has loaded,
        // so that is polled first.
        waitFor("the drawer's user", profile::hasOnClickListeners, 30);
        profile.performClick();
        EditProfileActivityNew edit = next(home, EditProfileActivityNew.class, 5);
        assertEquals("Mona", text(edit, R.id.edit_profile_name_value));
        assertEquals(email, text(edit, R.id.edit_profile_email_address_value));
        assertEquals(edit.getString(R.string.edit_profile_female), text(edit, R.id.edit_profile_gender_text));
        // The stored 96551234567 is shown without its dial code, as 51234567.
        assertEquals("51234567", text(edit, R.id.edit_profile_phone_value));
        // The dial-code label is filled in after the screen opens, so it is polled.
        waitFor("the dial code", () -> "+965".equals(text(edit, R.id.edit_profile_phone_code)), 5);
        type(edit, R.id.edit_profile_name_value, "Mona Saad");
        edit.findViewById(R.id.signup_save_button).performClick();
        waitFor("the saved popup", () -> edit.getString(R.string.edit_profile_save_complete).equals(popupTitle(edit)), 30);
        tapPopup(edit, true);
        assertTrue(edit.isFinishing());
        // Opened from the drawer, the editor finishes without starting another screen.
        assertNull(Shadows.shadowOf(edit).getNextStartedActivity());

        JSONObject row = Backend.rest("GET", "users/" + id, null);
        // Only the name changed, and it is stored lower-cased; the sex, address and phone keep
        // their old values.
        assertEquals("mona saad", row.getString("fullname"));
        assertEquals("female", row.getString("sex"));
        assertEquals("Kuwait", row.getString("address"));
        assertEquals("96551234567", row.getString("phoneNumber"));
    }

    /** The user picks Kuwait's dial code for the phone, and Kuwait as the country when asked. */
    private void selectKuwait(EditProfileActivityNew edit, boolean country) {
        Spinner address = edit.findViewById(R.id.address_spinner);
        Spinner phone = edit.findViewById(R.id.phone_code_spinner);
        // The spinners hold Country objects; the country is matched by its English name and the
        // phone code by its dial code, and each match is selected.
        for (int i = 0; i < address.getCount(); i++) {
            if (country && "Kuwait".equals(((Country) address.getItemAtPosition(i)).countryNameEn)) {
                address.setSelection(i);
            }
        }
        for (int i = 0; i < phone.getCount(); i++) {
            if ("965".equals(((Country) phone.getItemAtPosition(i)).dialCode)) {
                phone.setSelection(i);
            }
        }
        // The "+965" label confirms that the dial-code selection has taken effect.
        waitFor("the dial code", () -> "+965".equals(
                ((TextView) edit.findViewById(R.id.edit_profile_phone_code)).getText().toString()), 5);
    }

    /** The grid's tile with this title, the grid scrolled down to the end as the user does. */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls the grid to its last item so the tiles at the end are laid out, then searches only
     * the children currently laid out. It returns null when none matches, so the caller's waitFor
     * keeps polling.
     */
    private static View tile(RecyclerView grid, String title) {
        if (grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0) {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.home_page_item_text);
            if (t != null && title.contentEquals(t.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** One photo in the device's pictures, listed by the media store. */
    private static File devicePhoto() throws Exception {
        // External storage must be mounted, or the photo cannot be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File photo = new File(dir, "photo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The provider lists exactly this one path, which is why the gallery shows one image.
        DeviceImages.files = new String[]{photo.getAbsolutePath()};
        // Registering DeviceImages under MediaStore.AUTHORITY makes the media store queries
        // resolve to it.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        return photo;
    }
}
