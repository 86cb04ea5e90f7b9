/*
 * Holds a package name, an apk code, a vid and a channel code, and converts them to and from a
 * Bundle under the keys pkg, apkcode, vid and channel.
 */
package com.brisato.lib.utils;

import android.os.Bundle;

public class PushCheckComponent {
	
	public String packageName;
	public int apkCode=1;
	public int vid=1;
	public String channelCode="N0000";
	public PushCheckComponent() {
		
	}
	
	/**
	 * Absent keys yield 0 or null, replacing the field defaults.
	 */
	public PushCheckComponent(Bundle bun) {
		this.packageName=bun.getString("pkg");
		this.apkCode=bun.getInt("apkcode");
		this.vid=bun.getInt("vid");
		this.channelCode=bun.getString("channel");
	}
	
	public Bundle getBundle() {
		Bundle bun=new Bundle();
		bun.putString("pkg", packageName);
		bun.putInt("apkcode", apkCode);
		bun.putInt("vid", vid);
		bun.putString("channel", channelCode);
		return bun;
	}
}
