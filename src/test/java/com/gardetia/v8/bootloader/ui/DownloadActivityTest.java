/*
 * Drives DownloadActivity with the exact intent WelcomeActivity sent after the splash, then waits
 * in real time for it to finish or to show a dialog. Each test edits the served config first to
 * pick its case: a plugin missing locally, a newer host, a failed download, or a file that is not
 * an APK.
 */
package com.gardetia.v8.bootloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.gardetia.v8.bootloader.R;
import com.gardetia.v8.bootloader.Support;
import com.qihoo360.replugin.RePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest extends Support {

    /** Starts the app as a returning user and opens DownloadActivity with the intent the welcome screen sent. */
    private DownloadActivity openFromWelcome() {
        WelcomeActivity welcome = passSplash(true);
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        // Fails early if the welcome screen routed anywhere else, before the intent is reused to
        // build the activity.
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    @Test
    public void missingPluginIsDownloadedInstalledAndStarted() throws Exception {
        serve();
        DownloadActivity a = openFromWelcome();
        waitUntil(a::isFinishing);
        // Version 1 is plugin.apk's versionCode, read back by RePlugin from the copy it keeps in
        // the files folder.
        assertEquals(1, RePlugin.getPluginInfo("com.gardetia.v8.game").getVersion());
        assertEquals("com.gardetia.v8.game/com.gardetia.v8.game.MainActivity",
                shadowOf(a).getNextStartedActivity().getComponent().flattenToString());
    }

    @Test
    public void newerHostIsDownloadedAndHandedToInstaller() throws Exception {
        serve();
        // host.apk is a copy of plugin.apk, so the download is a real APK; raising version 10 to
        // 11 in the config makes the served host count as newer.
        Files.copy(new File(www, "plugin.apk").toPath(), new File(www, "host.apk").toPath());
        edit("update_config.xml", "version=\"10\"", "version=\"11\"");
        DownloadActivity a = openFromWelcome();
        waitUntil(a::isFinishing);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("host.apk", apk.getName());
        assertEquals(new File(www, "host.apk").length(), apk.length());
    }

    @Test
    public void failedDownloadAndBadApkShowErrors() throws Exception {
        serve();
        // The server answers 404 for a file it lacks, and the error names the plugin file and that
        // status.
        edit("update_config.xml", "url=\"plugin.apk\"", "url=\"missing.apk\"");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        DownloadActivity a = openFromWelcome();
        String msg = shadowOf(dialogAfter(before)).getMessage().toString();
        assertTrue(msg, msg.contains("com.gardetia.v8.game.apk") && msg.contains("404"));

        // privacy.html downloads but is not an APK, so installing it fails; before is taken again
        // because the first dialog is still the latest.
        edit("update_config.xml", "url=\"missing.apk\"", "url=\"privacy.html\"");
        before = ShadowAlertDialog.getLatestAlertDialog();
        a = openFromWelcome();
        assertEquals(a.getString(R.string.error_title_install), shadowOf(dialogAfter(before)).getTitle().toString());
    }
}
