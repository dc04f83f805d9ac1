package com.obrelin.fxbp.impl;

/**
 * Tells which maker's system (ROM) the device runs, from the system properties each one sets;
 * the push vendor channel depends on it.
 */
public class OSUtils {

    public enum ROM_TYPE {
        MIUI, EMUI, FLYME, OTHER
    }

    public static ROM_TYPE getRomType() {
        if (!prop("ro.miui.ui.version.name").isEmpty()) {
            return ROM_TYPE.MIUI;
        }
        if (!prop("ro.build.version.emui").isEmpty()) {
            return ROM_TYPE.EMUI;
        }
        // ro.build.display.id is what Build.DISPLAY shows
        if (prop("ro.build.display.id").toLowerCase().contains("flyme")) {
            return ROM_TYPE.FLYME;
        }
        return ROM_TYPE.OTHER;
    }

    /** A system property through the hidden android.os.SystemProperties; "" when unset or unreadable. */
    private static String prop(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
