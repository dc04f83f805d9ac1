package com.dalnovo.tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Small helpers of the SDK: its stored values, the language of its screens, picked files.
 */
public class Tool {
    private static final String PREFS = "dalnovo_cs";

    public static void saveData(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getData(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Applies a language code ("en", "zh-TW", "zh-CN") to the resources of the activity and of the
     * application, so screens opened afterwards show its strings. The default locale stays the
     * device's. Any other code keeps the current language.
     */
    public static void updateActivity(Activity activity, String language) {
        Locale locale;
        if ("en".equalsIgnoreCase(language)) {
            locale = Locale.ENGLISH;
        } else if ("zh-TW".equalsIgnoreCase(language)) {
            locale = Locale.TAIWAN;
        } else if ("zh-CN".equalsIgnoreCase(language)) {
            locale = Locale.CHINA;
        } else {
            return;
        }
        for (Resources res : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /**
     * The file path of a picked image: a file uri's own path, or the data column a content uri's
     * provider gives; null when there is none.
     */
    public static String uriToURL(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
