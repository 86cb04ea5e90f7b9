package com.brisato.lib.controller;

import android.util.Log;

/**
 * The controller SDK's log. Every method logs under LOG_TAG only while DEBUG is true (off by
 * default; BrisatoConfig switches it from the config file).
 */
public class GlobalLog {
    public static boolean DEBUG = false;
    public static String LOG_TAG = "Brisato-SDK";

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
