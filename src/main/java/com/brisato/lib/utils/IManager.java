package com.brisato.lib.utils;

/**
 * The push data store the update manager works on.
 */
public interface IManager {
	public void addStatItem(long statid, int type);

	public PushPkgUnit getPkgUnit(String pkg);

	public int checkUpdateMsg(PushData data, String pkg);

	public int isUpdateMsgDisplay(PushData data, String pkg);

	public void removePushData(long id, boolean isIncludeFile);

	public void clearPushDataByPackageName(String packageName);
}
