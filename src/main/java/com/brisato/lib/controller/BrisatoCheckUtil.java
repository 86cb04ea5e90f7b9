package com.brisato.lib.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.brisato.lib.utils.NetworkManager;

import java.util.List;
import java.util.Locale;

/**
 * Device and app facts for the SDK's requests.
 */
public class BrisatoCheckUtil {

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            GlobalLog.e("getPackageInfo: " + e);
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppName(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    public static String getCurrentLang(Context context) {
        Locale l = context == null ? Locale.getDefault() : context.getResources().getConfiguration().locale;
        return l.getLanguage();
    }

    /**
     * @return 1: Chinese, 3: other language
     */
    public static int getCurrentLangType(Context context) {
        return NetworkManager.getCurrentLangType(context);
    }

    /**
     * True only on the vendor's own all-in-one headset OS.
     */
    public static boolean isBrisatoOS() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains("brisato");
    }

    public static boolean isExistApp(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Resolves an implicit service intent to the one service that answers it.
     *
     * @param allowMore when false, more than one match gives null
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent, boolean allowMore) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.isEmpty() || (!allowMore && resolveInfo.size() != 1)) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
        return explicitIntent;
    }
}
