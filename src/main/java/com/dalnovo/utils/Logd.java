package com.dalnovo.utils;

import android.util.Log;

/**
 * The SDK's log: android.util.Log under the SDK's tag unless one is given.
 */
public class Logd {
    private static final String TAG = "CSSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
