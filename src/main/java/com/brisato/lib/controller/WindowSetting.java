/*
 * Caches the screen width and height in pixels and the density in static fields, refreshed by
 * updateWindowPara from the application context's default display.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class WindowSetting {
    /**
     * These stay 0, 0 and 1.0 until updateWindowPara runs with a non-null context. A null context
     * leaves them unchanged.
     */
    public static int maxW = 0;
    public static int maxH = 0;
    public static float den = 1.0f;

    public static void updateWindowPara(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context
                    .getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            den = dm.density;
            maxW = dm.widthPixels;
            maxH = dm.heightPixels;
        }
    }
}
