/*
 * Receives game-SDK broadcasts and forwards each one to a single static HandleReceiveListener.
 * Register subscribes one instance to all seven action strings. onReceive maps each action to one
 * listener method and casts the serializable "data" extra to that action's payload type. Because
 * the listener is static, setHandleReceiveListener affects every registered instance, and
 * broadcasts that arrive while it is null are logged and dropped.
 */
package com.gardetia.v8.bootloader.gameController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gardetia.v8.bootloader.utils.LogUtil;
import com.gardetia.v8.gamesdk.data.GardetiaCommand;
import com.gardetia.v8.gamesdk.data.GardetiaLoginInfo;
import com.gardetia.v8.gamesdk.data.GardetiaPaymentOrder;
import com.gardetia.v8.gamesdk.data.GardetiaUmeng;

/**
 * 接收插件发来的游戏命令，交给HandleReceiveListener处理
 */
public class GameBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "GameBroadcastReceiver";
    public static final String ACTION_COMMAND = "com.gardetia.v8.gamesdk.COMMAND";
    public static final String ACTION_LOGIN = "com.gardetia.v8.gamesdk.LOGIN";
    public static final String ACTION_LOGOUT = "com.gardetia.v8.gamesdk.LOGOUT";
    public static final String ACTION_EXIT = "com.gardetia.v8.gamesdk.EXIT";
    public static final String ACTION_ORDER = "com.gardetia.v8.gamesdk.ORDER";
    public static final String ACTION_UMENG = "com.gardetia.v8.gamesdk.UMENG";
    public static final String ACTION_QRCODE = "com.gardetia.v8.gamesdk.QRCODE";
    public static final String EXTRA_DATA = "data";

    /**
     * Shared by all instances; replacing it redirects only the broadcasts received afterwards.
     */
    private static HandleReceiveListener mListener = null;

    public static void setHandleReceiveListener(HandleReceiveListener listener) {
        mListener = listener;
    }

    public void Register(Context context) {
        IntentFilter filter = new IntentFilter();
        // Each action string is added to one filter, so a single registration covers every game
        // action.
        for (String action : new String[] {ACTION_COMMAND, ACTION_LOGIN, ACTION_LOGOUT, ACTION_EXIT, ACTION_ORDER, ACTION_UMENG, ACTION_QRCODE}) {
            filter.addAction(action);
        }
        context.registerReceiver(this, filter);
    }

    public void UnRegister(Context context) {
        // Must use the same Context as Register; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.i(TAG, "onReceive " + action);
        // Checked before extras are read, so with no listener even a malformed payload is ignored;
        // the action has already been logged.
        if (mListener == null || action == null) {
            return;
        }
        Object data = intent.getSerializableExtra(EXTRA_DATA);
        // A missing extra reaches the handler as null. A payload of the wrong class throws
        // ClassCastException inside onReceive. LOGIN and LOGOUT share GardetiaLoginInfo, ORDER and
        // QRCODE share GardetiaPaymentOrder, and EXIT ignores the data.
        switch (action) {
            case ACTION_COMMAND:
                mListener.handleCommand(context, (GardetiaCommand) data);
                break;
            case ACTION_LOGIN:
                mListener.handleRequestLogin(context, (GardetiaLoginInfo) data);
                break;
            case ACTION_LOGOUT:
                mListener.handleRequestLogout(context, (GardetiaLoginInfo) data);
                break;
            case ACTION_EXIT:
                mListener.handleExitGame();
                break;
            case ACTION_ORDER:
                mListener.handleOrderRequest(context, (GardetiaPaymentOrder) data);
                break;
            case ACTION_UMENG:
                mListener.handleRequestUMeng(context, (GardetiaUmeng) data);
                break;
            case ACTION_QRCODE:
                mListener.handleOrderGetQRCODE(context, (GardetiaPaymentOrder) data);
                break;
        }
    }
}
