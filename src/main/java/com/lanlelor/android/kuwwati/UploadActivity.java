/*
 * Collects a service request from the signed-in user (type-specific form fields, a voice recording
 * and up to four images) and saves it as a Parse object addressed to a chosen professional. The
 * request type arrives as an intent extra and decides the title, header image, tutorial link and
 * which field set is inflated. Tapping the choose-professional control validates the input, builds
 * the audio file and opens the professional picker, and one second later builds the image files.
 * The picker's result then starts the save, followed by polling the saved object until its status
 * leaves the temporary state. Gallery, camera, crop and permission results reach an image slot
 * through currentInteractingImage, and a proximity sensor switches the recorder between call and
 * normal modes while the screen is resumed.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlelor.android.gallery.GalleryObject;
import com.lanlelor.android.raw.AddImageEnum;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.Gender;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.UploadStatus;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.InfoRequest;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.NotificationFieldsUtils;
import com.lanlelor.android.utils.ServiceTypeFieldsUtils;
import com.lanlelor.android.widgets.AddImageView;
import com.lanlelor.android.widgets.ExpandableDateItem;
import com.lanlelor.android.widgets.Popup;
import com.lanlelor.android.widgets.Recorder;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class UploadActivity extends GeneralActivity implements SensorEventListener {

    /**
     * Request type read from the launching intent; it selects the field set, title, header image,
     * tutorial, analytics event and the requestType value saved to the server.
     */
    private UploadEnum currentUploadType;
    private ViewGroup dynamicFieldParent;
    private AppBarLayout mAppBarLayout;
    private ViewStub appViewStub;
    private CoordinatorLayout mCoordinatorLayour;
    private ImageView headerImage;
    private ExpandableDateItem expandableDate;
    private Recorder recorder;
    private AddImageView imageOne, imageTwo, imageThree, imageFour;
    /**
     * Slot the user last acted on; gallery, camera, crop and permission results are routed to the
     * view for this slot, and nothing is routed while it is null.
     */
    private AddImageEnum currentInteractingImage;
    /**
     * A slot with no entry here counts as free when a multi-image gallery result is spread over
     * the slots; an empty map also lets back exit without a confirmation when nothing else was
     * entered.
     */
    public HashMap<AddImageEnum, Bitmap> chosenImages = new HashMap<>();
    /**
     * Parse files built from the slot bitmaps by uploadImages; each stays null while its slot has
     * no bitmap, and only non-null ones are attached to the request.
     */
    public ParseFile imageOneFile;
    public ParseFile imageTwoFile;
    public ParseFile imageThreeFile;
    public ParseFile imageFourFile;
    /**
     * Voice file built by uploadRecordedFile; it stays null unless a recording file exists with a
     * positive duration.
     */
    public ParseFile audioFile;
    public TextView selectProf;
    private Toolbar toolbar;
    private View aboutService;
    private ScrollView scrollView;
    /**
     * Analytics event name, taken from the English title of the request type; it stays empty if no
     * type was passed, and it is sent only once the saved request leaves the temporary status.
     */
    private String analyticEvent = "";
    private SensorManager mSensorManager;
    private Sensor mProximity;

    /**
     * Maximum recording length in minutes, raised to 10 for VIP users in initializeViews; the
     * recorder gets it in milliseconds, e.g. 5 * 60 * 1000 = 300000.
     */
    private int recordingMinutesValues = 5;
    /**
     * Slots in fixed order one to four; the multi-select loop in onActivityResult scans them in
     * this order when it looks for a free slot.
     */
    private ArrayList<AddImageView> imageViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so both the type and the event name are already set while
        // the base activity runs its own onCreate.
        currentUploadType = (UploadEnum) getIntent().getSerializableExtra(Constants.UPLOAD_TYPE);
        if (currentUploadType != null) {
            analyticEvent = getString(currentUploadType.getEnTitle());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dreams);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(currentUploadType.getTitle());
        // Needs the content view and currentUploadType, so it must come after setContentView and
        // the intent read above.
        initializeViews();
        // The proximity sensor is only looked up here; the listener is registered in onResume and
        // removed in onPause.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The returned field list is not used here; the field set actually inflated is chosen per
        // type in inflateAppropriateViewStub.
        MyUtility.getServiceTypeFields(this, R.array.RequestType1);
    }

    /**
     * Reads the Toolbar's private title view by reflection; returns null, after printing the stack
     * trace, if the field does not exist or cannot be read.
     */
    private TextView getTitleTextView(Toolbar toolbar) {
        TextView textView = null;

        try {
            Field f = Toolbar.class.getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            textView = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return textView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched with a null callback, so nothing on this screen waits for the result.
        MyUtility.fetchDefaultConfig(null);
        // Paired with unregisterListener in onPause, so proximity events arrive only while the
        // activity is resumed.
        mSensorManager.registerListener(this, mProximity,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The "about service" link is shown only when a tutorial text exists for the current type, and
     * its click passes that text to ServiceTutorialActivity; getTutorial must not return null,
     * since isEmpty is called on its result.
     */
    private void bindTutorial() {
        final String tuto = MyUtility.getTutorial(currentUploadType);
        if (!tuto.isEmpty()) {
            aboutService.setVisibility(View.VISIBLE);
            aboutService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UploadActivity.this, ServiceTutorialActivity.class);
                    intent.putExtra(Constants.TUTOTRIAL, tuto);
                    startActivity(intent);
                }
            });
        } else {
            aboutService.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: the dynamic fields are inflated first, the VIP limit is raised before
     * recorder.initialize reads recordingMinutesValues, and the slot views are found before the
     * session check at the end.
     */
    protected void initializeViews() {
        dynamicFieldParent = (ViewGroup) findViewById(R.id.upload_dynamic_fields_parent);
        inflateAppropriateViewStub();
        aboutService = findViewById(R.id.upload_about_service);
        bindTutorial();
        if (MyUtility.isUserVip) {
            recordingMinutesValues = 10;
        }
        headerImage = (ImageView) findViewById(R.id.upload_header_image);
        // Transition names exist only from API 21, so older devices skip this and just get the
        // image.
        if (Build.VERSION.SDK_INT >= 21) {
            headerImage.setTransitionName(currentUploadType.getValue());
        }
        headerImage.setImageResource(currentUploadType.getCategImage());
        recorder = (Recorder) findViewById(R.id.upload_recorder);
        // The first argument is the length limit in milliseconds: 300000 for the default 5
        // minutes, 600000 for VIP users.
        recorder.initialize(recordingMinutesValues * 60 * 1000, R.drawable.recorder_play, R.drawable.recorder_pause, R.drawable.recorder_record, R.drawable.recorder_stop, android.R.color.white, R.color.recorder_moving_color, R.color.recorder_time_color);
        recorder.updateControlButtons(true);
        // A file left from an earlier session is removed, so uploadRecordedFile, which attaches
        // any existing file with a positive duration, cannot attach it to this request.
        recorder.deleteFileIfExists();
        imageOne = (AddImageView) findViewById(R.id.add_image_one);
        // Tags each view with its slot; getImageId returns this value when the multi-select loop
        // matches the tapped slot.
        imageOne.setId(AddImageEnum.ImageOne);
        imageTwo = (AddImageView) findViewById(R.id.add_image_two);
        imageTwo.setId(AddImageEnum.ImageTwo);
        imageThree = (AddImageView) findViewById(R.id.add_image_three);
        imageThree.setId(AddImageEnum.ImageThree);
        imageFour = (AddImageView) findViewById(R.id.add_image_four);
        imageFour.setId(AddImageEnum.ImageFour);
        // List order fixes which free slots are filled first when several gallery images arrive.
        imageViews.add(imageOne);
        imageViews.add(imageTwo);
        imageViews.add(imageThree);
        imageViews.add(imageFour);
        selectProf = (TextView) findViewById(R.id.upload_choose_prof);
        enableSelectProf();
        manipulateViews();
        // Runs last, so a missing session shows the expired-session popup over the fully built
        // screen.
        bindInitialViews();

    }

    /**
     * Inflates into dynamicFieldParent the field set from the RequestType array resource that
     * matches the current type; a type outside the nine listed inflates no fields.
     */
    private void inflateAppropriateViewStub() {
        if (currentUploadType == UploadEnum.RequestType1) {
            ServiceTypeFieldsUtils.inflateServiceFields(this, dynamicFieldParent, MyUtility.getServiceTypeFields(this, R.array.RequestType1));
        } else if (currentUploadType == UploadEnum.RequestType2) {
            ServiceTypeFieldsUtils.inflateServiceFields(this, dynamicFieldParent, MyUtility.getServiceTypeFields(this, R.array.RequestType2));
        } else if (currentUploadType == UploadEnum.RequestType3) {
            ServiceTypeFieldsUtils.inflateServiceFields(this, dynamicFieldParent, MyUtility.getServiceTypeFields(this, R.array.RequestType3));
        } else if (currentUploadType == UploadEnum.RequestType4) {
            ServiceTypeFieldsUtils.inflateServiceFields(this, dynamicFieldParent, MyUtility.getServiceTypeFields(this, R.array.RequestType4));
        } else if (currentUploadType == UploadEnum.RequestType5) {
            ServiceTypeFieldsUtils.inflateServiceFields(this, dynamicFieldParent, MyUtility.getServiceTypeFields(this, R.array.RequestType5));
        } else if (currentUploadType == UploadEnum.RequestType6) {
            ServiceTypeFieldsUtils.inflateServiceFields(this, dynamicFieldParent, MyUtility.getServiceTypeFields(this, R.array.RequestType6));
        } else if (currentUploadType == UploadEnum.RequestType7) {
            ServiceTypeFieldsUtils.inflateServiceFields(this, dynamicFieldParent, MyUtility.getServiceTypeFields(this, R.array.RequestType7));
        } else if (currentUploadType == UploadEnum.RequestType8) {
            ServiceTypeFieldsUtils.inflateServiceFields(this, dynamicFieldParent, MyUtility.getServiceTypeFields(this, R.array.RequestType8));
        }else if (currentUploadType == UploadEnum.RequestType9) {
            ServiceTypeFieldsUtils.inflateServiceFields(this, dynamicFieldParent, MyUtility.getServiceTypeFields(this, R.array.RequestType9));
        }
        // Guarded because the stub may be null, in which case nothing is revealed.
        if (appViewStub != null) {
            appViewStub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults to Male when the user has no sex value or any value other than the Female name; a
     * current user must exist, since getCurrentUser is dereferenced directly.
     */
    public static Gender getGender() {
        Gender gender = Gender.Male;
        if (ParseUser.getCurrentUser().getString(User.sex) != null) {
            if (ParseUser.getCurrentUser().getString(User.sex).equals(Gender.Female.getName())) {
                gender = Gender.Female;
            } else {
                gender = Gender.Male;
            }
        }
        return gender;
    }

    /**
     * Checks only the session: with no logged-in user it shows the expired-session popup and
     * stops.
     */
    private void bindInitialViews() {
        if (ParseUser.getCurrentUser() == null) {
            showSessionExpiredPopup();
            return;
        }
    }

    /**
     * Moves the app bar by feeding offsetPx to its behavior as a touch pre-scroll; mAppBarLayout
     * and mCoordinatorLayour must be set and a Behavior attached, or this throws.
     */
    private void setAppBarOffset(int offsetPx) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        behavior.onNestedPreScroll(mCoordinatorLayour, mAppBarLayout, null, 0, offsetPx, new int[]{0, 0}, ViewCompat.TYPE_TOUCH);
    }

    /**
     * Returns the full name as formatted by getUserNameForProf, or "" when the user has no full
     * name; a current user must exist.
     */
    public static String getFirstName() {
        String name = null;
        name = ParseUser.getCurrentUser().getString(User.fullname);
        if (name != null) {
            return NotificationFieldsUtils.getUserNameForProf(name);
        }
        return "";
    }

    public void manipulateViews() {
        if (currentUploadType == UploadEnum.RequestType1) {

        } else if (currentUploadType == UploadEnum.RequestType3) {

        } else if (currentUploadType == UploadEnum.RequestType4) {

        } else if (currentUploadType == UploadEnum.RequestType2) {

        } else if (currentUploadType == UploadEnum.RequestType6) {

        } else if (currentUploadType == UploadEnum.RequestType5) {

        } else if (currentUploadType == UploadEnum.RequestType7) {

        } else if (currentUploadType == UploadEnum.RequestType8) {

        } else if (currentUploadType == UploadEnum.RequestType9) {

        }
    }

    /**
     * Single-button notice that required input is missing; OK only dismisses it and leaves the
     * form as it is.
     */
    public void showValidateFieldsPopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.enter_all_info));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();

    }

    /**
     * Shown when building the audio file throws IllegalArgumentException, which uploadRecordedFile
     * reports as false; the picker is not opened.
     */
    public void showLargeAudioFilePopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.large_recording_audio));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder gets the same pause call that the choose-professional click makes before
        // leaving the screen.
        if (recorder != null) {
            recorder.onActivityPause();
        }
        mSensorManager.unregisterListener(this);
    }

    /**
     * Must be set before a gallery, camera, crop or permission result arrives, since those
     * handlers route by this value alone.
     */
    public void setCurrentInteractingImage(AddImageEnum addImage) {
        currentInteractingImage = addImage;
    }


    /**
     * Puts the extra-info field back into its collapsed state once the user has typed extra info
     * or made a recording.
     */
    public void userInteractedWithData() {
        if (((ServiceTypeFieldsUtils.getOtherInfo().getValue().length() > 0) || recorder.isDidUserRecord())) {
            ServiceTypeFieldsUtils.getOtherInfo().resetForCollapsed();
        }
    }


    /**
     * Pairs with disableSelectProf: full opacity with the shared click listener versus 0.3 opacity
     * with no listener, so the control looks and acts disabled.
     */
    public void enableSelectProf() {
        if (selectProf != null) {
            selectProf.setAlpha(1.0f);
            selectProf.setOnClickListener(listener);
        }
    }

    public void disableSelectProf() {
        selectProf.setAlpha(0.3f);
        selectProf.setOnClickListener(null);
    }

    TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Handles only the choose-professional control, the one view given this listener.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.upload_choose_prof) {
                // Pauses the recorder before its state and file are read by the checks below.
                recorder.onActivityPause();
                // Two checks must both pass: the type's fields validate, and either the extra-info
                // text is non-empty or a recording exists; failing either one shows the validation
                // popup.
                if (ServiceTypeFieldsUtils.checkValidation(recorder.isDidUserRecord())) {
                    if ((ServiceTypeFieldsUtils.getOtherInfo().getValue().length() > 0) || recorder.isDidUserRecord()) {
                        // The audio file is built before the picker opens; if building it fails,
                        // the large-audio popup is shown and no picker is started.
                        if (uploadRecordedFile()) {
                            Intent intent = new Intent(UploadActivity.this, SelectProfessionalActivtiy.class);
                            intent.putExtra(Constants.UPLOAD_TYPE, currentUploadType);
                            // The result comes back in onActivityResult under
                            // PROFESSIONAL_SELECTION, which starts the save.
                            startActivityForResult(intent, Constants.PROFESSIONAL_SELECTION);
                            // The image files are built one second later on the main thread while
                            // the picker is showing; the save uses whichever image files exist
                            // when the picker returns.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (UploadActivity.this.chosenImages != null) {
                                        uploadImages();
                                    }
                                }
                            }, 1000);
                        } else {
                            showLargeAudioFilePopup();
                        }
                    } else {
                        showValidateFieldsPopup();
                    }
                } else {
                    showValidateFieldsPopup();
                }
            }
        }
    };


    /**
     * Handles three kinds of result: a professional pick starts the save, a gallery result binds
     * one or more image URLs to slots, and camera or crop results go to the tapped slot's own
     * handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.PROFESSIONAL_SELECTION) {
            // Only a successful pick with extras starts the save; a cancelled picker leaves the
            // form untouched so the user can try again.
            if (data != null && data.getExtras() != null && resultCode == RESULT_OK) {
                uploadRequestObject(data.getExtras().getString(Constants.PROFESSIONAL_ID), data.getExtras().getString(Constants.PROFESSIONAL_NAME));
            }
        } else if (requestCode == Constants.GALLERT_REQUEST_IMAGE && resultCode == RESULT_OK) {
            Log.parse("ImageUpload", "activity result with ok result " + MyUtility.intentToString(data), getDeviceIdentifier());
            if (currentInteractingImage != null) {
                Log.parse("ImageUpload", "current interacting image not null: ", getDeviceIdentifier());
                if (data.<GalleryObject>getParcelableArrayListExtra("selected") != null) {
                    ArrayList<GalleryObject> dataObject = data.<GalleryObject>getParcelableArrayListExtra("selected");
                    Log.parse("ImageUpload", "data object not null: " + dataObject.size(), getDeviceIdentifier());
                    // One image goes to the tapped slot; with several, the first goes to the
                    // tapped slot and each later one to the first slot in list order that has no
                    // chosenImages entry.
                    if (dataObject != null && dataObject.size() > 0) {
                        if (dataObject.size() == 1) {
                            bindCorrespondingAddImage(dataObject.get(0).url);
                            Log.parse("ImageUpload", "data in list " + dataObject.get(0).url, getDeviceIdentifier());

                        } else {
                            // Example: slot two tapped, three images picked. Index 0 binds to slot
                            // two; indexes 1 and 2 each scan from slot one for a slot without an
                            // entry. The free test reads chosenImages at every step, so whether
                            // two later images land in different slots depends on binding adding
                            // an entry; an image with no free slot is skipped.
                            int index = 0;
                            while (index < dataObject.size()) {
                                for (AddImageView addImage : imageViews) {
                                    if (index == 0) {
                                        if (addImage.getImageId() == currentInteractingImage) {
                                            addImage.bindAddImageViewWithGalleryResult(dataObject.get(index).url);
                                            break;
                                        }
                                    } else {
                                        if (chosenImages.get(addImage.getImageId()) == null) {
                                            // no image chosen for this slot yet
                                            addImage.bindAddImageViewWithGalleryResult(dataObject.get(index).url);
                                            break;
                                        }
                                    }
                                }
                                index++;
                            }
                        }
                    }
                }
            }
        } else if ((requestCode == Constants.CAMERA_REQUEST_IMAGE || requestCode == Constants.PIC_CROP)) {
            // Camera and crop results go straight to the tapped slot's own onActivityResult;
            // results that are not OK are dropped here.
            if (resultCode == RESULT_OK) {
                if (currentInteractingImage != null) {
                    if (currentInteractingImage == AddImageEnum.ImageOne) {
                        imageOne.onActivityResult(requestCode, resultCode, data);
                    } else if (currentInteractingImage == AddImageEnum.ImageTwo) {
                        imageTwo.onActivityResult(requestCode, resultCode, data);
                    } else if (currentInteractingImage == AddImageEnum.ImageThree) {
                        imageThree.onActivityResult(requestCode, resultCode, data);
                    } else if (currentInteractingImage == AddImageEnum.ImageFour) {
                        imageFour.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    /**
     * Once the storage and camera permission is granted, the tapped slot repeats its action
     * through doAction; a denial or an empty result does nothing, and other request codes are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.EXTERNAL_GALLERY_AND_CAMERA_STORAGE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (currentInteractingImage == AddImageEnum.ImageOne) {
                        imageOne.doAction();
                    } else if (currentInteractingImage == AddImageEnum.ImageTwo) {
                        imageTwo.doAction();
                    } else if (currentInteractingImage == AddImageEnum.ImageThree) {
                        imageThree.doAction();
                    } else if (currentInteractingImage == AddImageEnum.ImageFour) {
                        imageFour.doAction();
                    }
                }

                break;
        }

    }

    /**
     * Routes one gallery URL to the view for currentInteractingImage; nothing happens when it is
     * null.
     */
    private void bindCorrespondingAddImage(String url) {
        if (currentInteractingImage == AddImageEnum.ImageOne) {
            imageOne.bindAddImageViewWithGalleryResult(url);
        } else if (currentInteractingImage == AddImageEnum.ImageTwo) {
            imageTwo.bindAddImageViewWithGalleryResult(url);
        } else if (currentInteractingImage == AddImageEnum.ImageThree) {
            imageThree.bindAddImageViewWithGalleryResult(url);
        } else if (currentInteractingImage == AddImageEnum.ImageFour) {
            imageFour.bindAddImageViewWithGalleryResult(url);
        }
    }


    /**
     * Encodes each slot's bitmap, as held by its image holder, into a named JPEG ParseFile; an
     * empty slot leaves its field as it was. The files are only built here and go to the server
     * with the request save.
     */
    private void uploadImages() {
        if (imageOne.getImageHolder().getBitmap() != null) {
            imageOneFile = new ParseFile("image_one.jpg", MyUtility.getByteArrayFromBitmap(imageOne.getImageHolder().getBitmap()));
        }
        if (imageTwo.getImageHolder().getBitmap() != null) {
            imageTwoFile = new ParseFile("image_two.jpg", MyUtility.getByteArrayFromBitmap(imageTwo.getImageHolder().getBitmap()));
        }
        if (imageThree.getImageHolder().getBitmap() != null) {
            imageThreeFile = new ParseFile("image_three.jpg", MyUtility.getByteArrayFromBitmap(imageThree.getImageHolder().getBitmap()));
        }
        if (imageFour.getImageHolder().getBitmap() != null) {
            imageFourFile = new ParseFile("image_four.jpg", MyUtility.getByteArrayFromBitmap(imageFour.getImageHolder().getBitmap()));
        }

    }

    /**
     * Returns true when there is no recording to attach or when the file was read; it returns
     * false only when IllegalArgumentException is thrown, which the caller treats as a recording
     * that is too large.
     */
    private boolean uploadRecordedFile() {
        try {
            if (recorder.isFileExist()) {
                if (recorder.getFileDuration() > 0) {
                    audioFile = new ParseFile("audio.m4a", MyUtility.getByteArrayFromFile(recorder.audioFileName));
                }
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private boolean didUserEnterData() {
        return ServiceTypeFieldsUtils.didUserEnterData();
    }

    /**
     * Back leaves at once only when there are no chosen images, no entered field data, no finished
     * recording and no recording in progress; otherwise it asks for confirmation.
     */
    private void handleBackPressed() {
        if (chosenImages.size() == 0 && !didUserEnterData() && !recorder.isDidUserRecord() && !recorder.isRecording()) {
            super.onBackPressed();
        } else {
            showContentProtectionPopup();
        }

    }

    /**
     * "No" dismisses and stays on the form; "continue" recycles the bitmaps and calls the base
     * onBackPressed directly, bypassing handleBackPressed so the popup does not open again.
     */
    public void showContentProtectionPopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.upload_content_protection_message));
        pup.setRightButtonText(getString(R.string.no));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.setLeftButtonText(getString(R.string.upload_continue));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleImages();
                UploadActivity.super.onBackPressed();
            }
        });
        pup.show();

    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * Counts status checks for the current save; reset to 1 on each save, so at most three fetches
     * happen before giving up.
     */
    private int repCount = 1;

    /**
     * Saves the request with the user, a pointer to the professional, the language, any built
     * image and audio files, the type, device data and the field values. Success starts the status
     * polling, and failure hides the loader and shows a balance or error popup. Without a network
     * only the no-internet popup is shown and no save starts.
     */
    private void uploadRequestObject(final String profId, final String profName) {
        if (MyUtility.isNetworkAvailable(this)) {
            if (loader != null)
                loader.show();
            repCount = 1;
            final ParseObject object = new ParseObject(DatabaseTables.InfoRequest);
            object.put(InfoRequest.user_obj, ParseUser.getCurrentUser());
            object.put(InfoRequest.professional_obj, ParseObject.createWithoutData(DatabaseTables.Professional, profId));
            object.put(User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
            if (imageOneFile != null) {
                object.put(InfoRequest.requestPic1, imageOneFile);
            }
            if (imageTwoFile != null) {
                object.put(InfoRequest.requestPic2, imageTwoFile);
            }
            if (imageThreeFile != null) {
                object.put(InfoRequest.requestPic3, imageThreeFile);
            }
            if (imageFourFile != null) {
                object.put(InfoRequest.requestPic4, imageFourFile);
            }
            if (audioFile != null) {
                object.put(InfoRequest.requestVoice, audioFile);
            }

            object.put(InfoRequest.requestType, currentUploadType.getValue());
            object.put(InfoRequest.deviceType, "android");
            object.put(InfoRequest.deviceIdentifier, getDeviceIdentifier());
            addUserDataToParseObject(object);
            object.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        // The first status check runs after 1 ms; the loader stays shown until
                        // polling ends.
                        fetchObjectAndCheckStatus(object, profName, 1);
                        if (audioFile != null)
                            Log.parse("Recorder", "the recorder url is: " + audioFile.getName() + " / " + audioFile.getUrl(), getDeviceIdentifier());
                    } else {
                        Log.parse("Recorder", "the recorder error upload is: " + e.getMessage() + "/" + e.getCode(), getDeviceIdentifier());
                        Log.i("", "the error is : [" + e.getCode() + "]");
                        // Validation or cloud-script errors whose message equals the
                        // NotEnoughBalance code get the recharge popup; every other failure gets
                        // the generic error popup.
                        if (e.getCode() == ParseException.VALIDATION_ERROR || e.getCode() == ParseException.SCRIPT_ERROR) {
                            if (e.getMessage().equals(String.valueOf(Errors.NotEnoughBalance.getValue()))) {
                                showInsufficientBalancePopup();
                            } else
                                showErrorPopup(e);
                        } else {
                            showErrorPopup(e);
                        }
                        if (loader != null)
                            loader.hide();
                    }
                }
            });

        } else {
            showNoInternetPopup();
        }
    }


    private void addUserDataToParseObject(ParseObject parseObject) {
        ServiceTypeFieldsUtils.fillUserObject(parseObject);
    }

    /**
     * Fetches the saved request after delay ms. Any status other than TEMPORARY counts as done: it
     * subscribes to the request's push channel, shows the finished popup and sends the analytics
     * event. While it stays TEMPORARY it retries after 2000 ms: checks run with repCount 1, 2 and
     * 3, and a third TEMPORARY result shows the error popup with null.
     */
    private void fetchObjectAndCheckStatus(final ParseObject object, final String profName, int delay) {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.InfoRequest);
                query.getInBackground(object.getObjectId(), new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            if (!object.getString(InfoRequest.requestStatus).equals(UploadStatus.TEMPORARY.getValue())) {
                                // The push channel name is "request_" followed by the object id.
                                ParsePush.subscribeInBackground("request_" + object.getObjectId());
                                showUploadFinishedPopup(profName);
                                AnalyticsUtils.sendEvent(analyticEvent, null);
                                if (loader != null)
                                    loader.hide();
                            } else {
                                Log.i("", "the error in upload is here " + object.getString(InfoRequest.requestStatus));
                                if (repCount < 3) {
                                    repCount++;
                                    Log.i("", "the repcount is: " + repCount);
                                    // Passes the freshly fetched object, which has the same id, so
                                    // the next check queries the same request.
                                    fetchObjectAndCheckStatus(object, profName, 2000);
                                } else {
                                    showErrorPopup(null);
                                    if (loader != null)
                                        loader.hide();
                                }
                            }
                        } else {
                            if (loader != null)
                                loader.hide();
                            showErrorPopup(e);
                        }
                    }
                });
            }
        };
        handler.postDelayed(r, delay);
    }

    /**
     * Session errors are handled by handleSessionError and end here. A null exception means the
     * status never left TEMPORARY and is reported with the fixed code 1111 and a fixed message;
     * otherwise the contact screen gets the user id, the error code and the message joined by " /
     * " with any cause message and the stack trace.
     */
    public void showErrorPopup(final ParseException e) {
        if (handleSessionError(e)) {
            return;
        }
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.error_occured));
        pup.setLeftButtonText(getString(R.string.call_us));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UploadActivity.this, ContactUsActivity.class);
                intent.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
                if (e != null) {
                    intent.putExtra(Constants.CONTACT_US_ERROR_CODE, e.getCode());
                    String additional = e.getMessage();
                    if (e.getCause() != null)
                        additional += " / " + e.getCause().getMessage();
                    if (e.getStackTrace() != null)
                        additional += " / " + Arrays.toString(e.getStackTrace());
                    Log.i("", "the message is: " + additional);
                    intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, additional);
                } else {
                    intent.putExtra(Constants.CONTACT_US_ERROR_CODE, 1111);
                    intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, "Fetching Upload Request Failed, status is still TEMPORARY");
                }
                UploadActivity.this.startActivity(intent);
                pup.hide();
            }
        });
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * Shown when the save was rejected for balance; "recharge" dismisses and opens
     * PurchaseStoreActivity, and OK only dismisses.
     */
    public void showInsufficientBalancePopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.upload_not_enough_balance));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.setLeftButtonText(getString(R.string.upload_recharge));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                Intent intent = new Intent(UploadActivity.this, PurchaseStoreActivity.class);
                startActivity(intent);
            }
        });
        pup.show();

    }

    /**
     * Replaces the "##name##" placeholder in the string with the professional's name; OK recycles
     * the bitmaps and finishes the screen.
     */
    public void showUploadFinishedPopup(String profName) {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.select_prof_upload_complete).replace("##name##", profName));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                recycleImages();
                UploadActivity.this.finish();
            }
        });
        pup.show();
    }

    /**
     * Recycles each chosenImages bitmap that is not already recycled; it is called only right
     * before the screen closes, since recycled bitmaps can no longer be drawn.
     */
    public void recycleImages() {
        for (Bitmap bitmap : chosenImages.values()) {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
    /**
     * Last proximity reading; it starts at -1, which a sensor distance cannot equal, so the first
     * real reading always counts as a change.
     */
    float previousSensorValue = -1;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Acts only on changes: a reading of 0 (something against the sensor) switches the
        // recorder to call mode, any other value back to normal mode, and repeated equal readings
        // are ignored.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (previousSensorValue != event.values[0]) {
                if (event.values[0] == 0) {
                    if (recorder != null) {
                        recorder.setPhoneCallMode();
                    }
                } else {
                    if (recorder != null) {
                        recorder.setNormalMode();
                    }
                }
                previousSensorValue = event.values[0];
            }
        }
    }

    /**
     * Accuracy changes need no handling; only onSensorChanged drives the recorder mode.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
