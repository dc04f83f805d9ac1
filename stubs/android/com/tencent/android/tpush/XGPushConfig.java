package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the XG push SDK's settings (outside code, not served): kept here for
 * XGPushManager's registration, which reads them.
 */
public class XGPushConfig {
    static boolean debug;
    static boolean otherPush;
    static boolean huaweiDebug;
    static String miPushAppId;
    static String miPushAppKey;
    static String mzPushAppId;
    static String mzPushAppKey;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    /** Whether the phone maker's push channel is used beside XG's own. */
    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }

    public static void setHuaweiDebug(boolean enable) {
        huaweiDebug = enable;
    }

    public static void setMiPushAppId(Context context, String appId) {
        miPushAppId = appId;
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        miPushAppKey = appKey;
    }

    public static void setMzPushAppId(Context context, String appId) {
        mzPushAppId = appId;
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        mzPushAppKey = appKey;
    }
}
