/*
 * Takes a request through its dynamic form, images, voice note and choice of professional, then
 * checks the InfoRequest row, the user's Balance and the push channel. Requests start from the
 * home grid or from an UploadActivity started directly. Device images come from DeviceImages,
 * registered as the MediaStore content provider after each test sets its files. Other tests cover
 * an unanswered form, a price above the balance that leads to the store, how the picker limits and
 * places images, and the service tutorial. balanceOf reads the amount of a user's first Balance
 * row.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlelor.android.gallery.GallerAdapterViewHolder;
import com.lanlelor.android.gallery.GalleryActivity;
import com.lanlelor.android.raw.AddImageEnum;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.testing.Backend;
import com.lanlelor.android.testing.DeviceImages;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Recorder;
import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A request's upload, with the device image picker and the choice of a professional on its path. */
@Config(qualifiers = "ar")
public class UploadTest extends UserCase {


    @Test
    public void aRequestWithAPictureAndAVoiceNoteGoesToTheChosenProfessional() throws Exception {
        // The number gives the new user a starting balance of 10, which is checked after the
        // request.
        String userId = logInNewUser(10);
        // The name includes the user id, so the professional's row belongs to this test's user.
        String profName = "Prof " + userId;
        // The professional lists RequestType1 among its abilities, with 2.5 in the field of that
        // name, and is online.
        String profId = professional(profName, json("abilities", new JSONArray().put("RequestType1"),
                "RequestType1", 2.5, "onlineState", "ONLINE"));
        File picture = new File(app().getExternalFilesDir(null), "IMG_0001.png");
        // The picture is written to the app's external files, and DeviceImages lists its path.
        Files.write(picture.toPath(), Backend.PNG);
        DeviceImages.files = new String[]{picture.getPath()};
        // Registering under MediaStore.AUTHORITY sends the gallery's queries for device images to
        // DeviceImages.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);

        HomePageActivity home = start(HomePageActivity.class);
        RecyclerView grid = home.findViewById(R.id.home_page_grid_view);
        waitFor("the services", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 30);
        // The first tile of the home grid opens the form asserted below as RequestType1.
        holderAt(grid, 0).itemView.performClick();
        UploadActivity upload = next(home, UploadActivity.class, 10);

        // the form of RequestType1: name and gender come filled in, the date and marital status are chosen
        ViewGroup fields = upload.findViewById(R.id.upload_dynamic_fields_parent);
        // Child 2 is the date group, and opening it shows the picker. updateDate counts months
        // from zero, so 1990, 2, 14 is March 14, stored as "03/14/1990".
        fields.getChildAt(2).findViewById(R.id.expandable_group_id).performClick();
        ((DatePicker) fields.getChildAt(2).findViewById(R.id.expandable_date_picker)).updateDate(1990, 2, 14);
        // Child 3 is marital status. Its option at index 2 is stored as the married string
        // asserted below.
        fields.getChildAt(3).findViewById(R.id.expandable_group_id).performClick();
        ((ViewGroup) fields.getChildAt(3).findViewById(R.id.expandable_group_layout_id)).getChildAt(2).performClick();

        // a picture from the device's images
        upload.findViewById(R.id.add_image_one).performClick();
        // Item 0 of the add-image dialog opens the gallery.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        GalleryActivity gallery = next(upload, GalleryActivity.class, 10);
        RecyclerView images = gallery.findViewById(R.id.gallery_recycler_view);
        waitFor("the device's images", () -> images.getAdapter() != null && images.getAdapter().getItemCount() == 1, 10);
        ((GallerAdapterViewHolder) holderAt(images, 0)).item.performClick();
        Shadows.shadowOf(gallery).clickMenuItem(R.id.action_done);
        // returnResult hands the gallery's result to UploadActivity.
        returnResult(gallery, upload);

        // a voice note; the device's recorder writes the file while it records
        View record = upload.findViewById(R.id.recorder_record_stop);
        // The first click starts the recorder, which chooses audioFileName.
        record.performClick();
        String audio = ((Recorder) upload.findViewById(R.id.upload_recorder)).audioFileName;
        // Robolectric makes no real recording, so the test writes the file itself and gives the
        // shadow retriever a duration of 3000 ms for it.
        Files.write(new File(audio).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        ShadowMediaMetadataRetriever.addMetadata(audio, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        runFor(1000);
        // The second click stops the recording after a second of run time.
        record.performClick();

        SelectProfessionalActivtiy select = chooseProfessional(upload);
        RecyclerView profs = select.findViewById(R.id.select_professional_list_view);
        rowOf(profs, profName).view.performClick();
        advance(Duration.ofSeconds(2)); // the user reads the price
        // The popup titled with the professional's name is confirmed with its left button, and the
        // choice goes back to the upload.
        waitForPopup(select, profName, 5).getLeftButton().performClick();
        returnResult(select, upload);

        // The completion text carries the professional's name in place of ##name##.
        waitForPopup(upload, app().getString(R.string.select_prof_upload_complete).replace("##name##", profName), 30);
        JSONObject request = Backend.find("InfoRequest", json("user_obj", pointer("_User", userId))).getJSONObject(0);
        assertEquals(profId, request.getJSONObject("professional_obj").getString("objectId"));
        assertEquals("PENDING", request.getString("requestStatus"));
        assertEquals("RequestType1", request.getString("requestType"));
        assertEquals("sara", request.getString("fullName"));
        assertEquals("female", request.getString("gender"));
        assertEquals("03/14/1990", request.getString("dateOfBirthString"));
        // The first extra question holds the marital status chosen above.
        assertEquals(app().getString(R.string.married), request.getJSONArray("extraQuestions").getJSONObject(0).getString("value"));
        assertTrue(request.has("requestPic1") && request.has("requestVoice"));
        // The price of 2.5 comes off the starting balance of 10, which leaves 7.5.
        assertEquals(7.5, balanceOf(userId), 0.001);
        // The channel is named after the request's objectId and is polled until the installation
        // lists it.
        String channel = "request_" + request.getString("objectId");
        waitFor("the request's push channel", () -> ParseInstallation.getCurrentInstallation().getList("channels") != null
                && ParseInstallation.getCurrentInstallation().getList("channels").contains(channel), 10);
    }

    @Test
    public void aFormWithoutAllItsAnswersGoesNowhere() {
        logInNewUser(10);
        // Started directly with UPLOAD_TYPE RequestType4, without going through the home grid.
        UploadActivity upload = start(UploadActivity.class, new Intent(app(), UploadActivity.class)
                .putExtra(Constants.UPLOAD_TYPE, UploadEnum.RequestType4));
        ViewGroup fields = upload.findViewById(R.id.upload_dynamic_fields_parent);
        ((EditText) fields.getChildAt(4).findViewById(R.id.service_type_text)).setText("What will the year bring?");

        // the date and how much it worries are not answered
        upload.findViewById(R.id.upload_choose_prof).performClick();
        // The form is refused before the selection screen opens.
        waitForPopup(upload, app().getString(R.string.enter_all_info), 5);
        assertNull(Shadows.shadowOf(upload).getNextStartedActivity());
    }

    @Test
    public void aRequestAboveTheBalanceIsRefusedAndOffersTheStore() throws Exception {
        // A starting balance of 1 is below the professional's price of 2.5.
        String userId = logInNewUser(1);
        String profName = "Prof " + userId;
        professional(profName, json("abilities", new JSONArray().put("RequestType5"), "RequestType5", 2.5));
        UploadActivity upload = start(UploadActivity.class, new Intent(app(), UploadActivity.class)
                .putExtra(Constants.UPLOAD_TYPE, UploadEnum.RequestType5));
        ViewGroup fields = upload.findViewById(R.id.upload_dynamic_fields_parent);
        ((EditText) fields.getChildAt(2).findViewById(R.id.service_type_text)).setText("Is it the right job?");
        SelectProfessionalActivtiy select = chooseProfessional(upload);
        RecyclerView profs = select.findViewById(R.id.select_professional_list_view);
        rowOf(profs, profName).view.performClick();
        waitForPopup(select, profName, 5).getLeftButton().performClick();
        returnResult(select, upload);

        // The popup's left button opens the store.
        waitForPopup(upload, app().getString(R.string.upload_not_enough_balance), 30).getLeftButton().performClick();
        next(upload, PurchaseStoreActivity.class, 5);
        // No request was stored and the balance is unchanged at 1.
        assertEquals(0, Backend.find("InfoRequest", json("user_obj", pointer("_User", userId))).length());
        assertEquals(1, balanceOf(userId), 0.001);
    }

    @Test
    public void thePickerTakesNoMoreImagesThanThereAreSlotsAndTheyFillTheFreeOnes() throws Exception {
        logInNewUser(0);
        String[] files = new String[5];
        for (int i = 0; i < 5; i++) { // pictures told apart by their widths 10 to 50
            File f = new File(app().getExternalFilesDir(null), "IMG_000" + i + ".png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(10 * (i + 1), 10,
                    java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
            files[i] = f.getPath();
        }
        DeviceImages.files = files;
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        UploadActivity upload = start(UploadActivity.class, new Intent(app(), UploadActivity.class)
                .putExtra(Constants.UPLOAD_TYPE, UploadEnum.RequestType5));

        // Slot two is the tapped slot, so the first chosen picture goes there.
        upload.findViewById(R.id.add_image_two).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        GalleryActivity gallery = next(upload, GalleryActivity.class, 10);
        RecyclerView images = gallery.findViewById(R.id.gallery_recycler_view);
        waitFor("the device's images", () -> images.getAdapter() != null && images.getAdapter().getItemCount() == 5, 10);
        // All five pictures are tapped, but the fourth is the last one accepted.
        for (int i = 0; i < 5; i++) {
            ((GallerAdapterViewHolder) holderAt(images, i)).item.performClick();
        }
        // Only slots ImageOne to ImageFour are filled below, and the fifth picture stays
        // unchecked.
        assertTrue(((GallerAdapterViewHolder) holderAt(images, 3)).checkBox.isChecked());
        assertFalse(((GallerAdapterViewHolder) holderAt(images, 4)).checkBox.isChecked());
        Shadows.shadowOf(gallery).clickMenuItem(R.id.action_done);
        returnResult(gallery, upload);

        // the first goes to the tapped slot, the others to the free slots in order
        assertEquals(20, upload.chosenImages.get(AddImageEnum.ImageOne).getWidth());
        assertEquals(10, upload.chosenImages.get(AddImageEnum.ImageTwo).getWidth());
        assertEquals(30, upload.chosenImages.get(AddImageEnum.ImageThree).getWidth());
        assertEquals(40, upload.chosenImages.get(AddImageEnum.ImageFour).getWidth());
    }

    @Test
    public void theServiceTutorialShowsTheTextOfItsService() {
        logInNewUser(0);
        HomePageActivity home = start(HomePageActivity.class);
        RecyclerView grid = home.findViewById(R.id.home_page_grid_view);
        waitFor("the services", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 30);
        // The tile at position 2 of the home grid opens the form whose tutorial is RequestType3's.
        holderAt(grid, 2).itemView.performClick();
        UploadActivity upload = next(home, UploadActivity.class, 10);
        upload.findViewById(R.id.upload_about_service).performClick();
        ServiceTutorialActivity tutorial = next(upload, ServiceTutorialActivity.class, 10);
        assertEquals(MyUtility.getTutorial(UploadEnum.RequestType3),
                ((TextView) tutorial.findViewById(R.id.service_tutorial_text)).getText().toString());
    }

    private static double balanceOf(String userId) throws Exception {
        // Only the first matching Balance row is read, and a user with no Balance row makes
        // getJSONObject(0) throw.
        return Backend.find("Balance", json("user_obj", pointer("_User", userId))).getJSONObject(0).getDouble("amount");
    }
}
