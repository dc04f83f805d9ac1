package com.game.unity.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Permission checks the device tools depend on.
 */
public class MPerMissionTool {

    /** Whether the app may read the phone state (device id, SIM, network type). */
    public static boolean hasPhonePermision(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
