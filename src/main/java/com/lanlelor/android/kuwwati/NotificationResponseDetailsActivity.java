package com.lanlelor.android.kuwwati;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synonix.imagedownloader.MYImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.adapters.DashboardRecyclerViewAdapter;
import com.lanlelor.android.adapters.SelectProfessionalRecyclerViewAdapter;
import com.lanlelor.android.raw.AnalyticEvents;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Country;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.UploadStatus;
import com.lanlelor.android.raw.UserNotificationAdapterObject;
import com.lanlelor.android.raw.UserNotificationType;
import com.lanlelor.android.raw.database.Clarification;
import com.lanlelor.android.raw.database.ClarificationReply;
import com.lanlelor.android.raw.database.Comment;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.InfoReply;
import com.lanlelor.android.raw.database.InfoRequest;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.Rating;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.raw.database.UserNotification;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.CommentTouchListener;
import com.lanlelor.android.utils.DatePickerUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.NotificationFieldsUtils;
import com.lanlelor.android.utils.PlayerManager;
import com.lanlelor.android.utils.TimePickerUtils;
import com.lanlelor.android.widgets.ClarificationDialog;
import com.lanlelor.android.widgets.CommentPopup;
import com.lanlelor.android.widgets.Player;
import com.lanlelor.android.widgets.Popup;
import com.lanlelor.android.widgets.RatePopup;
import com.lanlelor.android.widgets.RequestImage;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnCompletionListener because the professional's reply player reports the end of
 * playback here, which can trigger the rating popup. Implements SensorEventListener so proximity
 * readings can move every player into or out of phone-call mode.
 */
