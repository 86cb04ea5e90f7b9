package com.brisato.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brisato.lib.controller.GameGuideView;

import java.util.Calendar;

/**
 * Small device and package queries shared by the SDK.
 */
public class BTUtil {

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** 1 Chinese, 3 other; the same rule as the guide view's. */
	public static int getCurrentLangType(Context context, boolean hasResource) {
		return GameGuideView.getCurrentLangType(context, hasResource);
	}

	public static boolean isExistApp(Context context, String packageName) {
		return getAPKVersion(context, packageName) >= 0;
	}

	/** The version code of an installed package, or -1 when it is not installed. */
	public static int getAPKVersion(Context context, String packageName) {
		if (context == null || packageName == null) return -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/** The version code of the calling app. */
	public static int getVerCode(Context context) {
		int v = getAPKVersion(context, context.getPackageName());
		return v < 0 ? 0 : v;
	}

	/** Whether the current hour lies in [startHour, endHour). */
	public static boolean isInTimeRange(int startHour, int endHour) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour >= startHour && hour < endHour;
	}
}
