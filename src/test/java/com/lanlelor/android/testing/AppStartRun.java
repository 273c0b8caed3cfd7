/*
 * Starts the launcher screen and follows the chain of screens the app opens. Each screen is
 * started from the intent the previous one started. The loop waits for its first frame, then
 * checks every 100 ms until it starts another screen, finishes, or runs out of time. Along the way
 * it saves a numbered PNG when a dialog appears or goes, and once more five seconds in. The loop
 * ends when no next intent remains or after ten screens.
 */
package com.lanlelor.android.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start command (run-app.sh): starts the Application from the manifest, then the manifest's
 * launcher activity, and follows each screen the app opens in turn, as Android would: each screen for
 * at most -Dapp.seconds (60 by default) of the app's running, at most ten screens. For each screen it saves a PNG under target/screens/ and prints
 * the activity's name and the texts it shows. Not a test: named so that the test runs leave it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRun extends AppTest {

    private static final File SCREENS = new File("target/screens");
    /**
     * Counts saved images across all screens, so the PNGs get two-digit prefixes in the order they
     * were taken, such as 03-HomePageActivity-dialog.png.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        // Setting -Dapp.log=true sends the Robolectric log to standard output.
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
        }
        SCREENS.mkdirs();
        long seconds = Long.getLong("app.seconds", 60);
        // If the package has no launcher intent, the loop never runs.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        for (int screens = 0; intent != null && screens < 10; screens++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity screen = start(cls, intent);
            // Waits for a non-zero width so the first snapshot is a laid-out screen and not a 1×1
            // image.
            waitFor("the first frame", () -> screen.getWindow().getDecorView().getWidth() > 0, 10);
            show(screen, "");
            // The deadline is in milliseconds, so the default 60 seconds puts end at started +
            // 60000.
            long started = System.currentTimeMillis(), end = started + seconds * 1000;
            boolean dialog = dialogShowing(), settled = false;
            Intent next = null;
            // getNextStartedActivity consumes the intent, so it is kept in next to start the
            // following screen.
            while ((next = Shadows.shadowOf(screen).getNextStartedActivity()) == null && !screen.isFinishing()
                    && System.currentTimeMillis() < end) {
                if (dialogShowing() != dialog) {
                    dialog = !dialog;
                    // Runs 300 ms before the snapshot, so a dialog that has just appeared is drawn
                    // as shown.
                    runFor(300);
                    show(screen, dialog ? "-dialog" : "");
                } else if (!settled && System.currentTimeMillis() - started > 5000) {
                    settled = true;
                    show(screen, "-settled");
                }
                runFor(100);
            }
            intent = next;
            System.out.println("== " + cls.getName() + (next != null ? " opens " + next.getComponent().getClassName()
                    : screen.isFinishing() ? " closes without opening another screen" : ": time is up"));
        }
    }

    private static boolean dialogShowing() {
        // Only the most recent dialog is checked, so one that has been dismissed counts as none.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** Saves the screen (and a dialog over it) as a PNG and prints its name and texts. */
    private void show(Activity screen, String state) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // Math.max(1, …) keeps both sides at least 1, because Bitmap.createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        if (dialogShowing()) {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Darkens the screen under the dialog with a translucent black. The translation then
            // centres the dialog: a 720-pixel bitmap and a 600-pixel dialog give an offset of 60.
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            texts.add("[dialog]");
            collectTexts(dialog, texts);
        }
        File png = new File(SCREENS, String.format("%02d-%s%s.png", ++shots, screen.getClass().getSimpleName(), state));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen " + screen.getClass().getName() + " (" + png + ")");
        for (String t : texts) {
            System.out.println("   " + t);
        }
    }

    private static void collectTexts(View v, List<String> texts) {
        // A view that is not shown is skipped along with all of its children.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Newlines become spaces, so each text prints on one indented line.
            texts.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
