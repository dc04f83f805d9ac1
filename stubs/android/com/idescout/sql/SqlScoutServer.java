package com.idescout.sql;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the SqlScout debugging server (outside code, not served): the real one lets a
 * desktop tool browse the app's databases. This one only logs that it was asked to start.
 */
public class SqlScoutServer {

    public static SqlScoutServer create(Context context, String packageName) {
        Log.i("SqlScoutServer", "debug database server stand-in for " + packageName);
        return new SqlScoutServer();
    }
}
