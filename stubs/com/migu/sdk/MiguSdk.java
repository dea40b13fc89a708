package com.migu.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Migu game SDK, a sign-in and billing service that is not rebuilt here: it logs the call.
 */
public class MiguSdk {
    public static void init(Context context) {
        Log.i("MiguSdk", "init " + context.getPackageName());
    }
}
