package com.qihoo360.replugin.model;

/**
 * Stand-in for the plugin framework's record of an installed plugin.
 */
public class PluginInfo {
    private final String mName;
    private final int mVersion;

    public PluginInfo(String name, int version) {
        mName = name;
        mVersion = version;
    }

    public String getName() {
        return mName;
    }

    public int getVersion() {
        return mVersion;
    }
}
