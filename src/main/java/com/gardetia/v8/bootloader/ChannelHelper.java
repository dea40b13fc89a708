/*
 * Keeps one process-wide helper that, once init is given a context, creates and registers a game
 * broadcast receiver and installs a listener for the commands that receiver dispatches.
 * DoGardetiaCommand feeds an intent straight into that receiver, and exit unregisters it with the
 * same stored context. Of the listener callbacks, only handleCommand does anything: when the
 * command id equals the hash code of "HostService", it binds the host service using the
 * application context.
 */
package com.gardetia.v8.bootloader;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gardetia.v8.bootloader.gameController.GameBroadcastReceiver;
import com.gardetia.v8.bootloader.gameController.HandleReceiveListener;
import com.gardetia.v8.bootloader.utils.CommonUtil;
import com.gardetia.v8.bootloader.utils.LogUtil;
import com.gardetia.v8.gamesdk.data.GardetiaCommand;
import com.gardetia.v8.gamesdk.data.GardetiaLoginInfo;
import com.gardetia.v8.gamesdk.data.GardetiaPaymentOrder;
import com.gardetia.v8.gamesdk.data.GardetiaUmeng;

public class ChannelHelper {
    private static final String TAG = "bydChannelHelper";
    private Context mContext = null;
    private static ChannelHelper mChannelHelper = null;

    private GameBroadcastReceiver receiver = null;

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot each
     * build one.
     */
    public static synchronized ChannelHelper getInstance() {
        if (mChannelHelper == null) {
            mChannelHelper = new ChannelHelper();
        }
        return mChannelHelper;
    }

    private ChannelHelper() {
        Log.i(TAG, "initByChannel");
    }

    /**
     * 不同渠道分别进行初始化
     */
    public void init(Context context) {
        LogUtil.i(TAG, "channelInit init");
        // exit reuses this stored context, so the receiver is registered and unregistered against
        // the same context.
        this.mContext = context;

        // 注册广播接收器
        receiver = new GameBroadcastReceiver();
        receiver.Register(mContext);
        // The listener is set through a static method, not on the receiver instance created just
        // above.
        GameBroadcastReceiver.setHandleReceiveListener(listener);
    }

    /**
     * Must follow init, because receiver stays null until init runs.
     */
    public void exit() {
        LogUtil.i(TAG, "channelInit exit");
        // 注销广播接收器
        receiver.UnRegister(mContext);
    }

    /**
     * Handles the intent synchronously on the caller's thread rather than waiting for a broadcast;
     * init must have run first.
     */
    public void DoGardetiaCommand(Context context, Intent intent) {
        receiver.onReceive(context, intent);
    }

    public static void StartPayActivity(Context context, GardetiaPaymentOrder order) {
        Log.e(TAG, "StartPayActivity");
    }

    private HandleReceiveListener listener = new HandleReceiveListener() {

        public void handleCommand(Context context, GardetiaCommand cmd) {
            // The ids are compared as ints, so the command id must carry the String hashCode of
            // "HostService" for the bind to happen.
            if (cmd.mCmd_id == "HostService".hashCode()) {
                CommonUtil.bindHostService(context.getApplicationContext());
            }
        }

        @Override
        public void handleRequestLogin(Context context, GardetiaLoginInfo LoginInfo) {

        }

        @Override
        public void handleRequestLogout(Context context, GardetiaLoginInfo LoginInfo) {

        }

        @Override
        public void handleExitGame() {

        }

        @Override
        public void handleOrderRequest(Context context, GardetiaPaymentOrder order) {

        }

        @Override
        public void handleRequestUMeng(Context context, GardetiaUmeng umeng) {

        }

        @Override
        public void handleOrderGetQRCODE(Context context, GardetiaPaymentOrder order) {

        }

    };
}
