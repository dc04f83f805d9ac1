package com.dalnovo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the chat connection of the signed-in player.
 */
public class WebSocketService extends Service {

    public static void actionStart(Context context) {
        context.startService(new Intent(context, WebSocketService.class));
    }

    public static void actionStop(Context context) {
        context.stopService(new Intent(context, WebSocketService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
