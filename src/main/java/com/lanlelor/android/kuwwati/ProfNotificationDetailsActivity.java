/*
 * Shows a single notification to a professional: the user's request with profile fields, up to
 * four images and a voice message, any clarification question, and any voice reply already sent,
 * and lets the professional record and upload a new voice reply or clarification reply. onCreate
 * takes the notification from a static dashboard list by position, initializeViews finds views and
 * prepares the recorders, and bindViews fills each section depending on which of the reply,
 * request and clarification objects exist. A shared click listener checks the recorder state and
 * uploads the audio as a ParseFile, then saves a reply ParseObject linked to the request or the
 * clarification. A proximity sensor switches every player and recorder between phone-call mode and
 * normal mode, and a phone-call observer pauses them. The flags stopRecorder, audioFileUploading
 * and disableBackButtonToShowPopup are shared between the lifecycle methods, the popups and back
 * handling.
 */
package com.lanlelor.android.kuwwati;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synonix.imagedownloader.MYRoundedImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.adapters.DashboardRecyclerViewAdapter;
import com.lanlelor.android.adapters.ProfDashboardRecyclerViewAdapter;
import com.lanlelor.android.adapters.SelectProfessionalRecyclerViewAdapter;
import com.lanlelor.android.fragments.ProfessionalDashboardFragment;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Country;
import com.lanlelor.android.raw.DashboardType;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.raw.UploadStatus;
import com.lanlelor.android.raw.UserNotificationAdapterObject;
import com.lanlelor.android.raw.ZodiacEnum;
import com.lanlelor.android.raw.database.Clarification;
import com.lanlelor.android.raw.database.ClarificationReply;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.InfoReply;
import com.lanlelor.android.raw.database.InfoRequest;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.ProfessionalClarification;
import com.lanlelor.android.raw.database.ProfessionalClarificationReply;
import com.lanlelor.android.raw.database.ProfessionalInfoReply;
import com.lanlelor.android.raw.database.ProfessionalInfoRequest;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.raw.database.UserNotification;
import com.lanlelor.android.utils.DatePickerUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.NotificationFieldsUtils;
import com.lanlelor.android.utils.PermissionUtils;
import com.lanlelor.android.utils.PhoneCallReceiver;
import com.lanlelor.android.utils.PlayerManager;
import com.lanlelor.android.utils.TimePickerUtils;
import com.lanlelor.android.widgets.Player;
import com.lanlelor.android.widgets.Popup;
import com.lanlelor.android.widgets.RecorderWithPause;
import com.lanlelor.android.widgets.RequestImage;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

/**
 * Acts as the SensorEventListener for the proximity sensor registered in onCreate, and as the
 * Observer that MyUtility.phoneCallObservable notifies through update while the activity is
 * registered in onResume.
 */
public class ProfNotificationDetailsActivity extends GeneralActivity implements SensorEventListener, Observer {

    private ViewStub appViewStub;

    /**
     * Holds the four request image slots in a fixed order, so index i - 1 matches the request
     * field requestPic + i in bindRequestLayout. Example: the file under requestPic + "3" is
     * loaded into reqImageThree. initializeViews appends to this list and is called at most once
     * per onCreate, so the list holds four entries.
     */
    private ArrayList<RequestImage> reqImages = new ArrayList<>();

    /**
     * Assigned only in onCreate, when the position fits the chosen dashboard list.
     * initializeViews, bindViews and the upload and delete paths all dereference it and its
     * notificationObject, so they may run only after that assignment succeeded.
     */
    private UserNotificationAdapterObject notification;

    /**
     * Null-checked before use. bindRequestUserInfoLayouts hides it when the request has no
     * non-empty time of birth.
     */
    private LinearLayout timeOFBirthLayout;

    /**
     * The four players each get their own audio file name constant and share one PlayerManager.
     * onSensorChanged and pausePlayerAndRecorder act on all of them together.
     */
    private Player profPlayer;
    private Player userPlayer;
    private Player userClarificationPlayer;
    private Player profClarificationPlayer;
    private RecorderWithPause profClarificationRecorder;
    private TextView sendClarification;
    private TextView profClarificationTime;
    private TextView profClarificationDate;
    private TextView userClarificationTime;
    private TextView userClarificationDate;
    private TextView userClarificationRequestText;

    private MYRoundedImageView profImage;
    private MYRoundedImageView userImage;
    private MYRoundedImageView profWriteReplyImage;

    /**
     * Set to -1 so that a launch with no extras skips binding. Bundle.getInt returns 0 when the
     * key is absent, so extras that lack the key select position 0 and not -1.
     */
    private int notificationPosition = -1;

    private ViewGroup userClarificationTextLayout;
    private ViewGroup userClarificationVoiceLayout;

    private ViewGroup rejectReasonLayout;
    private ViewGroup replyLayout;
    private ViewGroup writeReplyLayout;
    private ViewGroup userImagesLayout;
    private ViewGroup requestVoiceLayout;
    private ViewGroup profReplyVoiceLayout;
    private ViewGroup dynamicFieldParent;
    private ViewGroup requestLayout;
    private ViewGroup clarificationLayout;

    private ViewGroup requestRejectionLayout;
    private ViewGroup clarificationRejectionLayout;

    private ViewGroup requestDeductionLayout;
    private ViewGroup clarificationDeductionLayout;

    private ViewGroup requestDeductionReasonLayout;
    private ViewGroup clarificationDeductionReasonLayout;

    /**
     * One instance is handed to every player through setPlayerManager, so all four players on this
     * screen use the same manager.
     */
    private PlayerManager playerManager = new PlayerManager();
    private TextView delete;
    private TextView requestDeductionReason;
    private TextView clarificationDeductionReason;
    private TextView userRequestOldResponsesText;

