/*
 * Runs an app-update flow on Android. It shows a prompt describing a pushed update, then either
 * installs an APK already on disk or starts a download through the download manager behind a
 * progress dialog, and finally hands the file to the system package installer. Broadcasts arrive
 * through two receivers that the constructor registers and exit() releases: one for push start
 * messages (service mode only) and one for package add/remove events. The dialogs, callbacks and
 * receivers share mCurrentDownloadData and isFromNotification. handleTaskUpdate must be fed
 * download events for the progress dialog to advance and for installation to begin.
 */
package com.brisato.lib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.brisato.lib.BTUtil;
import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.util.List;

class UpdateManager {
	private static final String TAG = "UpdateManager";
	/**
	 * Update prompt built by showUpdate.
	 */
	Dialog mDialog;
	/**
	 * Stop-download confirmation built by showStopDownloadTip.
	 */
	Dialog mDialog2;
	ProgressDialog mProgress;
	Context mContext;
	IDownloadManager mManager;
	
	/**
	 * Push data behind the prompt or download in progress. startDownload only adopts its argument
	 * while this is null, and every cancel path resets it to null.
	 */
	PushData mCurrentDownloadData = null;
	
	StartMsgReceiver mStartMsgReceiver;
	PackageInstallReceiver mInstallReceiver;
	static final String START_MSG_ACTION = "com.brisato.push.notification";
	/**
	 * Combined with a forced-update type, a false value makes cancelling finish the activity and
	 * kill the process. Cancel paths restore it to true.
	 */
	boolean isFromNotification = true;
	boolean isFromService = false;
	
	IManager mService;
	/**
	 * The last data handed to the package installer by installApk.
	 */
	PushData lastUpdateData = null;
	
	public UpdateManager(Context context, IDownloadManager manager, IManager ser, boolean isFromService) {
		mContext = context;
		mManager = manager;
		mService = ser;
		this.isFromService = isFromService;
		// The start-message receiver exists only in service mode. It requires a permission derived
		// from this package name, so only senders holding that permission can deliver to it.
		if(isFromService && mStartMsgReceiver == null) {
			mStartMsgReceiver = new StartMsgReceiver();
			mContext.registerReceiver(mStartMsgReceiver, new IntentFilter(START_MSG_ACTION),
					mContext.getPackageName() + ".permission.PUSH_NOTIFICATION", null);
		}
		
		if(mInstallReceiver == null) {
			mInstallReceiver = new PackageInstallReceiver();
	    	// Package broadcasts carry a package: URI, so the filter needs the package data scheme
	    	// to match. Removal events share the same filter.
	    	IntentFilter filt = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
	    	filt.addDataScheme("package");
	    	filt.addAction(Intent.ACTION_PACKAGE_REMOVED);
	    	mContext.registerReceiver(mInstallReceiver, filt);
		}
	}
	
	/**
	 * Must be called when the owning context is torn down. Otherwise both receivers stay
	 * registered against it.
	 */
	public void exit() {
		if(mStartMsgReceiver != null) {
			mContext.unregisterReceiver(mStartMsgReceiver);
			mStartMsgReceiver = null;
		}
		if(mInstallReceiver != null) {
			mContext.unregisterReceiver(mInstallReceiver);
			mInstallReceiver = null;
		}
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		if(mDialog2 != null && mDialog2.isShowing()) {
			mDialog2.dismiss();
			mDialog2 = null;
		}
		if(mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	public void startDownload(final PushData data, final boolean isFromNotify) {
		// If a download dialog is already up, clearing the current data lets the new argument be
		// adopted at the null check below.
		if(mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
			mCurrentDownloadData = null;
		}
		
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if(mDialog2 != null && mDialog2.isShowing()) {
			mDialog2.dismiss();
		}
		
		final ProgressDialog mypDialog = new ProgressDialog(mContext);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mypDialog.setMessage(BrisatoResources.getString(mContext, 2));
		mypDialog.setCanceledOnTouchOutside(false);
		mypDialog.setIndeterminate(false);  
		mypDialog.setCancelable(true);
		// This returns true for every key, so back never reaches the dialog's own cancel handling
		// despite setCancelable(true). Back only opens the stop confirmation.
		mypDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {  
					showStopDownloadTip();  
				}  
				return true;  
			}  
		});
		// A system-alert window lets the dialog show from a service context that has no activity
		// window.
		if(isFromService)
			mypDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mProgress = mypDialog;
		
