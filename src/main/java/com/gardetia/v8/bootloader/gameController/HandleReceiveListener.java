/*
 * Callbacks that GameBroadcastReceiver invokes, one per broadcast action. Every method except
 * handleExitGame receives the Context and the payload, which is null when the broadcast carried no
 * data extra.
 */
package com.gardetia.v8.bootloader.gameController;

import android.content.Context;

import com.gardetia.v8.gamesdk.data.GardetiaCommand;
import com.gardetia.v8.gamesdk.data.GardetiaLoginInfo;
import com.gardetia.v8.gamesdk.data.GardetiaPaymentOrder;
import com.gardetia.v8.gamesdk.data.GardetiaUmeng;

public interface HandleReceiveListener {
    void handleCommand(Context context, GardetiaCommand cmd);

    void handleRequestLogin(Context context, GardetiaLoginInfo LoginInfo);

    void handleRequestLogout(Context context, GardetiaLoginInfo LogInfo);

    /**
     * Takes no arguments because the exit broadcast's data is never read.
     */
    void handleExitGame();

    void handleOrderRequest(Context context, GardetiaPaymentOrder order);

    void handleRequestUMeng(Context context, GardetiaUmeng umeng);

    void handleOrderGetQRCODE(Context context, GardetiaPaymentOrder order);
}
