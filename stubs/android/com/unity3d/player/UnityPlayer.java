package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer (the engine is not here). UnitySendMessage would call a method
 * of a GameObject in the running scene; this one logs the call (tag "Unity") and keeps the latest
 * ones in messages, so a run or a test can read what Unity got.
 */
public class UnityPlayer {
    private static final int KEPT = 100;
    /** The latest messages, oldest first, each {object, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
        synchronized (messages) {
            if (messages.size() == KEPT) {
                messages.remove(0);
            }
            messages.add(new String[]{object, method, message});
        }
    }
}
