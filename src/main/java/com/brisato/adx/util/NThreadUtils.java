package com.brisato.adx.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI (main looper) thread.
 */
public class NThreadUtils {
    private static Handler uiHandler;

    public static synchronized void postOnUiThread(Runnable runnable) {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        uiHandler.post(runnable);
    }
}
