package com.lanlelor.android.kuwwati;

import android.support.v7.app.AppCompatActivity;

/**
 * Tells when the app as a whole comes to the foreground or goes to the background. The started
 * activities are counted across every activity of the app: the first one to start after none was
 * started starts a session, and the last one to stop ends it. Moving from one screen to another
 * starts the new activity before the old one stops, so it never ends a session, and neither does
 * an activity that is only recreated for a configuration change.
 */
public class ApplicationSessionActivity extends AppCompatActivity {

    public interface SessionStartedListener {
        void onSessionStarted();
    }

    public interface SessionStoppedListener {
        void onSessionStopped();
    }

    private static int startedActivities = 0;
    private static boolean changingConfigurations = false;

    private SessionStartedListener sessionStartedListener;
    private SessionStoppedListener sessionStoppedListener;

    public void setOnSessionStartedListener(SessionStartedListener listener) {
        sessionStartedListener = listener;
    }

    public void setOnSessionStoppedListener(SessionStoppedListener listener) {
        sessionStoppedListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean sessionStarted = startedActivities == 0 && !changingConfigurations;
        startedActivities++;
        changingConfigurations = false;
        if (sessionStarted && sessionStartedListener != null) {
            sessionStartedListener.onSessionStarted();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (startedActivities > 0) {
            startedActivities--;
        }
        changingConfigurations = isChangingConfigurations();
        if (startedActivities == 0 && !changingConfigurations && sessionStoppedListener != null) {
            sessionStoppedListener.onSessionStopped();
        }
    }
}
