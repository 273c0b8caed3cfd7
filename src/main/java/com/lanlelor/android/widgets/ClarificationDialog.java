/*
 * Shows a full-screen overlay where the user sends a clarification for an existing request to a
 * professional, as a voice recording, typed text, or both. The caller sets profId, profName, the
 * notification object and its position, then calls show(). Send is wired only when there is a
 * recording or non-blank text. Pressing it reads the recording into a ParseFile and saves a
 * Clarification ParseObject in the background. The saved object is then re-fetched until its
 * status leaves TEMPORARY, after which the shared dashboard list is updated or an error popup is
 * shown. A proximity listener registered at construction switches the recorder between phone-call
 * and normal mode until hideDialog unregisters it.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanlelor.android.adapters.DashboardRecyclerViewAdapter;
import com.lanlelor.android.kuwwati.ContactUsActivity;
import com.lanlelor.android.kuwwati.GeneralActivity;
import com.lanlelor.android.kuwwati.NotificationResponseDetailsActivity;
import com.lanlelor.android.kuwwati.PurchaseStoreActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.SubscribeActivity;
import com.lanlelor.android.raw.AnalyticEvents;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.UploadStatus;
import com.lanlelor.android.raw.UserNotificationAdapterObject;
import com.lanlelor.android.raw.database.Clarification;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.InfoRequest;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.raw.database.UserNotification;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Arrays;

public class ClarificationDialog extends LinearLayout implements
        SensorEventListener {

    private GeneralActivity mContext;
    /**
     * Set only by show() and hide(), so it says whether this view is currently attached to the
     * activity's content frame.
     */
    public boolean isShown = false;
    private EditText inputText;
    private Recorder recorder;
    private View cancel, send, dimmedLayout;
    private String profId;
    private String profName;

    /**
     * Must be set before Send is pressed: uploadRequestObject reads its requestObject, replyObject
     * and professionalObject, and the fetch callback reads isClarification and
     * clarificationObject.
     */
    private UserNotificationAdapterObject notificationObject;
    /**
     * Index into the static DashboardRecyclerViewAdapter.notifications list; the fetched
     * clarification is written at this index.
     */
    private int notificationPosition;
    /**
     * Holds the recording read by uploadRecordedFile; uploadRequestObject attaches it to the
     * request only when it is non-null.
     */
    private ParseFile audioFile;
    private SensorManager mSensorManager;
    private Sensor mProximity;
    /**
     * Counts status fetches for the current send; it is reset to 1 in uploadRequestObject and
     * compared against 3 in fetchObjectAndCheckStatus.
     */
    private int repCount = 1;

    public ClarificationDialog(Context context) {
        super(context);
        // The context must be a GeneralActivity or this cast throws ClassCastException; loader,
        // getDeviceIdentifier, showNoInternetPopup and handleSessionError are all taken from it.
        mContext = (GeneralActivity) context;
        initFromXml();
    }

    public ClarificationDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (GeneralActivity) context;
        initFromXml();
    }

    public void setProfId(String profId) {
        this.profId = profId;
    }

    public void setProfName(String profName) {
        this.profName = profName;
    }

    public void setNotificationObject(UserNotificationAdapterObject notificationObject) {
        this.notificationObject = notificationObject;
    }

    public void setNotificationPosition(int notificationPosition) {
        this.notificationPosition = notificationPosition;
    }

    /**
     * Runs from both constructors, so each new instance inflates the layout and registers the
     * proximity listener once.
     */
    public void initFromXml() {
        inflate(mContext, R.layout.widget_clarification_dialog, this);

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Registration happens only here and not in show(), so after hideDialog unregisters it,
        // reshowing the same instance gets no proximity switching.
        mSensorManager.registerListener(this, mProximity,
                SensorManager.SENSOR_DELAY_NORMAL);

        initializeViews();
    }

    private void initializeViews() {

        recorder = (Recorder) findViewById(R.id.clarification_dialog_recorder);
        inputText = (EditText) findViewById(R.id.clarification_dialog_edit_text);
        cancel = findViewById(R.id.clarification_dialog_cancel);
        send = findViewById(R.id.clarification_dialog_send);
        dimmedLayout = findViewById(R.id.popup_dimmed_layout);

        // Returning true consumes every touch on the dimmed backdrop, so taps never reach the
        // activity views underneath the overlay.
        dimmedLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The recorder is given the activity, a fixed file name from Constants, its timing value
        // and its play, pause, record and stop drawables and colours before any control is used.
        recorder.setContext(mContext);
        recorder.setAudioFileName(Constants.CLARIFICATION_RECORDED_AUDIO_FILE_NAME);
        recorder.initialize(30000,
                R.drawable.recorder_play, R.drawable.recorder_pause,
                R.drawable.recorder_record, R.drawable.recorder_stop,
                R.color.recorder_red_color, R.color.recorder_red_color,
                android.R.color.white);

        recorder.updateControlButtons(true);
        // The file name is a shared constant, so a file left by an earlier dialog is deleted here;
        // otherwise uploadRecordedFile could find it and send old audio.
        recorder.deleteFileIfExists();

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation only when something would be lost, meaning a finished or
                // running recording or any typed text; otherwise it closes straight away.
                if (shouldShowProtectionPopup())
                    showContentProtectionPopup();
                else
                    hideDialog();
            }
        });

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-evaluates whether Send may be used.
                userInteractedWithViews();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        inputText.addTextChangedListener(textWatcher);

        // Send starts dimmed and without a listener until userInteractedWithViews finds content.
        disableSendButton();
    }

    /**
     * Each call replaces the click listener. The file is read first so that audioFile is filled
     * before uploadRequestObject builds the request.
     */
    public void enableSendButton() {
        send.setAlpha(1f);
        send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadRecordedFile();
                uploadRequestObject();
            }
        });
    }

    /**
     * Removing the listener, not only dimming to 30% alpha, is what actually stops taps from
     * sending.
     */
    public void disableSendButton() {
        send.setAlpha(0.3f);
        send.setOnClickListener(null);
    }

    public void userInteractedWithViews() {
        // The text is trimmed, so whitespace-only input counts as empty. For example "  " trims to
        // length 0, and with no recording Send stays disabled.
        if (!recorder.isDidUserRecord() && inputText.getText().toString().trim().length() <= 0) {
            disableSendButton();
        } else
            enableSendButton();
    }

    public boolean shouldShowProtectionPopup() {
        // Unlike the Send check, the text is not trimmed here, so whitespace alone still triggers
        // the confirmation popup.
        return recorder.isDidUserRecord() || recorder.isRecording() || inputText.getText().length() > 0;
    }

    /**
     * The right button only closes the popup and keeps the dialog open. The left button stops the
     * recorder through onActivityPause and then closes the dialog, discarding the input.
     */
    public void showContentProtectionPopup() {
        final Popup pup = new Popup(mContext);
        pup.setPopupTitle(mContext.getString(R.string.upload_content_protection_message));
        pup.setRightButtonText(mContext.getString(R.string.no));
        pup.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.setLeftButtonText(mContext.getString(R.string.upload_continue));
        pup.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.onActivityPause();
                pup.hide();

                hideDialog();
            }
        });
        pup.show();
    }

    /**
     * Use this rather than hide() to close for good: hide() only detaches the view, while this
     * also unregisters the proximity listener.
     */
    public void hideDialog() {
        hide();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading of 0 means something is at the sensor, for example the phone held to the
            // ear, and the recorder switches to phone-call mode. Any other reading restores normal
            // mode.
            if (event.values[0] == 0) {
                if (recorder != null)
                    recorder.setPhoneCallMode();
            } else {
                if (recorder != null)
                    recorder.setNormalMode();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Pausing the recorder first ends any running recording before its file is read. False is
     * returned only when the ParseFile constructor throws IllegalArgumentException.
     */
    private boolean uploadRecordedFile() {
        recorder.onActivityPause();

        try {
            // A file is attached only if it exists and has a positive duration, so an empty or
            // leftover zero-length file is not uploaded.
            if (recorder.isFileExist() && recorder.getFileDuration() > 0) {
                audioFile = new ParseFile("audio.m4a", MyUtility.getByteArrayFromFile(recorder.audioFileName));
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    /**
     * Re-reads the saved clarification after the given delay in milliseconds, on a Handler created
     * on the calling thread. The first call uses 1 ms and each retry uses 2000 ms.
     */
    private void fetchObjectAndCheckStatus(final ParseObject object, final String professionalName, long delay) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.Clarification);
                query.getInBackground(object.getObjectId(), new GetCallback<ParseObject>() {
                    public void done(final ParseObject clarificationObject, ParseException e) {
                        if (e == null) {
                            // Any status other than TEMPORARY counts as processed by the server
                            // and is treated as success.
                            if (!clarificationObject.getString(InfoRequest.requestStatus).equals(UploadStatus.TEMPORARY.getValue())) {
                                // Subscribes this device to a push channel named after the new
                                // clarification's object id.
                                ParsePush.subscribeInBackground("clarification_" + clarificationObject.getObjectId());

                                showUploadFinishedPopup(professionalName);

                                AnalyticsUtils.sendEvent(AnalyticEvents.Clarification, null);

                                // When the notification is a clarification whose previous
                                // clarification was REJECTED, only the details activity is marked
                                // as clarified. In every other case where clarificationObject is
                                // set, or when the notification is not a clarification, the new
                                // object is stored in the shared list. An isClarification
                                // notification with no clarificationObject updates nothing.
                                if (notificationObject.isClarification) {
                                    if (notificationObject.clarificationObject != null) {
                                        if (notificationObject.clarificationObject.getString(Clarification.requestStatus).equals(UploadStatus.REJECTED.getValue())) {
                                            if (mContext instanceof NotificationResponseDetailsActivity)
                                                ((NotificationResponseDetailsActivity) mContext).setDidClarify(true);
                                        } else
                                            DashboardRecyclerViewAdapter.notifications.get(notificationPosition).clarificationObject = clarificationObject;

                                    }
                                } else
                                    DashboardRecyclerViewAdapter.notifications.get(notificationPosition).clarificationObject = clarificationObject;
                                if (mContext.loader != null) {
                                    mContext.loader.hide();
                                }

                            } else {
                                // still temporary on the server: retry a few times before reporting an error
                                Log.i("", "the error in upload is here " + clarificationObject.getString(InfoRequest.requestStatus));
                                // With repCount starting at 1, the first fetch plus two retries
                                // run (repCount becomes 2 then 3), and a third TEMPORARY result
                                // reaches the error branch.
                                if (repCount < 3) {
                                    repCount++;
                                    Log.i("", "the repcount is: " + repCount);
                                    fetchObjectAndCheckStatus(clarificationObject, professionalName, 2000);
                                } else {
                                    // A null exception makes the error popup send the fixed code
                                    // and message for a request still in TEMPORARY.
                                    showErrorPopup(null);
                                    if (mContext.loader != null) {
                                        mContext.loader.hide();
                                    }
                                }
                            }
                        } else {
                            // The fetch itself failed, so the loader is hidden and the Parse error
                            // is reported.
                            if (mContext.loader != null) {
                                mContext.loader.hide();
                            }
                            showErrorPopup(e);
                        }
                    }
                });
            }
        }, delay);

    }

    /**
     * Does nothing but show the no-internet popup when offline. Otherwise it shows the loader,
     * resets the retry count and saves a new Clarification object.
     */
    private void uploadRequestObject() {
        if (MyUtility.isNetworkAvailable(mContext)) {
            if (mContext.loader != null) {
                mContext.loader.show();
            }
            repCount = 1;

            final ParseObject object = new ParseObject(DatabaseTables.Clarification);

            object.put(InfoRequest.user_obj, ParseUser.getCurrentUser());
            object.put(InfoRequest.fullName, notificationObject.requestObject.getString(InfoRequest.fullName));
            // createWithoutData builds a pointer to the professional from profId alone, without
            // fetching it.
            object.put(InfoRequest.professional_obj, ParseObject.createWithoutData(DatabaseTables.Professional, profId));
            object.put(User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));

            if (audioFile != null)
                object.put(InfoRequest.requestVoice, audioFile);
            // Text is always stored, so a voice-only clarification is sent with an empty string.
            object.put(InfoRequest.requestText, inputText.getText().toString());
            object.put(InfoRequest.requestType, UploadEnum.Clarification.getValue());
            object.put(InfoRequest.deviceType, "android");
            object.put(InfoRequest.deviceIdentifier, mContext.getDeviceIdentifier());

            // Links the clarification to the original request and reply taken from the
            // notification.
            object.put(UserNotification.request_obj, notificationObject.requestObject);
            object.put(UserNotification.reply_obj, notificationObject.replyObject);

            object.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        // On success the status check starts after 1 ms, and profName is passed on
                        // for the completion popup.
                        fetchObjectAndCheckStatus(object, profName, 1);
                        if (audioFile != null)
                            Log.parse("Recorder", "the recorder url is: " + audioFile.getName() + " / " + audioFile.getUrl(), mContext.getDeviceIdentifier());
                    } else {
                        Log.parse("Recorder", "the recorder error upload is: " + e.getMessage() + "/" + e.getCode(), mContext.getDeviceIdentifier());
                        Log.i("", "the error is : [" + e.getCode() + "]");
                        // For these two codes the server's message is an app error code written as
                        // a decimal string. For example, if NotEnoughBalance has value N, the
                        // message must equal the text "N" to select the balance popup.
                        if (e.getCode() == ParseException.VALIDATION_ERROR || e.getCode() == ParseException.SCRIPT_ERROR) {
                            // server-side error: the message carries the app error code
                            if (e.getMessage().equals(String.valueOf(Errors.NotEnoughBalance.getValue())))
                                showInsufficientBalancePopup();
                            else if (e.getMessage().equals(String.valueOf(Errors.NotSubscribed.getValue()))) {
                                // Clears the app-wide VIP flag before offering to subscribe.
                                MyUtility.isUserVip = false;
                                showNotSubscribedPopup();
                            } else if (e.getMessage().equals(String.valueOf(Errors.OldRequestCantClarify.getValue()))) {
                                showOldClarificationPopup();
                            } else if (e.getMessage().equals(String.valueOf(Errors.AlreadyClarified.getValue()))) {
                                showYouAlreadyClarifiedThisRequest();
                            } else if (e.getMessage().equals(String.valueOf(Errors.ProfCanNotClarify.getValue()))) {
                                // The popup names the professional from the notification's
                                // professionalObject, not profName.
                                showThisProfessionalCannotClarify(notificationObject.professionalObject.getString(Professional.name));
                            }
                            // another error
                            else
                                showErrorPopup(e);

                        } else
                            showErrorPopup(e);

                        // Whichever popup was chosen, every save failure ends with the loader
                        // hidden.
                        if (mContext.loader != null) {
                            mContext.loader.hide();
                        }
                    }
                }
            });
        } else {
            mContext.showNoInternetPopup();
        }
    }

    public void showThisProfessionalCannotClarify(String name) {
        final Popup pup = new Popup(mContext);
        // The string resource carries a ##name## placeholder that is replaced with the
        // professional's name.
        pup.setPopupTitle(mContext.getString(R.string.clarification_not_available_prof).replace("##name##", name));
        pup.setRightButtonText(mContext.getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    public void showYouAlreadyClarifiedThisRequest() {
        final Popup pup = new Popup(mContext);
        pup.setPopupTitle(mContext.getString(R.string.already_clarified_this_request));
        pup.setRightButtonText(mContext.getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                // The server reports this request as already clarified, so the details activity is
                // marked and rebound before the dialog closes.
                if (mContext instanceof NotificationResponseDetailsActivity) {
                    ((NotificationResponseDetailsActivity) mContext).setDidClarify(true);
                    ((NotificationResponseDetailsActivity) mContext).rebindNotification();
                }
                hideDialog();
            }
        });
        pup.show();
    }

    public void showInsufficientBalancePopup() {
        final Popup popup = new Popup(mContext);
        popup.setPopupTitle(mContext.getString(R.string.upload_not_enough_balance));
        popup.setRightButtonText(mContext.getString(R.string.ok));
        popup.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.hide();
            }
        });
        popup.setLeftButtonText(mContext.getString(R.string.upload_recharge));
        popup.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.hide();
                // Opens the purchase screen; the dialog stays open so the user can send again
                // afterwards.
                mContext.startActivity(new Intent(mContext, PurchaseStoreActivity.class));
            }
        });
        popup.show();
    }

    public void showOldClarificationPopup() {
        final Popup popup = new Popup(mContext);
        popup.setPopupTitle(mContext.getString(R.string.can_not_clarify_old_requests));
        popup.setRightButtonText(mContext.getString(R.string.ok));
        popup.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.hide();
            }
        });
        popup.show();
    }

    public void showNotSubscribedPopup() {
        final Popup popup = new Popup(mContext);
        popup.setPopupTitle(mContext.getString(R.string.subscription_expired));
        popup.setRightButtonText(mContext.getString(R.string.ok));
        popup.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.hide();
            }
        });
        popup.setLeftButtonText(mContext.getString(R.string.subscribe));
        popup.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.hide();
                mContext.startActivity(new Intent(mContext, SubscribeActivity.class));
            }
        });
        popup.show();
    }

    public void showUploadFinishedPopup(String name) {
        final Popup pup = new Popup(mContext);
        // Fills the ##name## placeholder with the name given by the caller, which is profName when
        // reached through a send.
        pup.setPopupTitle(mContext.getString(R.string.select_prof_upload_complete).replace("##name##", name));

        pup.setRightButtonText(mContext.getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pup.hide();
                // Closing the dialog here also unregisters the proximity listener; the details
                // activity is then rebound to show the new clarification.
                hideDialog();
                if (mContext instanceof NotificationResponseDetailsActivity)
                    ((NotificationResponseDetailsActivity) mContext).rebindNotification();
            }
        });
        pup.show();
    }

    public void showErrorPopup(final ParseException e) {
        // If the activity handles e, which may be null, as a session error, no popup is shown.
        if (mContext.handleSessionError(e))
            return;

        final Popup pup = new Popup(mContext);

        pup.setPopupTitle(mContext.getString(R.string.error_occured));
        pup.setLeftButtonText(mContext.getString(R.string.call_us));
        pup.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactUsActivity.class);
                intent.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
                // The message sent to the contact screen joins the exception message, its cause's
                // message and the whole stack trace with " / ".
                if (e != null) {
                    intent.putExtra(Constants.CONTACT_US_ERROR_CODE, e.getCode());
                    String message = e.getMessage();
                    if (e.getCause() != null)
                        message += " / " + e.getCause().getMessage();
                    if (e.getStackTrace() != null)
                        message += " / " + Arrays.toString(e.getStackTrace());
                    Log.i("", "the message is: " + message);
                    intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, message);
                } else {
                    // A null exception only comes from the exhausted TEMPORARY retries, so a fixed
                    // code and description are sent.
                    intent.putExtra(Constants.CONTACT_US_ERROR_CODE, 1111);
                    intent.putExtra(Constants.CONTACT_US_ERROR_MESSAGE, "Fetching Upload Request Failed, status is still TEMPORARY");
                }
                mContext.startActivity(intent);
                pup.hide();
            }
        });
        pup.setRightButtonText(mContext.getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * Adds this view as a MATCH_PARENT child of the activity's content frame so it covers the
     * whole screen. Android rejects adding a view that already has a parent, so call this only
     * while isShown is false.
     */
    public void show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        final FrameLayout layout = (FrameLayout) mContext.findViewById(android.R.id.content);
        layout.addView(this);
        isShown = true;
    }

    /**
     * Detaches from the content frame; removeView does nothing if the view is not attached.
     */
    public void hide() {
        final FrameLayout layout = (FrameLayout) mContext.findViewById(android.R.id.content);
        layout.removeView(this);
        isShown = false;
    }

}
