/*
 * Static helpers that create a new BrisatoRecomdServiceImpl on each call and start a service that
 * answers a given action, restricted to one package.
 */
package com.brisato.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class BrisatoRecomd {
	public static BrisatoRecomdService getBrisatoRecomdService(Context mContext) {
		return new BrisatoRecomdServiceImpl(mContext);
	}
	
	/**
	 * Only a service in this app's own package that answers the action is started; if none is
	 * declared, nothing happens.
	 */
	public static void initConfigService(Context context) {
		Intent intent = getIntentServiceByName(context, 
				"com.brisato.controller.service",
				context.getPackageName());
		if (intent != null)
			context.startService(intent);
	}
	
	public static Intent getIntentServiceByName(Context context, String action, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		Intent timerIntent = new Intent(action);
		List<ResolveInfo> mainList = packageManager.queryIntentServices(timerIntent, 0);
		
		if (mainList != null) {
			// 如果能搜索到此服务
			for (ResolveInfo mainInfo : mainList) {
				if (TextUtils.equals(mainInfo.serviceInfo.packageName, packagename)) {
					// The first match wins and yields an explicit intent: its component names the
					// matched service, and its action string is the package name rather than the
					// queried action.
					Intent result = new Intent(packagename);
					ComponentName name = new ComponentName(packagename, mainInfo.serviceInfo.name);
					result.setComponent(name);
					return result;
				}
			}
		} 
		
		return null;
	}
}
