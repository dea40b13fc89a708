/*
 * Robolectric run that serves files from target/www over an UpdateServer and points the update
 * URLs at it. It then launches WelcomeActivity and prints the view tree, any open dialog and the
 * next started activity, once at start and again after three seconds of looper time. It asserts
 * nothing and only prints.
 */
package com.gardetia.v8.bootloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardetia.v8.bootloader.ui.WelcomeActivity;
import com.gardetia.v8.bootloader.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import server.UpdateServer;

/** Starts the app against the stand-in update server and prints what the screen shows. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Skips invisible views and their whole subtree. Each level indents two more spaces and shows
     * the class name, resource entry name, quoted text for TextViews and a focus marker.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + (v.isFocused() ? " [focused]" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Shows only the latest AlertDialog, and only if it is still showing. getNextStartedActivity
     * consumes the queued intent, so a later call reports only newer starts.
     */
    private static void screen(String when, Activity a) {
        System.out.println("== " + when + ": " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
        print(a.findViewById(android.R.id.content), "  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        Intent started = shadowOf(a).getNextStartedActivity();
        if (started != null) {
            System.out.println("  started: " + started.getComponent() + " " + started.getExtras());
        }
    }

    @Test
    public void start() throws Exception {
        UpdateServer server = new UpdateServer(new File("target/www"));
        // Must run before the activity starts so that ReadUpdateConfig and downloads use the local
        // server's URLs.
        CommonUtil.setHttpRoot(server.root());
        System.out.println("update server: " + server.root());
        WelcomeActivity a = Support.launch(false).get();
        screen("start", a);
        // Waits until the main looper has a scheduled task or the activity is finishing, then
        // advances the clock 3000 ms so tasks delayed by up to three seconds run.
        Support.waitUntil(() -> Support.looper().getNextScheduledTaskTime().toMillis() > 0 || a.isFinishing());
        Support.looper().idleFor(Duration.ofMillis(3000));
        screen("after 3 s", a);
        // Stops the server so its port is free for later runs.
        server.stop();
    }
}
