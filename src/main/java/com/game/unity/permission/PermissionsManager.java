package com.game.unity.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for the permissions the app still lacks and tells the waiting listener when the answer
 * comes back; the host activity passes its permission results to onRequestPermissionsResult.
 */
public class PermissionsManager {
    private static PermissionsManager instance;
    private final Map<Integer, PermissionReslutListener> waiting = new HashMap<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /** Requests those of permissions not yet granted; when all are granted, listener hears it at once. */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionReslutListener listener, int code) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onFinish();
            return;
        }
        waiting.put(code, listener);
        activity.requestPermissions(missing.toArray(new String[0]), code);
    }

    /** The answer to the request made with requestCode reaches its listener. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionReslutListener listener = waiting.remove(requestCode);
        if (listener != null) {
            listener.onFinish();
        }
    }
}
