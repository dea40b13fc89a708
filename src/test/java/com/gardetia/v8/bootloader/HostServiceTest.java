/*
 * Robolectric tests for HostService's binder relay and for routing game broadcasts. The first test
 * binds as a proxy and registers callbacks that record every JSON reply. It checks the handshake,
 * that a sent command comes back as a reply to current callbacks, that unregistering stops
 * delivery, and that replies still arrive after the controller's death recipient fires. The second
 * test checks that a command broadcast leaves one bound service, and that each game action reaches
 * the matching HandleReceiveListener method until ChannelHelper.exit is called.
 */
package com.gardetia.v8.bootloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.gardetia.v8.bootloader.gameController.GameBroadcastReceiver;
import com.gardetia.v8.bootloader.gameController.HandleReceiveListener;
import com.gardetia.v8.bootloader.services.HostService;
import com.gardetia.v8.gamesdk.data.GardetiaCommand;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostServiceTest {

    /**
     * Parses each reply into a JSONObject and stores it in arrival order; a reply that is not JSON
     * fails the test by throwing.
     */
    private static class Plugin extends IHostProxyCallback.Stub {
        final List<JSONObject> replies = new ArrayList<>();

        @Override
        public void onCommandReply(String json) {
            try {
                replies.add(new JSONObject(json));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static IHostProxyInterface bind(HostService service) {
        // Binds with from=proxy, the caller value that returns a binder; the test expects
        // from=other to get null.
        return IHostProxyInterface.Stub.asInterface(service.onBind(new Intent().putExtra("from", "proxy")));
    }

    @Test
    public void relaysCommandsBetweenPluginsAndController() throws Exception {
        // Not created yet, so the controller service is not connected.
        assertEquals(1003, bind(Robolectric.buildService(HostService.class).get()).sendCommand("{\"cmd\":\"early\"}"));
        HostService service = Robolectric.buildService(HostService.class).create().get();
        assertNull(service.onBind(new Intent().putExtra("from", "other")));
        // Runs tasks the service posted during creation before the proxy binds.
        Support.looper().idle();

        IHostProxyInterface host = bind(service);
        Plugin first = new Plugin();
        host.registerCallback(first);
        Support.looper().idle();
        // The first reply a callback gets is a handshake giving protocol version 1.0 and the
        // plugin version constant.
        JSONObject hello = first.replies.get(0);
        assertEquals("notify_openjiaServiceConnected", hello.getString("cmd"));
        assertEquals(1, hello.getInt("major_version"));
        assertEquals(0, hello.getInt("minor_version"));
        assertEquals(com.openjia.service.MyService.VERSION_CODE, hello.getInt("plugin_version"));

        // 0 is the status expected for an accepted command; its reply arrives only after idling,
        // as the second entry.
        assertEquals(0, host.sendCommand("{\"cmd\":\"vibrate\"}"));
        Support.looper().idle();
        assertEquals("vibrate", first.replies.get(1).getString("cmd"));

        Plugin second = new Plugin();
        host.registerCallback(second);
        host.unregisterCallback(first);
        Support.looper().idle();
        host.sendCommand("{\"cmd\":\"led\"}");
        Support.looper().idle();
        // After the swap, first receives nothing more, so its count stays at two: handshake and
        // vibrate.
        assertEquals(2, first.replies.size());
        assertEquals("led", second.replies.get(second.replies.size() - 1).getString("cmd"));
        // Even a null command is expected to return status 0.
        assertEquals(0, host.sendCommand(null));
        Support.looper().idle();

        // When the controller dies and is bound again, replies still reach the plugins.
        Field death = HostService.class.getDeclaredField("mBinderPoolDeathRecipient");
        death.setAccessible(true);
        ((IBinder.DeathRecipient) death.get(service)).binderDied();
        Support.looper().idle();
        host.sendCommand("{\"cmd\":\"again\"}");
        Support.looper().idle();
        assertEquals("again", second.replies.get(second.replies.size() - 1).getString("cmd"));
    }

    @Test
    public void gameCommandsReachTheirHandlers() {
        Application app = RuntimeEnvironment.getApplication();
        GardetiaCommand cmd = new GardetiaCommand();
        // The id is the String hash of "HostService"; the test expects such a command to leave
        // exactly one bound connection on the application.
        cmd.mCmd_id = "HostService".hashCode();
        app.sendBroadcast(new Intent(GameBroadcastReceiver.ACTION_COMMAND).putExtra(GameBroadcastReceiver.EXTRA_DATA, cmd));
        Support.looper().idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        final List<String> handled = new ArrayList<>();
        // A dynamic proxy records the name of each invoked method; the add result it returns is
        // discarded because every listener method is void.
        GameBroadcastReceiver.setHandleReceiveListener((HandleReceiveListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {HandleReceiveListener.class},
                (proxy, method, args) -> handled.add(method.getName())));
        String[] actions = {GameBroadcastReceiver.ACTION_LOGIN, GameBroadcastReceiver.ACTION_LOGOUT,
                GameBroadcastReceiver.ACTION_EXIT, GameBroadcastReceiver.ACTION_ORDER,
                GameBroadcastReceiver.ACTION_UMENG, GameBroadcastReceiver.ACTION_QRCODE};
        for (String action : actions) {
            // Called directly with intents that carry no data, so each handler receives null; the
            // recorded order matches the action order.
            ChannelHelper.getInstance().DoGardetiaCommand(app, new Intent(action));
        }
        assertEquals("[handleRequestLogin, handleRequestLogout, handleExitGame, handleOrderRequest, "
                + "handleRequestUMeng, handleOrderGetQRCODE]", handled.toString());

        app.sendBroadcast(new Intent(GameBroadcastReceiver.ACTION_LOGIN));
        Support.looper().idle();
        // A real broadcast, delivered once the looper idles, also reaches the listener, making
        // seven calls.
        assertEquals(7, handled.size());
        ChannelHelper.getInstance().exit();
        app.sendBroadcast(new Intent(GameBroadcastReceiver.ACTION_LOGIN));
        Support.looper().idle();
        // After exit the same broadcast no longer reaches the listener, so the count stays at
        // seven.
        assertEquals(7, handled.size());
    }
}
