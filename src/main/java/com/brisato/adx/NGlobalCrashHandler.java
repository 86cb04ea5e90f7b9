package com.brisato.adx;

import android.app.Application;

import com.brisato.adx.util.NLogUtil;

/**
 * Logs an uncaught exception with the app's package, then hands it on to the handler that was
 * installed before.
 */
public class NGlobalCrashHandler implements Thread.UncaughtExceptionHandler {
    private final Application app;
    private final Thread.UncaughtExceptionHandler previous;

    public NGlobalCrashHandler(Application app) {
        this.app = app;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        NLogUtil.e("uncaught exception in " + app.getPackageName() + " on thread " + thread.getName(), ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