    /**
     * Starts true and is set back to true in each onResume. disableStoppingTheRecorder clears it,
     * which keeps the next onPause from pausing media or unregistering the phone-call listeners.
     * The effect lasts until the following onResume.
     */
    private boolean stopRecorder = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each field is filled before super.onCreate runs. currentUploadType must be read before
        // getUploadTitle is called, because the title is looked up from that type.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            notificationPosition = extras.getInt(Constants.DASHBOARD_CLICK_ITEM);
            currentUploadType = extras.getString(Constants.UPLOAD_TYPE);
            currentUploadTitle = getUploadTitle();
            fromHistoryDashboard = extras.getBoolean(Constants.DASHBOARD_FROM_HISTORY);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prof_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The permission request is shown without waiting for an answer. The rest of onCreate goes
        // on binding whether or not CALL_PHONE is granted, and the request code
        // PROF_CALL_PERMISSION identifies the result.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.showStorageDialog(this, Constants.PROF_CALL_PERMISSION);
        }

        // The position indexes the static list of whichever dashboard opened this screen, and
        // fromHistoryDashboard picks that list, so both must come from the same caller. A null
        // list too short for the position closes the screen instead of binding.
        if (notificationPosition != -1) {
            if (fromHistoryDashboard) {
                if (ProfDashboardRecyclerViewAdapter.notifications != null && ProfDashboardRecyclerViewAdapter.notifications.size() > notificationPosition) {
                    notification = ProfDashboardRecyclerViewAdapter.notifications.get(notificationPosition);
                    initializeViews();
                    bindViews();
                } else {
                    finish();
                }
            } else {
                if (ProfessionalDashboardFragment.notifications != null && ProfessionalDashboardFragment.notifications.size() > notificationPosition) {
                    notification = ProfessionalDashboardFragment.notifications.get(notificationPosition);
                    initializeViews();
                    bindViews();
                } else {
                    finish();
                }
            }
        }
        // The proximity listener is registered here and removed in onDestroy. It therefore stays
        // active across onPause and onResume, unlike the phone-call receiver and observer.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Converts the upload type string to its enum through MyUtility.getUploadEnum and resolves the
     * enum's title string resource. It is called with currentUploadType already set.
     */
    private String getUploadTitle() {
        return getString(MyUtility.getUploadEnum(currentUploadType).getTitle());
    }

    /**
     * Public, and assigned in initializeViews before enableSendReply attaches the shared listener
     * to it.
     */
    public View sendReply;

    /**
     * Hidden by default in the layout and made visible in bindRequestLayout only when the request
     * has both at least one image and a voice file.
     */
    public View playerSeparator;

    /**
     * Keeps the next onPause from pausing the players or unregistering the phone-call receiver and
     * observer. While the flag is false, a phone call still reaches update, which then pauses only
     * the two recorders.
     */
    public void disableStoppingTheRecorder() {
        stopRecorder = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayerAndRecorder(false);
        if (stopRecorder) {
            PhoneCallReceiver.unregisterReceiver(this);
            MyUtility.phoneCallObservable.deleteObserver(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopRecorder = true;
        PhoneCallReceiver.registerReceiver(this);
        MyUtility.phoneCallObservable.addObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds every view, builds reqImages, and prepares the two recorders, but only when the screen
     * was not opened from the history dashboard. It then enables both send buttons and shows the
     * delete action. It must run before bindViews, because binding writes into the views found
     * here.
     */
    private void initializeViews() {
        playerSeparator = findViewById(R.id.prof_player_separator);

        dynamicFieldParent = (ViewGroup) findViewById(R.id.upload_dynamic_fields_parent);

        requestLayout = (ViewGroup) findViewById(R.id.prof_notification_request_layout);
        clarificationLayout = (ViewGroup) findViewById(R.id.prof_notification_clarification_layout);
        userClarificationTextLayout = (ViewGroup) findViewById(R.id.notification_details_user_clarification_text_layout);
        userClarificationVoiceLayout = (ViewGroup) findViewById(R.id.notification_details_user_clarification_voice_layout);
        replyLayout = (ViewGroup) findViewById(R.id.prof_notification_reply_layout);
        writeReplyLayout = (ViewGroup) findViewById(R.id.prof_notification_write_reply_layout);
        userImagesLayout = (ViewGroup) findViewById(R.id.prof_notification_request_images_layout);
        requestVoiceLayout = (ViewGroup) findViewById(R.id.prof_notification_request_message_voice_layout);
        profReplyVoiceLayout = (ViewGroup) findViewById(R.id.prof_notification_reply_voice_layout);

        requestRejectionLayout = (ViewGroup) findViewById(R.id.notification_rejection_layout);
        clarificationRejectionLayout = (ViewGroup) findViewById(R.id.clarification_rejection_layout);

        requestDeductionLayout = (ViewGroup) findViewById(R.id.notification_deduction_layout);
        clarificationDeductionLayout = (ViewGroup) findViewById(R.id.clarification_deduction_layout);

        requestDeductionReasonLayout = (ViewGroup) findViewById(R.id.notification_deduction_reason_layout);
        clarificationDeductionReasonLayout = (ViewGroup) findViewById(R.id.clarification_deduction_reason_layout);

        profName = (TextView) findViewById(R.id.prof_notification_reply_prof_name);
        profDate = (TextView) findViewById(R.id.prof_notification_reply_prof_date);
        profTime = (TextView) findViewById(R.id.prof_notification_reply_prof_time);

        userTime = (TextView) findViewById(R.id.prof_notification_request_user_time);
        requestTypeText = (TextView) findViewById(R.id.notification_user_requset_type_text);
        userDate = (TextView) findViewById(R.id.prof_notification_request_user_date);

        delete = (TextView) findViewById(R.id.notification_details_delete);

        requestDeductionReason = (TextView) findViewById(R.id.notification_details_deduction_reason_text);
        clarificationDeductionReason = (TextView) findViewById(R.id.clarification_details_deduction_reason_text);
        userRequestOldResponsesText = (TextView) findViewById(R.id.prof_notification_old_request_text);
        sendClarification = (TextView) findViewById(R.id.prof_write_reply_send_clarification_button);
        userClarificationRequestText = (TextView) findViewById(R.id.prof_notification_user_clarification_text);
        userClarificationDate = (TextView) findViewById(R.id.prof_notification_clarification_user_date);
        userClarificationTime = (TextView) findViewById(R.id.prof_notification_clarification_user_time);
        profClarificationDate = (TextView) findViewById(R.id.prof_notification_clarification_prof_date);
        profClarificationTime = (TextView) findViewById(R.id.prof_notification_clarification_prof_time);

        userRequestType = (ImageView) findViewById(R.id.prof_notification_request_type);
        requestDeductionImage = (ImageView) findViewById(R.id.notification_deduction_image);
        clarificationDeductionImage = (ImageView) findViewById(R.id.clarification_deduction_image);

        requestUserName = (TextView) findViewById(R.id.notification_details_full_name);
        requestUserGender = (TextView) findViewById(R.id.notification_details_gender);
        requestUserSocialStatus = (TextView) findViewById(R.id.notification_details_marital);
        rejectReasonLayout = (ViewGroup) findViewById(R.id.notification_rejection_reason_layout);
        requestRejectionText = (TextView) findViewById(R.id.notification_details_rejection_text);
        requestRejectionTextTitle = (TextView) findViewById(R.id.notification_details_rejection_text_desc);
        clarificationRejectionText = (TextView) findViewById(R.id.clarification_details_rejection_text);

        requestDeductionText = (TextView) findViewById(R.id.notification_deduction_text);
        clarificationDeductionText = (TextView) findViewById(R.id.clarification_deduction_text);

        reqImageOne = (RequestImage) findViewById(R.id.prof_notification_request_imaeg_one);
        reqImageTwo = (RequestImage) findViewById(R.id.prof_notification_request_image_two);
        reqImageThree = (RequestImage) findViewById(R.id.prof_notification_request_image_three);
        reqImageFour = (RequestImage) findViewById(R.id.prof_notification_request_image_four);
        // The order of these four calls fixes the mapping between image index and request field
        // that bindRequestLayout depends on.
        reqImages.add(reqImageOne);
        reqImages.add(reqImageTwo);
        reqImages.add(reqImageThree);
        reqImages.add(reqImageFour);
        profPlayer = (Player) findViewById(R.id.prof_notification_reply_prof_player);
        profClarificationPlayer = (Player) findViewById(R.id.prof_notification_clarification_prof_player);
        userClarificationPlayer = (Player) findViewById(R.id.prof_notification_user_clarification_player);
        // The two players that play the user's audio get the recorder red color for their time
        // text. The professional's players keep the default color.
        userClarificationPlayer.setTimeTextColor(ContextCompat.getColor(this, R.color.recorder_red_color));
        userPlayer = (Player) findViewById(R.id.prof_notification_request_player);
        userPlayer.setTimeTextColor(ContextCompat.getColor(this, R.color.recorder_red_color));
        profImage = (MYRoundedImageView) findViewById(R.id.prof_notification_reply_prof_image);
        userImage = (MYRoundedImageView) findViewById(R.id.prof_notification_request_image);
        profWriteReplyImage = (MYRoundedImageView) findViewById(R.id.prof_notification_write_reply_prof_image);
        profClarificationRecorder = (RecorderWithPause) findViewById(R.id.prof_notification_clarification_prof_recorder);
        profRecorder = (RecorderWithPause) findViewById(R.id.prof_notification_write_reply_upload_recorder);
        // From the history dashboard the recorders are left uninitialized. Otherwise each recorder
        // deletes any existing file before the new recording starts and is registered with
        // ImageDetailsActivity through a static setter. The two recorders receive different first
        // arguments to initialize.
        if (!fromHistoryDashboard) {
            profRecorder.initialize(3600000, R.drawable.recorder_play, R.drawable.recorder_pause, R.drawable.recorder_record, R.drawable.recorder_stop, android.R.color.white, android.R.color.white, R.color.recorder_time_color);
            profRecorder.updateControlButtons(true);
            profRecorder.deleteFileIfExists();
            ImageDetailsActivity.setRecorder(profRecorder);
            profClarificationRecorder.initialize(300000, R.drawable.recorder_play, R.drawable.recorder_pause, R.drawable.recorder_record, R.drawable.recorder_stop, android.R.color.white, android.R.color.white, R.color.recorder_time_color);
            profClarificationRecorder.updateControlButtons(true);
            profClarificationRecorder.deleteFileIfExists();
            ImageDetailsActivity.setClarificationRecorder(profClarificationRecorder);
        }

        // profPlayer and userPlayer get the play, pause and share icons with white tints here. The
        // two clarification players get no initialize call in this method.
        if (profPlayer != null) {
            profPlayer.initialize(R.drawable.recorder_play, R.drawable.recorder_pause, R.drawable.share, android.R.color.white, android.R.color.white);
        }
        if (userPlayer != null) {
            userPlayer.initialize(R.drawable.recorder_play, R.drawable.recorder_pause, R.drawable.share, android.R.color.white, android.R.color.white);
        }
        sendReply = findViewById(R.id.prof_write_reply_send_reply_button);
        // sendReply must be found before this call, and sendClarification was found above, because
        // both enable methods attach the listener directly to these views.
        enableSendReply();
        enableSendClarification();

        // Parse getBoolean returns false for a missing key, so a notification without canDelete
        // hides the delete action.
        if (notification.notificationObject.getBoolean(UserNotification.canDelete)) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAreYouSureYouWantToDeletePopup();
                }
            });
        } else
            delete.setVisibility(View.GONE);

    }

    /**
     * Yes runs deleteNotification and then hides the popup. No hides it and leaves the
     * notification as it is.
     */
    public void showAreYouSureYouWantToDeletePopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.are_you_sure_you_want_to_delete_pupup_title));
        pup.setLeftButtonText(getString(R.string.yes));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNotification();
                pup.hide();
            }
        });
        pup.setRightButtonText(getString(R.string.no));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * Calls the cloud function deleteNotification with this notification's objectId. The loader is
     * shown before the call and hidden in the callback. On success the screen closes, and any
     * error goes to the base class's handleError.
     */
    private void deleteNotification() {
        if (loader != null)
            loader.show();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("notificationId", notification.notificationObject.getObjectId());
        ParseCloud.callFunctionInBackground("deleteNotification", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object notification, ParseException e) {
                if (loader != null)
                    loader.hide();
                if (e == null) {
                    finish();
                } else {
                    handleError(e);
                }
            }
        });

    }

    /**
     * Copies the requester's profile from the request object into the detail views. Every view is
     * null-checked first, so a layout that lacks a given view skips that field. The dynamic fields
     * are inflated only while their parent is empty, so binding a second time does not add
     * duplicate rows.
     */
    private void bindRequestUserInfoLayouts(ParseObject uploadObject) {

        if (dynamicFieldParent.getChildCount() == 0)
            NotificationFieldsUtils.inflateFields(this, dynamicFieldParent, uploadObject);

        if (requestUserName != null)
            requestUserName.setText(NavigationDrawerFragment.getFirstName(uploadObject.getString(ProfessionalInfoRequest.fullName)));

        if (requestUserDOB != null) {
            String dob = "";
            // For Arabic the date is shown twice: first in English locale inside parentheses and
            // followed by two spaces, then in the app locale. Example: "(EN date)  Arabic date".
            // Other languages get just the app-locale date.
            if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
                dob = "(" + DatePickerUtils.getDateAccToLocale(new Locale("EN"), uploadObject.getString(ProfessionalInfoRequest.dateOfBirthString)) + ")  ";
                dob += DatePickerUtils.getDateAccToLocale(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), uploadObject.getString(ProfessionalInfoRequest.dateOfBirthString));
            } else {
                dob += DatePickerUtils.getDateAccToLocale(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), uploadObject.getString(ProfessionalInfoRequest.dateOfBirthString));
            }
            requestUserDOB.setText(dob);
        }

        // The marital status text is set only when the stored value is non-null. Otherwise the
        // view keeps its layout text.
        if (requestUserSocialStatus != null && uploadObject.getString(InfoRequest.maritalStatus) != null) {
            String maritalStatusText = MyUtility.getMaritalStatusText(this, uploadObject.getString(InfoRequest.maritalStatus));
            requestUserSocialStatus.setText(maritalStatusText);
        }

        if (requestUserGender != null && uploadObject.getString(ProfessionalInfoRequest.gender) != null) {
            // Only the exact string "male" gives the male label. Any other non-null value,
            // including different casing, gives the female label.
            if (uploadObject.getString(ProfessionalInfoRequest.gender).equals("male"))
                requestUserGender.setText("" + getString(R.string.edit_profile_male));
            else
                requestUserGender.setText("" + getString(R.string.edit_profile_female));
        }

        // Concatenating with "" turns a missing Parse value into the literal text "null", so each
        // of these fields shows that text when absent.
        if (requestUserMotherName != null)
            requestUserMotherName.setText("" + uploadObject.getString(ProfessionalInfoRequest.motherName));

        if (requestUserPartnerName != null)
            requestUserPartnerName.setText("" + uploadObject.getString(ProfessionalInfoRequest.partnerFullName));

        if (requestUserPartnerMotherName != null)
            requestUserPartnerMotherName.setText("" + uploadObject.getString(ProfessionalInfoRequest.partnerMotherName));

        // getPlaceOfBirth returns "" for a country that is not in the list, so an unknown place
        // shows as empty.
        if (requestUserPOB != null)
            requestUserPOB.setText("" + getPlaceOfBirth(uploadObject.getString(ProfessionalInfoRequest.placeOfBirth)));

        if (requestUserPartnerDOB != null) {
            String partnerDOB = "";
            if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
                partnerDOB = "(" + DatePickerUtils.getDateAccToLocale(new Locale("EN"), uploadObject.getString(ProfessionalInfoRequest.partnerDateOfBirthString)) + ")  ";
                partnerDOB += DatePickerUtils.getDateAccToLocale(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), uploadObject.getString(ProfessionalInfoRequest.partnerDateOfBirthString));
            } else {
                partnerDOB += DatePickerUtils.getDateAccToLocale(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), uploadObject.getString(ProfessionalInfoRequest.partnerDateOfBirthString));
            }
            requestUserPartnerDOB.setText(partnerDOB);
        }

        // A horoscope value that matches no sign leaves both the text and the image unchanged.
        // userHoroscopeImage is used inside the userHoroscope check, so the two views are expected
        // to be present together.
        if (userHoroscope != null) {
            ZodiacEnum zodiac = getUserHoroscope(uploadObject.getString(ProfessionalInfoRequest.horoscope));
            if (zodiac != null) {
                userHoroscope.setText("" + getUserHoroscope(uploadObject.getString(ProfessionalInfoRequest.horoscope)).getValue());
                userHoroscopeImage.setImageResource(zodiac.getResId());
            }
        }

        if (partnersHoroscope != null) {
            ZodiacEnum zodiac = getUserHoroscope(uploadObject.getString(ProfessionalInfoRequest.partnerHoroscope));
            if (zodiac != null) {
                partnersHoroscope.setText("" + getUserHoroscope(uploadObject.getString(ProfessionalInfoRequest.partnerHoroscope)).getValue());
                partnersHoroscopeImage.setImageResource(zodiac.getResId());
            }
        }

        // The row is filled only when the key exists and its string is non-empty. Otherwise the
        // whole time-of-birth layout is hidden. In Arabic the English time in parentheses comes
        // directly before the localized time, with no spaces between them, unlike the date fields.
        if (uploadObject.has(ProfessionalInfoRequest.timeOfBirth) && uploadObject.getString(ProfessionalInfoRequest.timeOfBirth).length() > 0) {
            if (requestUserTimeOfBirth != null) {
                String timeOfBirth = "";
                if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
                    timeOfBirth = "(" + TimePickerUtils.getTimeInLocaleFormat(new Locale("EN"), uploadObject.getString(ProfessionalInfoRequest.timeOfBirth)) + ")";
                    timeOfBirth += TimePickerUtils.getTimeInLocaleFormat(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), uploadObject.getString(ProfessionalInfoRequest.timeOfBirth));
                } else {
                    timeOfBirth += TimePickerUtils.getTimeInLocaleFormat(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), uploadObject.getString(ProfessionalInfoRequest.timeOfBirth));
                }
                requestUserTimeOfBirth.setText(timeOfBirth);
            }
        } else if (timeOFBirthLayout != null) {
            timeOFBirthLayout.setVisibility(View.GONE);
        }

        // A default-pattern DecimalFormat without a forced separator prints 70.0 as "70" and 70.5
        // as "70.5". Parse getDouble yields 0 for a missing key, so an absent weight or height
        // shows as "0".
        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(false);

        if (requestUserWeight != null)
            requestUserWeight.setText("" + df.format(uploadObject.getDouble(ProfessionalInfoRequest.personWeight)));

        if (requestUserHeight != null)
            requestUserHeight.setText("" + df.format(uploadObject.getDouble(ProfessionalInfoRequest.personHeight)));

        // When hasHealthProblems is true, the answer reads yes and the problems text is shown.
        // When it is false or missing, the answer reads no and the problems view is hidden.
        if (requestUserHasProblems != null) {
            if (uploadObject.getBoolean(ProfessionalInfoRequest.hasHealthProblems)) {
                requestUserHasProblems.setText(getString(R.string.yes));
                if (requestUserProblems != null) {
                    requestUserProblems.setVisibility(View.VISIBLE);
                    requestUserProblems.setText(uploadObject.getString(ProfessionalInfoRequest.healthProblems));
                }
            } else {
                requestUserHasProblems.setText("" + getString(R.string.no));
                requestUserProblems.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scans the country list for an exact match on the English name and returns that country's
     * name in the current language: Arabic, English or Turkish. A null or unmatched name returns
     * "". A matched country under any other language id also falls through the loop to "".
     */
    private String getPlaceOfBirth(String placeOfBirthEn) {
        ArrayList<Country> countries = MyUtility.getCountriesList(this);
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).countryNameEn.equals(placeOfBirthEn)) {
                if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
                    return countries.get(i).countryNameAr;
                } else if (MyUtility.getLanguageId() == MpLanguages.English.getValue()) {
                    return countries.get(i).countryNameEn;
                } else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue()) {
                    return countries.get(i).countryNameTr;
                }
            }
        }
        return "";
    }

    /**
     * Checks the twelve signs in a fixed order by their English value and returns the first match.
     * It returns null for an unknown string or null input, because equals(null) is false.
     */
    private ZodiacEnum getUserHoroscope(String horoscopeEnValue) {
        ZodiacEnum[] horoscopes = {ZodiacEnum.Capricorn, ZodiacEnum.Aquarius, ZodiacEnum.Pisces, ZodiacEnum.Aries,
                ZodiacEnum.Taurus, ZodiacEnum.Gemini, ZodiacEnum.Cancer, ZodiacEnum.Leo, ZodiacEnum.Virgo,
                ZodiacEnum.Libra, ZodiacEnum.Scorpio, ZodiacEnum.Sagittarius};
        for (ZodiacEnum horoscope : horoscopes) {
            if (horoscope.getEnValue().equals(horoscopeEnValue))
                return horoscope;
        }
        return null;
    }

    /**
     * Full opacity plus the shared listener means the button is active. The disable method dims it
     * to 0.3 and removes the listener, so clicks do nothing.
     */
    public void enableSendReply() {
        sendReply.setAlpha(1.0f);
        sendReply.setOnClickListener(listener);
    }

    public void disableSendReply() {
        sendReply.setAlpha(0.3f);
        sendReply.setOnClickListener(null);
    }

    /**
     * Uses the same listener object as the reply button. The listener tells the two buttons apart
     * by view id.
     */
    public void enableSendClarification() {
        sendClarification.setAlpha(1.0f);
        sendClarification.setOnClickListener(listener);
    }

    public void disableSendClarification() {
        sendClarification.setAlpha(0.3f);
        sendClarification.setOnClickListener(null);
    }

    /**
     * Nothing happens while any blocking popup holds the counter above zero. Otherwise there are
     * three cases in order. An upload in progress is cancelled and the screen stays open. A
     * recorder that holds or is making a recording triggers a confirmation popup. With neither,
     * the activity goes back normally. Either recorder is enough to trigger the confirmation.
     */
    private void handleBackPressed() {
        if (disableBackButtonToShowPopup == 0) {
            if (audioFileUploading) {
                audioFile.cancel();
                audioFileUploading = false;
                if (loader != null) {
                    loader.hide();
                }
            } else if (profRecorder.isDidUserRecord() || profRecorder.isRecording() || profClarificationRecorder.isDidUserRecord() || profClarificationRecorder.isRecording()) {
                showContentProtectionPopup();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * Cancel only hides the popup. Continue calls the superclass's onBackPressed directly through
     * the qualified super, because calling this class's override would reach handleBackPressed
     * again and reopen this popup.
     */
    public void showContentProtectionPopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.upload_content_protection_message));
        pup.setRightButtonText(getString(R.string.cancel));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pup.hide();
            }
        });
        pup.setLeftButtonText(getString(R.string.upload_continue));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfNotificationDetailsActivity.super.onBackPressed();
            }
        });
        pup.show();
    }

    /**
     * Shown by the send listener when the matching recorder is neither recording nor has recorded
     * anything.
     */
    private void showPleaseRecordPopup() {
        final Popup popup = new Popup(this);
        popup.setPopupTitle(getString(R.string.prof_reply_please_record));
        popup.setRightButtonText(getString(R.string.ok));
        popup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.hide();
            }
        });
        popup.show();
    }

    /**
     * Without a reply, the write-reply section is shown with the professional's picture. With a
     * reply, the sent reply is shown through bindReplyLayout. The request and clarification
     * sections are bound afterwards, each only when its object exists.
     */
    public void bindViews() {
        if (notification.replyObject == null) {
            replyLayout.setVisibility(View.GONE);
            writeReplyLayout.setVisibility(View.VISIBLE);
            if (notification.professionalObject != null) {
                MyImageViewConfiguration imageConfiguration = getImageConfiguration();
                // The same file URL serves as both the configuration identifier and the image
                // source.
                imageConfiguration.identifier = notification.professionalObject.getParseFile(Professional.image).getUrl();
                profWriteReplyImage.setImageConfiguration(imageConfiguration);
                profWriteReplyImage.setImageUrl(notification.professionalObject.getParseFile(Professional.image).getUrl());
            }
        } else {
            replyLayout.setVisibility(View.VISIBLE);
            writeReplyLayout.setVisibility(View.GONE);
            bindReplyLayout();
        }
        if (notification.requestObject != null)
            bindRequestLayout();
        if (notification.clarificationObject != null)
            bindClarificationLayout();
    }

    /**
     * Fills the professional's side of a reply that was already sent: picture, creation date and
     * time, and voice player. A reply with no voice file hides the voice layout.
     */
    public void bindReplyLayout() {
        if (notification.professionalObject != null) {
            MyImageViewConfiguration imageConfiguration = getImageConfiguration();
            imageConfiguration.identifier = notification.professionalObject.getParseFile(Professional.image).getUrl();
            profImage.setImageConfiguration(imageConfiguration);
            profImage.setImageUrl(notification.professionalObject.getParseFile(Professional.image).getUrl());
        }
        if (notification.replyObject != null) {
            profDate.setText(MyUtility.getDateFormattedAsAppStates(notification.replyObject.getCreatedAt()));
            // The time is appended after whatever text the view already holds, separated by a
            // space, so binding the same view twice would append it twice.
            profTime.setText(profTime.getText().toString() + " " + MyUtility.getTimeFromDate(notification.replyObject.getCreatedAt()));
            if (notification.replyObject.has(InfoReply.voice) && notification.replyObject.getParseFile(InfoReply.voice) != null) {
                profPlayer.setAudioFileName(Constants.PLAYER_PROF_AUDIO_FILE_NAME);
                profPlayer.setPlayerManager(playerManager);
                // The archived flag decides which source goes first to activate. Archived replies
                // pass the archive URL (archiveBaseUrl plus the file name) before the ParseFile.
                // Others pass the ParseFile first and the archive URL second.
                if (notification.replyObject.getBoolean(ProfessionalInfoReply.isArchived))
                    profPlayer.activate(DefaultConfig.archiveBaseUrl + notification.replyObject.getParseFile(InfoReply.voice).getName(), notification.replyObject.getParseFile(InfoReply.voice));
                else
                    profPlayer.activate(notification.replyObject.getParseFile(InfoReply.voice), DefaultConfig.archiveBaseUrl + notification.replyObject.getParseFile(InfoReply.voice).getName());
            }else
                profReplyVoiceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the user's request: picture, type title and icon, profile fields, date and time,
     * rejection and deduction notes, the link to old responses for pending requests, up to four
     * images, and the voice message.
     */
    public void bindRequestLayout() {

        Log.i("", "the notification id is: " + notification.notificationObject.getObjectId());
        if (notification.userObject != null && notification.userObject.getString(User.userImage) != null) {
            MyImageViewConfiguration imageConfiguration = getImageConfiguration();
            imageConfiguration.identifier = notification.userObject.getString(User.userImage);
            userImage.setImageConfiguration(imageConfiguration);
            userImage.setImageUrl(notification.userObject.getString(User.userImage));
        }

        requestTypeText.setText(currentUploadTitle);

        if (notification.requestObject != null) {
            bindRequestUserInfoLayouts(notification.requestObject);

            userRequestType.setImageResource(DashboardRecyclerViewAdapter.getRequestReplySourceId(notification.requestObject.getString(ProfessionalInfoRequest.requestType)));
            userDate.setText(MyUtility.getDateFormattedAsAppStates(notification.requestObject.getCreatedAt()));

            userTime.setText(userTime.getText().toString() + " " + MyUtility.getTimeFromDate(notification.requestObject.getCreatedAt()));

            // The rejection reason appears only when the request both has non-empty reject text
            // and has status REJECTED.
            if (notification.requestObject.has(InfoRequest.rejectText) && notification.requestObject.getString(InfoRequest.rejectText).length() > 0) {
                if (notification.requestObject.getString(ProfessionalInfoRequest.requestStatus).equals(UploadStatus.REJECTED.getValue())) {
                    requestRejectionLayout.setVisibility(View.VISIBLE);
                    requestRejectionText.setText(getString(R.string.rejection_reason_title) + " " + notification.requestObject.getString(InfoRequest.rejectText));
                }
            }

            // The amount stays 0.0 when the notification has no deduction object. A JSONException,
            // for example from a missing amount key, is logged and also leaves it at 0.0. The note
            // is shown only when hasDeduction is true and the amount is positive. The amount is
            // rounded to two places, converted to a string, localized, followed by " $" and put
            // into the ##value## placeholder.
            Double deductionAmount = 0.0;
            try {
                if (notification.notificationObject.getJSONObject(InfoRequest.deduction) != null)
                    deductionAmount = notification.notificationObject.getJSONObject(InfoRequest.deduction).getDouble(InfoRequest.amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (notification.notificationObject.getBoolean(UserNotification.hasDeduction) && deductionAmount > 0) {
                requestDeductionLayout.setVisibility(View.VISIBLE);
                requestDeductionText.setText(getString(R.string.deduction_text).replace("##value##", MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlace(deductionAmount, 2))) + " $"));

                // The reason line appears only for CLOSED requests, and only when the rounded-up
                // delay is positive. Example: delta 12.2 and offset 10 give 2.2, which rounds up
                // to 3, so "3" fills the placeholder. Delta 9.5 and offset 10 give -0.5, which
                // becomes 0, so the reason is hidden.
                if (notification.requestObject.getString(ProfessionalInfoRequest.requestStatus).equals(UploadStatus.CLOSED.getValue())) {
                    requestDeductionReasonLayout.setVisibility(View.VISIBLE);
                    try {
                        Double delta = notification.notificationObject.getJSONObject(InfoRequest.deduction).getDouble(InfoRequest.delta);
                        Double offset = notification.notificationObject.getJSONObject(InfoRequest.deduction).getDouble(InfoRequest.offset);
                        if (getDelayMinutes(delta, offset) > 0)
                            requestDeductionReason.setText(getString(R.string.notification_request_deduction_reason).replace("##value##", MyUtility.getNumberInLocaleFormat(String.valueOf(getDelayMinutes(delta, offset)))));
                        else
                            requestDeductionReasonLayout.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    requestDeductionReasonLayout.setVisibility(View.GONE);
                }
            }
            // A pending request that points to a previous professional request reuses the
            // rejection area. The deduction note is hidden, the title says the previous request
            // was rejected, and the previous request's reject text is shown when it is non-empty.
            // The old-responses link is shown for every pending request, whether or not a previous
            // request exists.
            if (notification.requestObject.getString(ProfessionalInfoRequest.requestStatus).equals(UploadStatus.PENDING.getValue())) {
                if (notification.requestObject.has(ProfessionalInfoRequest.previousProfessionalRequest)) {
                    requestDeductionLayout.setVisibility(View.GONE);
                    requestRejectionTextTitle.setText(R.string.your_previous_request_has_been_rejected);
                    requestDeductionReasonLayout.setVisibility(View.VISIBLE);
                    rejectReasonLayout.setVisibility(View.VISIBLE);
                    String previousProfessionalRejectionText = notification.requestObject.getParseObject(ProfessionalInfoRequest.previousProfessionalRequest).getString(InfoRequest.rejectText);
                    if (previousProfessionalRejectionText != null && previousProfessionalRejectionText.length() > 0) {
                        requestRejectionLayout.setVisibility(View.VISIBLE);
                        requestRejectionText.setText(getString(R.string.rejection_reason_title) + " " + previousProfessionalRejectionText);
                    }
                }
                userRequestOldResponsesText.setVisibility(View.VISIBLE);
                userRequestOldResponsesText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the dashboard with the old-closed-requests type and passes this
                        // screen's own list position along with it.
                        Intent historyDashboard = new Intent(ProfNotificationDetailsActivity.this, DashboardActivity.class);
                        historyDashboard.putExtra(Constants.DASHBOARD_TYPE, DashboardType.OLD_CLOSED_REQUESTS);
                        historyDashboard.putExtra(Constants.DASHBOARD_CLICK_ITEM, notificationPosition);
                        startActivity(historyDashboard);
                    }
                });
            }

            // Tries the keys requestPic + "1" through requestPic + "4". Each one present with a
            // file is loaded into the slot at index i - 1. If none is present, the whole image
            // layout is hidden.
            boolean imagesLoaded = false;

            for (int i = 1; i <= 4; i++) {
                Log.i("", "the images loaded are: " + i);
                if (notification.requestObject.has(InfoRequest.requestPic + String.valueOf(i)) && notification.requestObject.getParseFile(InfoRequest.requestPic + String.valueOf(i)) != null) {
                    Log.i("", "the images loaded are: " + i);
                    loadImage(reqImages.get(i - 1), InfoRequest.requestPic + String.valueOf(i));
                    imagesLoaded = true;
                }
            }

            if (!imagesLoaded) {
                userImagesLayout.setVisibility(View.GONE);
            }
            // From the history dashboard, the audio file name gets a FROM_DASHBOARD suffix, so the
            // two screens use different file names for the user's request audio. The archived flag
            // orders the two sources the same way as for the reply player.
            if (notification.requestObject.has(ProfessionalInfoRequest.requestVoice) && notification.requestObject.getParseFile(ProfessionalInfoRequest.requestVoice) != null) {
                if (imagesLoaded)
                    playerSeparator.setVisibility(View.VISIBLE);
                if (fromHistoryDashboard)
                    userPlayer.setAudioFileName(Constants.PLAYER_USER_AUDIO_FILE_NAME + "FROM_DASHBOARD");
                else
                    userPlayer.setAudioFileName(Constants.PLAYER_USER_AUDIO_FILE_NAME);

                userPlayer.setPlayerManager(playerManager);
                if (notification.requestObject.getBoolean(ProfessionalInfoRequest.isArchived))
                    userPlayer.activate(DefaultConfig.archiveBaseUrl + notification.requestObject.getParseFile(ProfessionalInfoRequest.requestVoice).getName(), notification.requestObject.getParseFile(ProfessionalInfoRequest.requestVoice));
                else
                    userPlayer.activate(notification.requestObject.getParseFile(ProfessionalInfoRequest.requestVoice), DefaultConfig.archiveBaseUrl + notification.requestObject.getParseFile(ProfessionalInfoRequest.requestVoice).getName());

                // View.post puts fillRecorder on the UI thread's queue, so it runs after the
                // current binding pass returns.
                userPlayer.post(new Runnable() {
                    @Override
                    public void run() {
                        userPlayer.fillRecorder();
                    }
                });
            } else
                requestVoiceLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing when there is no network, and leaves the slot with the visibility it already
     * has. Archived requests pass the archive URL first and the Parse URL second. Others pass them
     * the other way round. A missing file hides the slot.
     */
    private void loadImage(RequestImage reqImage, String imageUrl) {
        if (notification.requestObject.has(imageUrl) && notification.requestObject.getParseFile(imageUrl) != null) {

            if (MyUtility.isNetworkAvailable(this)) {
                reqImage.setVisibility(View.VISIBLE);
                if (notification.requestObject.getBoolean(ProfessionalInfoRequest.isArchived))
                    reqImage.loadImage(DefaultConfig.archiveBaseUrl + notification.requestObject.getParseFile(imageUrl).getName(), notification.requestObject.getParseFile(imageUrl).getUrl());
                else
                    reqImage.loadImage(notification.requestObject.getParseFile(imageUrl).getUrl(), DefaultConfig.archiveBaseUrl + notification.requestObject.getParseFile(imageUrl).getName());
            }
        } else {
            reqImage.setVisibility(View.GONE);
        }
    }

    /**
     * The whole clarification section is bound only when the app language id is Arabic. For every
     * other language it is hidden, even when a clarification exists. Within it, the user's
     * question text and voice are each shown or hidden by presence. The professional's side shows
     * either the sent clarification reply or the recorder with its send button.
     */
    private void bindClarificationLayout() {
        if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {

            if (notification.clarificationObject != null) {
                clarificationLayout.setVisibility(View.VISIBLE);
                userClarificationDate.setText(MyUtility.getDateFormattedAsAppStates(notification.clarificationObject.getCreatedAt()));
                userClarificationTime.setText(userClarificationTime.getText().toString() + " " + MyUtility.getTimeFromDate(notification.clarificationObject.getCreatedAt()));
                if (notification.clarificationObject.has(ProfessionalClarification.requestText) && notification.clarificationObject.getString(ProfessionalClarification.requestText).length() > 0) {
                    userClarificationTextLayout.setVisibility(View.VISIBLE);
                    userClarificationRequestText.setText(notification.clarificationObject.getString(ProfessionalClarification.requestText));
                } else {
                    userClarificationTextLayout.setVisibility(View.GONE);
                }
                if (notification.clarificationObject.has(ProfessionalClarification.requestVoice) && notification.clarificationObject.getParseFile(ProfessionalClarification.requestVoice) != null) {
                    userClarificationVoiceLayout.setVisibility(View.VISIBLE);
                    userClarificationPlayer.setAudioFileName(Constants.PLAYER_USER_CLARIFICATION_AUDIO_FILE_NAME);
                    userClarificationPlayer.setPlayerManager(playerManager);
                    if (notification.clarificationObject.getBoolean(ProfessionalClarification.isArchived))
                        userClarificationPlayer.activate(DefaultConfig.archiveBaseUrl + notification.clarificationObject.getParseFile(ProfessionalClarification.requestVoice).getName(), notification.clarificationObject.getParseFile(ProfessionalClarification.requestVoice));
                    else
                        userClarificationPlayer.activate(notification.clarificationObject.getParseFile(ProfessionalClarification.requestVoice), DefaultConfig.archiveBaseUrl + notification.clarificationObject.getParseFile(ProfessionalClarification.requestVoice).getName());

                    userClarificationPlayer.post(new Runnable() {
                        @Override
                        public void run() {
                            userClarificationPlayer.fillRecorder();
                        }
                    });
                } else {
                    userClarificationVoiceLayout.setVisibility(View.GONE);
                }
                // The same pairing as for the request: the reject text is shown only together with
                // the REJECTED status.
                if (notification.clarificationObject.has(Clarification.rejectText) && notification.clarificationObject.getString(Clarification.rejectText).length() > 0) {
                    if (notification.clarificationObject.getString(Clarification.requestStatus).equals(UploadStatus.REJECTED.getValue())) {
                        clarificationRejectionLayout.setVisibility(View.VISIBLE);
                        clarificationRejectionText.setText(notification.clarificationObject.getString(Clarification.rejectText));
                    }
                }

                // A JSONException while reading the amount is logged and leaves 0.0, which keeps
                // the deduction note hidden. The amount is formatted the same way as in the
                // request section.
                Double clarificationDeductionAmount = 0.0;
                try {
                    if (notification.notificationObject.getJSONObject(UserNotification.deduction) != null)
                        clarificationDeductionAmount = notification.notificationObject.getJSONObject(Clarification.deduction).getDouble(UserNotification.amount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (notification.notificationObject.getBoolean(UserNotification.hasDeduction) && clarificationDeductionAmount > 0) {
                    clarificationDeductionLayout.setVisibility(View.VISIBLE);
                    clarificationDeductionText.setText(getString(R.string.deduction_text).replace("##value##", MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlace(clarificationDeductionAmount, 2))) + " $"));
                    // For CLOSED clarifications the reason is filled from the rounded-up
                    // difference between delta and offset. Unlike the request section, it is not
                    // hidden when that value is zero or less.
                    if (notification.clarificationObject.getString(ClarificationReply.requestStatus).equals(UploadStatus.CLOSED.getValue())) {
                        clarificationDeductionReasonLayout.setVisibility(View.VISIBLE);

                        try {
                            Double delta = notification.notificationObject.getJSONObject(UserNotification.deduction).getDouble(UserNotification.delta);
                            Double offset = notification.notificationObject.getJSONObject(UserNotification.deduction).getDouble(UserNotification.offset);
                            clarificationDeductionReason.setText(getString(R.string.notification_request_deduction_reason).replace("##value##", MyUtility.getNumberInLocaleFormat(String.valueOf(getDelayMinutes(delta, offset)))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        clarificationDeductionReasonLayout.setVisibility(View.GONE);
                }
                // A pending clarification with a previous professional request reuses the
                // deduction note. It shows the previous-request-rejected text with the redo icon,
                // hides the reason, and shows the previous reject text when it is non-empty.
                if (notification.clarificationObject.getString(ProfessionalClarification.requestStatus).equals(UploadStatus.PENDING.getValue())) {
                    if (notification.clarificationObject.has(ProfessionalClarification.previousProfessionalRequest)) {
                        clarificationDeductionLayout.setVisibility(View.VISIBLE);
                        clarificationDeductionText.setText(R.string.your_previous_request_has_been_rejected);
                        clarificationDeductionReasonLayout.setVisibility(View.GONE);
                        clarificationDeductionImage.setImageResource(R.drawable.prof_notification_redo);
                        String previousProfessionalRejectionText = notification.clarificationObject.getParseObject(ProfessionalClarification.previousProfessionalRequest).getString(ProfessionalClarification.rejectText);
                        if (previousProfessionalRejectionText != null && previousProfessionalRejectionText.length() > 0) {
                            clarificationRejectionLayout.setVisibility(View.VISIBLE);
                            clarificationRejectionText.setText(notification.clarificationObject.getParseObject(ProfessionalClarification.previousProfessionalRequest).getString(ProfessionalClarification.rejectText));
                        }
                    }
                }
            }
            // When a clarification reply exists, its date, time and player are shown, and the send
            // button and recorder are hidden so no second reply can be recorded here. Without one,
            // the opposite set is shown.
            if (notification.clarificationReplyObject != null) {
                profClarificationTime.setVisibility(View.VISIBLE);
                profClarificationDate.setVisibility(View.VISIBLE);
                profClarificationPlayer.setVisibility(View.VISIBLE);
                sendClarification.setVisibility(View.GONE);
                profClarificationRecorder.setVisibility(View.GONE);
                profClarificationDate.setText(MyUtility.getDateFormattedAsAppStates(notification.clarificationReplyObject.getCreatedAt()));
                profClarificationTime.setText(profClarificationTime.getText().toString() + " " + MyUtility.getTimeFromDate(notification.clarificationReplyObject.getCreatedAt()));
                if (notification.clarificationReplyObject.has(ProfessionalClarificationReply.voice) && notification.clarificationReplyObject.getParseFile(ProfessionalClarificationReply.voice) != null) {
                    profClarificationPlayer.setAudioFileName(Constants.PLAYER_PROF_CLARIFICATION_AUDIO_FILE_NAME);
                    profClarificationPlayer.setPlayerManager(playerManager);

                    if (notification.clarificationReplyObject.getBoolean(ProfessionalClarificationReply.isArchived))
                        profClarificationPlayer.activate(DefaultConfig.archiveBaseUrl + notification.clarificationReplyObject.getParseFile(ProfessionalClarificationReply.voice).getName(), notification.clarificationReplyObject.getParseFile(ProfessionalClarificationReply.voice));
                    else
                        profClarificationPlayer.activate(notification.clarificationReplyObject.getParseFile(ProfessionalClarificationReply.voice), DefaultConfig.archiveBaseUrl + notification.clarificationReplyObject.getParseFile(ProfessionalClarificationReply.voice).getName());
                }
            } else {
                profClarificationTime.setVisibility(View.GONE);
                profClarificationDate.setVisibility(View.GONE);
                profClarificationPlayer.setVisibility(View.GONE);
                sendClarification.setVisibility(View.VISIBLE);
                profClarificationRecorder.setVisibility(View.VISIBLE);
            }
        } else
            clarificationLayout.setVisibility(View.GONE);
    }

    /**
     * Subtracts offset from delta and rounds up to a whole number. Example: 4.1 - 1.0 = 3.1 gives
     * 4, and 1.0 - 3.5 = -2.5 gives -2. Callers treat the result as minutes of delay.
     */
    private int getDelayMinutes(Double delta, Double offset) {
        double deltaMinutes = delta - offset;
        return (int) Math.ceil(deltaMinutes);
    }

    /**
     * Pauses the recorder before reading its file, and does nothing if no file exists. The bytes
     * are wrapped as audio.m4a in the shared audioFile field. With network available, the file is
     * saved with a progress loader, and audioFileUploading stays true until the callback so the
     * back key can cancel the save. On success, uploadRequest saves the reply object.
     */
    private void uploadRecordedFile() {
        profRecorder.onActivityPause();
        if (profRecorder.isFileExist()) {

            audioFile = new ParseFile("audio.m4a", MyUtility.getByteArrayFromFile(profRecorder.audioFileName));
            if (MyUtility.isNetworkAvailable(this)) {
                if (loader != null)
                    loader.showProgress();
                audioFileUploading = true;
                audioFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        audioFileUploading = false;
                        if (loader != null)
                            loader.hide();
                        if (e == null) {

                            uploadRequest(audioFile);

                        } else {
                            handleError(e);
                        }
                    }
                }, new ProgressCallback() {
                    @Override
                    public void done(Integer percentDone) {
                        Log.i("", "the percentage of the file is: " + percentDone);
                        if (loader != null)
                            loader.setProgress(percentDone);
                    }
                });
            } else {
                showNoInternetPopup();
            }
        }
    }

    /**
     * Follows the same steps as uploadRecordedFile, but reads from the clarification recorder and
     * finishes through uploadClarificationObject(file). Both paths write the same audioFile and
     * audioFileUploading fields.
     */
    private void uploadClarificationFile() {
        profClarificationRecorder.onActivityPause();
        if (profClarificationRecorder.isFileExist()) {

            audioFile = new ParseFile("audio.m4a", MyUtility.getByteArrayFromFile(profClarificationRecorder.audioFileName));
            if (MyUtility.isNetworkAvailable(this)) {
                if (loader != null)
                    loader.showProgress();
                audioFileUploading = true;
                audioFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        audioFileUploading = false;
                        if (loader != null)
                            loader.hide();
                        if (e == null) {

                            uploadClarificationObject(audioFile);

                        } else {
                            handleError(e);
                        }
                    }
                }, new ProgressCallback() {
                    @Override
                    public void done(Integer percentDone) {
                        Log.i("", "the percentage of the file is: " + percentDone);
                        if (loader != null)
                            loader.setProgress(percentDone);
                    }
                });
            } else {
                showNoInternetPopup();
            }
        }
    }

    /**
     * Shown when an IllegalArgumentException escapes either file upload. The OK button only hides
     * it.
     */
    public void showLargeAudioFilePopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.large_recording_audio));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * A recording shorter than 60000 by getFileDuration is refused with the short-audio popup.
     * Example: 45000 stops here, while 60000 goes on. A NumberFormatException from the duration
     * check is ignored and the upload goes ahead. The clarification path has no such minimum.
     */
    private void uploadRequestObject() {

        try {
            if (profRecorder.getFileDuration() < 60000) {
                showRecordedAudioIsShort();
                return;
            }
        } catch (NumberFormatException e) {

        }

        try {
            uploadRecordedFile();
        } catch (IllegalArgumentException e) {
            showLargeAudioFilePopup();
        }

    }

    /**
     * Has no parameters and starts the clarification file upload. The overload that takes a
     * ParseFile runs afterwards, from the save callback, to save the reply object.
     */
    private void uploadClarificationObject() {

        try {
            uploadClarificationFile();
        } catch (IllegalArgumentException e) {
            showLargeAudioFilePopup();
        }

    }

    /**
     * Checks the network again, because the save callback runs later. It then builds a
     * ProfessionalInfoReply linked to the professional and the request. The recording time is
     * stored in seconds: a duration of 75500 is stored as 75.5.
     */
    private void uploadRequest(ParseFile file) {
        if (MyUtility.isNetworkAvailable(this)) {

            if (loader != null)
                loader.show();

            ParseObject reply = new ParseObject(DatabaseTables.ProfessionalInfoReply);
            reply.put(ProfessionalInfoReply.professional_obj, notification.professionalObject);

            if (audioFile == null) {
                showErrorPopup();
                return;
            }
            reply.put(ProfessionalInfoReply.voice, file);

            reply.put(ProfessionalInfoReply.recordingTime, profRecorder.getFileDuration() / 1000.0);
            reply.put(ProfessionalInfoReply.professionalInfoRequest_obj, notification.requestObject);
            reply.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    loader.hide();
                    // A validation or script error whose message equals the AlreadyAnswered code
                    // as a string means a reply already exists, and gets its own popup. Any other
                    // failure goes to the error popup.
                    if (e == null) {
                        showUploadFinishedPopup();
                    } else if (e.getCode() == ParseException.VALIDATION_ERROR || e.getCode() == ParseException.SCRIPT_ERROR) {
                        if (e.getMessage().equals(String.valueOf(Errors.AlreadyAnswered.getValue()))) {
                            showAlreadyAnswered();
                        } else {
                            showErrorPopup(e);
                        }
                    } else {
                        showErrorPopup(e);
                    }
                }
            });

        } else {
            showNoInternetPopup();
        }
    }

    /**
     * Saves a ProfessionalClarificationReply linked to the professional and the clarification,
     * with the recording time in seconds from the clarification recorder. Its outcomes match
     * uploadRequest.
     */
    private void uploadClarificationObject(ParseFile file) {
        if (MyUtility.isNetworkAvailable(this)) {

            if (loader != null)
                loader.show();

            ParseObject reply = new ParseObject(DatabaseTables.ProfessionalClarificationReply);

            reply.put(ProfessionalClarificationReply.professional_obj, notification.professionalObject);

            if (audioFile == null) {
                showErrorPopup();
                return;
            }
            reply.put(ProfessionalClarificationReply.voice, file);

            reply.put(ProfessionalClarificationReply.recordingTime, profClarificationRecorder.getFileDuration() / 1000.0);
            reply.put(ProfessionalClarificationReply.professionalClarification_obj, notification.clarificationObject);
            reply.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    loader.hide();
                    if (e == null) {
                        showUploadFinishedPopup();
                    } else if (e.getCode() == ParseException.VALIDATION_ERROR || e.getCode() == ParseException.SCRIPT_ERROR) {
                        if (e.getMessage().equals(String.valueOf(Errors.AlreadyAnswered.getValue()))) {
                            showAlreadyAnswered();
                        } else {
                            showErrorPopup(e);
                        }
                    } else {
                        showErrorPopup(e);
                    }
                }
            });

        } else {
            showNoInternetPopup();
        }
    }

    /**
     * Nothing is shown when handleSessionError handles the exception. Call us opens the contact
     * screen with the current user's id. For a non-null exception it also passes the error code
     * and a message built from the exception's message, its cause's message and its stack trace,
     * joined by " / ". For a null exception it passes fixed values.
     */
    public void showErrorPopup(final ParseException e) {
        if (handleSessionError(e))
            return;
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.error_occured));
        pup.setLeftButtonText(getString(R.string.call_us));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent contactUs = new Intent(ProfNotificationDetailsActivity.this, ContactUsActivity.class);

                contactUs.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
                if (e != null) {
                    contactUs.putExtra(Constants.CONTACT_US_ERROR_CODE, e.getCode());
                    String errorMessage = e.getMessage();
                    if (e.getCause() != null)
                        errorMessage += " / " + e.getCause().getMessage();
                    if (e.getStackTrace() != null)
                        errorMessage += " / " + Arrays.toString(e.getStackTrace());

                    Log.i("", "the message is: " + errorMessage);

                    contactUs.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, errorMessage);
                } else {
                    contactUs.putExtra(Constants.CONTACT_US_ERROR_CODE, 1111);
                    contactUs.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, "Fetching Upload Request Failed, status is still TEMPORARY");
                }
                startActivity(contactUs);
                pup.hide();
            }
        });
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * Raises the back-blocking counter while the popup is open, and OK lowers it again. Until then
     * handleBackPressed ignores the back key.
     */
    public void showRecordedAudioIsShort() {
        final Popup popup = new Popup(this);
        popup.setPopupTitle(getString(R.string.prof_reply_reply_short));
        popup.setRightButtonText(getString(R.string.ok));
        popup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.hide();
                disableBackButtonToShowPopup--;
            }
        });
        disableBackButtonToShowPopup++;
        popup.show();
    }

    /**
     * OK lowers the back-blocking counter and closes the activity. The loader is also hidden, in
     * case a save callback opened this popup while it was still visible.
     */
    public void showUploadFinishedPopup() {
        final Popup popup = new Popup(this);
        popup.setPopupTitle(getString(R.string.prof_reply_upload_complete));
        popup.setRightButtonText(getString(R.string.ok));
        popup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableBackButtonToShowPopup--;
                popup.hide();
                finish();
            }
        });
        popup.show();
        disableBackButtonToShowPopup++;
        if (loader != null)
            loader.hide();
    }

    /**
     * Raises the counter like the other blocking popups. OK closes the screen, since the request
     * or clarification already has a reply.
     */
    public void showAlreadyAnswered() {
        final Popup popup = new Popup(this);
        popup.setPopupTitle(getString(R.string.prof_reply_already_uploaded));
        popup.setRightButtonText(getString(R.string.ok));
        popup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableBackButtonToShowPopup--;
                popup.hide();
                finish();
            }
        });
        disableBackButtonToShowPopup++;
        popup.show();
    }

    /**
     * Each call returns a new configuration that shares one memory cache,
     * SelectProfessionalRecyclerViewAdapter.profsImageCache, has disk caching off, and uses sample
     * size 1. Images loaded here therefore share that cache with the professional selection list.
     */
    public static MyImageViewConfiguration getImageConfiguration() {
        MyImageViewConfiguration imageConfiguration = new MyImageViewConfiguration();
        imageConfiguration.folderName = Constants.APP_IMAGE_FOLDER;
        imageConfiguration.isDiskCacheEnabled = false;
        imageConfiguration.isMemoryCacheEnabled = true;
        imageConfiguration.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
        imageConfiguration.sampleSize = 1;
        return imageConfiguration;
    }

    /**
     * Read from the extras in onCreate. The title derived from it is written into requestTypeText
     * by bindRequestLayout.
     */
    private String currentUploadType;
    private String currentUploadTitle;

    private TextView profName;
    private TextView userTime;
    private TextView profDate;
    private TextView profTime;
    private TextView requestTypeText;
    private TextView userDate;
    private TextView userHoroscope;
    private TextView partnersHoroscope;
    private TextView requestUserHasProblems;

    private TextView requestUserWeight;
    private TextView requestUserHeight;
    private TextView requestUserProblems;
    private TextView requestUserTimeOfBirth;
    private TextView requestUserSocialStatus;
    private TextView requestUserGender;
    private TextView requestUserName;
    private TextView requestUserDOB;
    private TextView requestUserMotherName;
    private TextView requestUserPOB;
    private TextView requestUserPartnerName;
    private TextView requestUserPartnerMotherName;
    private TextView requestUserPartnerDOB;

    private TextView requestDeductionText;
    private TextView clarificationDeductionText;

    private ImageView userRequestType;
    private ImageView userHoroscopeImage;
    private ImageView partnersHoroscopeImage;
    private ImageView requestDeductionImage;
    private ImageView clarificationDeductionImage;

    private RequestImage reqImageOne;
    private RequestImage reqImageTwo;
    private RequestImage reqImageThree;
    private RequestImage reqImageFour;

    private TextView requestRejectionText;
    private TextView requestRejectionTextTitle;
    private TextView clarificationRejectionText;

    /**
     * Chooses which static list onCreate reads, skips recorder setup in initializeViews, and adds
     * a suffix to the user audio file name in bindRequestLayout.
     */
    private boolean fromHistoryDashboard = false;

    /**
     * The upload methods set it and the back handler cancels it. The reply-saving methods check it
     * for null before attaching the file.
     */
    public ParseFile audioFile;

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    /**
     * For either send button, a recording in progress is paused before the upload path runs. As a
     * result, the duration check in uploadRequestObject measures a paused recording. A finished
     * recording uploads directly, and no recording gives the please-record popup.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.prof_write_reply_send_reply_button:
                    if (profRecorder != null) {
                        if (profRecorder.isRecording()) {
                            profRecorder.onActivityPause();
                            uploadRequestObject();
                        } else if (profRecorder.isDidUserRecord()) {
                            uploadRequestObject();
                        } else {
                            showPleaseRecordPopup();
                        }
                    }
                    break;
                case R.id.prof_write_reply_send_clarification_button:
                    if (profClarificationRecorder != null) {
                        if (profClarificationRecorder.isRecording()) {
                            profClarificationRecorder.onActivityPause();
                            uploadClarificationObject();
                        } else if (profClarificationRecorder.isDidUserRecord()) {
                            uploadClarificationObject();
                        } else {
                            showPleaseRecordPopup();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * True only between the start of a file save and its callback. While it is true, back cancels
     * the save instead of leaving.
     */
    private boolean audioFileUploading = false;
    private RecorderWithPause profRecorder;
    /**
     * Counts open blocking popups. Each one adds one when shown and removes one on OK, and back is
     * handled only while the count is zero.
     */
    private int disableBackButtonToShowPopup = 0;

    private Sensor mProximity;
    private SensorManager mSensorManager;

    /**
     * Reacts only when the proximity reading changes. A reading of 0 puts every player and
     * recorder into phone-call mode, and any other value returns them to normal mode. Example:
     * readings 5, 0, 0, 5 switch to call mode once and back once. The repeated 0 is ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (previousSensorValue != event.values[0]) {

                if (event.values[0] == 0) {
                    if (profPlayer != null)
                        profPlayer.setPhoneCallMode();
                    if (profClarificationPlayer != null)
                        profClarificationPlayer.setPhoneCallMode();
                    if (userClarificationPlayer != null)
                        userClarificationPlayer.setPhoneCallMode();
                    if (userPlayer != null)
                        userPlayer.setPhoneCallMode();
                    if (profRecorder != null)
                        profRecorder.setPhoneCallMode();
                    if (profClarificationRecorder != null)
                        profClarificationRecorder.setPhoneCallMode();
                } else {
                    if (profPlayer != null)
                        profPlayer.setNormalMode();
                    if (profClarificationPlayer != null)
                        profClarificationPlayer.setNormalMode();
                    if (userClarificationPlayer != null)
                        userClarificationPlayer.setNormalMode();
                    if (userPlayer != null)
                        userPlayer.setNormalMode();
                    if (profRecorder != null)
                        profRecorder.setNormalMode();
                    if (profClarificationRecorder != null)
                        profClarificationRecorder.setNormalMode();
                }
                previousSensorValue = event.values[0];
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Starts at -1 so the first proximity reading of 0 or more differs from it and sets a mode.
     */
    float previousSensorValue = -1;

    @Override
    public void update(Observable observable, Object data) {
        pausePlayerAndRecorder(true);
    }

    /**
     * With stopRecorder true, every player and both recorders are paused, whatever the argument.
     * With the flag false, true pauses just the two recorders and false pauses nothing, which is
     * the case that onPause hits after disableStoppingTheRecorder.
     */
    private void pausePlayerAndRecorder(boolean recorderOnly) {
        if (stopRecorder) {
            if (profPlayer != null)
                profPlayer.onActivityPause();
            if (profClarificationPlayer != null)
                profClarificationPlayer.onActivityPause();
            if (userClarificationPlayer != null)
                userClarificationPlayer.onActivityPause();
            if (profClarificationRecorder != null)
                profClarificationRecorder.onActivityPause();
            if (userPlayer != null)
                userPlayer.onActivityPause();
            if (profClarificationRecorder != null)
                profClarificationRecorder.onActivityPause();
            if (profRecorder != null)
                profRecorder.onActivityPause();
        } else if (recorderOnly) {
            if (profRecorder != null)
                profRecorder.onActivityPause();
            if (profClarificationRecorder != null)
                profClarificationRecorder.onActivityPause();
        }
    }

    public void userInteractedWithData() {
    }


}
