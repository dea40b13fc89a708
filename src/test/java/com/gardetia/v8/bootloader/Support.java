/*
 * Gives each test its own copy of target/www, served over HTTP by UpdateServer, and points
 * CommonUtil's HTTP root at that server. Tests then start WelcomeActivity under Robolectric.
 * Downloads finish on other threads while the main looper is paused, so waiting polls in real time
 * and idles the looper between checks, and the splash delay is then passed in simulated time.
 * serve must run before launch so that the app fetches from this server. The server is stopped
 * after every test that started one.
 */
package com.gardetia.v8.bootloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.gardetia.v8.bootloader.ui.WelcomeActivity;
import com.gardetia.v8.bootloader.utils.CommonUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.UpdateServer;

/** Runs the stand-in update server on a copy of target/www and waits for the app's background work. */
public abstract class Support {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected UpdateServer server;
    protected File www;

    protected void serve() throws IOException {
        www = tmp.newFolder("www");
        // listFiles gives null, and so a NullPointerException here, if target/www does not exist;
        // the files are copied before the server starts, so the first request already sees them.
        for (File f : new File("target/www").listFiles()) {
            Files.copy(f.toPath(), new File(www, f.getName()).toPath());
        }
        server = new UpdateServer(www);
        CommonUtil.setHttpRoot(server.root());
    }

    /** Rewrites a served file, replacing from with to. */
    protected void edit(String name, String from, String to) throws IOException {
        File f = new File(www, name);
        // String.replace changes every occurrence and does nothing when from is absent; the server
        // reads files on each request, so an edit applies to the next download.
        Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                .replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    public static ShadowPausedLooper looper() {
        return (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    }

    protected static ActivityController<WelcomeActivity> launch(boolean agreed) {
        if (agreed) {
            CommonUtil.SetPrivacyAgreement(RuntimeEnvironment.getApplication());
        }
        return Robolectric.buildActivity(WelcomeActivity.class).setup();
    }

    /** Starts the app, waits for the config download, then lets the splash time pass. */
    protected static WelcomeActivity passSplash(boolean agreed) {
        WelcomeActivity a = launch(agreed).get();
        // Waits for a delayed task on the paused looper, which is taken here as the splash timer
        // queued once the config has arrived; idleFor then moves simulated time 3000 ms forward so
        // that timer runs.
        waitUntil(() -> looper().getNextScheduledTaskTime().toMillis() > 0);
        looper().idleFor(Duration.ofMillis(3000));
        return a;
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Each pass runs main-thread work that background threads have posted, so conditions
            // that depend on the UI can change; the 10 s limit is wall-clock time.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for a dialog other than before and returns it. */
    public static AlertDialog dialogAfter(AlertDialog before) {
        // Compares by identity, so before may be null when no dialog has been shown yet.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
