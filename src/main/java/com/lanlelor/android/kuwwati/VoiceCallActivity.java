/*
 * Places an outgoing voice call to the professional passed in the intent extras. Once audio
 * permission is granted, it saves a UserToPhoneGuid row to Parse for the current user. The new
 * row's object id becomes the caller identifier of a Sinch client, and when that client starts it
 * dials the professional's DID number over SIP at the configured server. onBackPressed is the
 * single teardown path: it sets endEveryThing so that late save and client callbacks return early.
 * It is reached from the hangup button, the home button, the phone-call observable, the end of the
 * call, and onPause unless fromPermission is set. While the call runs, the proximity sensor and a
 * wake lock handle the screen.
 */
package com.lanlelor.android.kuwwati;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.WindowCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synonix.imagedownloader.MYRoundedImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.adapters.SelectProfessionalRecyclerViewAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.UserToPhoneGuid;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.PermissionUtils;
import com.lanlelor.android.utils.PhoneCallReceiver;
import com.lanlelor.android.widgets.Popup;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.CallListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VoiceCallActivity extends GeneralActivity implements Observer, SensorEventListener {

    /**
     * Read from the extras as a Parcelable; onCreate reads its name and image straight away, so
     * the launching intent has to supply it.
     */
    private ParseObject professional;

    private ImageView mute, hangup, speaker;
    private MYRoundedImageView profImage;
    private TextView callState, profName;

    // sinch
    private SinchClient sinchClient;
    /**
     * Stays null until the started client calls callSip, and onCallEnded resets it to null;
     * onBackPressed hangs up only when it is non-null.
     */
    private com.sinch.android.rtc.calling.Call call;

    /**
     * Toggle states that match the selected or unselected icons of the speaker and mute buttons.
     */
    private boolean speakerEnabled = false;
    private boolean muteEnabled = false;
    /**
     * When true, onPause leaves the activity running; it is set while the permission dialog is up
     * and while the proximity sensor reads zero.
     */
    private boolean fromPermission = false;
    /**
     * Set only by onBackPressed and never cleared, so the async save and client callbacks can tell
     * the user has already left.
     */
    private boolean endEveryThing = false;

    private SensorManager mSensorManager;
    private Sensor mProximity;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Flag for the wake lock created in onCreate; it keeps this value unless the reflective lookup
     * there succeeds.
     */
    private int proximityWakeLockFlag = 32;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.activity_voice_call);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            professional = extras.getParcelable(Constants.PROFESSIONAL_OBJECT);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,
                R.drawable.shape_translucent_action_bar));

        callState = (TextView) findViewById(R.id.call_state);
        profName = (TextView) findViewById(R.id.prof_title);
        profImage = (MYRoundedImageView) findViewById(R.id.prof_image);
        mute = (ImageView) findViewById(R.id.mute_fab);
        hangup = (ImageView) findViewById(R.id.hang_fab);
        speaker = (ImageView) findViewById(R.id.speaker_fab);

        profName.setText(professional.getString(Professional.name));

        MyImageViewConfiguration profImageConfig = getProfImageConfig();
        // The image URL is both the cache identifier and the source, so an image already held in
        // the shared memory cache can be reused.
        profImageConfig.identifier = professional.getParseFile(Professional.image).getUrl();
        profImage.setImageConfiguration(profImageConfig);
        profImage.setImageUrl(professional.getParseFile(Professional.image).getUrl());

        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // With audio permission, call setup starts at once; otherwise a dialog asks for it and
        // onRequestPermissionsResult continues the flow.
        if (PermissionUtils.checkAudioPermissionsGranted(this)) {
            getVoiceCallGuid();

        } else {
            // From API 23 the flag is set only when no rationale should be shown; below 23 it is
            // always set, so the pause caused by the dialog does not end the activity.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    fromPermission = true;
                }
            } else {
                fromPermission = true;
            }
            PermissionUtils.showStorageDialog(this, Constants.RECORD_AUDIO_FOR_CALL_PERMISSION);
        }

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Any failure of this lookup is ignored and leaves proximityWakeLockFlag at its default.
        try {
            Field field = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            proximityWakeLockFlag = field.getInt(null);
        } catch (Throwable ignored) { }

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; onClientStarted acquires it, and onBackPressed or
        // onDestroy releases it.
        wakeLock = powerManager.newWakeLock(proximityWakeLockFlag, getLocalClassName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared image settings: no disk cache, and a memory cache backed by the adapter's static
     * profsImageCache, so the images shown in the professional list are reused.
     */
    public static MyImageViewConfiguration getProfImageConfig() {
        MyImageViewConfiguration configuration = new MyImageViewConfiguration();
        configuration.folderName = Constants.APP_IMAGE_FOLDER;
        configuration.isDiskCacheEnabled = false;
        configuration.isMemoryCacheEnabled = true;
        configuration.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
        configuration.sampleSize = 1;
        return configuration;
    }

    /**
     * Checks the network first; if there is none, a popup is shown and the activity finishes when
     * it is dismissed. Otherwise it saves a mapping row whose object id feeds initSinch.
     */
    private void getVoiceCallGuid() {
        if (MyUtility.isNetworkAvailable(VoiceCallActivity.this)) {
            if (loader != null) {
                loader.show();
            }

            // MAPPING PHONE NUMBERS THROUGH SERVER
            final ParseObject obj = new ParseObject(DatabaseTables.UserToPhoneGuid);
            // The row stores only the current user's object id; the server assigns the objectId
            // that is used as the guid.
            obj.put(UserToPhoneGuid.user_obj, ParseUser.getCurrentUser().getObjectId());

            obj.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (loader != null) {
                        loader.hide();
                    }

                    // The user may have hung up during the save; returning here stops a Sinch
                    // client from being built for an abandoned screen.
                    if (endEveryThing) {
                        return;
                    }

                    if (e == null) {
                        initSinch(obj.getObjectId());
                    } else {

                        showErrorPopup(getString(R.string.call_failed_try_again));
                    }
                }
            });

        } else {
            showNoInternetPopupAndFinish();
        }
    }

    /**
     * Confirming the popup finishes the activity, so no call setup continues without a network.
     */
    public void showNoInternetPopupAndFinish() {
        final Popup noInternetPopup = new Popup(this);
        noInternetPopup.setPopupTitle(getString(R.string.no_internet));
        noInternetPopup.setRightButtonText(getString(R.string.ok));
        noInternetPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetPopup.hide();
                finish();
            }
        });
        noInternetPopup.show();
    }

    /**
     * The title is always the fixed error string, and OK finishes the activity, ending the call
     * attempt.
     */
    public void showErrorPopup(final String msg) {
        final Popup errorPopup = new Popup(this);
        errorPopup.setPopupTitle(getString(R.string.error_occured));
        errorPopup.setRightButtonText(getString(R.string.ok));
        errorPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorPopup.hide();
                finish();
            }
        });
        errorPopup.show();
    }

    /**
     * Builds and starts a Sinch client that, once started, places a SIP call
     * to the professional's DID number.
     */
    private void initSinch(String guid) {

        Log.i("", "the guid we are sending is: " + guid);

        // The client's user id is the current Parse user, and its caller identifier is sipPrefix
        // followed by the guid, so each call carries the id of the row just saved.
        sinchClient = Sinch.getSinchClientBuilder()
                .context(this)
                .applicationKey(DefaultConfig.sinchApplicationKey)
                .applicationSecret(DefaultConfig.sinchSecretKey)
                .environmentHost(DefaultConfig.sinchEnvironmentHost)
                .userId(ParseUser.getCurrentUser().getObjectId())
                .callerIdentifier(DefaultConfig.sipPrefix + guid)
                .build();


        sinchClient.setSupportCalling(true);
        sinchClient.startListeningOnActiveConnection();
        // Everything that needs a running client is wired in onClientStarted: screen handling, the
        // mute button and the outgoing call.
        sinchClient.addSinchClientListener(new SinchClientListener() {
            @Override
            public void onClientStarted(final SinchClient client) {

                //check if the user has pressed hangup after registering
                if (endEveryThing) {
                    return;
                }

                // Keeping the screen on, listening to the proximity sensor and holding the wake
                // lock all begin only once the client is running.
                MyUtility.keepScreenOn(VoiceCallActivity.this);
                mSensorManager.registerListener(VoiceCallActivity.this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);

                if (wakeLock != null && (!wakeLock.isHeld())) {
                    wakeLock.acquire();
                }

                // Mute is wired only here because it drives the client's audio controller; each
                // tap flips muteEnabled and swaps the icon and background.
                mute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (muteEnabled) {
                            mute.setImageResource(R.drawable.mute);
                            mute.setBackground(ContextCompat.getDrawable(VoiceCallActivity.this,
                                    R.drawable.shape_white_disabled_circle));
                            sinchClient.getAudioController().unmute();
                            muteEnabled = false;

                        } else {
                            mute.setImageResource(R.drawable.mute_selected);
                            mute.setBackground(ContextCompat.getDrawable(VoiceCallActivity.this,
                                    R.drawable.shape_voice_call_grey_circle));
                            sinchClient.getAudioController().mute();
                            muteEnabled = true;
                        }
                    }
                });

                //sinch listener start call
                if (call == null) {
                    // The SIP address takes the form DIDNumber@sipServerIp:sipServerPort, for
                    // example "<DID>@<ip>:<port>".
                    call = sinchClient.getCallClient().callSip(
                            professional.getString(Professional.DIDNumber)
                                    + "@"
                                    + DefaultConfig.sipServerIp
                                    + ":"
                                    + DefaultConfig.sipServerPort);
                    call.addCallListener(new SinchCallListener());

                } else {
                    // If a call object already exists when the client reports started, that call
                    // is hung up instead of a second one being placed.
                    call.hangup();
                }
            }

            @Override
            public void onClientStopped(final SinchClient client) {
            }

            @Override
            public void onClientFailed(final SinchClient client, final SinchError sinchError) {
                // Failures reported after the user has left show no popup.
                if (endEveryThing) {
                    return;
                }
                showErrorPopup(getString(R.string.call_failed_try_again));
            }

            @Override
            public void onRegistrationCredentialsRequired(final SinchClient client, final ClientRegistration clientRegistration) {
            }

            @Override
            public void onLogMessage(final int i, final String s, final String s1) {
            }


        });

        // If the user left while the client was being built, it is never started.
        if (endEveryThing) {
            return;
        }
        sinchClient.start();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the steps after it tear down the call, the
        // wake lock, the sensor listener, the receiver and the observer.
        super.onBackPressed();
        endEveryThing = true;
        if (call != null) {
            call.hangup();
            // The keep-screen-on flag is cleared only when a call object exists.
            MyUtility.clearOnScreenFlag(this);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        mSensorManager.unregisterListener(this);
        PhoneCallReceiver.unregisterReceiver(this);
        MyUtility.phoneCallObservable.deleteObserver(this);
    }

    @Override
    protected void onDestroy() {
        // Repeats the lock release and sensor unregistration for exits that do not go through
        // onBackPressed.
        super.onDestroy();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume; onBackPressed unregisters both, and update() ends the call
        // whenever phoneCallObservable notifies.
        PhoneCallReceiver.registerReceiver(this);
        MyUtility.phoneCallObservable.addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends the call unless the permission dialog is showing or the proximity sensor
        // reads zero.
        if (!fromPermission) {
            onBackPressed();
        }
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    @Override
    public void update(Observable o, Object arg) {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Cleared first so that later pauses end the call again. A grant starts setup; an empty
        // result or a denial finishes the activity.
        fromPermission = false;
        switch (requestCode) {

            case Constants.RECORD_AUDIO_FOR_CALL_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getVoiceCallGuid();
                } else {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading of zero sets fromPermission, so the pause that follows the screen turning
            // off does not hang up; any other reading clears it.
            if (event.values[0] == 0) {
                fromPermission = true;
            } else {
                fromPermission = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Reacts to the placed call's events: it clears the state text, enables the speaker button
     * once the call is connected, and tears down when the call ends.
     */
    private class SinchCallListener implements CallListener {

        @Override
        public void onCallProgressing(final com.sinch.android.rtc.calling.Call call) {
            callState.setText("");
        }

        @Override
        public void onCallEstablished(final com.sinch.android.rtc.calling.Call call) {
            callState.setText("");
            // The speaker toggle is wired only after the call is established; each tap flips
            // speakerEnabled and switches the audio controller's speaker.
            speaker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (speakerEnabled) {
                        speaker.setImageResource(R.drawable.speaker);
                        speaker.setBackground(ContextCompat.getDrawable(VoiceCallActivity.this,
                                R.drawable.shape_white_disabled_circle));
                        sinchClient.getAudioController().disableSpeaker();
                        speakerEnabled = false;

                    } else {
                        speaker.setImageResource(R.drawable.speaker_selected);
                        speaker.setBackground(ContextCompat.getDrawable(VoiceCallActivity.this,
                                R.drawable.shape_voice_call_grey_circle));
                        sinchClient.getAudioController().enableSpeaker();
                        speakerEnabled = true;
                    }
                }
            });
            // While the call is live, the volume keys control the voice call stream.
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        }

        @Override
        public void onCallEnded(final com.sinch.android.rtc.calling.Call call) {
            // The field is cleared before onBackPressed runs, so teardown does not hang up a call
            // that has already ended.
            VoiceCallActivity.this.call = null;
            sinchClient.getAudioController().disableSpeaker();
            callState.setText("");
            // Returns the volume keys to the default stream that was set aside while the call was
            // live.
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            onBackPressed();
        }

        @Override
        public void onShouldSendPushNotification(final com.sinch.android.rtc.calling.Call call, final List<PushPair> list) {
        }
    }

}
