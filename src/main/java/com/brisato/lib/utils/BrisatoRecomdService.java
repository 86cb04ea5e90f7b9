/*
 * Declares the calls a recommendation and update service offers: listeners for readiness, download
 * progress and controller key-map updates; push data lookups by package name, time stamp or name;
 * download, install and display actions; lifecycle calls initialize, pause, resume and exit; and
 * settings such as channel code, version and icon resource.
 */
package com.brisato.lib.utils;

import com.brisato.lib.ControllerDeviceInfo;

import java.util.List;

/**
 * Instances come from BrisatoRecomd.getBrisatoRecomdService, which returns a new
 * BrisatoRecomdServiceImpl on each call.
 */
public interface BrisatoRecomdService {
	void setServiceReadyListener(OnServiceReadyListener listener);
	
	
	boolean isServiceEnable();

	void showRecomdImg();
	
	void startDownload(PushData mPushData);

	void installUpdate();

	void stopDownload(PushData mPushData);
	
	void setDownalodProcessListener(OnDownloadProcessListener listener);
	
	void startCheckPushData(String packagename, String name);
	
	void addStatItem(long statTime, int type);
	
	String getGid();

	PushData getPushData(long timestamp, String name);

	PushData getAvailablePushData(String name);

	void startService();
	
	void setAutoCheckUpdate(boolean set);

	/**
	 * Auto show Recommend Image
	 * param set true is show Recommend Image
	 * */
	void setAutoRecomdImg(boolean set);
	
	boolean isExistRecomdImg();

	boolean isExistUpdateForce();

	boolean isExistUpdate();

	PushData getUpdateInfo(String pkgname);

	PushData getGameInstallMsg();

	/**
	 * 初始化服务，请在应用的入口处调用
	 * */
	void initialize(boolean remote);
	
	void initialize();

	void setChannelCode(String code);

	void setVersionId(int version);

	void syncCheckComponent(List<PushCheckComponent> pcList);
	
	// 清理无效的监听事件
	void removeCheckUnit(String packagename);

	// 获取pkgunit
	PushPkgUnit getPkgUnit(String packagename);

	/**
	 * 展示推送的消息的界面接口
	 * */
	void showRecomdUI();

	ControllerDeviceInfo getControllerInfo(String address);

	void pause();

	void resume();

	/**
	 * The listener type is nested in ControllerKeyMapManager, so implementers and callers both
	 * depend on that class.
	 */
	void setControllerInfoListener(ControllerKeyMapManager.OnControllerKeyMapUpdateListener listener);

	void setIconResource(int launcherIcon);

	void handlePushData(int type, boolean supress);

	void exit();

	/**
	 * Same type and supress arguments as the two-argument overload, plus a package name.
	 */
	void handlePushData(int type, boolean supress, String packagename);

}
