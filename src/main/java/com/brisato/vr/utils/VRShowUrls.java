/*
 * Maps the VR ad task ids to endpoint addresses; every other IUrl method is empty or returns null.
 */
package com.brisato.vr.utils;

import android.content.Context;

public class VRShowUrls implements IUrl {

	public static final int NET_TASK_CHECK_SHOWINFO = 600;
	public static final int NET_TASK_CHECK_SHOWINFO_NBR = 601;
	public static final int NET_TASK_DOWNLOAD_SHOW = 602;
	public static final int NET_TASK_DOWNLOAD_BEACONS = 603;
	public static final int NET_TASK_TRACK_RES = 604;
	public static final int NET_TASK_NOTIFY_RES_NBR = 605;
	private static String donmainAddr = "http://adapi.example/api/adreq";
	/**
	 * Base for the stats endpoints; getUrl appends adrequest or adstatus.
	 */
	private static String brisatoAddr = "http://stats.example:8080/data/";

	@Override
	public void setDomain(String domain) {

	}

	@Override
	public String getDomain() {
		return null;
	}

	@Override
	public void setProjName(String projName) {

	}

	@Override
	public String getIPAddress() {
		return null;
	}

	@Override
	public void setAvailableAddress(String address) {

	}

	@Override
	public String getFirstAddress(Context context) {
		return null;
	}

	@Override
	public void setFirstAddress(Context context, String address) {

	}

	@Override
	public String getCheckUrl() {
		return null;
	}

	/**
	 * Ids 600, 601 and 605 map to the ad server or to the stats base plus a path. The two download
	 * ids and tracking get an empty string, since those tasks are given their addresses when
	 * built. Any other id returns null.
	 */
	@Override
	public String getUrl(int taskid) {
		String ret = null;
		switch (taskid) {
		case NET_TASK_CHECK_SHOWINFO:
			ret = donmainAddr;
			break;
		case NET_TASK_CHECK_SHOWINFO_NBR:
			ret = brisatoAddr + "adrequest";
			break;
		case NET_TASK_NOTIFY_RES_NBR:
			ret = brisatoAddr + "adstatus";
			break;
		case NET_TASK_DOWNLOAD_SHOW:
		case NET_TASK_DOWNLOAD_BEACONS:
		case NET_TASK_TRACK_RES:
			ret = "";
			break;
		}
		return ret;
	}

}
