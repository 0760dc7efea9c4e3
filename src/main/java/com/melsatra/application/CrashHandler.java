/*
 * A single shared instance is installed by init as the default handler, remembering the one it
 * replaces; uncaughtException needs the context stored by init, writes the trace, then passes the
 * crash on.
 */
package com.melsatra.application;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to a file, then hands the exception on to the
 * handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
        // The check keeps a second init from storing this handler as its own predecessor, which
        // would make the hand-off call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(NVAppConfig.APP_CACHE_PATH);
        // If the cache directory neither exists nor can be made, the log goes to the app's private
        // files directory instead.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = context.getFilesDir();
        }
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(file));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.e(TAG, "cannot write crash log", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
