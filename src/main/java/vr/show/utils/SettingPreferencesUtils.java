/*
 * Reads and writes the download-only-wifi flag in the app's default SharedPreferences. The flag
 * defaults to true when it has never been set.
 */
package vr.show.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingPreferencesUtils {

    private static final String DOWNLOAD_ONLY_WIFI = "download_only_wifi";

    public static boolean isOnlyWifiDownload(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(DOWNLOAD_ONLY_WIFI, true);
    }

    /**
     * apply updates the in-memory value at once, so an isOnlyWifiDownload call right after this
     * sees the new flag, although the disk write happens later.
     */
    public static void setWifiDownload(Context context, boolean flag) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(DOWNLOAD_ONLY_WIFI, flag).apply();
    }
}
