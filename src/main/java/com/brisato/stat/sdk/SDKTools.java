package com.brisato.stat.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;

public class SDKTools {

	/**
	 * Never null: the upload builder throws on a null version name.
	 */
	public static String GetVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int GetVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			StatLog.e("getPackageInfo: " + e);
			return null;
		}
	}
}
