package com.openjia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.openjia.proxy.sdk.IProxyCallback;
import com.openjia.proxy.sdk.IProxyInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the controller service, a device service that is not part of this app: its binder pool
 * gives the proxy interface, and each command is answered through the registered callbacks with a JSON
 * reply holding the command's "cmd" and a result.
 */
public class MyService extends Service {
    public static final int VERSION_CODE = 1;
    private static final int BINDERCODE_INTERFACE_PROXY_1 = 17;

    private final RemoteCallbackList<IProxyCallback> mCallbacks = new RemoteCallbackList<>();

    private final IProxyInterface.Stub mProxy = new IProxyInterface.Stub() {
        @Override
        public void registerCallback(IProxyCallback callback) {
            mCallbacks.register(callback);
        }

        @Override
        public void unregisterCallback(IProxyCallback callback) {
            mCallbacks.unregister(callback);
        }

        @Override
        public int sendCommand(String jsonCommand) throws RemoteException {
            String reply;
            try {
                reply = new JSONObject().put("cmd", new JSONObject(jsonCommand).optString("cmd")).put("result", 0).toString();
            } catch (JSONException e) {
                return 200;
            }
            int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                mCallbacks.getBroadcastItem(i).onCommandReply(reply);
            }
            mCallbacks.finishBroadcast();
            return 0;
        }
    };

    private final IBinderPool.Stub mBinderPool = new IBinderPool.Stub() {
        @Override
        public IBinder queryBinder(int binderCode) {
            return binderCode == BINDERCODE_INTERFACE_PROXY_1 ? mProxy : null;
        }

        @Override
        public int getServiceVersionCode() {
            return VERSION_CODE;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinderPool;
    }
}
