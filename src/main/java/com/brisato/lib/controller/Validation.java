package com.brisato.lib.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Decides whether a driver or feedback service package may be bound: it must be installed; the
 * SDK's own vendor packages (com.brisato.*) count as official.
 */
public class Validation {
	Context mContext;
	boolean isValid = false;

	public Validation(Context context) {
		mContext = context;
	}

	/** Checks the unit's package and fills in its version and official flag. */
	public boolean validateControllerService(ServiceUnit unit) {
		if (unit == null || unit.packageName == null) return false;
		PackageInfo info = getPackageInfo(unit.packageName);
		if (info == null) return false;
		unit.versionCode = info.versionCode;
		unit.isOfficalService = unit.packageName.startsWith("com.brisato.");
		return true;
	}

	/** True when no further (online) check is left for the unit. */
	public boolean isLastValidate(ServiceUnit unit) {
		return true;
	}

	/** 0 when the unit passes, -1 otherwise. */
	public int validateControllerServiceOnline(ServiceUnit unit) {
		return validateControllerService(unit) ? 0 : -1;
	}

	/** Checks a package by name; the result is read through isValidService. */
	public boolean validateControllerService(String packageName) {
		isValid = packageName != null && getPackageInfo(packageName) != null;
		return isValid;
	}

	public boolean isValidService() {
		return isValid;
	}

	private PackageInfo getPackageInfo(String pkg) {
		if (mContext == null) return null;
		try {
			return mContext.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
