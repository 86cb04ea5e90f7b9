/*
 * Singleton front end that turns app requests into tasks for the base class. Server queries become
 * NetworkTask objects with an id, parameters and a token, queued through addTask, while file
 * fetches become DownloadFileTask objects started through addDownloadTask. Tokens are fixed per
 * request kind or contain the package name, so the base class rejects a repeat while an earlier
 * task with that token is still in progress. URLs come from the static PushUrls instance, which is
 * also handed to the base class as its IUrl.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.brisato.lib.BTUtil;
import com.brisato.lib.controller.FileUtils;
import com.brisato.lib.controller.GlobalLog;

import java.util.ArrayList;
import java.util.List;

public class NetworkManager extends NetworkBaseCore {

	private static NetworkManager self = null;
	static PushUrls mUrl = new PushUrls();
	/**
	 * Later calls keep the first instance and its handler, and only swap in the new context's
	 * application context.
	 */
	public static NetworkManager getInstance(Handler handler, Context context) {
		if (self == null) {
			self = new NetworkManager(handler, context);
		}
		else {
			self.mContext = context.getApplicationContext();
		}
		return self;
	}
	
	/**
	 * Only the application context is kept, so a passed Activity is not held by the singleton.
	 */
	public NetworkManager(Handler handler, Context context) {
		super(context.getApplicationContext(), handler , mUrl);
		mContext = context.getApplicationContext();
	}
	

	/**
	 * The token joins the start flag and the package name, so a start check and a non-start check
	 * for one package can both be pending.
	 */
	public void checkPushMessage(String uid, boolean firstRequestDay, String packagename, String gameTag, int versionId, String channelCode, int apkCode, boolean isStart, int brisato) {
		if (mContext != null) {
			NetworkTask networkTask = new NetworkTask(0);
			networkTask.addPara("uid", uid);
			networkTask.addPara("packagename", packagename);
			networkTask.addPara("version", apkCode + "");
			networkTask.addPara("tag", gameTag);
			networkTask.addPara("classversion", versionId + "");
			networkTask.addPara("channel", channelCode==null?"":channelCode);
			networkTask.addPara("start", isStart ? "1" : "0");
			
			networkTask.addPara("brisato", brisato + "");
			networkTask.addPara("android", BTUtil.getAndroidVersion() + "");
			networkTask.addPara("model", Build.MODEL+"");
			networkTask.attach = packagename;
			if (firstRequestDay) {
				networkTask.addPara("dayfirstreq", "1");
			}
			networkTask.token = "checkmsg:" + (isStart ? "1" : "0") + packagename;
			// Start checks are throttled per package through preferences: one is sent only if
			// 3*60*1000 ms, three minutes, have passed since the saved time. For example, a call
			// 120000 ms after the last one returns without queuing. The time is saved before
			// addTask, so a rejected duplicate still restarts the window.
			if (isStart) {
				PreferencesUtil mPref = new PreferencesUtil(mContext,"brisato_sdk_for_" + packagename);
				long lastcheckTime = mPref.getLongData("last_start_time");
				if ((System.currentTimeMillis() - lastcheckTime) < 3*60*1000) {
					return;
				}
				else {
					mPref.saveLongData("last_start_time", System.currentTimeMillis());
				}
			}
			addTask(networkTask, false);
		}
	}
	
	
	/**
	 * 游戏打开时获取服务器离线消息
	 * @param uid  用户ID
	 * @param timestamp 最后一条消息的时间戳
	 * @param gametag 游戏标签
	 * @param gameversionid 游戏版本id
	 * @param channelcode 渠道号
	 * @param packageName 游戏包名
	 * @param apkversioncode 游戏版本代码
	 * @param nibiruversion 尼比鲁的版本代码
	 */
	public void getPushMessage(String uid, long timestamp, String gametag, int gameversionid, String channelcode, String packageName, int apkversioncode, int nibiruversion) {
		// Adds the current language code from getCurrentLangType, which checkPushMessage does not
		// send.
		if (mContext != null) {
			NetworkTask networkTask = new NetworkTask(1);
			networkTask.addPara("uid", uid);
			networkTask.addPara("packagename", packageName);
			networkTask.addPara("version", apkversioncode + "");
			networkTask.addPara("msgtimestamp", timestamp + "");
			networkTask.addPara("lang", getCurrentLangType(mContext)+ "");
			networkTask.addPara("tag", gametag);
			networkTask.addPara("classversion", gameversionid + "");
			networkTask.addPara("channel", channelcode==null?"":channelcode);
			
			networkTask.addPara("brisato", nibiruversion + "");
			networkTask.addPara("android", BTUtil.getAndroidVersion() + "");
			networkTask.addPara("model", Build.MODEL+"");
			networkTask.attach = packageName;
			
			networkTask.token = "getmsg:" + packageName;
			addTask(networkTask, false);
		}
	}
	
	/**
	 * Returns 1 for any language code starting with zh and 3 otherwise; a null context also gives
	 * 1.
	 */
	public static int getCurrentLangType(Context context) {
		if (context != null) {
			Configuration sysConfig = context.getResources().getConfiguration();
			String lang = sysConfig.locale.getLanguage();
			if (lang != null && lang.startsWith("zh")) {
				return 1;
			}
			return 3;
		}
		return 1;
	}

	/**
	 * Searches queued tasks, then download tasks, for the first whose attach equals the argument
	 * and stops it through stopNetworkTask; if nothing matches, nothing happens.
	 */
	public void stopDownloadTask(PushData operateData) {
		List<NetworkTask> tempList = new ArrayList<NetworkTask>();
		tempList.addAll(taskList);
		tempList.addAll(mDownloadGameTasks);
		NetworkTask task = null;
		for (int i=0; i<tempList.size(); i++) {
			task = tempList.get(i);
			if (task.attach != null && task.attach.equals(operateData)) {
				break;
			}
			// Reset after each miss so that a loop ending without a match leaves task null.
			task = null;
		}
		if (task != null) {
			stopNetworkTask(task);
		}
	}

	/**
	 * Looks up by token alone, so a task of any type with that token counts; returns false if none
	 * is found.
	 */
	public boolean isDownloadingTask(String downloadFileToken) {
		NetworkTask task = getTaskByToken(downloadFileToken);
		return task == null ? false : task.isRunning();
	}
	
	// ------------------------- 大数据统计 ---------------------------------
	public void generateGid(String uid, PushPkgUnit pushPkg) {
		// The constant token means a second id request, for any package, is rejected while an
		// earlier one is in progress.
		if (mContext != null) {
			NetworkTask networkTask = new NetworkTask(5);
			networkTask.addPara("uuid", uid);
			networkTask.addPara("packagename", pushPkg.packageName);
			networkTask.addPara("version", pushPkg.getApkCode() + "");
			networkTask.addPara("classversion", pushPkg.getVersionId() + "");
			networkTask.addPara("channel", pushPkg.getChannelCode());
			networkTask.addPara("android", BTUtil.getAndroidVersion() + "");
			networkTask.addPara("model", Build.MODEL+"");
			networkTask.attach = pushPkg;
			
			networkTask.token = "genid";
			addTask(networkTask, false);
		}		
	}
	public void sendStatisticMsg(long gid, String json, PushPkgUnit pushPkg, String uuid) {
		if (mContext != null) {
			NetworkTask networkTask = new NetworkTask(6);
			networkTask.addPara("gid", gid+"");
			networkTask.addPara("jsonStr", json);
			networkTask.addPara("version", pushPkg.getApkCode() + "");
			networkTask.addPara("classversion", pushPkg.getVersionId() + "");
			networkTask.addPara("channel", pushPkg.getChannelCode());
			networkTask.addPara("uuid", uuid);
			networkTask.attach = pushPkg;
			
			// With a fixed token, a send is dropped rather than queued while an earlier send is in
			// progress.
			networkTask.token = "sendmsg";
			addTask(networkTask, false);
		}		
	}
	
	// -- 触屏手柄版无缝接入功能 --
	/**
	 * 下载游戏触屏手柄的keymap配置
	 * @param timeStamp 最后一次下载的时间戳，0 第一次下载
	 */
	public void downloadGameTouchmap(Context context, long timeStamp, String pkgName) {
		Log.e(TAG, mUrl.getURL(7) );
		// mUrl here is the static PushUrls field, which hides the base class field of the same
		// name. The file is saved as the package name plus .xml, and the result of the add is not
		// returned.
		String url = mUrl.getURL(7) + "?packageName=" + pkgName + "&timeStamp=" + timeStamp;
		DownloadFileTask downloadFileTask = new DownloadFileTask(7, url, FileUtils.getGameMapPath(context), pkgName + ".xml", 0L);
		downloadFileTask.token = "downloadtouch";
		
		addDownloadTask(downloadFileTask);
	}
	
	/**
	 * 检查尼比鲁安装包
	 */
	public void checkBrisatoInstall(Context context) {
		// Queued at the front, so it runs before waiting tasks once the current head reports a
		// result. The context argument supplies the package and version, while mContext only gates
		// the call.
		if (mContext != null) {
			NetworkTask networkTask = new NetworkTask(8);
			networkTask.addPara("channel", BrisatoConfig.getInstance().CHANNEL_CODE);
			networkTask.addPara("packagename", context.getPackageName());
			networkTask.addPara("version", BTUtil.getVerCode(context) + "");
			
			networkTask.token = "check:install";
			addTask(networkTask, true);
		}
	}
	public void downloadBrisatoFromServer(Context context, String channel, String md5) {
		if (mContext != null) {
			// Proceeds only when isWifiOrEthernet accepts the active network, which includes LTE;
			// otherwise it logs and skips.
			if (isWifiOrEthernet(mContext)) {
				String url = mUrl.getUrl(9) + "?packagename=" + context.getPackageName() + "&channel=" + channel;
				DownloadFileTask downloadFileTask = new DownloadFileTask(9, url, FileUtils.getAPKPath(context), "Brisato.apk", 0L,md5);
				downloadFileTask.token = "download:brisato";
				addDownloadTask(downloadFileTask);
			}
			else {
				GlobalLog.w("cancel download brisato due to non-wifi network");
			}
		}
	}
	/**
	 * 检查Nibiru手柄对应的keymap更新时间
	 */
	public void checkKeyMapUpdateTime () {
		// Gated on connectivity rather than on mContext, and queued at the front like the install
		// check.
		if( checkNet(mContext) ) {
			NetworkTask networkTask = new NetworkTask(11);
			networkTask.addPara("channel", BrisatoConfig.getInstance().CHANNEL_CODE);
			networkTask.addPara("packagename", mContext.getPackageName());
			networkTask.addPara("version", BTUtil.getVerCode(mContext) + "");
			
			networkTask.token = "check:keymap";
			addTask(networkTask, true);
		}
	}
	/**
	 * Returns the result of addDownloadTask, so false means there is no context, the task is a
	 * duplicate or the download pool has been shut down.
	 */
	public boolean downloadControllerKeymapFromServer() {
		if( mContext == null) return false;
		String url = mUrl.getUrl(10) + "?packagename=" + mContext.getPackageName() + "&channel=" + BrisatoConfig.getInstance().CHANNEL_CODE;
		DownloadFileTask downloadFileTask = new DownloadFileTask(10, url, FileUtils.getKeymapPath(mContext), FileUtils.BRISATO_CONTROLLER_KEYMAP_TEMPFILE, 0L, null);
		downloadFileTask.token = "download:controllerkeymap";
		return addDownloadTask(downloadFileTask);
	}
}
