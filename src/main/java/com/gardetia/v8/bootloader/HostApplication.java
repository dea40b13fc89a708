/*
 * Application entry point for the RePlugin host. On creation it stores itself as a process-wide
 * Context for static helpers, then initialises ChannelHelper.
 */
package com.gardetia.v8.bootloader;

import android.content.Context;

import com.qihoo360.replugin.RePluginApplication;

/**
 * 程序入口：插件框架的宿主，启动ChannelHelper
 */
public class HostApplication extends RePluginApplication {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        ChannelHelper.getInstance().init(this);
    }
}
