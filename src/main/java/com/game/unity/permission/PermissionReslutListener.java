package com.game.unity.permission;

/**
 * Hears that a permission request has finished, whether or not the user granted it.
 */
public interface PermissionReslutListener {
    void onFinish();
}
