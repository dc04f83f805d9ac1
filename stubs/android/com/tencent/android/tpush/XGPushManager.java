package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.util.UUID;

/**
 * Stand-in for the XG push SDK's manager (outside code, not served). Registration gives the
 * device a token (one per install) and, when XGPushConfig enables the maker's channel, registers
 * there too: the MiPush channel answers like MiPush does, with a broadcast to the app's MiPush
 * receiver; the Meizu and Huawei channels have no stand-in and are only logged.
 */
public class XGPushManager {
    private static final String TAG = "XGPush";

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        if (XGPushConfig.debug) {
            Log.d(TAG, "device token " + token);
        }
        if (XGPushConfig.otherPush) {
            registerOtherPush(context, token);
        }
        callback.onSuccess(token, 0);
    }

    private static void registerOtherPush(Context context, String token) {
        if (XGPushConfig.miPushAppId != null) {
            boolean hasKey = !TextUtils.isEmpty(XGPushConfig.miPushAppKey);
            Intent intent = new Intent(hasKey ? "com.xiaomi.mipush.RECEIVE_MESSAGE" : "com.xiaomi.mipush.ERROR")
                    .setPackage(context.getPackageName());
            intent.putExtra(MiPushCommandMessage.KEY, new MiPushCommandMessage(
                    MiPushCommandMessage.COMMAND_REGISTER, hasKey ? 0 : 1, hasKey ? token : "no MiPush app key"));
            context.sendBroadcast(intent);
        } else if (XGPushConfig.mzPushAppId != null) {
            Log.i(TAG, "Meizu channel " + XGPushConfig.mzPushAppId + "/" + XGPushConfig.mzPushAppKey + " (no stand-in)");
        } else {
            Log.i(TAG, "Huawei channel, debug " + XGPushConfig.huaweiDebug + " (no stand-in)");
        }
    }

    /** Binds the device to the game's account, so a push can be sent to the account. */
    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        if (TextUtils.isEmpty(account)) {
            callback.onFail(account, 2, "empty account");
        } else {
            callback.onSuccess(account, 0);
        }
    }
}
