/*
 * Plugin info is read again from the copied APK on each lookup, and startActivity returns false
 * and starts nothing unless the intent names the package of an installed plugin.
 */
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the plugin framework (not served by any registry). A plugin is an APK whose package name
 * is its name and whose versionCode is its version; installed plugins are kept under the host's files
 * folder, so an install outlives the process. Their activities are started as explicit intents.
 */
public class RePlugin {
    static Context sHostContext;

    private static File pluginDir() {
        File dir = new File(sHostContext.getFilesDir(), "plugins");
        dir.mkdirs();
        return dir;
    }

    private static PluginInfo read(File apk) {
        PackageInfo info = sHostContext.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        return info == null ? null : new PluginInfo(info.packageName, info.versionCode);
    }

    public static PluginInfo install(String path) {
        PluginInfo info = read(new File(path));
        if (info == null) {
            return null;
        }
        try {
            Files.copy(new File(path).toPath(), new File(pluginDir(), info.getName() + ".apk").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
        return info;
    }

    public static PluginInfo getPluginInfo(String name) {
        File apk = new File(pluginDir(), name + ".apk");
        return apk.isFile() ? read(apk) : null;
    }

    public static List<PluginInfo> getPluginInfoList() {
        List<PluginInfo> list = new ArrayList<>();
        for (File apk : pluginDir().listFiles()) {
            PluginInfo info = read(apk);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    public static Intent createIntent(String pluginName, String activityClass) {
        return new Intent().setComponent(new ComponentName(pluginName, activityClass));
    }

    public static boolean startActivity(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || getPluginInfo(component.getPackageName()) == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
