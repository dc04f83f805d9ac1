package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for MiPush's receiver base (outside code, not served): hands each MiPush broadcast to
 * its callback. MESSAGE_ARRIVED: a notification was shown; RECEIVE_MESSAGE with a message: a
 * pass-through message, or a notification the user tapped; a command result (RECEIVE_MESSAGE or
 * ERROR): onCommandResult, and for registration onReceiveRegisterResult too.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(MiPushMessage.KEY);
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(MiPushCommandMessage.KEY);
        if (message != null) {
            if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
                onNotificationMessageArrived(context, message);
            } else if (message.isPassThrough()) {
                onReceivePassThroughMessage(context, message);
            } else {
                onNotificationMessageClicked(context, message);
            }
        } else if (command != null) {
            onCommandResult(context, command);
            if (MiPushCommandMessage.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
