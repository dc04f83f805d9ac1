package com.game.unity.tool;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes every uncaught exception to crash.log in the app's files directory, then hands it on to
 * the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final File log;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.log = new File(context.getFilesDir(), "crash.log");
        this.previous = previous;
    }

    /** Installs the handler once; a second call keeps the installed one. */
    public static void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context.getApplicationContext(), current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
            out.println(new Date() + " thread " + thread.getName());
            e.printStackTrace(out);
        } catch (Exception ignored) {
            // the log can't be written: the previous handler still hears of the crash
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
