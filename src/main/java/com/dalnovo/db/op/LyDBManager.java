package com.dalnovo.db.op;

import com.dalnovo.db.LyCsDbHelper;

/**
 * The SDK's access to its database.
 */
public class LyDBManager {
    private static LyCsDbHelper helper;

    public static synchronized void initLyDB(LyCsDbHelper dbHelper) {
        if (helper == null) {
            helper = dbHelper;
        }
    }
}
