package com.qihoo360.replugin.component.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the plugin framework's service client: a plugin's service runs in the host's process, so
 * the service class that the intent names is created here and its binder handed to the connection on the
 * main thread.
 */
public class PluginServiceClient {
    private static final Map<ServiceConnection, Service> sBound = new HashMap<>();

    public static boolean bindService(Context context, Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName component = intent.getComponent();
        Service service;
        try {
            service = (Service) context.getClassLoader().loadClass(component.getClassName()).newInstance();
        } catch (Exception e) {
            return false;
        }
        service.onCreate();
        final IBinder binder = service.onBind(intent);
        sBound.put(connection, service);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(component, binder);
            }
        });
        return true;
    }

    public static void unbindService(Context context, ServiceConnection connection) {
        Service service = sBound.remove(connection);
        if (service != null) {
            service.onDestroy();
        }
    }
}
