/*
 * Handles Parse push broadcasts by reading the JSON in the "com.parse.Data" extra and posting a
 * notification when it contains an "alert" value. onReceive does not call super.onReceive, so the
 * parent's default push display does not run. A static counter gives each push its own
 * notification id, so notifications stack instead of replacing each other. The title falls back to
 * the app name. The tap target depends on the current Parse user. SessionActivity.isBackground
 * picks the sound setup: on API 26+ it picks the channel, so initializeNotificationsChannel must
 * run before any push is posted. Every broadcast then notifies the observers of
 * MyUtility.pushObservable, even one that shows no notification.
 */
package com.lanlelor.android.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.lanlelor.android.kuwwati.DashboardActivity;
import com.lanlelor.android.kuwwati.ProfessionalHomePageActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.SessionActivity;
import com.lanlelor.android.kuwwati.Splash;
import com.lanlelor.android.raw.database.User;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;

import org.json.JSONObject;

public class MyParseBroadCastReceiver extends ParsePushBroadcastReceiver {

    /**
     * These two ids must match the channels created in initializeNotificationsChannel, or
     * notifications on API 26+ are posted to a channel that does not exist.
     */
    public static String CHANNEL_IN_ID = "kuwwati_in_channel";
    public static String CHANNEL_OUT_ID = "kuwwati_out_channel";
    /**
     * Static and shared by all receiver instances in the process. It is incremented before the
     * first post, so the first id used is 2, and it starts from 1 again when the process restarts.
     */
    public static int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // The id advances before the data is parsed, so pushes with no alert or bad JSON still
            // use up an id.
            NOTIFICATION_ID++;
            extractDataAndShowPush(context, intent);
        }
        // Outside the extras check, so observers are told about every broadcast this receiver
        // gets.
        MyUtility.pushObservable.notifyAllObservers();
    }

    //extract title and message to create and show push notification
    private void extractDataAndShowPush(Context context, Intent intent) {
        try {
            // Any exception from a missing extra or malformed JSON is caught below and only
            // logged, so no notification is shown.
            String pushData = intent.getExtras().getString("com.parse.Data");
            JSONObject jsonObject = new JSONObject(pushData);
            String title = null;
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            String alertMessage = null;
            if (jsonObject.has("alert")) {
                alertMessage = jsonObject.getString("alert");
            }
            // A push with a title but no alert posts nothing.
            if (alertMessage != null) {
                generateNotification(context, title, alertMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NOTIF ERROR", e.toString());
        }
    }

    ///generate the notification and show it
    private void generateNotification(Context context, String title, String message) {
        PendingIntent contentIntent;
        // getActivity() is evaluated now, when the push arrives. The screen opened on tap
        // therefore reflects the login state at that moment, not at the time of the tap.
        Intent notificationIntent = new Intent(context, getActivity());
        contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (title == null) {
            title = context.getResources().getString(R.string.app_name_languaged);
        }


        // The channel id starts as null and is set further down, after the foreground or
        // background choice.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null)
                .setSmallIcon(R.mipmap.notification)
                .setColor(ContextCompat.getColor(context, R.color.primary_color))
                .setContentTitle(title)
                .setContentText(message);

        // Below API 26 there are no channels, so sound, vibration and priority go on the builder.
        // In the foreground it vibrates with high priority; in the background it plays the raw
        // notif sound.
        if (Build.VERSION.SDK_INT < 26) {
            if (!SessionActivity.isBackground) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
                builder.setPriority(Notification.PRIORITY_HIGH);
            } else {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notif));
            }
        }


        // Applies on every API level. Because the defaults hold only DEFAULT_VIBRATE, the custom
        // background sound set above is not replaced by a default sound.
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message)).setAutoCancel(true)
                .setDefaults(new NotificationCompat().DEFAULT_VIBRATE);

        builder.setContentIntent(contentIntent);


        // On API 26+ this choice decides the sound: the out channel plays the raw notif sound and
        // the in channel is silent. Both channels vibrate.
        if (SessionActivity.isBackground)
            builder.setChannelId(CHANNEL_OUT_ID);
        else
            builder.setChannelId(CHANNEL_IN_ID);


        Notification notif = builder.build();

        notificationManager.notify(NOTIFICATION_ID, notif);
    }

    //pick the screen to open when the notification is tapped
    private Class<? extends Activity> getActivity() {
        Class<? extends Activity> cls;
        // A user with a professional object opens ProfessionalHomePageActivity, any other
        // logged-in user opens DashboardActivity, and no user opens Splash.
        if (ParseUser.getCurrentUser() != null) {
            if (ParseUser.getCurrentUser().getParseObject(User.professional_obj) != null)
                cls = ProfessionalHomePageActivity.class;
            else
                cls = DashboardActivity.class;
        } else
            cls = Splash.class;


        return cls;
    }


    ////////init a notification channel
    public static void initializeNotificationsChannel(Context context) {
        // Does nothing below API 26. Calling it again with the same ids is allowed, but the
        // platform keeps an existing channel's sound and vibration. Edits here do not reach
        // installs that already created the channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            AudioAttributes.Builder builderNotifAttributes = new AudioAttributes.Builder();
            builderNotifAttributes.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            builderNotifAttributes.setUsage(AudioAttributes.USAGE_NOTIFICATION);

            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_OUT_ID, "Background Notifications", NotificationManager.IMPORTANCE_HIGH);

            mChannel.enableVibration(true);
            // In this pattern the first value is the delay before vibrating and the second is how
            // long it vibrates: 400 ms of waiting, then 300 ms of vibration.
            mChannel.setVibrationPattern(new long[]{400, 300});
            mChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notif), builderNotifAttributes.build());

            notificationManager.createNotificationChannel(mChannel);


            NotificationChannel mChannel2 = new NotificationChannel(
                    CHANNEL_IN_ID, "Foreground Notifications", NotificationManager.IMPORTANCE_HIGH);
            // A null sound makes the foreground channel vibrate only.
            mChannel2.setSound(null, null);
            mChannel2.enableVibration(true);
            mChannel2.setVibrationPattern(new long[]{400, 300});

            notificationManager.createNotificationChannel(mChannel2);
        }
    }


}