public class NotificationResponseDetailsActivity extends GeneralActivity implements OnCompletionListener,
        SensorEventListener {
    private TextView profName;
    private TextView profDate;
    private TextView profTime;
    private TextView requestUserName;
    private TextView requestUserGender;
    private TextView requestUserSocialStatus;
    private TextView requestUserDOB;
    private TextView requestUserMotherName;
    private TextView requestUserPartnerName;
    private TextView requestUserPartnerMotherName;
    private TextView requestUserPOB;
    private TextView requestUserPartnerDOB;
    private TextView requestBirthTime;
    private TextView requestUserWeight;
    private TextView requestUserHeight;
    private TextView requestUserHasProblems;
    private TextView requestUserProblems;
    private TextView rateProf;
    private TextView commentProf;
    private TextView clarifyTextView;
    private TextView clarificationPrice;
    private ImageView userRequestType;
    private TextView userRequestText;
    private TextView clarificationRejectionText;

    private RequestImage reqImageOne;
    private RequestImage reqImageTwo;
    private RequestImage reqImageThree;
    private RequestImage reqImageFour;

    private LinearLayout timeOFBirthLayout;
    private ViewGroup profRateButton;
    private ViewGroup profCommentButton;
    private ViewGroup requestRejectionLayout;
    private ViewGroup clarificationRejectionLayout;

    private TextView userDate;
    private TextView userRequestTypeText;

    private TextView userTime;
    private ViewGroup replyLayout;
    private ViewGroup requestLayout;
    private ViewGroup clarificationLayout;
    private ViewGroup clarificationTextLayout;
    private ViewGroup clarificationVoiceLayout;
    private ViewGroup clarificationButton;
    private ViewGroup userImagesLayout;
    private ViewGroup userTextLayout;
    private ViewGroup userVoiceLayout;
    private ViewGroup profClarificationReplyLayout;
    private MYImageView profImage;
    private TextView requestProfName;
    private TextView clarificationText;
    private TextView requestRejectionText;

    private Player profPlayer;
    private Player profClarificationPlayer;
    private Player userPlayer;
    private Player userClarificationPlayer;

    private View delete;
    private View share;

    /**
     * Holds the four request image views in a fixed order. Index 0 to 3 matches the requestPic1 to
     * requestPic4 keys that bindRequestLayout loads into them.
     */
    private ArrayList<RequestImage> reqImages = new ArrayList<RequestImage>();

    /**
     * Stays -1 only when the intent carries no extras at all, because Bundle.getInt returns 0 for
     * a missing key. While it is -1, initializeNotification and rebindNotification do nothing.
     */
    private int notificationPosition = -1;
    private ClarificationDialog clarificationDialog;

    /**
     * Combined with notificationPosition to form the shared-element transition name of the
     * professional image.
     */
    private String currentUploadType;

    /**
     * A single manager is handed to every player that gets activated, so all players on this
     * screen share it.
     */
    private PlayerManager playerManager = new PlayerManager();
    private RatePopup ratePopup;
    /**
     * Limits the automatic rating popup shown after playback to once per activity instance, even
     * if the reply is played again.
     */
    private boolean didShowRatePopup = false;
    /**
     * Seeded from the reply object's isRated flag in initializeNotification and set to true after
     * a save. While it is true, bindRatingLayout dims the rate button and removes its touch
     * listener.
     */
    private boolean isRated = false;
    /**
     * Seeded from the reply's hasComment flag. Once it is true, bindCommentLayout disables the
     * comment button.
     */
    private boolean didComment = false;
    /**
     * Set only from outside through setDidClarify. Both checkToAllowClarification and the
     * disabled-button click handler treat true as "already clarified".
     */
    private boolean didClarify = false;
    private CommentPopup commentPopup;
    /**
     * Set to false while the rating popup is open. It is cleared only when the user submits a
     * non-zero rating, and until then onBackPressed ignores the back key and the toolbar home
     * arrow.
     */
    private boolean enableBackPress = true;
    /**
     * Reset to true in every onResume, so a call to disableStoppingTheRecorder spares the players
     * only on the next pause.
     */
    private boolean stopRecorder = true;
    /**
     * Container for the request fields that NotificationFieldsUtils inflates at run time. An empty
     * container is the signal that they have not been inflated yet.
     */
    private ViewGroup dynamicFieldParent;

    private SensorManager mSensorManager;
    private Sensor mProximity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reads the list position and the upload type. A missing position key yields 0, not -1, so
        // the intent must carry the right position whenever it has any extras.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.notificationPosition = extras.getInt(Constants.DASHBOARD_CLICK_ITEM);
            this.currentUploadType = extras.getString(Constants.UPLOAD_TYPE);
        }

        super.onCreate(savedInstanceState);

        // Must run before the toolbar lookup because it is the step that calls setContentView. It
        // also reads notificationPosition, so the extras must already be parsed.
        initializeNotification();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Get an instance of the SensorManager
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Only looked up here. The listener is registered in onResume and unregistered in onPause,
        // so readings arrive only while the screen is in the foreground.
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar home arrow through onBackPressed, so the clarification-dialog
        // handling and the back-key lock also apply to it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private UserNotificationAdapterObject notification;

    public void initializeNotification() {

        // Nothing is inflated when the position is unknown. When the position is past the end of
        // the list, the activity finishes instead; for example, a list of 3 entries with position
        // 3 finishes.
        if (this.notificationPosition != -1) {

            if (DashboardRecyclerViewAdapter.notifications != null && DashboardRecyclerViewAdapter.notifications.size() > this.notificationPosition) {

                this.notification = DashboardRecyclerViewAdapter.notifications.get(this.notificationPosition);

                // A notification with a reply gets the response layout, and the rating and comment
                // flags are copied from the reply. Without a reply, the request-only layout is
                // used and both flags stay false.
                if (this.notification.replyObject != null) {
                    this.isRated = notification.replyObject.getBoolean(InfoReply.isRated);
                    this.didComment = notification.replyObject.getBoolean(InfoReply.hasComment);
                    setContentView(R.layout.activity_response_notification);
                } else
                    setContentView(R.layout.activity_request_notification);

                // Views must be looked up before binding. Both methods depend on this.notification
                // having just been set.
                initializeViews();
                bindViews();
            } else
                finish();
        }
    }

    /**
     * Lets other code mark the request as already clarified. The flag takes effect the next time
     * bindClarificationLayout runs, for example through rebindNotification on resume.
     */
    public void setDidClarify(boolean didClarify) {
        this.didClarify = didClarify;
    }

    /**
     * Runs on every onResume to pick up changes made to the shared list while the screen was in
     * the background. It re-reads the entry at the same position and refreshes only the
     * clarification button and the request section. If the list has shrunk so the position is no
     * longer valid, for example position 4 in a list of 2, the activity finishes.
     */
    public void rebindNotification() {

        if (this.notificationPosition != -1) {
            if (DashboardRecyclerViewAdapter.notifications != null && DashboardRecyclerViewAdapter.notifications.size() > 0) {

                try {
                    this.notification = DashboardRecyclerViewAdapter.notifications.get(this.notificationPosition);
                } catch (IndexOutOfBoundsException e) {
                    finish();
                    return;
                }

                bindClarificationLayout();
                bindRequestLayout();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When back is locked, the key does nothing. With the clarification dialog open, back
        // either shows the content-protection popup or hides the dialog, and it never leaves the
        // screen; only with no dialog showing does the default back behavior run.
        if (this.enableBackPress) {
            if (this.clarificationDialog != null && this.clarificationDialog.isShown) {
                if (this.clarificationDialog.shouldShowProtectionPopup())
                    this.clarificationDialog.showContentProtectionPopup();
                else
                    this.clarificationDialog.hideDialog();
            } else
                super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each non-null player is told the activity is pausing, unless disableStoppingTheRecorder
        // was called since the last resume. The sensor listener is always removed.
        if (this.stopRecorder) {
            if (this.profPlayer != null)
                this.profPlayer.onActivityPause();
            if (this.profClarificationPlayer != null)
                this.profClarificationPlayer.onActivityPause();
            if (this.userPlayer != null)
                this.userPlayer.onActivityPause();
            if (this.userClarificationPlayer != null)
                this.userClarificationPlayer.onActivityPause();
        }
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the player pause for the next onPause, then starts proximity updates. Finally it
        // rebinds the notification, because the shared list may have changed.
        this.stopRecorder = true;
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        rebindNotification();
    }

    /**
     * Skips the player pause on the next onPause only, because onResume sets the flag back to
     * true.
     */
    public void disableStoppingTheRecorder() {
        this.stopRecorder = false;
    }

    private void initializeViews() {
        // Looks up every view both layouts might contain. Any view missing from the inflated
        // layout comes back null, which is why the players and several text views are null-checked
        // later.
        this.dynamicFieldParent = ((ViewGroup) findViewById(R.id.upload_dynamic_fields_parent));

        this.profPlayer = (Player) findViewById(R.id.notification_details_prof_player);
        this.profClarificationPlayer = (Player) findViewById(R.id.notification_details_prof_clarification_player);

        this.userPlayer = (Player) findViewById(R.id.notification_user_player);
        this.userClarificationPlayer = (Player) findViewById(R.id.notification_details_user_clarification_player);

        this.profClarificationReplyLayout = (ViewGroup) findViewById(R.id.notification_details_prof_clarification_response_layout);
        this.replyLayout = (ViewGroup) findViewById(R.id.notification_reply_layout);
        this.requestLayout = (ViewGroup) findViewById(R.id.notification_request_layout);
        this.clarificationLayout = (ViewGroup) findViewById(R.id.notification_details_user_clarification_layout);
        this.clarificationTextLayout = (ViewGroup) findViewById(R.id.notification_details_user_clarification_text_layout);
        this.clarificationVoiceLayout = (ViewGroup) findViewById(R.id.notification_details_user_clarification_voice_layout);
        this.userImagesLayout = (ViewGroup) findViewById(R.id.notification_details_user_images_layout);
        this.userVoiceLayout = (ViewGroup) findViewById(R.id.notification_details_user_message_voice_layout);
        this.profCommentButton = (ViewGroup) findViewById(R.id.notification_details_prof_comment);
        this.clarificationButton = (ViewGroup) findViewById(R.id.notification_details_prof_clarification_layout);
        this.profRateButton = (ViewGroup) findViewById(R.id.notification_details_prof_rating);
        this.requestRejectionLayout = (ViewGroup) findViewById(R.id.notification_rejection_layout);
        this.clarificationRejectionLayout = (ViewGroup) findViewById(R.id.notification_clarification_rejection_layout);

        this.userRequestType = (ImageView) findViewById(R.id.notification_user_requset_type);

        this.profDate = (TextView) findViewById(R.id.notification_details_prof_date);
        this.profTime = (TextView) findViewById(R.id.notification_details_prof_time);

        this.userDate = (TextView) findViewById(R.id.notification_details_date);
        this.userTime = (TextView) findViewById(R.id.notification_details_time);
        this.commentProf = (TextView) findViewById(R.id.notification_professional_comment);
        this.clarifyTextView = (TextView) findViewById(R.id.notification_professional_clarification);
        this.clarificationPrice = (TextView) findViewById(R.id.notification_professional_clarification_price);
        this.requestUserName = (TextView) findViewById(R.id.notification_details_full_name);
        this.requestUserGender = (TextView) findViewById(R.id.notification_details_gender);
        this.requestUserSocialStatus = (TextView) findViewById(R.id.notification_details_marital);
        this.rateProf = (TextView) findViewById(R.id.notification_professional_rate);
        this.requestRejectionText = (TextView) findViewById(R.id.notification_details_rejection_text);
        this.clarificationRejectionText = (TextView) findViewById(R.id.notification_clarification_details_rejection_text);

        this.clarificationText = (TextView) findViewById(R.id.notification_details_user_clarification_text);

        this.reqImageOne = (RequestImage) findViewById(R.id.notification_details_user_image_one);
        this.reqImageTwo = (RequestImage) findViewById(R.id.notification_details_user_image_two);
        this.reqImageThree = (RequestImage) findViewById(R.id.notification_details_user_image_three);
        this.reqImageFour = (RequestImage) findViewById(R.id.notification_details_user_image_four);

        // The insertion order defines the index-to-key mapping used by the image loop in
        // bindRequestLayout.
        this.reqImages.add(this.reqImageOne);
        this.reqImages.add(this.reqImageTwo);
        this.reqImages.add(this.reqImageThree);
        this.reqImages.add(this.reqImageFour);

        this.profImage = ((MYImageView) findViewById(R.id.notification_details_prof_image));

        if (this.profImage != null) {
            this.profImage.setmContext(this);
        }

        // The transition name joins the upload type and the list position. For example, type "A"
        // at position 2 gives "A2"; a null type would give "null2" by string concatenation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            profImage.setTransitionName(currentUploadType + this.notificationPosition);
        }

        this.profName = (TextView) findViewById(R.id.notification_details_prof_name);
        this.requestProfName = (TextView) findViewById(R.id.notification_details_request_prof_name);
        this.delete = findViewById(R.id.notification_details_delete);
        this.share = findViewById(R.id.notification_details_share);

        this.userRequestTypeText = (TextView) findViewById(R.id.notification_user_requset_type_text);

        // Delete is offered when the notification is flagged deletable, or when its type is a
        // reply message or a request message. Otherwise the control is removed from the layout.
        if (this.notification.notificationObject.getBoolean(UserNotification.canDelete) || this.notification.notificationObject.getString(UserNotification.notificationType)
                .equals(UserNotificationType.ReplyMessage.getValue()) || this.notification.notificationObject.getString(UserNotification.notificationType)
                .equals(UserNotificationType.RequestMessage.getValue())) {

            this.delete.setVisibility(View.VISIBLE);

            this.delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showAreYouSureYouWantToDeletePopup();
                }
            });
        } else
            this.delete.setVisibility(View.GONE);

        // Each player present in the layout gets play and pause icons, a share icon and white
        // colors. The user clarification player uses a different share drawable from the others.
        if (this.profPlayer != null)
            this.profPlayer.initialize(R.drawable.recorder_play, R.drawable.recorder_pause,
                    R.drawable.share, android.R.color.white, android.R.color.white);
        if (this.userPlayer != null)
            this.userPlayer.initialize(R.drawable.recorder_play, R.drawable.recorder_pause,
                    R.drawable.share, android.R.color.white, android.R.color.white);

        if (this.profClarificationPlayer != null)
            this.profClarificationPlayer.initialize(R.drawable.recorder_play, R.drawable.recorder_pause,
                    R.drawable.share, android.R.color.white, android.R.color.white);
        if (this.userClarificationPlayer != null)
            this.userClarificationPlayer.initialize(R.drawable.recorder_play, R.drawable.recorder_pause,
                    R.drawable.settings_share, android.R.color.white, android.R.color.white);
    }

    /**
     * Asks the deleteNotification cloud function to remove this notification by its object id. The
     * screen closes on success; on failure the error goes to handleError and the screen stays
     * open. The loader covers the call in both cases.
     */
    private void deleteNotification() {

        if (this.loader != null)
            this.loader.show();

        HashMap<String, Object> notificationParams = new HashMap<String, Object>();
        notificationParams.put("notificationId", this.notification.notificationObject.getObjectId());

        ParseCloud.callFunctionInBackground("deleteNotification", notificationParams,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, ParseException e) {
                        if (NotificationResponseDetailsActivity.this.loader != null)
                            NotificationResponseDetailsActivity.this.loader.hide();
                        if (e == null) {
                            finish();
                        } else
                            handleError(e);
                    }
                });
    }

    public void showAreYouSureYouWantToDeletePopup() {

        final Popup pup = new Popup(this);

        // A pending request gets a different confirmation title from an answered or closed one, so
        // the user can be warned differently before deleting it.
        if (this.notification.requestObject.getString(InfoRequest.requestStatus).equals(UploadStatus.PENDING.getValue()))
            pup.setPopupTitle(getString(R.string.are_you_sure_you_want_to_delete_pupup_title_pending));
        else
            pup.setPopupTitle(getString(R.string.are_you_sure_you_want_to_delete_pupup_title));

        pup.setLeftButtonText(getString(R.string.yes));
        // Deletion starts only after the user confirms with the left (yes) button. The right
        // button just closes the popup.
        pup.getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteNotification();
                pup.hide();
            }
        });

        pup.setRightButtonText(getString(R.string.no));
        pup.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        pup.show();
    }

    /**
     * True when the professional's abilities array exists and its JSON text contains the
     * clarification ability value. The test is a substring match on the whole array text, not a
     * comparison of each element.
     */
    public boolean canProfClarify() {
        return this.notification.professionalObject != null
                && this.notification.professionalObject.getJSONArray(Professional.abilities) != null
                && this.notification.professionalObject.getJSONArray(Professional.abilities).toString().contains(
                UploadEnum.Clarification.getValue());
    }

    /**
     * Decides whether the clarify button is active. All of the following are required: the user is
     * VIP, didClarify is false, the professional can clarify, and a reply exists that was created
     * after the date returned by MyUtility.getPastXDaysUtcDate(4). In addition, either no
     * clarification exists yet, or the existing one was rejected and the request's
     * clarification_obj is either absent or points to that same clarification. An existing
     * clarification that is not rejected always gives false.
     */
    public boolean checkToAllowClarification() {

        if (MyUtility.isUserVip) {
            if (!this.didClarify) {
                if (this.notification.clarificationObject != null) {
                    // A rejected clarification may be retried, but only when it is the one the
                    // request currently links to. If the request links to a different
                    // clarification object, the result is false.
                    if (this.notification.clarificationObject.getString(Clarification.requestStatus).equals(UploadStatus.REJECTED.getValue())) {
                        if (this.notification.requestObject.getParseObject(InfoRequest.clarification_obj) != null) {
                            if (this.notification.clarificationObject.getObjectId().equals(
                                    this.notification.requestObject.getParseObject(InfoRequest.clarification_obj).getObjectId())) {
                                if (canProfClarify()) {
                                    if (this.notification.replyObject != null) {
                                        // The reply's creation time must be strictly after the
                                        // cutoff; a reply created exactly at the cutoff or earlier
                                        // counts as too old.
                                        if (this.notification.replyObject.getCreatedAt().after(MyUtility.getPastXDaysUtcDate(4))) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        } else if (canProfClarify()) {
                            if (this.notification.replyObject != null) {
                                if (this.notification.replyObject.getCreatedAt().after(MyUtility.getPastXDaysUtcDate(4))) {
                                    return true;
                                }
                            }
                        }
                    }
                } else if (canProfClarify()) {
                    if (this.notification.replyObject != null) {
                        if (this.notification.replyObject.getCreatedAt().after(MyUtility.getPastXDaysUtcDate(4))) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Offers a route to the subscription screen. It is shown by the disabled clarify button when
     * the user is not VIP.
     */
    public void showMustBeVIPToClarify() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.please_subscribe_to_clarify));
        pup.setRightButtonText(getString(R.string.cancel));
        pup.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        pup.setLeftButtonText(getString(R.string.subscribe));
        pup.getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is hidden before starting SubscribeActivity, so it is not left on
                // screen behind the new activity.
                pup.hide();
                startActivity(new Intent(NotificationResponseDetailsActivity.this, SubscribeActivity.class));
            }
        });
        pup.show();
    }

    /**
     * Explains that the reply is too old to clarify. It is shown when the reply's creation date is
     * not after the cutoff used in checkToAllowClarification.
     */
    public void showOldRequestCannotClarify() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.can_not_clarify_old_requests));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    public void showYouAlreadyClarifiedThisRequest() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.already_clarified_this_request));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * The "##name##" placeholder in the string resource is replaced with the given name. An empty
     * name leaves only the surrounding text.
     */
    public void showThisProfessionalCannotClarify(String name) {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.clarification_not_available_prof).replace("##name##", name));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * Uses the same title string as showYouAlreadyClarifiedThisRequest.
     */
    public void showAlreadyClarifiedRejectedRequest() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.already_clarified_this_request));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    /**
     * Binds the reply section first (rating, comment, clarification, price, professional image and
     * name, reply audio and clarification-reply audio), then the request section. It runs once,
     * from initializeNotification, which matters because the rate label text is appended to rather
     * than replaced.
     */
    public void bindViews() {

        // The request layout may have no reply section, so replyLayout is null-checked before
        // being hidden.
        if (this.notification.replyObject == null) {
            if (this.replyLayout != null)
                this.replyLayout.setVisibility(View.GONE);
        } else {
            this.replyLayout.setVisibility(View.VISIBLE);

            bindRatingLayout(false);

            bindCommentLayout();

            bindClarificationLayout();

            if (this.notification.professionalObject != null) {

                if (this.clarificationPrice != null) {
                    // The price is stored on the professional under the key equal to the
                    // clarification ability value. It is shown, with digits formatted for the
                    // locale, only when the professional can clarify and the price is above zero;
                    // for example, a price of 0 hides the view.
                    int clarificationPrice = this.notification.professionalObject.getInt(UploadEnum.Clarification
                            .getValue());
                    if (canProfClarify()) {
                        if (clarificationPrice > 0)
                            this.clarificationPrice.setText(MyUtility
                                    .getNumberInLocaleFormat(String.valueOf(clarificationPrice)));
                        else
                            this.clarificationPrice.setVisibility(View.GONE);
                    } else
                        this.clarificationPrice.setVisibility(View.GONE);
                }

                // Appends the first word of the professional's name to the label's existing text.
                // For example, "Sam Lee" adds " Sam". A second call would append the name again.
                this.rateProf.setText(this.rateProf.getText().toString()
                        + " "
                        + this.notification.professionalObject.getString(Professional.name).split(" ")[0]);

                // The cache key is the image URL, and the configuration uses the professionals'
                // shared memory cache. An image already loaded elsewhere under the same URL can
                // therefore be reused.
                MyImageViewConfiguration configuration = getImageConfiguration();
                configuration.identifier = this.notification.professionalObject.getParseFile(Professional.image)
                        .getUrl();
                this.profImage.setImageConfiguration(configuration);
                this.profImage
                        .setImageUrl(this.notification.professionalObject.getParseFile(Professional.image).getUrl());

                // Shows at most the first two words of the professional's name, as returned by
                // MyUtility.getProfNameFirstTwoWords.
                this.profName.setText(getString(R.string.prof_answer)
                        + " "
                        + MyUtility.getProfNameFirstTwoWords(this.notification.professionalObject
                        .getString(Professional.name)));
            }

            if (this.notification.replyObject != null) {
                this.profDate.setText(MyUtility.getDateFormattedAsAppStates(this.notification.replyObject
                        .getCreatedAt()));
                this.profTime.setText(MyUtility.getTimeFromDate(this.notification.replyObject
                        .getCreatedAt()));

                // The reply player is set up only when the reply has a non-null voice file;
                // otherwise the player is hidden.
                if (this.notification.replyObject.has(InfoReply.voice)
                        && this.notification.replyObject.getParseFile(InfoReply.voice) != null) {

                    this.profPlayer.setAudioFileName(Constants.PLAYER_PROF_AUDIO_FILE_NAME);
                    this.profPlayer.setPlayerManager(this.playerManager);
                    // Only the reply player reports completion here. That completion is what
                    // drives the one-time automatic rating popup in onCompletion.
                    this.profPlayer.setCompletionListener(this);

                    // Sharing is wired only for users with no linked professional object. The
                    // shared text is the share string, a newline, the configured share-voice URL
                    // and the voice file's URL, in that order.
                    if (ParseUser.getCurrentUser().getParseObject(User.professional_obj) == null) {
                        this.share.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsUtils.sendEvent(AnalyticEvents.ShareVoice, null);
                                MyUtility.startShareIntent(NotificationResponseDetailsActivity.this,
                                        getString(R.string.notification_share_text)
                                                + "\n"
                                                + DefaultConfig.shareVoiceUrl
                                                + NotificationResponseDetailsActivity.this.notification.replyObject
                                                .getParseFile(InfoReply.voice)
                                                .getUrl());
                            }
                        });
                    }

                    // For archived replies, the archive URL built from the file's name is passed
                    // as the first source and the ParseFile as the second. For live replies, the
                    // two are swapped.
                    if (this.notification.replyObject.getBoolean(InfoReply.isArchived)) {
                        this.profPlayer.activate(DefaultConfig.archiveBaseUrl
                                        + this.notification.replyObject.getParseFile(InfoReply.voice).getName(),
                                this.notification.replyObject.getParseFile(InfoReply.voice));
                    } else
                        this.profPlayer.activate(this.notification.replyObject.getParseFile(InfoReply.voice),
                                DefaultConfig.archiveBaseUrl
                                        + this.notification.replyObject.getParseFile(InfoReply.voice).getName());
                } else
                    this.profPlayer.setVisibility(View.GONE);

                // The clarification-reply section is shown only when a clarification reply with a
                // voice file exists. When a clarification reply exists without a voice file, the
                // section is hidden.
                if (this.notification.clarificationReplyObject != null) {
                    if (this.notification.clarificationReplyObject.has(ClarificationReply.voice)
                            && this.notification.clarificationReplyObject
                            .getParseFile(ClarificationReply.voice) != null) {

                        this.profClarificationReplyLayout.setVisibility(View.VISIBLE);
                        this.profClarificationPlayer
                                .setAudioFileName(Constants.PLAYER_PROF_CLARIFICATION_AUDIO_FILE_NAME);

                        // As with the reply, only non-professional users get the share URL and a
                        // visible share button on the clarification-reply player.
                        if (ParseUser.getCurrentUser().getParseObject(User.professional_obj) == null) {
                            profClarificationPlayer.setPlayerShareUrl(
                                    this.notification.clarificationReplyObject
                                            .getParseFile(ClarificationReply.voice)
                                            .getUrl());
                            profClarificationPlayer.getShareButton().setVisibility(View.VISIBLE);
                        }

                        this.profClarificationPlayer.setPlayerManager(this.playerManager);

                        // Uses the same archived or live source ordering as the main reply player.
                        if (this.notification.clarificationReplyObject.getBoolean(ClarificationReply.isArchived)) {
                            this.profClarificationPlayer.activate(DefaultConfig.archiveBaseUrl
                                            + this.notification.clarificationReplyObject
                                            .getParseFile(ClarificationReply.voice)
                                            .getName(),
                                    this.notification.clarificationReplyObject.getParseFile(ClarificationReply.voice));
                        } else
                            this.profClarificationPlayer.activate(
                                    this.notification.clarificationReplyObject.getParseFile(ClarificationReply.voice),
                                    DefaultConfig.archiveBaseUrl
                                            + this.notification.clarificationReplyObject
                                            .getParseFile(ClarificationReply.voice)
                                            .getName());
                    } else
                        this.profClarificationReplyLayout.setVisibility(View.GONE);
                }
            }
        }

        // The request section reloads the professional image with the same URL-keyed
        // configuration. The name labels depend on the reply: with a reply, profName says "answer"
        // and requestProfName says "message"; without one, profName says "message".
        if (this.notification.requestObject != null) {

            MyImageViewConfiguration configuration = getImageConfiguration();
            configuration.identifier = this.notification.professionalObject.getParseFile(Professional.image).getUrl();
            this.profImage.setImageConfiguration(configuration);
            this.profImage.setImageUrl(this.notification.professionalObject.getParseFile(Professional.image).getUrl());

            if (this.notification.replyObject != null) {
                this.profName.setText(getString(R.string.prof_answer) + " "
                        + MyUtility.getProfNameFirstTwoWords(this.notification.professionalObject
                        .getString(Professional.name)));
                this.requestProfName.setText(getString(R.string.prof_message) + " "
                        + MyUtility.getProfNameFirstTwoWords(this.notification.professionalObject
                        .getString(Professional.name)));
            } else
                this.profName.setText(getString(R.string.prof_message) + " "
                        + MyUtility.getProfNameFirstTwoWords(this.notification.professionalObject
                        .getString(Professional.name)));

            // The request fields are bound last. bindRequestLayout is also called from
            // rebindNotification, so the request section is refreshed on each resume.
            bindRequestLayout();

        }
    }

    /**
     * Forwards user activity to the open clarification dialog, if one has been created, so it
     * knows the views were touched.
     */
    public void userInteractedWithData() {
        if (clarificationDialog != null)
            clarificationDialog.userInteractedWithViews();
    }

    /**
     * Binds the user's request (info fields, type icon and title, date and time, rejection reason,
     * up to four images, text and voice) and, for Arabic only, the user's clarification request.
     * It runs from bindViews and again from rebindNotification on every resume, so each step sets
     * text or visibility instead of adding views, apart from the guarded field inflation.
     */
    public void bindRequestLayout() {

        Log.i("", "the notification id is: " + notification.notificationObject.getObjectId());

        if (this.notification.requestObject != null) {

            bindRequestUserInfoLayouts(this.notification.requestObject);

            this.userRequestType.setImageResource(DashboardRecyclerViewAdapter
                    .getRequestReplySourceId(this.notification.requestObject.getString(InfoRequest.requestType)));

            if (this.userRequestTypeText != null)
                this.userRequestTypeText.setText(MyUtility.getUploadEnum(
                        this.notification.requestObject.getString(InfoRequest.requestType)).getTitle());

            this.userDate.setText(MyUtility.getDateFormattedAsAppStates(this.notification.requestObject.getCreatedAt()));
            this.userTime.setText(MyUtility.getTimeFromDate(this.notification.requestObject.getCreatedAt()));

            // The rejection block is shown only for a non-empty rejection text. This method never
            // hides it again.
            if (this.notification.requestObject.has(InfoRequest.rejectText) && this.notification.requestObject.getString(InfoRequest.rejectText).length() > 0) {
                this.requestRejectionLayout.setVisibility(View.VISIBLE);
                this.requestRejectionText.setText(getString(R.string.reason) + " "
                        + this.notification.requestObject.getString(InfoRequest.rejectText));
            }

            // Checks the keys requestPic1 through requestPic4 and loads each present file into
            // reqImages at index i - 1. For example, requestPic3 goes to the third image view.
            // Keys that are missing leave their image view unchanged.
            for (int i = 1; i <= 4; i++) {

                if (this.notification.requestObject.has(InfoRequest.requestPic + String.valueOf(i))) {

                    if (this.notification.requestObject.getParseFile(InfoRequest.requestPic + String.valueOf(i)) != null) {

                        loadImage(this.reqImages.get(i - 1), InfoRequest.requestPic + String.valueOf(i));
                    }
                }
            }

            // The request text view exists only in some layouts. When it is present and the text
            // is missing or empty, the whole text block is hidden.
            if (this.userRequestText != null) {
                if (this.notification.requestObject.has(InfoRequest.requestText) && !this.notification.requestObject.getString(InfoRequest.requestText).equals("")) {
                    this.userRequestText.setText(this.notification.requestObject.getString(InfoRequest.requestText));

                    if (this.notification.requestObject.has(InfoRequest.requestVoice))
                        this.notification.requestObject.getParseFile(InfoRequest.requestVoice);
                } else
                    this.userTextLayout.setVisibility(View.GONE);
            }

            // Same player setup as the reply. Archived requests put the archive URL first and the
            // ParseFile second, live ones the reverse. Without a voice file, the voice block is
            // hidden.
            if (this.notification.requestObject.has(InfoRequest.requestVoice)
                    && this.notification.requestObject.getParseFile(InfoRequest.requestVoice) != null) {
                this.userPlayer.setAudioFileName(Constants.PLAYER_USER_AUDIO_FILE_NAME);
                this.userPlayer.setPlayerManager(this.playerManager);

                if (this.notification.requestObject.getBoolean(InfoRequest.isArchived)) {
                    this.userPlayer.activate(
                            DefaultConfig.archiveBaseUrl
                                    + this.notification.requestObject.getParseFile(InfoRequest.requestVoice).getName(),
                            this.notification.requestObject.getParseFile(InfoRequest.requestVoice));
                } else
                    this.userPlayer.activate(this.notification.requestObject.getParseFile(InfoRequest.requestVoice),
                            DefaultConfig.archiveBaseUrl
                                    + this.notification.requestObject.getParseFile(InfoRequest.requestVoice).getName());
            } else
                this.userVoiceLayout.setVisibility(View.GONE);

        }

        // The user's clarification request is bound only when the app language is Arabic. In other
        // languages the clarification layout keeps whatever visibility the inflated layout gives
        // it.
        if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {

            if (this.notification.clarificationObject != null) {

                this.clarificationLayout.setVisibility(View.VISIBLE);

                // Text, voice and rejection reason of the clarification are each shown only when
                // present and non-empty, and hidden otherwise.
                if (this.notification.clarificationObject.has(Clarification.requestText)
                        && this.notification.clarificationObject.getString(Clarification.requestText).length() > 0) {
                    this.clarificationTextLayout.setVisibility(View.VISIBLE);
                    this.clarificationText.setText(this.notification.clarificationObject
                            .getString(Clarification.requestText));
                } else
                    this.clarificationTextLayout.setVisibility(View.GONE);

                if (this.notification.clarificationObject.has(Clarification.requestVoice)
                        && this.notification.clarificationObject.getParseFile(Clarification.requestVoice) != null) {
                    this.clarificationVoiceLayout.setVisibility(View.VISIBLE);

                    this.userClarificationPlayer
                            .setAudioFileName(Constants.PLAYER_USER_CLARIFICATION_AUDIO_FILE_NAME);

                    this.userClarificationPlayer.setPlayerManager(this.playerManager);

                    if (this.notification.clarificationObject.getBoolean(Clarification.isArchived)) {
                        this.userClarificationPlayer.activate(
                                DefaultConfig.archiveBaseUrl
                                        + this.notification.clarificationObject
                                        .getParseFile(Clarification.requestVoice).getName(),
                                this.notification.clarificationObject.getParseFile(Clarification.requestVoice));
                    } else
                        this.userClarificationPlayer.activate(
                                this.notification.clarificationObject.getParseFile(Clarification.requestVoice),
                                DefaultConfig.archiveBaseUrl
                                        + this.notification.clarificationObject
                                        .getParseFile(Clarification.requestVoice).getName());
                } else
                    this.clarificationVoiceLayout.setVisibility(View.GONE);

                if (this.notification.clarificationObject.has(Clarification.rejectText)
                        && this.notification.clarificationObject.getString(Clarification.rejectText).length() > 0) {
                    this.clarificationRejectionLayout.setVisibility(View.VISIBLE);
                    this.clarificationRejectionText.setText(this.notification.clarificationObject
                            .getString(Clarification.rejectText));
                } else
                    this.clarificationRejectionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows and loads one request image, using the same archived or live source ordering as the
     * players. With no network, a present image is neither shown nor loaded, and its view keeps
     * its previous visibility. A missing or null file hides the view.
     */
    private void loadImage(RequestImage reqImage, String imageKey) {
        if (this.notification.requestObject.has(imageKey) && this.notification.requestObject.getParseFile(imageKey) != null) {

            if (MyUtility.isNetworkAvailable(this)) {

                reqImage.setVisibility(View.VISIBLE);
                if (this.notification.requestObject.getBoolean(InfoRequest.isArchived)) {
                    reqImage.loadImage(DefaultConfig.archiveBaseUrl + this.notification.requestObject.getParseFile(imageKey)
                                    .getName(),
                            this.notification.requestObject.getParseFile(imageKey).getUrl());
                } else {
                    reqImage.loadImage(this.notification.requestObject.getParseFile(imageKey).getUrl(),
                            DefaultConfig.archiveBaseUrl + this.notification.requestObject.getParseFile(imageKey).getName());
                }
            }
        } else {
            reqImage.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the request-owner fields. Only the fields whose views exist in the inflated layout are
     * set.
     */
    private void bindRequestUserInfoLayouts(ParseObject mRequestObject) {

        // Inflates the dynamic fields only while the container is empty. This keeps repeated calls
        // on every resume from adding duplicate field rows.
        if (dynamicFieldParent.getChildCount() == 0)
            NotificationFieldsUtils.inflateFields(this, dynamicFieldParent, mRequestObject);

        if (this.requestUserName != null)
            this.requestUserName.setText(mRequestObject.getString(InfoRequest.fullName));

        if (this.requestUserGender != null)
            if (mRequestObject.getString(InfoRequest.gender) != null) {
                // Only the exact value "male" maps to the male label. Any other non-null value
                // shows the female label, and a null gender leaves the text unchanged.
                if (mRequestObject.getString(InfoRequest.gender).equals("male"))
                    this.requestUserGender.setText(getString(R.string.edit_profile_male));
                else
                    this.requestUserGender.setText(getString(R.string.edit_profile_female));
            }

        if (this.requestUserSocialStatus != null) {
            if (mRequestObject.getString(InfoRequest.maritalStatus) != null) {
                String socialStatus = MyUtility.getMaritalStatusText(this, mRequestObject.getString(InfoRequest.maritalStatus));
                this.requestUserSocialStatus.setText(socialStatus);
            }
        }

        // Dates of birth are stored as strings and reformatted for the locale of the current app
        // language.
        if (this.requestUserDOB != null)
            this.requestUserDOB.setText(DatePickerUtils.getDateAccToLocale(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()), mRequestObject.getString(InfoRequest.dateOfBirthString) + ""));

        if (this.requestUserGender != null)
            if (mRequestObject.getString(InfoRequest.gender) != null) {
                if (mRequestObject.getString(InfoRequest.gender).equals("male"))
                    this.requestUserGender.setText((this.getString(R.string.edit_profile_male)) + "");
                else
                    this.requestUserGender.setText((this.getString(R.string.edit_profile_female)) + "");
            }

        if (this.requestUserMotherName != null)
            this.requestUserMotherName.setText(mRequestObject.getString(InfoRequest.motherName) + "");

        if (this.requestUserPartnerName != null)
            this.requestUserPartnerName.setText(mRequestObject.getString(InfoRequest.partnerFullName) + "");

        if (this.requestUserPartnerMotherName != null)
            this.requestUserPartnerMotherName.setText(mRequestObject.getString(InfoRequest.partnerMotherName) + "");

        // The stored English country name is translated through getPlaceOfBirth. An unknown
        // country shows as an empty string.
        if (this.requestUserPOB != null)
            this.requestUserPOB.setText(getPlaceOfBirth(mRequestObject.getString(InfoRequest.placeOfBirth)) + "");

        if (this.requestUserPartnerDOB != null)
            this.requestUserPartnerDOB
                    .setText(DatePickerUtils.getDateAccToLocale(MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()),
                            mRequestObject.getString(InfoRequest.partnerDateOfBirthString) + ""));

        // The birth time is shown, formatted for the app locale, only when it is present and
        // non-empty. Otherwise the whole time-of-birth row is hidden if that layout exists.
        if (mRequestObject.has(InfoRequest.timeOfBirth) && mRequestObject.getString(InfoRequest.timeOfBirth).length() > 0) {
            if (this.requestBirthTime != null) {
                this.requestBirthTime
                        .setText(TimePickerUtils.getTimeInLocaleFormat(
                                MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()),
                                mRequestObject.getString(InfoRequest.timeOfBirth) + ""));
            }
        } else if (this.timeOFBirthLayout != null)
            this.timeOFBirthLayout.setVisibility(View.GONE);

        // Uses the default locale pattern and does not force a decimal separator. For example, a
        // weight of 70.0 shows as "70", 70.5 as "70.5", and 1234.5 as "1,234.5" in an English
        // locale.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        if (this.requestUserWeight != null)
            this.requestUserWeight.setText(decimalFormat.format(mRequestObject.getDouble(InfoRequest.personWeight)) + "");
        if (this.requestUserHeight != null)
            this.requestUserHeight.setText(decimalFormat.format(mRequestObject.getDouble(InfoRequest.personHeight)) + "");

        // "Yes" also reveals the problems description. "No" hides it.
        if (this.requestUserHasProblems != null) {
            if (mRequestObject.getBoolean(InfoRequest.hasHealthProblems)) {
                this.requestUserHasProblems.setText(getString(R.string.yes));

                if (this.requestUserProblems != null) {
                    this.requestUserProblems.setVisibility(View.VISIBLE);
                    this.requestUserProblems.setText(mRequestObject.getString(InfoRequest.healthProblems));
                }
            } else {
                this.requestUserHasProblems.setText(getString(R.string.no) + "");

                this.requestUserProblems.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the country whose English name equals the stored value and returns its name for the
     * current app language: Arabic, English or Turkish. Any other language, or no matching
     * country, returns "". The first matching country wins.
     */
    private String getPlaceOfBirth(String placeOfBirthEn) {

        ArrayList<Country> countries = MyUtility.getCountriesList(this);

        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).countryNameEn.equals(placeOfBirthEn)) {
                if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue())
                    return countries.get(i).countryNameAr;
                else if (MyUtility.getLanguageId() == MpLanguages.English.getValue())
                    return countries.get(i).countryNameEn;
                else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue())
                    return countries.get(i).countryNameTr;
            }
        }

        return "";
    }

    /**
     * With isRated false, the button is fully opaque and a tap opens the rating popup; with it
     * true, the button is dimmed to 0.3 alpha and does not react. Passing true also refetches the
     * professional, when online, and stores the fetched object back into the shared dashboard list
     * at this position. A fetch error only hides the loader.
     */
    public void bindRatingLayout(boolean queryProfessional) {

        if (!this.isRated) {
            this.profRateButton.setAlpha(1f);
            this.profRateButton.setOnTouchListener(new CommentTouchListener() {
                @Override
                public void viewIsClicked(View v) {
                    super.viewIsClicked(v);
                    showRatingPopup();
                }
            });
        } else {
            this.profRateButton.setOnTouchListener(null);
            this.profRateButton.setAlpha(0.3f);
        }

        if (queryProfessional) {
            if (MyUtility.isNetworkAvailable(this)) {

                if (this.notification.professionalObject != null) {
                    if (this.loader != null)
                        this.loader.show();
                    /*
                     * Fetch the professional again and store it in the dashboard list
                     */
                    this.notification.professionalObject.fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject fetchedProfessional, ParseException e) {
                            if (NotificationResponseDetailsActivity.this.loader != null)
                                NotificationResponseDetailsActivity.this.loader.hide();

                            if (e == null) {
                                if (DashboardRecyclerViewAdapter.notifications != null
                                        && DashboardRecyclerViewAdapter.notifications.size() > NotificationResponseDetailsActivity.this.notificationPosition) {
                                    DashboardRecyclerViewAdapter.notifications
                                            .get(NotificationResponseDetailsActivity.this.notificationPosition).professionalObject = fetchedProfessional;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Enables or disables the comment button from didComment, using the same opacity convention as
     * the rate button. sendComment calls it again after a save.
     */
    public void bindCommentLayout() {
        if (!this.didComment) {
            this.profCommentButton.setOnTouchListener(new CommentTouchListener() {
                @Override
                public void viewIsClicked(View v) {
                    super.viewIsClicked(v);
                    showCommentPopup();
                }
            });
            this.profCommentButton.setAlpha(1f);
        } else {
            this.profCommentButton.setOnTouchListener(null);
            this.profCommentButton.setAlpha(0.3f);
        }
    }

    /**
     * Wires the clarify button in one of two modes. When checkToAllowClarification passes, the
     * button is fully opaque and a tap opens a new ClarificationDialog. Otherwise the button stays
     * visible at 0.3 alpha and a click explains why clarifying is not possible. Each mode first
     * clears the other mode's listener, so the two never overlap.
     */
    public void bindClarificationLayout() {
        if (this.clarificationButton != null) {
            if (checkToAllowClarification()) {
                this.clarificationButton.setAlpha(1f);
                this.clarificationButton.setOnClickListener(null);
                this.clarificationButton.setOnTouchListener(new CommentTouchListener() {
                    @Override
                    public void viewIsClicked(View v) {
                        super.viewIsClicked(v);
                        // A new dialog is built on every tap and stored in the field, so that
                        // onBackPressed and userInteractedWithData reach the latest one.
                        clarificationDialog = new ClarificationDialog(NotificationResponseDetailsActivity.this);
                        clarificationDialog.setProfId(notification.professionalObject.getObjectId());
                        clarificationDialog.setProfName(notification.professionalObject.getString(Professional.name));
                        clarificationDialog.setNotificationObject(notification);
                        clarificationDialog.setNotificationPosition(notificationPosition);

                        if (!clarificationDialog.isShown) {
                            clarificationDialog.show();
                        }
                    }

                    @Override
                    public void actionDown() {
                        super.actionDown();
                        clarificationPrice.setTextColor(ContextCompat.getColor(NotificationResponseDetailsActivity.this,
                                R.color.edit_profile_save_text_color));
                        clarifyTextView.setTextColor(Color.WHITE);
                        // setBackground exists from API 16 (Jelly Bean). Older devices use the
                        // deprecated setBackgroundDrawable instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            clarificationPrice.setBackground(ContextCompat.getDrawable(NotificationResponseDetailsActivity.this,
                                    R.drawable.notification_clarification_icon_white));
                            clarificationButton.setBackground(ContextCompat.getDrawable(NotificationResponseDetailsActivity.this,
                                    R.drawable.shape_clarification_button_background));
                        } else {
                            clarificationPrice.setBackgroundDrawable(ContextCompat.getDrawable(NotificationResponseDetailsActivity.this,
                                    R.drawable.notification_clarification_icon_white));
                            clarificationButton.setBackgroundDrawable(ContextCompat.getDrawable(NotificationResponseDetailsActivity.this,
                                    R.drawable.shape_clarification_button_background));
                        }
                    }

                    @Override
                    public void actionUp() {
                        super.actionUp();
                        clarifyTextView.setTextColor(ContextCompat.getColor(NotificationResponseDetailsActivity.this,
                                R.color.edit_profile_save_text_color));
                        clarificationPrice.setTextColor(Color.WHITE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            clarificationButton.setBackground(null);
                            clarificationPrice.setBackground(ContextCompat.getDrawable(NotificationResponseDetailsActivity.this,
                                    R.drawable.notification_clarification_icon_green));
                        } else {
                            clarificationButton.setBackgroundDrawable(null);
                            clarificationPrice.setBackgroundDrawable(ContextCompat.getDrawable(NotificationResponseDetailsActivity.this,
                                    R.drawable.notification_clarification_icon_green));
                        }
                    }
                });
            } else {
                this.clarificationButton.setVisibility(View.VISIBLE);
                this.clarificationButton.setAlpha(0.3f);
                this.clarificationButton.setOnTouchListener(null);
                this.clarificationButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Mirrors the checks in checkToAllowClarification to pick an explanation
                        // popup. Not VIP leads to the subscribe prompt. Already clarified, or an
                        // existing clarification that is not rejected, leads to "already
                        // clarified". A professional without the ability leads to the
                        // cannot-clarify popup. An old reply leads to the too-old popup. In the
                        // rejected-and-linked branch with a recent reply and a capable
                        // professional, no popup is shown.
                        if (MyUtility.isUserVip) {
                            if (!didClarify) {
                                if (notification.clarificationObject != null) {
                                    if (notification.clarificationObject.getString(Clarification.requestStatus).equals(UploadStatus.REJECTED.getValue())) {

                                        if (notification.clarificationObject.getObjectId()
                                                .equals(notification.requestObject.getParseObject(InfoRequest.clarification_obj).getObjectId())) {
                                            if (canProfClarify()) {
                                                if (!notification.replyObject.getCreatedAt().after(MyUtility.getPastXDaysUtcDate(4))) {
                                                    showOldRequestCannotClarify();
                                                }
                                            } else {
                                                if (notification.professionalObject != null)
                                                    showThisProfessionalCannotClarify(
                                                            notification.professionalObject.getString(Professional.name));
                                                else
                                                    showThisProfessionalCannotClarify("");
                                            }
                                        } else {
                                            // A rejected clarification that differs from the one
                                            // the request links to counts as already clarified
                                            // when the reply is recent, and as too old otherwise.
                                            if (canProfClarify()) {
                                                if (notification.replyObject.getCreatedAt().after(MyUtility.getPastXDaysUtcDate(4))) {
                                                    showYouAlreadyClarifiedThisRequest();
                                                } else {
                                                    showOldRequestCannotClarify();
                                                }
                                            } else {
                                                if (notification.professionalObject != null)
                                                    showThisProfessionalCannotClarify(
                                                            notification.professionalObject.getString(Professional.name));
                                                else
                                                    showThisProfessionalCannotClarify("");
                                            }
                                        }
                                    } else {
                                        showYouAlreadyClarifiedThisRequest();
                                    }
                                } else {
                                    if (canProfClarify()) {
                                        if (notification.replyObject.getCreatedAt().after(MyUtility.getPastXDaysUtcDate(4))) {
                                            showYouAlreadyClarifiedThisRequest();
                                        } else {
                                            showOldRequestCannotClarify();
                                        }
                                    } else {
                                        if (notification.professionalObject != null)
                                            showThisProfessionalCannotClarify(
                                                    notification.professionalObject.getString(Professional.name));
                                        else
                                            showThisProfessionalCannotClarify("");
                                    }
                                }
                            } else {
                                showYouAlreadyClarifiedThisRequest();
                            }
                        } else {
                            showMustBeVIPToClarify();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the image settings shared by this screen: memory cache only, backed by the
     * professionals' image cache from SelectProfessionalRecyclerViewAdapter, disk cache off,
     * images stored in the app image folder, and sample size 1.
     */
    public static MyImageViewConfiguration getImageConfiguration() {
        MyImageViewConfiguration configuration = new MyImageViewConfiguration();
        configuration.folderName = Constants.APP_IMAGE_FOLDER;
        configuration.isDiskCacheEnabled = false;
        configuration.isMemoryCacheEnabled = true;
        configuration.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
        configuration.sampleSize = 1;
        return configuration;
    }

    /**
     * Opens the rating popup unless one is already showing. Back navigation is locked until the
     * user submits a non-zero rating. The popup's image and title are filled only when a
     * professional object exists.
     */
    public void showRatingPopup() {

        if (this.ratePopup != null && this.ratePopup.isShowing)
            return;

        this.enableBackPress = false;
        this.ratePopup = new RatePopup(this);

        this.ratePopup.setPositiveButtonText(getString(R.string.notification_rate));
        this.ratePopup.getPositiveButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A rating of 0 is ignored, so the submit button does nothing until a non-zero
                // rating is chosen.
                if (NotificationResponseDetailsActivity.this.ratePopup.getCurrentRate() != 0) {
                    NotificationResponseDetailsActivity.this.enableBackPress = true;
                    rateProfessional();
                }

            }
        });

        if (this.notification.professionalObject != null) {
            this.ratePopup.setImageUrl(this.notification.professionalObject.getParseFile(Professional.image).getUrl());

            this.ratePopup.setPopupTitle(getString(R.string.rate_professional)
                    + " "
                    + this.notification.professionalObject.getString(Professional.name).split(" ")[0]);
        }

        this.ratePopup.show();
    }

    /**
     * Asks once to rate the app in the store. It never asks again after the store was launched, or
     * after the user has declined twice: declining increments a stored counter, and at 2 or more
     * the method returns early. For example, the counter goes 0, 1, 2 across two refusals.
     */
    public void showRateStore() {
        if (MyUtility.GetBooleanImmortal(Constants.DID_LAUNCH_MARKET))
            return;

        if (MyUtility.GetIntImmortals(Constants.DID_PRESS_TWICE_ON_RATE) >= 2)
            return;

        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.rate_at_market_text));
        pup.setLeftButtonText(getString(R.string.yes));
        pup.setRightButtonText(getString(R.string.no));

        pup.getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pup.hide();
                MyUtility.launchMarket(NotificationResponseDetailsActivity.this);
                MyUtility.AddBooleanImmortal(Constants.DID_LAUNCH_MARKET, true);
            }
        });

        pup.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyUtility.AddIntImmortals(Constants.DID_PRESS_TWICE_ON_RATE, MyUtility.GetIntImmortals(Constants.DID_PRESS_TWICE_ON_RATE) + 1);
                pup.hide();
            }
        });

        pup.show();
    }

    /**
     * Saves a Rating row that links the professional and the reply and holds the chosen rating.
     * Success marks the reply rated, closes the popup and refetches the professional. A validation
     * error, or a script error whose message equals the ValidationErrorFix code, is treated as
     * already rated and shows a notice. Other errors go to handleError. When offline, nothing
     * happens and the popup stays open.
     */
    public void rateProfessional() {
        if (MyUtility.isNetworkAvailable(this)) {
            if (this.loader != null)
                this.loader.show();
            ParseObject ratingObject = new ParseObject(DatabaseTables.Rating);
            ratingObject.put(Rating.professional_obj, this.notification.professionalObject);
            ratingObject.put(Rating.reply_obj, this.notification.replyObject);
            ratingObject.put(Rating.rating, this.ratePopup.getCurrentRate());
            ratingObject.saveInBackground(new SaveCallback() {

                @Override
                public void done(ParseException e) {
                    if (NotificationResponseDetailsActivity.this.loader != null)
                        NotificationResponseDetailsActivity.this.loader.hide();

                    if (e == null) {
                        NotificationResponseDetailsActivity.this.isRated = true;
                        if (NotificationResponseDetailsActivity.this.ratePopup != null)
                            NotificationResponseDetailsActivity.this.ratePopup.hide();
                        NotificationResponseDetailsActivity.this.bindRatingLayout(true);
                    } else if (e.getCode() == ParseException.VALIDATION_ERROR
                            || (e.getCode() == ParseException.SCRIPT_ERROR && e.getMessage().equals(
                            String.valueOf(Errors.ValidationErrorFix.getValue())))) {
                        NotificationResponseDetailsActivity.this.isRated = true;
                        if (NotificationResponseDetailsActivity.this.ratePopup != null)
                            NotificationResponseDetailsActivity.this.ratePopup.hide();
                        NotificationResponseDetailsActivity.this.bindRatingLayout(true);
                        showAlreadyRatedPopup();
                    } else
                        handleError(e);

                    // A rating of 5 leads to the app-store prompt whatever the save result was,
                    // and after the error handling above.
                    if (NotificationResponseDetailsActivity.this.ratePopup.getCurrentRate() == 5)
                        showRateStore();
                }
            });
        }
    }

    /**
     * Notice shown when the server reports the reply as already rated; its only button closes it.
     */
    public void showAlreadyRatedPopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.notification_already_rated));
        pup.setRightButtonText(getString(R.string.upload_continue));
        pup.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    public void showAlreadyCommentedPopup() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.notification_already_commented));
        pup.setRightButtonText(getString(R.string.upload_continue));
        pup.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.show();
    }

    /**
     * Builds a new comment popup on every call. Send is ignored until the popup reports its send
     * button as enabled, and then it asks for confirmation before anything is saved.
     */
    public void showCommentPopup() {

        this.commentPopup = new CommentPopup(this);

        this.commentPopup.getSendButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentPopup.isSendButtonEnabled()) {
                    showAreYouSureYouWantToPublishComment(commentPopup.getInputText(), notification.professionalObject.getString(Professional.name));
                }
            }
        });

        this.commentPopup.show();
    }

    /**
     * The "##name##" placeholder is replaced with the professional's full name. Only the yes
     * button proceeds to sendComment, and it hides the confirmation popup first.
     */
    public void showAreYouSureYouWantToPublishComment(final String commentText, String professionalName) {
        final Popup pup = new Popup(this);

        pup.setPopupTitle(getString(R.string.notification_comment_sure_text).replace("##name##", professionalName));
        pup.setLeftButtonText(getString(R.string.yes));
        pup.setRightButtonText(getString(R.string.no));

        pup.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                sendComment(commentText);
            }
        });

        pup.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        pup.show();
    }

    /**
     * Saves a Comment row with the text, the reply, the professional and the current app language
     * code. The comment popup is closed whatever the result. Success, or the same validation error
     * rule used for ratings, marks the reply as commented and disables the button. When offline,
     * nothing happens and the comment popup stays open.
     */
    public void sendComment(String comment) {
        if (MyUtility.isNetworkAvailable(this)) {
            if (this.loader != null)
                this.loader.show();

            ParseObject commentObject = new ParseObject(DatabaseTables.Comment);
            commentObject.put(Comment.message, comment);
            commentObject.put(Comment.reply_obj, this.notification.replyObject);
            commentObject.put(Comment.professional_obj, this.notification.professionalObject);
            commentObject.put(User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
            commentObject.saveInBackground(new SaveCallback() {

                @Override
                public void done(ParseException e) {

                    if (NotificationResponseDetailsActivity.this.loader != null)
                        NotificationResponseDetailsActivity.this.loader.hide();

                    commentPopup.hide();

                    if (e == null) {
                        NotificationResponseDetailsActivity.this.didComment = true;
                        NotificationResponseDetailsActivity.this.bindCommentLayout();
                    } else if (e.getCode() == ParseException.VALIDATION_ERROR
                            || (e.getCode() == ParseException.SCRIPT_ERROR && e.getMessage().equals(
                            String.valueOf(Errors.ValidationErrorFix.getValue())))) {
                        NotificationResponseDetailsActivity.this.didComment = true;
                        NotificationResponseDetailsActivity.this.bindCommentLayout();
                        showAlreadyCommentedPopup();
                    } else
                        handleError(e);
                }
            });
        }
    }

    /**
     * Called only by the reply player, the only one given this activity as its completion
     * listener. It tells the player that playback ended, then opens the rating popup once per
     * screen if the reply exists and has not been rated.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        if (this.profPlayer != null)
            this.profPlayer.playingFinished();

        if (this.notification.replyObject != null) {
            if (!this.isRated) {
                if (!didShowRatePopup) {
                    showRatingPopup();
                    didShowRatePopup = true;
                }
            }
        }
    }

    /**
     * Starts at -1, which no proximity reading can equal because readings are distances of zero or
     * more, so the first event is always applied.
     */
    float previousSensorValue = -1;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Acts only when the reading changes. For example, readings 5, 0, 0, 5 switch the
            // players to normal, then phone-call mode, skip the repeated 0, and switch back to
            // normal. A reading of exactly 0 selects phone-call mode; any other value selects
            // normal mode.
            if (previousSensorValue != event.values[0]) {
                if (event.values[0] == 0) {
                    if (this.profPlayer != null)
                        this.profPlayer.setPhoneCallMode();
                    if (this.profClarificationPlayer != null)
                        this.profClarificationPlayer.setPhoneCallMode();
                    if (this.userPlayer != null)
                        this.userPlayer.setPhoneCallMode();
                    if (this.userClarificationPlayer != null)
                        this.userClarificationPlayer.setPhoneCallMode();
                } else {
                    if (this.profPlayer != null)
                        this.profPlayer.setNormalMode();
                    if (this.profClarificationPlayer != null)
                        this.profClarificationPlayer.setNormalMode();
                    if (this.userPlayer != null)
                        this.userPlayer.setNormalMode();
                    if (this.userClarificationPlayer != null)
                        this.userClarificationPlayer.setNormalMode();
                }

                previousSensorValue = event.values[0];
            }
        }
    }

    /**
     * Accuracy changes do not affect how the players are switched, so nothing is done here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
