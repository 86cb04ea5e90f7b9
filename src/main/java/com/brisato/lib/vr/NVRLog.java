/*
 * Wraps android.util.Log, writing every level under one shared tag and dropping all output when
 * DEBUG is false.
 */
package com.brisato.lib.vr;

import android.util.Log;

public class NVRLog {
    /**
     * Public and mutable, so any caller can turn SDK logging off or on at runtime.
     */
    public static boolean DEBUG = true;
    public static String LOG_TAG = "BrisatoVR-SDK";

    public static void e(String str) {
        if (DEBUG)
            Log.e(LOG_TAG, str);
    }

    public static void i(String str) {
        if (DEBUG)
            Log.i(LOG_TAG, str);
    }
    
    public static void w(String str) {
        if (DEBUG)
            Log.w(LOG_TAG, str);
    }

    public static void d(String str) {
        if (DEBUG)
            Log.d(LOG_TAG, str);
    }

    public static void v(String str) {
        if (DEBUG)
            Log.v(LOG_TAG, str);
    }

}
