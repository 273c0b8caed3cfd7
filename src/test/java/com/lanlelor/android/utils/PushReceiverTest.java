/*
 * Drives MyParseBroadCastReceiver the way Parse delivers a push. push sends the
 * ACTION_PUSH_RECEIVE broadcast with the data as JSON and lets the main looper run briefly. The
 * tests then inspect the NotificationManager through Robolectric's shadow and, in the first test,
 * the home screen's dashboard icon. latest and manager read what the receiver posted, and the
 * second test shows the notification's target screen following who is logged in.
 */
package com.lanlelor.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.MenuItem;

import com.lanlelor.android.kuwwati.DashboardActivity;
import com.lanlelor.android.kuwwati.HomePageActivity;
import com.lanlelor.android.kuwwati.ProfessionalHomePageActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.Splash;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * MyParseBroadCastReceiver: a push as Parse hands it to the app, the notification it shows and the
 * refresh it asks of the open screens (pushObservable).
 */
public class PushReceiverTest extends AppTest {

    @Test
    public void aPushShowsItsNotificationAndTheHomeMarksTheNewReply() {
        String id = logInNewUser(Backend.json("fullname", "Push User", "profileComplete", true)).getObjectId();
        HomePageActivity home = next(start(Splash.class), HomePageActivity.class, 40);
        waitFor("the home menu", () -> Shadows.shadowOf(home).getOptionsMenu() != null, 10);
        MenuItem dashboard = Shadows.shadowOf(home).getOptionsMenu().findItem(R.id.action_dashboard);
        // Lets the home finish its start-up before checking that the icon begins plain, so that a
        // later change can only come from the push.
        runFor(1500);
        assertEquals(R.drawable.icon_dashboard, Shadows.shadowOf(dashboard.getIcon()).getCreatedFromResId());

        // a professional's reply: the server writes the user's notification, then pushes
        Backend.create("UserNotification", Backend.json("notificationType", "ReplyMessage", "appLanguage", "en",
                "title", "Prof Reply", "message", "Your reply is ready", "user_obj", Backend.pointer("_User", id),
                "ACL", Backend.json(id, Backend.json("read", true))));
        // The UserNotification row, readable by this user through its ACL, is written before the
        // push, as the server does, so that a refresh triggered by the push can find it.
        push(Backend.json("alert", "Your reply is ready", "title", "Prof Reply"));

        // The home refreshes asynchronously after the push, so the marked icon is polled for with
        // a limit of 20.
        waitFor("the new-reply mark", () -> Shadows.shadowOf(dashboard.getIcon()).getCreatedFromResId() == R.drawable.icon_cuisine_new, 20);
        assertEquals(1, Shadows.shadowOf(manager()).getAllNotifications().size());
        Notification n = latest();
        assertEquals("Prof Reply", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reply is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel id must name a channel registered with the manager.
        assertNotNull("the channel " + n.getChannelId(), manager().getNotificationChannel(n.getChannelId()));
        assertEquals(DashboardActivity.class.getName(),
                Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theNotificationOpensTheStartOrTheProfessionalsHomeAndAPushWithoutTextShowsNothing() {
        // A push with a title but no alert posts no notification.
        push(Backend.json("title", "No text"));
        assertEquals(0, Shadows.shadowOf(manager()).getAllNotifications().size());

        // nobody logged in: the start, under the app's name
        push(Backend.json("alert", "Come back"));
        Notification n = latest();
        // With no title in the data, the app's name becomes the title.
        assertEquals(app().getString(R.string.app_name_languaged), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Splash.class.getName(), Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // a professional: his home
        String prof = Backend.create("Professional", Backend.json("name", "Push Prof"));
        // A user whose professional_obj points to a Professional turns the notification's target
        // into the professional's home.
        logInNewUser(Backend.json("fullname", "Push Prof",
                "professional_obj", Backend.pointer("Professional", prof)));
        push(Backend.json("alert", "A new request", "title", "Push User"));
        assertEquals(ProfessionalHomePageActivity.class.getName(),
                Shadows.shadowOf(latest().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Delivers a push as Parse's push service hands it to the app. */
    private static void push(JSONObject data) {
        // setPackage keeps the broadcast to this app's own receivers.
        Intent intent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE).setPackage(app().getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data.toString());
        app().sendBroadcast(intent);
        // Gives the receiver's work 200 on the looper before the caller asserts.
        runFor(200);
    }

    /** The notification of the last push: each push takes the next id. */
    private static Notification latest() {
        return Shadows.shadowOf(manager()).getNotification(MyParseBroadCastReceiver.NOTIFICATION_ID);
    }

    private static NotificationManager manager() {
        return app().getSystemService(NotificationManager.class);
    }
}
