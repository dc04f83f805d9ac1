/*
 * Receives callbacks through the mipush library's PushMessageReceiver and only logs each event
 * under the XMPush tag; no message is acted on. Only the registration result includes the message
 * object in its log line.
 */
package com.obrelin.fxbp.impl;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XMPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miMessage) {
        Log.d("XMPush", "onReceivePassThroughMessage");
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miMessage) {
        Log.d("XMPush", "onNotificationMessageClicked");
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miMessage) {
        Log.d("XMPush", "onNotificationMessageArrived");
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miCommand) {
        Log.d("XMPush", "onCommandResult");
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage msg) {
        Log.d("XMPush", "onReceiveRegisterResult " + msg);
    }
}
