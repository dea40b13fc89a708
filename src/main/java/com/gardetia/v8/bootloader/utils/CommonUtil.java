/*
 * Holds the bootloader's process-wide static state and helpers: update-server URLs, the last
 * download error, the parsed update configuration, device information, and wrappers for
 * preferences, Umeng analytics, MiguSdk and the host service binding. ReadUpdateConfig rebuilds
 * the host entry, plugin map and default plugin from files/update_config.xml and resolves each url
 * against UpdateConfigUrl, so setHttpRoot must run first for relative urls to point at the chosen
 * server. DownloadUtil writes the DownloadError fields, and DownloadActivity reads them along with
 * downloadPluginInfoMap.
 */
package com.gardetia.v8.bootloader.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Xml;
import android.view.View;

import com.gardetia.v8.bootloader.BuildConfig;
import com.gardetia.v8.bootloader.HostApplication;
import com.gardetia.v8.bootloader.R;
import com.gardetia.v8.bootloader.services.HostService;
import com.migu.sdk.MiguSdk;
import com.umeng.analytics.MobclickAgent;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommonUtil {
    private static final String TAG = "CommonUtil";
    private static final String SHARE_NAME = "appShare";
    public static final String ACTION_EXCEPTION_QUIT = "com.gardetia.v8.action.EXCEPTION_QUIT";

    // 更新服务器根路径，运行或测试时指向本机
    public static String mHttpRoot = "http://127.0.0.1:8000";
    /**
     * Computed once at class load from the default root; assigning mHttpRoot directly leaves these
     * unchanged, which is why setHttpRoot rewrites all four.
     */
    public static String UpdateConfigUrl = mHttpRoot + "/update_config.xml";
    public static String PrivacyUrl = mHttpRoot + "/privacy.html";
    public static String AgreeUrl = mHttpRoot + "/agreement.html";
    public static String DebugHttpRoot = "";

    /**
     * Set by DownloadUtil before each failure callback: 1 for a non-200 status, 2 for an I/O
     * failure; 0 until a failure has been recorded.
     */
    public static int DownloadErrorType = 0;
    public static String DownloadErrorTitle = null;
    public static String DownloadErrorFile = null;

    /**
     * null until CreateTVInfoBundle runs.
     */
    public static Bundle mTVClientInfoBundle = null;
    /**
     * A LinkedHashMap keeps insertion order, which DownloadActivity follows when fetching plugins
     * one by one.
     */
    public static Map<String, PluginUpdateInfo> downloadPluginInfoMap = new LinkedHashMap<>();

    private static PluginUpdateInfo mHostUpdateInfo = null;
    /**
     * Replaced with a new map on every ReadUpdateConfig, so a map obtained earlier from
     * getPluginMap keeps the old entries.
     */
    private static Map<String, PluginUpdateInfo> mPluginMap = new LinkedHashMap<>();
    public static String DefaultPluginName = null;
    public static String DefaultPluginActivity = null;

    /**
     * Plain concatenation: a root R gives R + "/update_config.xml", so a root ending in "/"
     * produces "//" in each URL.
     */
    public static void setHttpRoot(String root) {
        mHttpRoot = root;
        UpdateConfigUrl = root + "/update_config.xml";
        PrivacyUrl = root + "/privacy.html";
        AgreeUrl = root + "/agreement.html";
    }

    /**
     * 解析DownloadConfig写入files目录的update_config.xml
     */
    public static void ReadUpdateConfig() {
        // Cleared first, so a missing or unreadable file leaves no host entry, an empty plugin map
        // and no default plugin.
        mHostUpdateInfo = null;
        mPluginMap = new LinkedHashMap<>();
        DefaultPluginName = null;
        DefaultPluginActivity = null;
        File file = new File(HostApplication.getContext().getFilesDir(), "update_config.xml");
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Visits every start tag regardless of nesting. A later plugin with the same name
            // replaces the earlier one, and a second host element replaces the first.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("host".equals(tag) || "plugin".equals(tag)) {
                    // A missing or non-numeric version throws and stops the parse; entries read
                    // before it are kept. A relative url such as "plugins/a.apk" resolves beside
                    // update_config.xml, and an absolute url is kept. The flags are true only for
                    // the exact text "true".
                    PluginUpdateInfo info = new PluginUpdateInfo(parser.getAttributeValue(null, "name"),
                            Long.parseLong(parser.getAttributeValue(null, "version")),
                            new URL(new URL(UpdateConfigUrl), parser.getAttributeValue(null, "url")).toString(),
                            "true".equals(parser.getAttributeValue(null, "autoUpdate")),
                            "true".equals(parser.getAttributeValue(null, "testMode")));
                    if ("host".equals(tag)) {
                        mHostUpdateInfo = info;
                    } else {
                        mPluginMap.put(info.getPluginName(), info);
                    }
                } else if ("default".equals(tag)) {
                    // Either attribute may be absent and give null, which makes startDefaultPlugin
                    // refuse to launch.
                    DefaultPluginName = parser.getAttributeValue(null, "plugin");
                    DefaultPluginActivity = parser.getAttributeValue(null, "activity");
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so callers must handle a null host entry and an empty map.
            LogUtil.i(TAG, "ReadUpdateConfig failed: " + e);
        }
    }

    public static PluginUpdateInfo getHostUpdateInfo() {
        return mHostUpdateInfo;
    }

    public static Map<String, PluginUpdateInfo> getPluginMap() {
        return mPluginMap;
    }

    public static long getAppVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getVersionInfo(Context context) {
        return context.getString(R.string.version_info, BuildConfig.VERSION_NAME);
    }

    public static void SetPrivacyAgreement(Context context) {
        // Shares the "appShare" file with BaseActivity; GetPrivacyAgreement reports false until
        // this has run.
        context.getSharedPreferences(SHARE_NAME, Context.MODE_MULTI_PROCESS).edit().putBoolean("PrivacyAgreement", true).commit();
    }

    public static boolean GetPrivacyAgreement(Context context) {
        return context.getSharedPreferences(SHARE_NAME, Context.MODE_MULTI_PROCESS).getBoolean("PrivacyAgreement", false);
    }

    public static String GetMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the app has no meta-data bundle; a missing key gives the text
            // "null", because String.valueOf turns a null value into that string.
            return info.metaData == null ? null : String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String GetSdkLevelName() {
        // With release "X" and level N the result is "Android X (API N)".
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static long GetSDTotalSize() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Bytes on the primary external storage volume, as reported by StatFs.
        return fs.getTotalBytes();
    }

    public static long GetSDAvailableSize() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return fs.getAvailableBytes();
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long GetTotalMemory() {
        // Uses HostApplication's stored context rather than a parameter, so
        // HostApplication.onCreate must have run.
        return getMemoryInfo(HostApplication.getContext()).totalMem;
    }

    public static long GetFreeMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    public static boolean isArch64(Context context) {
        // The context is not used; true when the device lists any 64-bit ABI.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    // 隐藏虚拟按键
    public static void HideVirtualSystemMenu(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    // 通知还在运行的插件退出
    public static void BroadcastPluginToExceptionQuit(Context context) {
        // An implicit broadcast; only receivers registered for ACTION_EXCEPTION_QUIT receive it.
        context.sendBroadcast(new Intent(ACTION_EXCEPTION_QUIT));
    }

    /**
     * Collects model, OS, build, channel, architecture, memory and disk facts into a new Bundle
     * and publishes it through mTVClientInfoBundle. Channel follows GetMetaData, so it may be null
     * or the text "null".
     */
    public static void CreateTVInfoBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("Model", Build.MODEL);
        bundle.putString("APIlevel", GetSdkLevelName());
        bundle.putInt("VersionCode", BuildConfig.VERSION_CODE);
        bundle.putString("VersionName", BuildConfig.VERSION_NAME);
        bundle.putString("Channel", GetMetaData(context, "UMENG_CHANNEL"));
        bundle.putBoolean("Arch64", isArch64(context));
        bundle.putLong("TotalMem", GetTotalMemory());
        bundle.putLong("TotalDisk", GetSDTotalSize());
        mTVClientInfoBundle = bundle;
    }

    public static void UMengInit(Context context) {
        MobclickAgent.init(context, GetMetaData(context, "UMENG_CHANNEL"));
    }

    public static void UMengResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void UMengEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void UMengEventObject(Context context, String eventId, HashMap<String, Object> map) {
        MobclickAgent.onEventObject(context, eventId, map);
    }

    public static void MiguSdkInit(Context context) {
        MiguSdk.init(context);
    }

    /**
     * Only logs connection changes; the binder is not kept.
     */
    private static final ServiceConnection mHostServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(TAG, "HostService connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.i(TAG, "HostService disconnected");
        }
    };

    public static void bindHostService(Context context) {
        // BIND_AUTO_CREATE creates HostService if it is not running; every call reuses this one
        // static connection.
        context.bindService(new Intent(context, HostService.class), mHostServiceConnection, Context.BIND_AUTO_CREATE);
    }
}
