/*
 * Checks the forced update of the professional build. A config with profMajorVersion 502 makes
 * Splash open UpdateActivity, whose button downloads the package. In the first test the whole file
 * arrives, the saved copy must match the served one byte for byte, and an install intent is
 * started. In the second, a local socket server sends only part of a chunked body, and the screen
 * must show a no-internet popup and start nothing. The config is set back to profMajorVersion 0
 * after each test.
 */
package com.lanlelor.android.kuwwati;

import static com.lanlelor.android.testing.Backend.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Environment;

import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The forced update of the professional app: Splash opens it when the config asks for a newer version. */
public class UpdateActivityProfTest extends AppTest {

    @After
    public void restoreConfig() {
        Backend.parseConfig(json("profMajorVersion", 0));
    }

    @Test
    public void aNewerProfessionalVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        Backend.parseConfig(json("profMajorVersion", 502));
        Splash splash = start(Splash.class);
        UpdateActivity update = next(splash, UpdateActivity.class, 40);

        update.findViewById(R.id.update_button).performClick();
        update.findViewById(R.id.update_button).performClick(); // dimmed once the download started, it no longer answers
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it polls for, since a lambda
        // cannot assign a local variable.
        waitFor("the installer", () -> (install[0] = Shadows.shadowOf(update).getNextStartedActivity()) != null, 40);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        // The installer's data URI must come from the app's file-provider authority.
        assertEquals("com.lanlelor.android.kuwwati.fileprovider", install[0].getData().getAuthority());
        File apk = new File(Environment.getExternalStorageDirectory(), "Kuwwati.apk");
        try (InputStream served = new URL("http://127.0.0.1:1338/files/Kuwwati.apk").openStream()) {
            // The saved file must equal the served bytes exactly, so a truncated or altered
            // download fails.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        waitFor("the update screen to close", update::isFinishing, 5);
    }

    @Test
    public void aDownloadCutOffPartwayIsNotHandedToTheInstaller() throws Exception {
        // Port 0 takes any free port on loopback, and a backlog of one is enough for the single
        // connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> { // the network drops after the first part of the file
            try (Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // The request headers are read up to the blank line before the answer is written,
                // so the client has finished sending.
                while (!request.readLine().isEmpty()) {
                    // the request's lines, up to the blank one
                }
                // The chunk header announces 1000 bytes, and 1000 NUL characters follow. No
                // closing zero-size chunk is sent, so the body is incomplete when the socket
                // closes.
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n"
                        + new String(new char[1000]) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException ignored) {
            }
        }).start();
        try {
            Backend.parseConfig(json("profMajorVersion", 502));
            UpdateActivity update = next(start(Splash.class), UpdateActivity.class, 40);
            // The download link is pointed at the local server after UpdateActivity opens and
            // before the button is clicked.
            DefaultConfig.profUpdateLink = "http://127.0.0.1:" + server.getLocalPort() + "/Kuwwati.apk";
            update.findViewById(R.id.update_button).performClick();
            waitForPopup(update, update.getString(R.string.no_internet), 40);
            assertNull(Shadows.shadowOf(update).getNextStartedActivity());
            // The update screen stays open after the failed download.
            assertFalse(update.isFinishing());
        } finally {
            // Closing the server in finally frees the port even when an assertion fails.
            server.close();
        }
    }
}
