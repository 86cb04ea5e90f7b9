/*
 * Connects the host app to a push and recommendation service, and also handles update prompts and
 * controller key-map info. The constructor builds a main-looper Handler and an UpdateManager.
 * initialize() then starts BrisatoControllerService, creates the PushServiceManager, subscribes to
 * it and registers it. When the service reports ready, the code checks for updates and may show
 * the recommendation image. Almost every other method hands its work to mPushServiceManager.
 * Before initialize() or after exit(), those methods return null, false, 0 or an empty string, or
 * do nothing.
 */
package com.brisato.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.brisato.lib.ControllerDeviceInfo;
import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.controller.InfoActivity;

import java.io.File;
import java.util.List;

/**
 * Acts as its own download-progress and key-map listener, so events from PushServiceManager come
 * here first and are then passed on to the listeners the app has set.
 */
class BrisatoRecomdServiceImpl implements BrisatoRecomdService, IDownloadManager,
		IManager, OnDownloadProcessListener,
		ControllerKeyMapManager.OnControllerKeyMapUpdateListener {

	Context mContext;
	/**
	 * Created only in initialize() and set to null in exit(). Each delegating method checks it for
	 * null before use.
	 */
	PushServiceManager mPushServiceManager;
	// 消息处理
	Handler mHandler;
	/**
	 * Created in the constructor, so it exists before initialize(). exit() clears it, after which
	 * installUpdate() only logs an error.
	 */
	UpdateManager mUpdateManager;
	// 下载监听
	OnDownloadProcessListener mDownloadProcessListener;
	ControllerKeyMapManager.OnControllerKeyMapUpdateListener mControllerInfoListener;
	String uid;
	/**
	 * Added to the service intent as "iconResId" only when greater than zero, so the initial -1
	 * leaves the extra out.
	 */
	int mAppIconResId = -1;
	/**
	 * The constructor overwrites this with the launcher-activity check. When it is false,
	 * checkUpdate() shows only forced updates.
	 */
	boolean isAutoCheck = true;
	/**
	 * 自动检查推荐图
	 */
	boolean isCheckBigImg = true;
	/**
	 * 服务就绪回调接口
	 */
	OnServiceReadyListener mServiceReadyListener;

	BrisatoRecomdServiceImpl(Context context) {
		this.mContext = context;
		// Bound to the main looper, so callbacks posted through it by PushServiceManager run on
		// the UI thread.
		mHandler = new Handler(android.os.Looper.getMainLooper());
		mUpdateManager = new UpdateManager(mContext, this, this, false);
		isAutoCheck = BrisatoConfig.isLauncherActivity(mContext);
	}

	@Override
	public void showRecomdUI() {
		if (mContext != null) {
			Intent intent = new Intent(mContext, InfoActivity.class);
			// NEW_TASK lets startActivity work even when the context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void initialize(boolean ischeckImg) {
		// Set before initialize() so the service-ready callback reads the new value.
		isCheckBigImg = ischeckImg;
		initialize();
	}

	@Override
	public void showRecomdImg() {
		if (mContext != null) {
			PushData data = getAvailablePushData(mContext.getPackageName());
			if (data != null) {
				PushPkgUnit pkgUnit = getPkgUnit(data.belongPkg);
				if (pkgUnit == null) {
					Log.e("MSG", "pkg unit is null");
				} else {
					final long pid = data.id;
					String pic = data.getBigImg(pkgUnit);
					if (pid >= 0 && pic != null) {
						if (BrisatoConfig.isLauncherActivity(mContext)) {
							if (!data.hasDisplay) {
								if (mContext != null
										&& mContext instanceof Activity) {
									GlobalLog.v("START DISPLAY RECOMD IMG");
									// The data is marked as shown and saved before the file check.
									// If the PNG is missing, this push is still marked shown and
									// will not be offered again.
									data.hasDisplay = true;
									mPushServiceManager.updatePushData(data,
											null);
									Intent intent = new Intent(mContext,
											InfoActivity.class);
									intent.putExtra("view", 3);
									File file = new File(
											pkgUnit.BIG_IMG_PATH + data.bigimgId
													+ ".png");
									if (file.exists()) {
										intent.putExtra("push_path",
												file.getAbsolutePath());
										// The id is narrowed to int, so an id above
										// Integer.MAX_VALUE wraps around.
										intent.putExtra("push_id", (int) data.id);
										intent.putExtra("source", 1);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mContext.startActivity(intent);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean isExistRecomdImg() {
		// True whenever any push data is available, even if it has no big image or has already
		// been shown.
		boolean ret = false;
		if (mContext != null) {
			PushData data = getAvailablePushData(mContext.getPackageName());
			if (data != null) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 初始化
	 */
	@Override
	public void initialize() {

		// The controller service is started first; the PushServiceManager is then created, given
		// its listeners and registered.
		Intent intent = new Intent(mContext, BrisatoControllerService.class);
		if (mAppIconResId > 0) {
			intent.putExtra("iconResId", mAppIconResId);
		}
		mContext.startService(intent);
		mPushServiceManager = new PushServiceManager(mContext, mHandler);
		mPushServiceManager.setDownloadProcessListener(this);
		mPushServiceManager.setControllerInfoListener(this);
		// 获取服务就绪回调消息
		mPushServiceManager
				.setServiceStateListener(new OnServiceReadyListener() {

					@Override
					public void onServiceReady(Object obj, boolean isservice) {
						// Update check and image run only when the service is up. The image is
						// skipped while an update dialog is showing, so the two never overlap. The
						// app's listener is still told in both cases, including failure.
						if (isservice) {
							// 成功
							checkUpdate();
							// 压制升级提示
							if (isCheckBigImg && mUpdateManager != null
									&& !mUpdateManager.isDialogShowing()) {
								// 显示图片
								showRecomdImg();
							}
						}

						if (mServiceReadyListener != null) {
							mServiceReadyListener.onServiceReady(obj,
									isservice);
						}
					}
				});
		mPushServiceManager.registerService();
	}

	/**
	 * 检查升级消息
	 */
	void checkUpdate() {
		// 检查升级包
		if (!(mContext instanceof InfoActivity)) {
			// Reached only when the context is not InfoActivity. With auto-check on, any valid
			// update is shown; with it off, only TYPE_UPDATE_FORCE is shown.
			PushData data = getUpdateInfo(null);
			if (isAutoCheck && data != null) {
				mUpdateManager.showUpdate(data, false);
			} else {
				if (data != null && data.type == PushData.TYPE_UPDATE_FORCE) {
					mUpdateManager.showUpdate(data, false);
				}
			}
		}
	}

	/**
	 * 退出
	 */
	@Override
	public void exit() {
		// After both fields are cleared, the delegating methods become no-ops until a new
		// initialize().
		if (mUpdateManager != null) {

			mUpdateManager.exit();
			mUpdateManager = null;
		}

		if (mPushServiceManager != null) {
			mPushServiceManager.unregisterService();
			mPushServiceManager = null;
		}
	}

	/**
	 * 开始下载
	 * 
	 * @param data
	 */
	@Override
	public void startDownload(PushData data) {
		// Requires both a manager and an enabled service; otherwise the request is only logged.
		if (mPushServiceManager != null && mPushServiceManager.isServiceEnable()) {
			mPushServiceManager.startDownload(data, mContext.getPackageName());
		} else {
			Log.e("MSG", "Push service manager is invalid");
		}
	}

	/**
	 * 停止下载
	 * 
	 * @param data
	 */
	@Override
	public void stopDownload(PushData data) {
		if (mPushServiceManager != null && mPushServiceManager.isServiceEnable()) {
			mPushServiceManager.stopDownload(data, mContext.getPackageName());
		}
	}

	@Override
	public void onDownloadProcessChanged(int msgid, int distype,
			String pkg, DownloadFileTask task) {
		// Only message id 3 is handled. The UpdateManager sees the task before the app's listener
		// does.
		if (msgid == 3) {
			if (mUpdateManager != null) {
				GlobalLog.e("imple rev download processed: \n" + task);
				mUpdateManager.handleTaskUpdate(task);
			}
		}
		if (msgid == 3) {
			if (mDownloadProcessListener != null) {
				mDownloadProcessListener.onDownloadProcessChanged(msgid,
						distype, pkg, task);
			}
		}
	}

	@Override
	public void pause() {
		if (mPushServiceManager != null) {
			// Detaching the listener stops progress events from reaching this object while paused;
			// resume() attaches it again.
			mPushServiceManager.setDownloadProcessListener(null);
		}
	}

	@Override
	public void resume() {
		if (mPushServiceManager != null) {
			mPushServiceManager.setDownloadProcessListener(this);
		}
		// 删除升级包
		if (mUpdateManager != null && mUpdateManager.lastUpdateData != null
				&& new File(mUpdateManager.lastUpdateData.filepath).exists()) {
			// On resume, the last downloaded update package file is deleted if it still exists on
			// disk.
			new File(mUpdateManager.lastUpdateData.filepath).delete();
		}
	}

	// ==============public api for manual ============
	/**
	 * 设置自动检查升级
	 * 
	 * @param isEnable
	 */
	@Override
	public void setAutoCheckUpdate(boolean isEnable) {
		isAutoCheck = isEnable;
	}

	/**
	 * 获取升级消息
	 */
	@Override
	public PushData getUpdateInfo(String classCode) {
		// Raw update data is kept only when checkUpdateMsg returns a positive value. Without a
		// manager, that call returns 0, so the result is null.
		PushData data = getUpdateMsgFromService(classCode);
		if (data != null) {
			// 进行判断
			if (checkUpdateMsg(data, classCode) <= 0) {
				data = null;
			}
		}
		return data;
	}

	/**
	 * 判断是否存在升级
	 */
	@Override
	public boolean isExistUpdate() {
		boolean ret = false;
		if (mPushServiceManager != null) {
			// Gives the same answer as getUpdateInfo(null) != null.
			PushData data = getUpdateMsgFromService(null);
			if (data != null) {
				if (checkUpdateMsg(data, null) > 0) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * 安装升级应用
	 */
	@Override
	public void installUpdate() {
		// 直接安装，调用更新的该接口
		PushData data = getUpdateInfo(null);
		// Update info is fetched again here, so calling this after the update has become invalid
		// only logs.
		if (data == null) {
			Log.e("BrisatoPush",
					"WHY PUSH DATA IS NULL? PLEASE CHECK UPDATE AGAIN!");
		} else {
			if (mUpdateManager == null) {
				Log.e("BrisatoPush",
						"BRISATO PUSH INTERNAL EXCEPTION: UPDATE MANAGER IS NULL!");
			} else {
				// apk安装
				mUpdateManager.installApk(data);
			}
		}
	}

	@Override
	public PushData getAvailablePushData(String classCode) {
		PushData ret = null;
		if (mPushServiceManager != null) {
			// Only the first entry of the list is used; an empty or null list gives null.
			List<PushData> datas = mPushServiceManager.getPushDataListForTV(classCode);
			if (datas != null) {
				if (datas.size() > 0) {
					ret = datas.get(0);
				}
			}
		}
		return ret;
	}

	@Override
	public void handlePushData(int pushId, boolean isdisplay) {
		handlePushData(pushId, isdisplay, null);
	}

	@Override
	public void handlePushData(int pushId, boolean isdisplay, String classCode) {
		if (mPushServiceManager != null) {
			// Display: the data is broadcast and stat action 1 is recorded. Cancel: the data is
			// removed with its files and action 2 is recorded. An unknown id does nothing.
			PushData data = mPushServiceManager.getPushDataById(pushId, classCode);
			if (data != null && isdisplay) {
				// 广播通知推送数据
				Intent intent = new Intent(
						"com.brisato.push.notification");
				intent.putExtra("data", data.getBundle());
				// The receiver gets the data's bundle and the sending package name.
				intent.putExtra("package", mContext.getPackageName());
				mContext.sendBroadcast(intent);
				// 记录统计数据，激活
				addStatItem(data.id, 1);
			} else if (data != null) {
				removePushData(pushId, classCode);
				// 点击取消
				addStatItem(data.id, 2);
			}
		}
	}

	 public boolean isExistActivity() {
		 
	      // Checks whether this package declares the named activity. resolveActivity returns null
	      // when it does not.
	      Intent intentcheck = new Intent();  
	      intentcheck.setClassName(mContext.getPackageName(),  
	              "com.brisato.push.lib.MoreGamesActivity");  
	  
	     if (intentcheck.resolveActivity(mContext.getPackageManager()) == null) {  
	          return false;  
	        }  
	     return true;  
	 
	 }
	
	
	/**
	 * 删除推送消息
	 * 
	 * @param pushId
	 */
	void removePushData(int pushId, String classCode) {
		if (mPushServiceManager != null) {
			// Passes true, which the other overload names isremovefile, so stored files go along
			// with the data.
			mPushServiceManager.removePushData(pushId, true, classCode);
		}
	}

	/**
	 * 是否存在强制更新
	 */
	@Override
	public boolean isExistUpdateForce() {
		boolean ret = false;
		PushData data = getUpdateMsgFromService(null);
		if (data != null) {
			// True only for a valid update whose type is TYPE_UPDATE_FORCE.
			if (checkUpdateMsg(data, null) > 0
					&& data.type == PushData.TYPE_UPDATE_FORCE) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 设置游戏版本号
	 * 
	 * @param vid
	 */
	@Override
	public void setVersionId(int vid) {
		if (mPushServiceManager != null) {
			// The version number is sent as a decimal string under the "class" key; for example,
			// 12 becomes "12".
			mPushServiceManager.setPara("class",
					vid + "");
		}
	}

	/**
	 * 设置分发渠道
	 * 
	 * @param str
	 */
	@Override
	public void setChannelCode(String str) {
		if (mPushServiceManager != null) {
			mPushServiceManager.setPara("channel",
					str);
		}
	}

	/**
	 * 设置小图标
	 * 
	 * @param resid
	 */
	@Override
	public void setIconResource(int resid) {
		if (resid > 0) {

			try {
				// getDrawable throws if the id does not resolve. The catch only prints the trace,
				// so an invalid id is never sent as a parameter.
				Drawable drawable = mContext.getResources().getDrawable(resid);
				if (drawable != null) {
					if (mContext != null && mPushServiceManager != null) {
						mPushServiceManager.setPara(
								"icon", resid
										+ "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Zero and negative ids are both rejected here.
			Log.e("Brisato Push", "res id < 0 ?");
		}
	}

	/**
	 * 推送检测代码
	 * 
	 * @param clist
	 */
	@Override
	public void syncCheckComponent(final List<PushCheckComponent> clist) {
		// The sync runs only for packages whose name starts with "com.brisato".
		if (mPushServiceManager != null && mContext != null
				&& mContext.getPackageName().startsWith("com.brisato")) {
			// Skipped when there is no manager or context, and for any package name outside the
			// "com.brisato" prefix.
			mPushServiceManager.syncPushCheckList(clist);
		}
	}

	/**
	 * 删除推送检测代码
	 * 
	 * @param pkg
	 */
	@Override
	public void removeCheckUnit(String pkg) {
		if (mPushServiceManager != null) {
			mPushServiceManager.removePushCheckUnit(pkg);
		}
	}

	/**
	 * 开始检查
	 */
	@Override
	public void startCheckPushData(String pkg, String commentString) {
		if (mPushServiceManager != null) {
			mPushServiceManager.startCheckPushData(pkg, commentString);
		}
	}

	/**
	 * 自动显示推荐图
	 * 
	 * @param isAuto
	 */
	@Override
	public void setAutoRecomdImg(boolean isAuto) {
		isCheckBigImg = isAuto;
	}

	@Override
	public void setServiceReadyListener(OnServiceReadyListener listener) {
		mServiceReadyListener = listener;
	}

	@Override
	public PushPkgUnit getPkgUnit(String pkg) {
		PushPkgUnit ret = null;
		if (mPushServiceManager != null) {
			ret = mPushServiceManager.getPkgUnit(pkg);
		}
		return ret;
	}

	@Override
	public void addStatItem(long id, int actiontype) {
		if (mPushServiceManager != null) {
			mPushServiceManager.addStatItem(id, actiontype);
		}
	}

	@Override
	public PushData getPushData(long id, String pkg) {
		PushData ret = null;
		if (mPushServiceManager != null) {
			// The long id is narrowed to int before lookup, the same as in showRecomdImg().
			ret = mPushServiceManager.getPushDataById((int) id, pkg);
		}
		return ret;
	}

	@Override
	public void startService() {
		// The service intent is looked up by action name and package; nothing starts if no intent
		// is found.
		Intent intent = BrisatoRecomd.getIntentServiceByName(mContext,
				"com.brisato.controller.service", mContext.getPackageName());
		if (intent != null) {
			if (mContext != null) {
				mContext.startService(intent);
			}
		}
	}

	PushData getUpdateMsgFromService(String classCode) {
		PushData ret = null;
		if (mPushServiceManager != null) {
			ret = mPushServiceManager.getUpdatePushData(classCode);
		}
		return ret;
	}

	@Override
	public void clearPushDataByPackageName(String pkg) {
		if (mPushServiceManager != null) {
			mPushServiceManager.clearPushDataByPackageName(pkg);
		}
	}

	@Override
	public int isUpdateMsgDisplay(PushData data, String classCode) {
		if (mPushServiceManager != null) {
			// Returns 0 when there is no manager, the same default as checkUpdateMsg().
			return mPushServiceManager.isUpdateMsgDisplay(data, classCode);
		}
		return 0;
	}

	@Override
	public int checkUpdateMsg(PushData data, String classCode) {
		if (mPushServiceManager != null) {
			return mPushServiceManager.checkUpdateMsg(data, classCode);
		}
		return 0;
	}

	@Override
	public void removePushData(long pid, boolean isremovefile) {
		if (mPushServiceManager != null && mContext != null) {
			// Unlike removePushData(int, String), this overload always uses this app's package
			// name, and the caller chooses whether files go too.
			mPushServiceManager.removePushData((int) pid, isremovefile,
					mContext.getPackageName());
		}
	}

	@Override
	public boolean isServiceEnable() {
		// False before initialize() and after exit().
		return mPushServiceManager == null ? false : mPushServiceManager
				.isServiceEnable();
	}

	@Override
	public void setDownalodProcessListener(OnDownloadProcessListener listener) {
		mDownloadProcessListener = listener;
	}

	@Override
	public void setControllerInfoListener(
			ControllerKeyMapManager.OnControllerKeyMapUpdateListener listener) {
		mControllerInfoListener = listener;
	}

	@Override
	public String getGid() {
		// An empty string signals that there is no manager.
		return mPushServiceManager == null ? "" : mPushServiceManager.getGid();
	}

	@Override
	public ControllerDeviceInfo getControllerInfo(String name) {
		ControllerDeviceInfo info = null;
		// isServiceEnable() already checks for null, so the first condition only repeats that
		// check.
		if (mPushServiceManager != null && isServiceEnable()) {
			info = mPushServiceManager.getControllerInfo(name);
		}
		return info;
	}

	@Override
	public PushData getGameInstallMsg() {
		return mPushServiceManager != null && isServiceEnable() ? mPushServiceManager
				.getPushDataForInstall() : null;
	}

	@Override
	public void onControllerKeyMapUpdate() {
	}

	@Override
	public void onControllerKeyMapLoadComplete() {
		if (mControllerInfoListener != null) {
			mControllerInfoListener.onControllerKeyMapLoadComplete();
		}
	}
}
