/*
 * Immutable record of one host or plugin entry, built by CommonUtil.ReadUpdateConfig after
 * resolving the url to absolute form.
 */
package com.gardetia.v8.bootloader.utils;

/**
 * update_config.xml中的一项：宿主或插件
 */
public class PluginUpdateInfo {
    private final String mName;
    /**
     * The version number parsed from the entry's version attribute.
     */
    private final long mVersion;
    private final String mDownloadUrl;
    /**
     * True only when the XML attribute was exactly "true"; the same holds for mTestMode.
     */
    private final boolean mAutoUpdate;
    private final boolean mTestMode;

    public PluginUpdateInfo(String name, long version, String downloadUrl, boolean autoUpdate, boolean testMode) {
        mName = name;
        mVersion = version;
        mDownloadUrl = downloadUrl;
        mAutoUpdate = autoUpdate;
        mTestMode = testMode;
    }

    public String getPluginName() {
        return mName;
    }

    public long getPluginVersion() {
        return mVersion;
    }

    public String getPluginDownloadUrl() {
        return mDownloadUrl;
    }

    public boolean isAutoUpdate() {
        return mAutoUpdate;
    }

    public boolean isTestMode() {
        return mTestMode;
    }
}
