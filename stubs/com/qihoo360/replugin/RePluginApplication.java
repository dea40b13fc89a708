package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the plugin framework's host Application (the framework is not served by any registry):
 * it hands the framework the host context.
 */
public class RePluginApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        RePlugin.sHostContext = this;
    }
}