		// If data is already set, for example by showUpdate before it calls here, that existing
		// data is downloaded and the argument and flag are ignored.
		if(mCurrentDownloadData == null) {
			mCurrentDownloadData = data;
			isFromNotification = isFromNotify;
		}
		
		mypDialog.show();
		if(mManager != null)
			mManager.startDownload(mCurrentDownloadData);
	}
	
	/**
	 * Confirmation shown when back is pressed during a download. Confirming tears the download
	 * down, and cancelling only closes this dialog, so the progress dialog stays.
	 */
	void showStopDownloadTip() {
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if(mDialog2 != null && mDialog2.isShowing()) {
			mDialog2.dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(BrisatoResources.getString(mContext, 0));
		builder.setTitle(BrisatoResources.getString(mContext, 11));
		builder.setCancelable(false);
		
        OnClickListener posListener = new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
				}
				
				if(mCurrentDownloadData != null) {
					// Stops the manager's download and records stat item 8 for this push.
					mManager.stopDownload(mCurrentDownloadData);
					if(mService != null)
						mService.addStatItem(mCurrentDownloadData.id, 8);
				}
				
				if(mContext != null && mContext instanceof Activity) {
					((Activity)mContext).finish();
				}
				
				// A forced update that did not come from a notification ends the whole process
				// once the download is abandoned.
				if(mCurrentDownloadData != null && mCurrentDownloadData.type == PushData.TYPE_UPDATE_FORCE
						&& !isFromNotification)
					android.os.Process.killProcess(android.os.Process.myPid());
				
				mCurrentDownloadData = null;
				isFromNotification = true;
			}
		};
		OnClickListener negListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setPositiveButton(android.R.string.yes, posListener);
		builder.setNegativeButton(android.R.string.cancel, negListener);
		
		Dialog dialog = builder.create();
		mDialog2 = dialog;
		if(isFromService)
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * Text longer than 5 characters is reformatted, and anything else falls back to the short
	 * content. Example: "Fixes:\nA;B" becomes "Fixes:A;B", then "Fixes\nA\nB". Spaces are also
	 * removed unless the language type is 3.
	 */
	String getUpdateContent(PushData data) {
		String res = data.fullContent;
		if(res != null && res.length() > 5) {
			res = res.replace("\n", "").replace(";", "\n").replace(":", "\n");
			
			if(BTUtil.getCurrentLangType(mContext, true) != 3)
				res = res.replace(" ", "");
		} else {
			res = data.content;
		}
		
		return res;
	}
	
	/**
	 * Shows the update prompt and records the data and origin as current before any button is
	 * pressed, because both listeners read the shared fields rather than the arguments.
	 */
	void showUpdate(final PushData data, final boolean isFromNotify) {
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if(mDialog2 != null && mDialog2.isShowing()) {
			mDialog2.dismiss();
		}
		if(mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String des = getUpdateContent(data);
		builder.setMessage(des);
		builder.setTitle(data.title);
		builder.setCancelable(false);
		
		mCurrentDownloadData = data;
		isFromNotification = isFromNotify;
        OnClickListener posListener = new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Nothing happens without a service. Otherwise, an APK the package unit accepts is
				// installed directly, and a missing or rejected one is downloaded.
				if(mCurrentDownloadData != null && mService != null) {
					PushPkgUnit pu = mService.getPkgUnit(mCurrentDownloadData.belongPkg);
					if(pu == null) {
						Log.e("MSG", "pkg unit is null");
					} else if(pu.checkAPKFile(mCurrentDownloadData)) {
						installApk(mCurrentDownloadData);
					} else {
						startDownload(mCurrentDownloadData, isFromNotification);
					}
				}
			}
		};
		OnClickListener negListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mManager.stopDownload(mCurrentDownloadData);
				
				// Declining a forced update outside a notification finishes the activity and kills
				// the process.
				if(mCurrentDownloadData != null && mCurrentDownloadData.type == PushData.TYPE_UPDATE_FORCE
						&& !isFromNotification) {
					if(mContext != null && mContext instanceof Activity) {
						((Activity)mContext).finish();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				
				mCurrentDownloadData = null;
				isFromNotification = true;
			}
		};
		builder.setPositiveButton(BrisatoResources.getString(mContext, 8), posListener);
		builder.setNegativeButton(android.R.string.cancel, negListener);
		Dialog dialog = builder.create();
		mDialog = dialog;
		if(isFromService)
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * Only the two alert dialogs count here, not the progress dialog.
	 */
	public boolean isDialogShowing() {
		if((mDialog != null && mDialog.isShowing())
				|| (mDialog2 != null && mDialog2.isShowing()))
			return true;
		else
			return false;
	}

	/**
	 * Returns true, meaning the event was handled, only when the progress dialog is showing, the
	 * task token matches the current data's download token, and taskId is 3. Matching events with
	 * any other state still return true but change nothing.
	 */
	public boolean handleTaskUpdate(DownloadFileTask task) {
		boolean res = false;
		if(mProgress != null && mProgress.isShowing()) {
			if(mCurrentDownloadData != null && TextUtils.equals(mCurrentDownloadData.getDownloadFileToken(), task.token)) {
				if(task.taskId == 3) {
					res = true;
					if(task.state == 101) {
						// States 101 and 102 choose one message for forced or recommended updates
						// and another for every other type. State 102 also moves the bar to
						// task.percent.
						if(mCurrentDownloadData.type != PushData.TYPE_UPDATE_FORCE && mCurrentDownloadData.type != PushData.TYPE_UPDATE_RECOMD)
							mProgress.setMessage(BrisatoResources.getString(mContext, 3));
						else
							mProgress.setMessage(BrisatoResources.getString(mContext, 4));
					} else if(task.state == 102) {
						if(mCurrentDownloadData.type != PushData.TYPE_UPDATE_FORCE && mCurrentDownloadData.type != PushData.TYPE_UPDATE_RECOMD)
							mProgress.setMessage(BrisatoResources.getString(mContext, 3));
						else
							mProgress.setMessage(BrisatoResources.getString(mContext, 4));
						mProgress.setProgress(task.percent);
					} else if(task.state == 103) {
						mProgress.dismiss();
						// State 103 stores the task's file path before installing, so installApk
						// uses that file instead of the default location.
						mCurrentDownloadData.filepath = task.filePath;
						installApk(mCurrentDownloadData);
					} else if(task.state == -2 || task.state == -3) {
						mProgress.dismiss();
						mCurrentDownloadData = null;
						Toast.makeText(mContext, BrisatoResources.getString(mContext, 1), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		return res;
	}
	
	/**
	 * Installs data's APK through the system installer. The file is verified first, and a missing
	 * or failing file is deleted and downloaded again.
	 */
	public void installApk(PushData data) {
		if(data == null || mService == null) {
			Log.e(TAG, "WHY PUSH DATA IS NULL BEFORE INSTALLATION");
			return;
		}
		
		if(mContext == null) {
			Log.e(TAG, "WHY CONTEXT IS NULL?");
			return;
		}
		
		GlobalLog.v("PREPARE TO INSTALL APK: " + data.filepath);
		
		PushPkgUnit pu = mService.getPkgUnit(data.belongPkg);
		if(pu == null) {
			Log.e("MSG", "pkg unit is null");
			return ;
		}
		
		// A path that is null or shorter than 3 characters is rebuilt from the unit's directory
		// and the push id. For example, FILE_PATH "/sdcard/x/" and id 42 give "/sdcard/x/42.apk".
		if(data.filepath == null || data.filepath.length() < 3) {
			data.filepath = new File(pu.FILE_PATH + data.id + ".apk").getAbsolutePath();
		}
		
		File file = new File(data.filepath);
		if(!file.exists() || !PushPkgUnit.isPassVerifyCode(data, file)) {
			GlobalLog.e("APK FILE PATH INVALID: " + data.filepath);
			file.delete();
			// The re-download passes false for the notification flag, which only takes effect if
			// no current data is already set.
			startDownload(data, false);
			return;
		}
		GlobalLog.e("PREPARE INTSLL APK: " + file.getAbsolutePath());
		
		// The installer runs as a different user and reads the file through a file URI. The file
		// therefore has to be world-readable and its directory world-searchable.
		file.getParentFile().setExecutable(true, false);
		file.setReadable(true, false);
		
		lastUpdateData = data;
		Uri uri = Uri.fromFile(file);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// NEW_TASK is required because the context may be a service rather than an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Stat item 9 is recorded even when starting the installer threw, since that exception is
		// caught above.
		if(mService != null)
			mService.addStatItem(data.id, 9);
	}
	
	/**
	 * Handles push start broadcasts. The "package" extra must equal this app's package, the "data"
	 * bundle holds the push, and "game_package" is passed to the service's checks.
	 */
	class StartMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(START_MSG_ACTION)) {
				Bundle bun = intent.getBundleExtra("data");
				String targetPkg = intent.getStringExtra("package");
				String corePackage = intent.getStringExtra("game_package");
				
				GlobalLog.i("REQ START MSG: " + targetPkg + " REV PKG: " + mContext.getPackageName());
				if(targetPkg == null)
					return;
				if(TextUtils.equals(targetPkg, mContext.getPackageName())) {
					if(bun != null) {
						PushData data = new PushData(bun);
						Log.e(TAG, "start push data: " + data);
						PushPkgUnit pu = mService.getPkgUnit(data.belongPkg);
						if(pu == null) {
							Log.e("MSG", "pkg unit is null");
							return ;
						}
						
						// Both service checks must return zero or more for the message to be acted
						// on.
						if(mService.checkUpdateMsg(data, corePackage) >= 0 && mService.isUpdateMsgDisplay(data, corePackage) >= 0) {
							if(data.type == PushData.TYPE_NORMAL) {
								// A normal push opens its URL only if it is longer than 5
								// characters and records stat item 3. The push is removed whether
								// or not a URL was opened.
								if(data.url != null && data.url.length() > 5) {
									Uri uri = Uri.parse(data.url);
									try {
										Intent newInt = new Intent(Intent.ACTION_VIEW, uri);
										newInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										newInt.putExtra("package", corePackage);
										mContext.startActivity(newInt);
										if(mService != null)
											mService.addStatItem(data.id, 3);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if(mService != null)
									mService.removePushData(data.id, false);
							} else if(data.type == PushData.TYPE_UPDATE_FORCE || data.type == PushData.TYPE_UPDATE_RECOMD
									|| data.type == PushData.TYPE_OFFLINE_DOWNLOAD||data.type==PushData.TYPE_ONLINE_DOWNLOAD) {
								// Download-type pushes install an APK the unit accepts and
								// otherwise start a download marked as coming from a notification.
								if(pu.checkAPKFile(data)) {
									GlobalLog.e("prepare install apk");
									installApk(data);
								} else {
									GlobalLog.e("prepare download apk");
									startDownload(data, true);
								}
								// Forced and recommended updates stay stored after handling, while
								// the two download types are removed.
								if(!(data.type == PushData.TYPE_UPDATE_FORCE || data.type == PushData.TYPE_UPDATE_RECOMD)) {
									if(mService != null)
										mService.removePushData(data.id, false);
								}
							}
						}
					}
				} else {
					Log.w(TAG, "NOT SELF SERVICE MSG: " + targetPkg);
				}
			}
		}
	}
	
	/**
	 * Clears stored push data for any package that is installed or removed.
	 */
	class PackageInstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(mContext != null && mService != null 
					&& (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
							|| intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))) {
				String pkg = intent.getDataString();
				// The data string has the form "package:com.example.app". Splitting on ':' and
				// taking the last piece gives "com.example.app", and names shorter than 3
				// characters are skipped.
				String[] seg = pkg.split("\\:");
				if(seg.length > 0)
					pkg = seg[seg.length - 1];
				if(pkg != null && pkg.length() >= 3) {
					if(mService != null)
						mService.clearPushDataByPackageName(pkg);
				}
			}
		}
	}
	
	/**
	 * True when at least one activity resolves the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
	    final PackageManager packageManager = context.getPackageManager();
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
	    return list.size() > 0;
	}
	
	/**
	 * Adds the game extras and opens the intent. setFlags replaces any flags already on the intent
	 * with NEW_TASK, which is needed for a non-activity context.
	 */
	public void showGameDetailFromExternal(Context context, Intent intent, long gameId) {
		if(context == null || intent == null)
			return;
		
		intent.putExtra("isTool", false);
		intent.putExtra("gameId", gameId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Same pattern as the detail launcher, with custom-list extras instead.
	 */
	public void showGameListFromExternal(Context context, Intent intent, long custid) {
		if(context == null || intent == null)
			return;
		intent.putExtra("isCustom", true);
		intent.putExtra("customId", custid);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Opens the intent unchanged except that its flags are replaced by NEW_TASK.
	 */
	public void showActivityFromExternal(Context context, Intent intent) {
		if(context == null || intent == null)
			return;
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
