/*
 * Tests WelcomeActivity from launch to hand-off: the config download during the splash, the
 * agreement panel and its focus hand, the privacy and agreement panels, what agreeing and
 * declining do, and which screen each config leads to. Each test serves a fresh copy of target/www
 * and edits it to choose its case. A plugin installed through RePlugin stays in the files folder
 * for the rest of that test. Results are read from views, started intents, dialogs and the log
 * lines of the SDK classes.
 */
package com.gardetia.v8.bootloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gardetia.v8.bootloader.R;
import com.gardetia.v8.bootloader.Support;
import com.gardetia.v8.bootloader.utils.CommonUtil;
import com.qihoo360.replugin.RePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends Support {
    private static final String PLUGIN_ACTIVITY = "com.gardetia.v8.game/com.gardetia.v8.game.MainActivity";

    private static boolean shown(WelcomeActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The hand image must sit three quarters across and a quarter down the focused button, within
     * half a pixel; a button at (100, 200) sized 80 by 40 puts it at (160, 210), and integer
     * division truncates odd sizes.
     */
    private static void assertHandOn(WelcomeActivity a, int buttonId) {
        View button = a.findViewById(buttonId);
        View hand = a.findViewById(R.id.handImg);
        int[] pos = new int[2];
        button.getLocationInWindow(pos);
        assertTrue(button.isFocused());
        assertEquals(View.VISIBLE, hand.getVisibility());
        assertEquals(pos[0] + button.getWidth() * 3 / 4, hand.getX(), 0.5);
        assertEquals(pos[1] + button.getHeight() / 4, hand.getY(), 0.5);
    }

    @Test
    public void firstLaunchShowsAgreementAfterSplashAndHandFollowsFocus() throws Exception {
        serve();
        long start = System.currentTimeMillis();
        WelcomeActivity a = launch(false).get();
        assertTrue(shown(a, R.id.loadingText));
        assertTrue(((TextView) a.findViewById(R.id.versionInfoText)).getText().toString().contains("8.10.10"));
        waitUntil(() -> looper().getNextScheduledTaskTime().toMillis() > 0);
        assertTrue(new File(a.getFilesDir(), "update_config.xml").isFile());
        // The download took at most elapsed ms of the 3 s splash.
        long elapsed = System.currentTimeMillis() - start;
        // The splash is taken as 3000 ms from launch, of which elapsed has already passed. With
        // elapsed 400, idling 2550 ms stops 50 ms short and the panel is still hidden; the next
        // 500 ms go 50 ms past the mark.
        looper().idleFor(Duration.ofMillis(3000 - elapsed - 50));
        assertFalse(shown(a, R.id.ProtocolView));
        looper().idleFor(Duration.ofMillis(elapsed + 100));
        assertTrue(shown(a, R.id.ProtocolView));
        assertTrue(shown(a, R.id.nav_layout));
        // Cancel holds focus when the panel opens, and the hand then follows each focus change.
        assertHandOn(a, R.id.clause_cancel);
        a.findViewById(R.id.clause_submit).requestFocus();
        assertHandOn(a, R.id.clause_submit);
        a.findViewById(R.id.clause_todo2).requestFocus();
        assertHandOn(a, R.id.clause_todo2);
    }

    @Test
    public void privacyAndAgreementPanels() throws Exception {
        serve();
        WelcomeActivity a = passSplash(false);
        a.findViewById(R.id.clause_todo1).performClick();
        assertTrue(shown(a, R.id.PrivacyPolicyView));
        // The policy text is fetched over HTTP, and its OK button appears only after the text
        // loads.
        waitUntil(() -> shown(a, R.id.pp_ok));
        assertTrue(((TextView) a.findViewById(R.id.PrivacyPolicyText)).getText().toString().contains("隐私政策"));
        a.findViewById(R.id.pp_ok).performClick();
        assertFalse(shown(a, R.id.PrivacyPolicyView));
        // Closing a panel hands focus back to the button that opened it, both here and after Back
        // below.
        assertTrue(a.findViewById(R.id.clause_todo1).isFocused());

        // With agreement.html gone the server answers 404; the panel still opens, logs the read
        // error and keeps its OK button hidden.
        new File(www, "agreement.html").delete();
        a.findViewById(R.id.clause_todo2).performClick();
        waitUntil(() -> ShadowLog.getLogsForTag("WelcomeActivity").stream().anyMatch(l -> l.msg.contains("ReadHttpListener err")));
        assertTrue(shown(a, R.id.UserAgreementView));
        assertFalse(shown(a, R.id.ua_ok));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(shown(a, R.id.UserAgreementView));
        assertTrue(a.findViewById(R.id.clause_todo2).isFocused());
    }

    @Test
    public void agreeStoresAgreementAndStartsDefaultPlugin() throws Exception {
        serve();
        // The plugin is installed beforehand so that agreeing can start it straight away.
        RePlugin.install(new File(www, "plugin.apk").getPath());
        WelcomeActivity a = passSplash(false);
        a.findViewById(R.id.clause_submit).performClick();
        looper().idle();
        assertTrue(CommonUtil.GetPrivacyAgreement(a));
        SharedPreferences prefs = a.getSharedPreferences("appShare", 0);
        assertEquals("release", prefs.getString("ServerType", null));
        assertEquals(server.root(), prefs.getString("HTTP_ROOT", null));
        // The analytics and Migu SDK classes only log, so ShadowLog shows whether the app
        // initialised them.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.startsWith("init")));
        assertFalse(ShadowLog.getLogsForTag("MiguSdk").isEmpty());
        assertEquals(PLUGIN_ACTIVITY, shadowOf(a).getNextStartedActivity().getComponent().flattenToString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void returningUserGoesStraightToCheckAndFirstInstall() throws Exception {
        serve();
        // Back during the splash: the queued config message must not act for the closed screen.
        ActivityController<WelcomeActivity> left = launch(true);
        waitUntil(() -> looper().getNextScheduledTaskTime().toMillis() > 0);
        left.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        left.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(left.get().isFinishing());
        // The screen is destroyed before simulated time reaches the splash timer, so the 3000 ms
        // idle checks that the timer starts nothing afterwards.
        left.pause().stop().destroy();
        looper().idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        WelcomeActivity a = passSplash(true);
        assertFalse(shown(a, R.id.ProtocolView));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        // No plugin is installed, so this is a first install of the plugin rather than of the
        // host.
        assertTrue(intent.getBooleanExtra("isFirstUpdate", false));
        assertFalse(intent.getBooleanExtra("isHost", true));
        assertTrue(CommonUtil.downloadPluginInfoMap.containsKey("com.gardetia.v8.game"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void checkUpdateRules() throws Exception {
        serve();
        // Each edit below builds on the earlier ones in the same served config, so their order
        // matters; raising version 10 to 11 makes the host newer and routes to its download.
        edit("update_config.xml", "version=\"10\"", "version=\"11\"");
        Intent intent = shadowOf(passSplash(true)).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isHost", false));
        assertEquals(server.root() + "/host.apk", intent.getStringExtra("downloadUrl"));
        assertEquals("host.apk", intent.getStringExtra("downloadName"));

        // With autoUpdate off, a newer host opens a market dialog instead, and its positive button
        // opens the app's market page.
        edit("update_config.xml", "autoUpdate=\"true\"", "autoUpdate=\"false\"");
        WelcomeActivity a = passSplash(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.market_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        looper().idle();
        assertEquals("market://details?id=com.gardetia.v8.bootloader", shadowOf(a).getNextStartedActivity().getDataString());

        edit("update_config.xml", "version=\"11\"", "version=\"10\"");
        RePlugin.install(new File(www, "plugin.apk").getPath());
        // With the host back at 10, plugin version 1 installed and version 2 in the config, this
        // is an update of an installed plugin, so isFirstUpdate is false; the closing quote keeps
        // version="1" from matching version="10".
        edit("update_config.xml", "version=\"1\"", "version=\"2\"");
        intent = shadowOf(passSplash(true)).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra("isFirstUpdate", true));

        edit("update_config.xml", "version=\"2\"", "version=\"1\"");
        // Equal versions start the installed plugin directly, but testMode true sends even that
        // case to DownloadActivity.
        assertEquals(PLUGIN_ACTIVITY, shadowOf(passSplash(true)).getNextStartedActivity().getComponent().flattenToString());
        edit("update_config.xml", "testMode=\"false\"", "testMode=\"true\"");
        intent = shadowOf(passSplash(true)).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void configWithoutDefaultPluginShowsInvalidFile() throws Exception {
        serve();
        // Renaming the default element leaves the config with no default plugin, which must yield
        // the invalid-file dialog.
        edit("update_config.xml", "<default ", "<none ");
        RePlugin.install(new File(www, "plugin.apk").getPath());
        WelcomeActivity a = passSplash(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.error_title_file), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(a.getString(R.string.error_invalidFile)));
    }

    /**
     * Launches without agreement, waits for a new error dialog, checks its title, confirms that
     * the positive button finishes the screen, and returns the message for the caller to check.
     */
    private String errorMessage(String title) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        WelcomeActivity a = launch(false).get();
        AlertDialog dialog = dialogAfter(before);
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        looper().idle();
        assertTrue(a.isFinishing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void configDownloadFailuresAndMaintenance() throws Exception {
        serve();
        new File(www, "update_config.xml").delete();
        // A deleted config gives a 404, and the message carries the file name and that status.
        String msg = errorMessage("网络错误");
        assertTrue(msg, msg.contains("update_config.xml") && msg.contains("404"));

        // During maintenance the server sends 503 with the lines joined by newlines; of three
        // lines only the first two reach the message, and an empty list sends no body, which
        // leaves the app's own text.
        server.maintain = Arrays.asList("线路一", "线路二", "线路三");
        String maintain = RuntimeEnvironment.getApplication().getString(R.string.error_title_maintain);
        assertEquals("线路一\n线路二", errorMessage(maintain));
        server.maintain = Collections.emptyList();
        assertEquals("亲爱的用户:\n服务器正在常规维护，", errorMessage(maintain));

        // A stopped server refuses the connection, which gives a ConnectException under a
        // different title from the 404 case.
        server.stop();
        msg = errorMessage("文件下载失败");
        assertTrue(msg, msg.contains("update_config.xml") && msg.contains("ConnectException"));
    }

    @Test
    public void everyResumeSendsDeviceFigures() throws Exception {
        serve();
        ActivityController<WelcomeActivity> c = launch(false);
        // setup resumes once and pause().resume() resumes again, so two figure events are
        // expected, each holding memory, free disk and API level.
        c.pause().resume();
        long events = ShadowLog.getLogsForTag("MobclickAgent").stream()
                .filter(l -> l.msg.startsWith("onEventObject V8_Host_OnCreated") && l.msg.contains("TotalMem=")
                        && l.msg.contains("FreeDisk=") && l.msg.contains("APIlevel=Android")).count();
        assertEquals(2, events);
    }

    @Test
    @SuppressWarnings("removal")
    public void declineFinishesAndExits() throws Exception {
        serve();
        WelcomeActivity a = passSplash(false);
        SecurityManager before = System.getSecurityManager();
        final int[] exitStatus = {-1};
        // checkExit records the status and throws, so System.exit returns control to the test
        // instead of ending the JVM; checkPermission allows everything else, including restoring
        // the previous manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            a.findViewById(R.id.clause_cancel).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        // Declining exits with status 0 and finishes without starting any screen.
        assertEquals(0, exitStatus[0]);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
