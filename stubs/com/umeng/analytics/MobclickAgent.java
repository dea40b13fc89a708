package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the UMeng analytics SDK, which no registry serves: it logs what it is given.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void init(Context context, String channel) {
        Log.i(TAG, "init channel=" + channel);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i(TAG, "onEventObject " + eventId + " " + map);
    }
}
