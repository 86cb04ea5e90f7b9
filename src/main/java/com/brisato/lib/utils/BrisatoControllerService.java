/*
 * Runs a background Android service that polls a server for push messages for one or more
 * registered packages, downloads their images and APK files, and turns them into notifications. A
 * handler loop driven by CHECK_MESSAGE calls sendCheckMessage, which asks NetworkManager for a
 * server time per package. onNetworkTaskStateChanged compares that time with the stored one and,
 * when it is newer, fetches the message list, which handlePushMessage parses into PushData held by
 * PushDataInfoManager. checkPushData then queues downloads, and onDownloadTaskStateChanged feeds
 * finished files back into handlePushDataRes and generateNotification. Bound clients reach the
 * same state through PushServiceSub and handleCmd, and failed requests are posted again after
 * FAIL_DELAY_TIME through runnables tracked in mRetryRunnable.
 */
package com.brisato.lib.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.lib.BTUtil;
import com.brisato.lib.ControllerDeviceInfo;
import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.controller.ServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service implements the listener and manager interfaces itself, so NetworkManager,
 * UpdateManager and ControllerKeyMapManager all call back into this one instance. Every manager
 * field is assigned in onCreate, so none of these callbacks can be served before onCreate has run.
 */
public class BrisatoControllerService extends CmdService
		implements OnNetworkTaskListener, OnDownloadTaskListener, OnNetStateChangeListener, IDownloadManager, IManager,
		ControllerKeyMapManager.OnControllerKeyMapUpdateListener {
	public static final String TAG = "BrisatoControllerService";

	/**
	 * 5min
	 */
	static final long FAIL_DELAY_TIME = 5 * 60 * 1000L;
	/**
	 * Brisato Configuration
	 */
	BrisatoConfig mConfig;
	/**
	 * NetworkManager
	 */
	NetworkManager mNetworkManager;
	/**
	 * DeviceManager
	 */
	DeviceManager mDeviceManager;
	/**
	 * Notification Service
	 */
	NotificationManager mNM;

	/**
	 * Statistics helper shared with the handler. Besides recording operations, it supplies the
	 * service's own gid, which is used whenever a unit has no usable gid.
	 */
	MsgStatisic mStat;

	/**
	 * Supplies the base download URLs; checkPushData looks them up by task type 2 for small images
	 * and type 4 for big images.
	 */
	PushUrls mUrl;

	/**
	 * abnormal check time count
	 */
	int mAbnormalCount = 0;

	/**
	 * Retry runnables that are currently posted on mHandler, kept here so onDestroy can remove
	 * them. Each one removes itself when it runs. Once onDestroy sets this field to null, no new
	 * retries are queued, because every place that schedules one checks for null first.
	 */
	List<Runnable> mRetryRunnable;

	/**
	 * Push Information Manager
	 */
	PushDataInfoManager mInfoManager;

	/**
	 * Update Mangager
	 */
	UpdateManager mUpdateManager;

	/**
	 * Controller KeyMap Manager;
	 */
	ControllerKeyMapManager mControllerKeyMapManager;

	/**
	 * onBind compares the binding intent's action with this value and returns mServiceSub only on
	 * a match.
	 */
	public static final String CONFIG_SERVICE = "com.brisato.controller.service";

	static final long ONE_MIN = 60 * 1000;

	static final long ONE_HOUR = 60 * ONE_MIN;

	long checkTime = 0;

	/**
	 * Start time of the last full sweep. It begins at 0, so the first sweep after creation always
	 * passes the checkDelta test.
	 */
	long lastCheckTime = 0;

	/**
	 * Rate limit for sendCheckMessage(String), shared by all packages: a second single-package
	 * check within 10 seconds of the last one does no network work.
	 */
	long lastCheckPkgTime = 0;

	/**
	 * Written from the check-thread when statistics are sent, and read on the next sweep to space
	 * sends two hours apart.
	 */
	long lastStatTime = 0;

	/**
	 * This is the only message mHandler acts on. Every path that posts it first removes any
	 * pending copy, so at most one is ever queued.
	 */
	static final int CHECK_MESSAGE = 1024;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service. The
	 * same handler is passed to NetworkManager, MsgStatisic and ControllerKeyMapManager.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case CHECK_MESSAGE:
				// Each handled message runs a full sweep, and the sweep posts the next
				// CHECK_MESSAGE after INTERVAL_TIME, which keeps the polling loop going.
				sendCheckMessage();
				break;
			}
		}
	};

	/**
	 * A value of -1 means no small icon has been resolved yet. generateNotification retries
	 * initValidSmallIcon while the value is negative, and setIconId can later replace it with a
	 * validated resource.
	 */
	int mAppIconResId = -1;

	/**
	 * The binder handed out by onBind. Its overrides run against this service's managers.
	 */
	PushServiceSub mServiceSub = new PushServiceSub(this);

	/**
	 * Command codes shared with clients. handleCmd handles some of them and PushServiceSub handles
	 * others; any code not matched in those switches goes to the CmdService superclass.
	 */
	public static final int PUSH_CMD_GET_UPDATE = 0;

	public static final int PUSH_CMD_GET_DOWNLOAD = 1;

	public static final int PUSH_CMD_DOWNLOAD_UPDATE = 2;

	public static final int PUSH_CMD_DOWNLOAD_START = 3;

	public static final int PUSH_CMD_DOWNLOAD_STOP = 4;

	public static final int PUSH_CMD_SET_PARA = 5;

	public static final int PUSH_CMD_GET_UPDATE_BY_ID = 6;

	public static final int PUSH_CMD_REMOVE_PUSH = 7;

	public static final int PUSH_CMD_GET_TV_PUSH_LIST = 8;

	public static final int PUSH_CMD_UPDATE_PUSHDATA = 9;

	public static final int PUSH_CMD_SYNC_CHECK_LIST = 10;

	public static final int PUSH_CMD_REMOVE_CHECK_UNIT = 11;

	public static final int PUSH_CMD_START_CHECK_UNIT = 12;

	public static final int PUSH_CMD_OP_STAT = 13;

	public static final int PUSH_CMD_GET_UNIT = 14;

	public static final int PUSH_CMD_CLEAR_DATA = 15;

	public static final int PUSH_CMD_IS_UPDATE_SHOW = 16;

	public static final int PUSH_CMD_CHECK_UPDATE = 17;

	public static final int PUSH_CMD_GET_ID = 18;

	public static final int PUSH_CMD_GET_DEVICEINFO = 19;

	public static final int PUSH_CMD_GET_INSTALL_INFO = 20;

	public static final int PUSH_CMD_KEYMAP_LOAD_COMP = 21;

	@Override
	public void onCreate() {
		super.onCreate();
		// The configuration is loaded before any manager is created, because loadConfiguration and
		// getPushMessageContent read its codes.
		mConfig = BrisatoConfig.getInstance();

		// load default config first
		mConfig.loadingConfiguration(this);

		mRetryRunnable = new ArrayList<Runnable>();

		mUrl = new PushUrls();

		mNetworkManager = NetworkManager.getInstance(mHandler, this);

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mNetworkManager.addNetworkTaskListener(this);

		mNetworkManager.addDownloadTaskListener(this);

		mNetworkManager.addNetChangeListener(this);

		mInfoManager = new PushDataInfoManager(this);

		// Stored push data is loaded before UpdateManager, loadConfiguration and MsgStatisic are
		// set up, since each of them reads or writes through mInfoManager.
		mInfoManager.loadPushData();

		mUpdateManager = new UpdateManager(this, this, this, true);

		loadConfiguration();

		mStat = MsgStatisic.getInstance(this, mHandler, mInfoManager);

		// Restores an icon id that was persisted earlier through setIconId. It is accepted only if
		// it is positive and resolves to a drawable.
		setIconId(mInfoManager.getIconResId(null));

		if (mHandler != null) {
			mHandler.removeMessages(CHECK_MESSAGE);
			// The message is queued on this thread's looper and handled after onCreate returns, so
			// the managers assigned below already exist when the first sweep runs.
			mHandler.sendEmptyMessage(CHECK_MESSAGE);
		}

		mControllerKeyMapManager = ControllerKeyMapManager.getInstance(this, mHandler);

		// start keymap
		mControllerKeyMapManager.setKeyMapUpdateListener(this);

		mControllerKeyMapManager.startLoadKeyMap(false);

		GlobalLog.v("BRISATO SDK SERVICE IS STARTED");

		try {
			// A failure here is only logged; mAppIconResId then keeps whatever value it had
			// reached.
			initValidSmallIcon();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		mDeviceManager = new DeviceManager(this);

		mDeviceManager.initDrivers();
	}

	/**
	 * Every bind also triggers an immediate sweep, replacing any queued CHECK_MESSAGE. The binder
	 * is returned only for the CONFIG_SERVICE action; any other action yields null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (mHandler != null) {
			mHandler.removeMessages(CHECK_MESSAGE);
			mHandler.sendEmptyMessage(CHECK_MESSAGE);
		}

		return intent.getAction().equals(CONFIG_SERVICE) ? mServiceSub : null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mNetworkManager != null) {
			// The network manager is shut down first and nulled, so later checks that test
			// mNetworkManager skip network work.
			mNetworkManager.shutDownNetwork();
			mNetworkManager = null;
		}

		if (mUpdateManager != null) {
			mUpdateManager.exit();
		}

		if (mInfoManager != null) {
			mInfoManager.saveAllPushUnit();
		}

		if (mControllerKeyMapManager != null) {
			mControllerKeyMapManager.exit();
			mControllerKeyMapManager = null;
		}

		if (mStat != null) {
			mStat.exit();
			mStat = null;
		}

		// Removes every pending retry from the handler and then drops the list. Because the field
		// becomes null, onNetworkTaskStateChanged and the retry runnables stop scheduling new
		// work.
		if (mRetryRunnable != null && mHandler != null) {
			List<Runnable> list = new ArrayList<>();
			list.addAll(mRetryRunnable);
			for (Runnable run : mRetryRunnable) {
				if (run != null) {
					mHandler.removeCallbacks(run);
				}
			}

			mRetryRunnable.clear();
			mRetryRunnable = null;
		}

		// restart the service when running inside the Brisato app itself
		if (TextUtils.equals(getPackageName(), "com.brisato")
				|| TextUtils.equals(getPackageName(), "com.brisato.play")) {
			// When the service is hosted by one of the two package names checked by isBrisato, it
			// starts itself again right after being destroyed.
			Intent intent = new Intent(this, BrisatoControllerService.class);
			startService(intent);
		}
	}

	/**
	 * Accepts only a positive id that resolves to a drawable. getDrawable throws for an unknown
	 * id, and that exception is caught and logged. On success the id is also persisted through
	 * mInfoManager, so the next onCreate restores it. For example, setIconId(0) changes nothing.
	 */
	void setIconId(int resId) {
		if (resId > 0) {
			try {
				Drawable drawable = getResources().getDrawable(resId);
				if (drawable != null) {
					mAppIconResId = resId;
					if (mInfoManager != null) {
						mInfoManager.setIconResId(mAppIconResId, null);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes the configured version id and channel code, plus this package's own APK version code,
	 * into the unit for this package, and resets mAbnormalCount.
	 */
	void loadConfiguration() {
		mInfoManager.setVersionId(BrisatoConfig.getInstance().BRISATO_CODE, getPackageName());
		mInfoManager.setChannelCode(BrisatoConfig.getInstance().CHANNEL_CODE, getPackageName());
		mInfoManager.setApkCode(BTUtil.getVerCode(this), getPackageName());

		mAbnormalCount = 0;
	}

	/**
	 * Type 0 tasks carry a server time as their result, and type 1 tasks carry the message list.
	 * State 0 is handled as success and -1 as failure. task.attach must hold the package name as a
	 * String.
	 */
	@Override
	public void onNetworkTaskStateChanged(int type, String token, int state, NetworkTask task) {

		if (task != null) {
			if (type == 0) {
				if (state == 0) {
					Log.v(TAG, "check controller info[" + token + "]: " + task.getResult());
					long serverTime = -1;
					try {
						// For example, a result of "12345" gives 12345 and carries on, while "0"
						// or "abc" returns without storing anything.
						serverTime = Long.parseLong(task.getResult());
						if (serverTime <= 0) {
							return;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					}

					String pkg = (String) task.attach;
					if (pkg != null) {
						PushPkgUnit unit = mInfoManager.getPkgUnit(pkg);
						if (unit != null) {

							// A "dayfirstreq" parameter equal to "1" makes the unit save its
							// first-data marker before the times are compared.
							if (task.getPara("dayfirstreq") != null && task.getPara("dayfirstreq").equals("1")) {
								unit.saveFirstData();
							}

							Log.v(TAG,
									"get controller info[" + token + "]: " + " current time: "
											+ unit.getServerTime() + " server time: " + serverTime);

							// For example, with a stored time of 100 and a server time of 150, the
							// list is fetched and 150 is stored as the check time; a server time
							// of 100 does nothing. handlePushMessage later persists that check
							// time through saveServerTime, so the stored server time only advances
							// once a list has been handled.
							if (serverTime > unit.getServerTime()) {
								if (mNetworkManager != null) {
									getPushMessageContent(pkg);
								}

								unit.saveCheckServerTime(serverTime);
							}

						}
					}

				} else if (state == -1) {
					Log.v(TAG, "check controller info[" + token + "]: " + "failed");

					String pkg = (String) task.attach;
					// A failed check is queued as a RetryCheckRunnable five minutes later. Nothing
					// is queued once onDestroy has nulled mRetryRunnable.
					if (pkg != null && mHandler != null && mRetryRunnable != null) {
						Runnable runnable = new RetryCheckRunnable(pkg);
						mRetryRunnable.add(runnable);
						mHandler.postDelayed(runnable, FAIL_DELAY_TIME);
					}
				}

			} else if (type == 1) {
				if (state == 0) {
					String pkg = (String) task.attach;
					if (pkg != null) {
						Log.v(TAG, "get controller info[" + pkg + "] succ");
						handlePushMessage(task.getResult(), pkg);
					}

				} else if (state == -1) {
					String pkg = (String) task.attach;
					if (pkg != null) {
						Log.v(TAG, "get controller info[" + pkg + "] failed");

						if (pkg != null && mHandler != null && mRetryRunnable != null) {
							// A failed list fetch is queued the same way, as a RetryGetMsgRunnable
							// that calls getPushMessageContent again.
							Runnable runnable = new RetryGetMsgRunnable(pkg);
							mRetryRunnable.add(runnable);
							mHandler.postDelayed(runnable, FAIL_DELAY_TIME);
						}
					}

				}
			}
		}

	}

	/**
	 * Requests the message list for a unit since its stored server time. If mStat is null, nothing
	 * is sent and nothing is logged.
	 */
	void getPushMessageContent(String pkgName) {

		PushPkgUnit unit = mInfoManager.getPkgUnit(pkgName);

		if (unit != null) {

			// The flag is 1 when the first host package is installed, 2 when only the second one
			// is, and 0 when neither is.
			int brisatoFlag = 0;
			if (BTUtil.isExistApp(getApplicationContext(), "com.brisato")) {
				brisatoFlag = 1;
			} else if (BTUtil.isExistApp(getApplicationContext(), "com.brisato.play")) {
				brisatoFlag = 2;
			}

			if (unit != null && mStat != null) {
				// Host packages send the configured codes with the unit's own gid. Any other
				// package sends the service's own gid together with the unit's stored version id
				// and channel code.
				if (isBrisato()) {
					mNetworkManager.getPushMessage(unit.getGid() + "", unit.getServerTime(), null,
							BrisatoConfig.getInstance().BRISATO_CODE, BrisatoConfig.getInstance().CHANNEL_CODE,
							unit.packageName, unit.getApkCode(), brisatoFlag);
				} else {
					mNetworkManager.getPushMessage(mStat.getSelfGid() + "", unit.getServerTime(), null,
							unit.getVersionId(), unit.getChannelCode(), unit.packageName, unit.getApkCode(), brisatoFlag);
				}

			}
		}

	}

	/**
	 * Wraps the task's bundle, plus the owning package under "pkg", in a ControlCmd with code 2
	 * and dispatches it to connected listeners.
	 */
	void broadcastDownloadState(DownloadFileTask task, String pkg) {
		if (task != null) {
			ControlCmd cmd = new ControlCmd(2);
			cmd.setData(task.getBundle());
			cmd.putString("pkg", pkg);
			dispatchEventData(cmd);
		}
	}

	@Override
	public void onDownloadTaskStateChanged(int type, int state, long copysize, int persize, DownloadFileTask task) {

		// Only tasks of type 2 (small image) and type 3 (APK), as created by checkPushData and the
		// download starters, are handled; big-image tasks of type 4 are ignored here.
		if (type == 3 || type == 2) {

			if (task.attach != null && task.attach instanceof PushData) {

				broadcastDownloadState(task, ((PushData) task.attach).belongPkg);

				// get update package handle first
				if (type == 3) {
					// UpdateManager gets the first chance at APK tasks. When it claims a task, no
					// notification or statistic is produced for it here.
					if (mUpdateManager.handleTaskUpdate(task)) {
						return;
					}

				}

				// State 103 is the branch that logs success. It re-evaluates whether a
				// notification can be shown now that the file exists, using the "belongpkg"
				// parameter set when the task was created, and then records operation 7.
				if (state == 103) {
					if (task.attach != null) {
						GlobalLog.v("DOWNLOAD FILE SUCCESS: " + task + "\n" + (PushData) task.attach);

						handlePushDataRes((PushData) task.attach, task.getPara("belongpkg"));

						if (mStat != null) {
							mStat.addOperation(((PushData) task.attach).id, 7);
						}
					}
				} else if (state == -3) {

					GlobalLog.e("DOWNLOAD FILE NO PASS VERIFY: " + task + "\n" + (PushData) task.attach);

					if (task.attach != null) {

						// On a failed verification, the stored copy is looked up by id. Its
						// isRetryDownload flag allows at most one retry per stored entry.
						PushData data = mInfoManager.getPushData(((PushData) task.attach).id);
						if (data != null && !data.isRetryDownload) {
							retryDownload(task, data);
						}

					}
				}
			}

		}

	}

	/**
	 * Runs a single-package check on the calling thread; START_CHECK_UNIT and RetryCheckRunnable
	 * use it. For example, calls at 0 s and at 6 s do network work only once, and the second call
	 * only reschedules the loop.
	 */
	public void sendCheckMessage(String pkgName) {
		// get data from network
		if (mHandler != null) {
			mHandler.removeMessages(CHECK_MESSAGE);

			// Outside the range reported by BTUtil.isInTimeRange(7, 23), and unless DEBUG is set,
			// the method only reschedules the loop.
			if (!BTUtil.isInTimeRange(7, 23) && !BrisatoConfig.getInstance().DEBUG) {
				GlobalLog.w("Current time is not in 7AM to 10PM, don't check push message");

				Log.v(TAG, "CONTROLLER INFO FAILED DUE TO TIME LIMIT");
				mHandler.sendEmptyMessageDelayed(CHECK_MESSAGE, BrisatoConfig.getInstance().INTERVAL_TIME);
			} else {

				long currentTime = System.currentTimeMillis();
				if (currentTime - lastCheckPkgTime > 10 * 1000) {

					PushPkgUnit unit = mInfoManager.getPkgUnit(pkgName);
					if (unit != null && mStat != null && mNetworkManager != null) {
						checkPushMsgFromNet(unit, true);
						lastCheckPkgTime = System.currentTimeMillis();
						GlobalLog.v("check all push data");
						checkAllPushData(pkgName);
					} else {
						// An unknown unit or a missing manager returns without posting the next
						// CHECK_MESSAGE, even though the pending one has already been removed
						// above.
						return;
					}

				}
				mHandler.sendEmptyMessageDelayed(CHECK_MESSAGE, BrisatoConfig.getInstance().INTERVAL_TIME);
			}
		}
	}

	/**
	 * Resolves the gid to send. For example, a unit whose gid is "", "-1" or "null" first gets
	 * checkGID and then uses the service's own gid. The unit for this service's own package always
	 * uses its own gid, after checkSelfGid.
	 */
	void checkPushMsgFromNet(PushPkgUnit unit, boolean isFromStart) {
		if (unit != null && mStat != null) {

			String gid = unit.getGid();
			if (gid == null || gid.length() == 0 || gid.equals("-1") || gid.equals("null")) {
				mStat.checkGID(unit);
				gid = mStat.getSelfGid();
			}

			if (TextUtils.equals(unit.packageName, getPackageName())) {
				gid = mStat.getSelfGid();
				mStat.checkSelfGid();
			}

			// The installed version of the unit's package, as reported by BTUtil.getAPKVersion, is
			// sent so the server can compare it against its own data.
			int currentVersion = BTUtil.getAPKVersion(this, unit.packageName);
			int brisatoFlag = 0;
			if (BTUtil.isExistApp(getApplicationContext(), "com.brisato")) {
				brisatoFlag = 1;
			} else if (BTUtil.isExistApp(getApplicationContext(), "com.brisato.play")) {
				brisatoFlag = 2;
			}

			if (isBrisato()) {
				mNetworkManager.checkPushMessage(gid + "", unit.isFirstData(), unit.packageName, null,
						BrisatoConfig.getInstance().BRISATO_CODE, BrisatoConfig.getInstance().CHANNEL_CODE,
						currentVersion, isFromStart, brisatoFlag);

				Log.v(TAG, "check controller information[N]: " + gid + "|" + unit.isFirstData() + "|"
						+ unit.packageName + "|" + BrisatoConfig.getInstance().BRISATO_CODE + "|"
						+ BrisatoConfig.getInstance().CHANNEL_CODE + "|" + currentVersion + "|" + isFromStart + "|"
						+ brisatoFlag);
			} else {
				mNetworkManager.checkPushMessage(gid + "", unit.isFirstData(), unit.packageName, null,
						unit.getVersionId(), unit.getChannelCode(), currentVersion, isFromStart, brisatoFlag);

				Log.v(TAG, "check controller information2[C]: " + gid + "|" + unit.isFirstData() + "|" + unit.packageName
						+ "|" + unit.getVersionId() + "|" + unit.getChannelCode() + "|" + currentVersion + "|"
						+ isFromStart + "|" + brisatoFlag);

			}

		}
	}

	/**
	 * Runs a full sweep over every checked package. The work happens on a separate "check-thread"
	 * so the 15-second pauses do not block the handler. lastCheckTime is set on the handler thread
	 * right after the thread starts, so overlapping sweeps are held apart only by checkDelta.
	 */
	public void sendCheckMessage() {
		// get data from network
		if (mHandler != null) {
			mHandler.removeMessages(CHECK_MESSAGE);

			if (!BTUtil.isInTimeRange(7, 23) && !BrisatoConfig.getInstance().DEBUG) {
				GlobalLog.w("Current time is not in 7AM to 10PM, don't check push message");

				Log.v(TAG, "CONTROLLER INFO FAILED DUE TO TIME LIMIT");
				mHandler.sendEmptyMessageDelayed(CHECK_MESSAGE, BrisatoConfig.getInstance().INTERVAL_TIME);
			} else {

				long currentTime = System.currentTimeMillis();

				final List<PushPkgUnit> unitList = mInfoManager.getCheckPushPkgList();

				long checkDelta = BrisatoConfig.getInstance().FORCE_CHECK_TIME;

				// With exactly one registered unit, the gap between sweeps drops to 10 seconds
				// instead of FORCE_CHECK_TIME.
				if (unitList.size() == 1) {
					checkDelta = 10000;
				}

				if (currentTime - lastCheckTime > checkDelta) {

					new Thread("check-thread") {
						public void run() {
							// The list is read again inside the thread, so units added after the
							// time check are included.
							List<PushPkgUnit> unitList = mInfoManager.getCheckPushPkgList();

							for (PushPkgUnit unit : unitList) {
								// A non-host process checks only its own package, while a host
								// process checks every registered unit.
								if (unit != null && mStat != null && mNetworkManager != null
										&& (isBrisato() || TextUtils.equals(unit.packageName, getPackageName()))) {
									checkPushMsgFromNet(unit, false);
									checkAllPushData(unit.packageName);

									// sleep 15 seconds
									try {
										// A sweep over three eligible units therefore lasts about
										// 45 seconds.
										Thread.sleep(15000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}

							long curTime = System.currentTimeMillis();
							// Statistics are sent at most every two hours, or every three
							// INTERVAL_TIME periods when DEBUG is set.
							long check = 2 * ONE_HOUR;
							if (BrisatoConfig.getInstance().DEBUG) {
								check = BrisatoConfig.getInstance().INTERVAL_TIME * 3L;
							}
							if (mStat != null && (curTime - lastStatTime) > check) {
								lastStatTime = System.currentTimeMillis();
								mStat.sendStatisticMsg();
							}

							GlobalLog.v("check all push data");
						}
					}.start();
					lastCheckTime = System.currentTimeMillis();
				}

				mHandler.sendEmptyMessageDelayed(CHECK_MESSAGE, BrisatoConfig.getInstance().INTERVAL_TIME);

			}
		}
	}

	/**
	 * True when the running package is one of the two host package names. This choice selects
	 * configured codes over per-unit codes, and decides whether a sweep covers every unit.
	 */
	private boolean isBrisato() {
		return (TextUtils.equals(getPackageName(), "com.brisato")
				|| TextUtils.equals(getPackageName(), "com.brisato.play")) ? true : false;
	}

	/**
	 * Parses a reply of the form {msgCount, msgList[]} for pkg. The check time stored by
	 * onNetworkTaskStateChanged is persisted before any message is examined, so a reply with a
	 * count of zero still advances the server time. A value of -1 is logged and not stored.
	 */
	public void handlePushMessage(String res, String pkg) {

		if (res == null || res.length() == 0) {
			Log.e(TAG, "WHY RES == NULL? " + pkg);
			return;
		}

		PushPkgUnit unit = mInfoManager.getPkgUnit(pkg);

		if (unit == null) {
			Log.e(TAG, "WHY PKG UNIT IS NULL? " + pkg);
			return;
		}

		try {
			JSONObject obj = new JSONObject(res);

			int count = obj.optInt("msgCount");

			long serverTime = unit.getCheckServerTime();

			Log.d(TAG, "SAVE SERVER TIME: " + serverTime + " count: " + count);

			if (serverTime == -1) {
				Log.e(TAG, "server time error: " + res);
			} else {
				unit.saveServerTime(serverTime);
			}

			if (count == 0) {
				return;
			}

			JSONArray array = obj.getJSONArray("msgList");

			if (array == null || array.length() == 0) {
				return;
			}

			boolean hasBrisatoInstall = ServiceManager.hasBrisatoInstall(this);

			for (int index = 0; index < array.length(); index++) {
				JSONObject child = array.getJSONObject(index);
				String content = child.optString("content");

				// Missing fields fall back to defaults: an id or type of -1 makes the entry fail
				// the test further down, so it is skipped.
				long id = child.optLong("id", -1);
				long imgId = child.optLong("imgid", -1);
				String title = child.optString("title");
				int type = child.optInt("type", -1);
				String url = child.optString("url");
				String packagename = child.optString("packagename");
				int version = child.optInt("version");

				int isResUpdate = child.optInt("resupdate", 0);

				long bigImgId = child.optLong("bigimgid", -1);
				String fullcontent = child.optString("fullcontent");

				String md5Img = child.optString("md5imgid");
				String md5ImgBig = child.optString("md5bigimgid");
				String md5File = child.optString("md5filename");

				// The expiry time is read as milliseconds and compared with currentTimeMillis, and
				// an entry already past it is skipped. Text that fails to parse leaves extime at
				// 0, which checkPushData treats as no expiry.
				String expire = child.optString("expiretime");
				long extime = 0;
				if (expire != null) {
					try {
						extime = Long.parseLong(expire);
						if (extime > 0 && System.currentTimeMillis() > extime) {
							continue;
						}
					} catch (Exception ex) {
						// ignore parse time to long error
					}
				}

				if (id >= 0 && type >= 0) {

					// A target package name shorter than three characters falls back to pkg.
					if (packagename == null || packagename.length() < 3) {
						packagename = pkg;
					}

					// A non-host process that sees a host package installed drops messages aimed
					// at either host package when their type is 2 through 6.
					if (hasBrisatoInstall && !isBrisato() && (TextUtils.equals(packagename, "com.brisato")
							|| TextUtils.equals(packagename, "com.brisato.play"))
							&& (type == 3 || type == 2 || type == 5 || type == 6 || type == 4)) {

						GlobalLog.e("DO NOT ACCEPT INSTALL BRISATO MSG WHEN HAS A PREVIOUS VERSION FOR NON-BRISATO");
					} else {
						// Entries are matched by id and pkg: an existing entry is updated in place
						// and a new one is saved. A "resupdate" value of 1 makes checkPushData
						// download the images again even if they already exist.
						PushData data = mInfoManager.getPushData(id, pkg);
						if (data == null) {

							data = new PushData(id, type, imgId, bigImgId, title, content, url, packagename, version,
									fullcontent, md5Img, md5ImgBig, md5File, extime, pkg);

							data.isResUpdate = (isResUpdate == 1) ? true : false;

							mInfoManager.savePushData(data, pkg);

							GlobalLog.e("MSG SAVE PUSH DATA: " + data);
						} else {
							data.updateData(type, imgId, bigImgId, title, content, url, packagename, version,
									fullcontent, md5Img, md5ImgBig, md5File, extime, pkg);

							data.isResUpdate = (isResUpdate == 1) ? true : false;

							GlobalLog.e("MSG UPDATE PUSH DATA: " + data);
							mInfoManager.updatePushData(data, pkg);
						}

						GlobalLog.e("MSG HANDLE PUSH DATA: " + data);

						checkPushData(data, pkg);
					}
				}
			}

			// The same server time is saved again after the loop.
			unit.saveServerTime(serverTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts a RetryDownloadRunnable five seconds later and marks the stored data, so a second
	 * verification failure does not retry again.
	 */
	void retryDownload(DownloadFileTask task, PushData data) {
		if (data != null && mNetworkManager != null) {

			if (mHandler != null) {
				mHandler.postDelayed(new RetryDownloadRunnable(task, data), 5000);
			}

			data.isRetryDownload = true;
		}
	}

	/**
	 * Returns true only when handlePushDataRes shows a notification. Expired data is removed along
	 * with its files. Missing images are queued, qualifying APKs are prefetched, and then the
	 * notification decision is made.
	 */
	boolean checkPushData(PushData data, String pkg) {
		if (data == null) {
			return false;
		}

		GlobalLog.v("CHECK PUSH DATA: " + data + " FOR PKG: " + pkg);

		if (data.extime > 0) {
			if (System.currentTimeMillis() > data.extime) {
				GlobalLog.v("DELETE EXPIRE PUSH DATA: " + data);

				mInfoManager.removePushData(data.id, true);
				return false;
			}
		}

		if (checkFolder(pkg)) {
			PushPkgUnit unit = mInfoManager.getPkgUnit(pkg);
			if (unit == null) {
				return false;
			}

			unit.initPathInfo(getApplicationContext());

			// For example, an imgId of 42 downloads from the type-2 URL plus "?imgid=42" to
			// IMG_PATH/42.png, checked against md5Img, with a token from
			// getDownloadImgToken(false).
			if (data.imgId > 0) {
				File img = new File(unit.IMG_PATH + data.imgId + ".png");
				if (!img.exists() || data.isResUpdate == true) {
					GlobalLog.v("img download: " + img.exists() + " " + data.isResUpdate);
					DownloadFileTask task = new DownloadFileTask(2,
							mUrl.getUrl(2) + "?imgid=" + data.imgId, unit.IMG_PATH,
							data.imgId + ".png", 0, data.md5Img);
					task.attach = data;
					task.token = data.getDownloadImgToken(false);
					task.addPara("belongpkg", pkg);
					mNetworkManager.addTask(task, false);
				}
			}

			// Big images use the type-4 URL and BIG_IMG_PATH, with their own MD5 and token.
			if (data.bigimgId > 0) {
				File img = new File(unit.BIG_IMG_PATH + data.bigimgId + ".png");
				if (!img.exists() || data.isResUpdate == true) {
					GlobalLog.v("big img download: " + img.exists() + " " + data.isResUpdate);
					DownloadFileTask task = new DownloadFileTask(4,
							mUrl.getUrl(4) + "?imgid=" + data.bigimgId,
							unit.BIG_IMG_PATH, data.bigimgId + ".png", 0, data.md5ImgBig);
					task.attach = data;
					task.token = data.getDownloadImgToken(true);
					task.addPara("belongpkg", pkg);
					mNetworkManager.addTask(task, false);
				}
			}

			// APK prefetch happens only over Wi-Fi or Ethernet, and only for these four types.
			// Update types are validated first, and a negative checkUpdateMsg result removes the
			// entry along with its files.
			if ((data.type == PushData.TYPE_OFFLINE_DOWNLOAD
					|| data.type == PushData.TYPE_START_INSTALL
					|| data.type == PushData.TYPE_UPDATE_FORCE
							|| data.type == PushData.TYPE_UPDATE_RECOMD) && NetworkManager.isWifiOrEthernet(this)) {

				// remove invalid update
				if ((data.type == PushData.TYPE_UPDATE_FORCE
						|| data.type == PushData.TYPE_UPDATE_RECOMD)) {

					if (mInfoManager != null) {
						if (mInfoManager.checkUpdateMsg(data, pkg) < 0) {
							// remove invalid push data
							mInfoManager.removePushData(data.id, true);
							return false;
						}
					}
				}

				startDownloadFromBackground(data, pkg);
			}
		}

		// This is reached even when the folders could not be created, so the notification decision
		// is still made.
		return handlePushDataRes(data, pkg);
	}

	/**
	 * Types 1, 2, 4 and 5 need the image reported by unit.checkImgFile, and type 3 also needs the
	 * APK. Type 6 only runs checkInstallMsg and never notifies. Any other type, or an unknown
	 * unit, returns false.
	 */
	boolean handlePushDataRes(PushData data, String pkg) {
		PushPkgUnit unit = mInfoManager.getPkgUnit(pkg);

		boolean isSend = false;

		if (unit != null) {
			switch (data.type) {
			case 1:
				if (unit.checkImgFile(data)) {
					isSend = generateNotification(data, pkg);
				}

				break;

			case 2:
				boolean check = unit.checkImgFile(data);
				if (check) {
					isSend = generateNotification(data, pkg);
				} else {
					GlobalLog.e("check img: " + unit.checkImgFile(data) + " is download: "
							+ mNetworkManager.isExistTask("download:" + data.id));
				}

				break;

			case 3:
				if (unit.checkImgFile(data) && unit.checkAPKFile(data)) {
					isSend = generateNotification(data, pkg);
				}

				break;
			case 4:
				if (unit.checkImgFile(data)) {
					isSend = generateNotification(data, pkg);
				}

				break;
			case 5:
				if (unit.checkImgFile(data)) {
					isSend = generateNotification(data, pkg);
				}

				break;

			case 6:
				unit.checkInstallMsg();

				break;
			}
		}

		return isSend;
	}

	/**
	 * Reloads the package's data, reconciles it with the files on disk, and runs checkPushData
	 * over each entry, stopping after two notifications. For example, with five entries where the
	 * 2nd and 3rd notify, the 4th and 5th wait for the next sweep.
	 */
	void checkAllPushData(String pkg) {
		mInfoManager.loadPushData(pkg);

		// check current files
		mInfoManager.checkCurrentFiles(pkg);

		List<PushData> list = mInfoManager.getAllPushData(pkg);

		GlobalLog.d("=========== start check pkg unit: " + pkg + " ============");
		GlobalLog.d("All PKG UNITS: " + mInfoManager.mPkgUnitMap.size());
		GlobalLog.d("PKG UNIT SIZE: " + list.size());

		int count = 0;

		for (PushData data : list) {

			GlobalLog.d("CHECK DATA: " + data);

			if (checkPushData(data, pkg)) {
				count++;
			}

			if (count >= 2) {
				break;
			}

		}

		GlobalLog.d("======================================================");
	}

	/**
	 * Makes sure IMG_PATH and FILE_PATH exist. It returns false for a null pkg, an unknown unit,
	 * or a failed mkdirs.
	 */
	boolean checkFolder(String pkg) {
		if (pkg != null) {
			PushPkgUnit unit = mInfoManager.getPkgUnit(pkg);
			if (unit != null) {
				unit.initPathInfo(this);

				File imgDir = new File(unit.IMG_PATH);
				if (!imgDir.exists()) {
					if (!imgDir.mkdirs()) {
						Log.e(TAG, "CANNOT CRAEATE FOLDER: " + unit.IMG_PATH);
						return false;
					}
				}

				File fileDir = new File(unit.FILE_PATH);
				if (!fileDir.exists()) {
					if (!fileDir.mkdirs()) {
						Log.e(TAG, "CANNOT CRAEATE FOLDER: " + unit.FILE_PATH);
						return false;
					}
				}
			} else {
				return false;
			}

		} else {
			return false;
		}
		return true;
	}

	/**
	 * Host packages prefer a drawable named "msg_icon". Otherwise the order is the application
	 * icon, then the logo, then the first named drawable that exists, then a system star.
	 * getDrawable throws for a missing id, and callers catch that.
	 */
	public void initValidSmallIcon() throws Exception {
		if (isBrisato()) {
			int res = getResources().getIdentifier("msg_icon", "drawable",
					getPackageName());
			if (res > 0) {
				mAppIconResId = res;
				return;
			}
		}

		Drawable drawable = getResources().getDrawable(getApplicationInfo().icon);

		if (drawable == null) {
			drawable = getResources().getDrawable(getApplicationInfo().logo);
			if (drawable == null) {

				String[] checkIds = { "msg_icon", "icon", "logo", "ic_launcher" };

				for (String id : checkIds) {
					int res = getResources().getIdentifier(id, "drawable", getPackageName());
					if (res > 0) {
						mAppIconResId = res;
						break;
					}
				}

				if (mAppIconResId <= 0) {
					mAppIconResId = android.R.drawable.btn_star_big_on;
				}

			} else {
				mAppIconResId = getApplicationInfo().logo;
			}
		} else {
			mAppIconResId = getApplicationInfo().icon;
		}

	}

	/**
	 * Gates run in order: a known unit, a non-negative update check, a non-negative display check,
	 * no big image, and a BTUtil.getAndroidVersion of at least 11. Any gate that fails returns
	 * false without building anything.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	boolean generateNotification(PushData data, String pkg) {
		GlobalLog.v("Prepare generate notification: " + data);

		if (pkg == null) {
			pkg = getPackageName();
		}

		PushPkgUnit unit = mInfoManager.getPkgUnit(pkg);
		if (unit == null) {
			return false;
		}

		if (mInfoManager.checkUpdateMsg(data, pkg) < 0) {
			return false;
		}

		if (mInfoManager.isUpdateMsgDisplay(data, pkg) < 0) {
			return false;
		}

		// Entries that carry a big image are not shown as notifications; clients fetch them
		// through PUSH_CMD_GET_TV_PUSH_LIST.
		if (data.bigimgId > 0) {
			GlobalLog.v("NOT GEN NOTIFICATION DUE TO BIG IMG FROM PKG: " + pkg);
			return false;
		}

		if (BTUtil.getAndroidVersion() < 11) {
			return false;
		}

		if (mAppIconResId < 0) {
			try {
				initValidSmallIcon();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Notification.Builder mBuilder = new Notification.Builder(BrisatoControllerService.this).setContentTitle(data.title)
				.setContentText(data.content).setAutoCancel(true);

		PendingIntent contentIntent = null;

		// use default icon
		if (mAppIconResId > 0) {
			mBuilder.setSmallIcon(mAppIconResId);
		}

		if (data.imgId > 0) {
			File img = new File(unit.IMG_PATH + data.imgId + ".png");
			if (img.exists()) {
				// A sample size of 0 means a full decode. An image that cannot be decoded is
				// deleted, so the next checkPushData downloads it again.
				Bitmap map = decodeSampledBitmapFromResource(img, 0);
				if (map == null) {
					img.delete();
				} else {
					mBuilder.setLargeIcon(map);
				}
			}
		}

		Intent intent = null;

		// The current time in milliseconds modulo Integer.MAX_VALUE always fits a non-negative int
		// and changes between calls, so successive PendingIntents do not share a request code.
		int requestCode = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

		if (data.type == PushData.TYPE_NORMAL) {
			// A URL longer than five characters opens with ACTION_VIEW and records operation 3.
			if (data.url != null && data.url.length() > 5) {
				Uri uri = Uri.parse(data.url);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("package", pkg);
				contentIntent = PendingIntent.getActivity(BrisatoControllerService.this, requestCode, intent, 0);

				addStatItem(data.id, 3);

			} else {
				String content = data.fullContent;

				// The full content is lowercased first, so checkBrisatoMsg matches its keys
				// regardless of case.
				if (content != null && content.length() > 3) {
					content = content.toLowerCase();

					intent = checkBrisatoMsg(content);

					if (intent != null) {
						contentIntent = PendingIntent.getActivity(BrisatoControllerService.this, requestCode, intent, 0);
					}

				}

				if (intent == null) {
					intent = checkBrisatoDefaultMsg(pkg);

					if (intent != null) {
						contentIntent = PendingIntent.getActivity(BrisatoControllerService.this, requestCode, intent, 0);
					}
				}

				// The last fallback is pkg's launch intent, which records operation 5. An unknown
				// package leaves contentIntent null.
				if (intent == null) {
					try {
						String packagename = getPackageManager().getPackageInfo(pkg, 0).applicationInfo.packageName;

						Intent startIntent = getPackageManager().getLaunchIntentForPackage(packagename);
						if (startIntent != null) {
							startIntent.getComponent().getClassName();

							startIntent.putExtra("package", pkg);
							startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							contentIntent = PendingIntent.getActivity(BrisatoControllerService.this, requestCode, startIntent, 0);
							addStatItem(data.id, 5);
						}
					} catch (PackageManager.NameNotFoundException e) {

					}
				}

			}
		} else {
			// Every type other than TYPE_NORMAL becomes a broadcast carrying the data bundle and
			// both package names, instead of an activity.
			intent = new Intent("com.brisato.push.notification");
			intent.putExtra("data", data.getBundle());
			intent.putExtra("game_package", pkg);
			intent.putExtra("package", getPackageName());

			GlobalLog.i("SEND MSG ACTION: " + pkg);

			contentIntent = PendingIntent.getBroadcast(BrisatoControllerService.this, requestCode, intent, 0);
		}

		// Entries that are not updates are removed after being shown, keeping their files, and
		// record operation 0. Update entries stay stored so clients can still query them.
		if (data.type != PushData.TYPE_UPDATE_FORCE && data.type != PushData.TYPE_UPDATE_RECOMD) {
			mInfoManager.removePushData(data.id, false);

			if (mStat != null) {
				mStat.addOperation(data.id, 0);
			}
		}

		// Without a target intent, the entry is removed along with its files and no notification
		// is shown.
		if (contentIntent == null) {
			mInfoManager.removePushData(data.id, true);

			return false;
		} else {
			mBuilder.setContentIntent(contentIntent);

			// The notification id is 1024 plus the data id; for example, id 7 gives 1031.
			// Cancelling first makes a repeated message replace the earlier notification rather
			// than add a second one.
			mNM.cancel((int) (1024 + data.id));

			if (BTUtil.getAndroidVersion() < 16) {
				mNM.notify((int) (1024 + data.id), mBuilder.getNotification());
			} else {
				mNM.notify((int) (1024 + data.id), mBuilder.build());
			}
			return true;
		}

	}

	/**
	 * True when at least one activity resolves the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		return list.size() > 0;
	}

	/**
	 * Regaining a connection runs a full sweep at once, still subject to the time window and
	 * checkDelta.
	 */
	@Override
	public void onNetStateChanged(int type, boolean isConnected) {
		if (isConnected) {
			sendCheckMessage();
		}
	}

	/**
	 * reqWidth is used directly as the sample size: 0 means a plain full decode, and 2 asks
	 * BitmapFactory to halve each dimension. The result is null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(
			File file, int reqWidth) {

		// decode bounds only first
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int inSampleSize = reqWidth;

		// Decode bitmap with inSampleSize set
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;

		return inSampleSize == 0 ? BitmapFactory.decodeFile(file.getAbsolutePath()) : BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Queues the APK as a type-3 MuliteDownloadFileTask into FILE_PATH/<id>.apk, unless that file
	 * already exists. The task carries a new PushData built from data.
	 */
	void startDownloadFromBackground(final PushData data, String pkg) {
		PushPkgUnit unit = mInfoManager.getPkgUnit(pkg);
		if (unit == null) {
			Log.e(TAG, "start unit is null");
		} else {
			unit.initPathInfo(getApplicationContext());
			File file = new File(unit.FILE_PATH + data.id + ".apk");
			if (!file.exists()) {
				MuliteDownloadFileTask task = new MuliteDownloadFileTask(3, data.url,
						unit.FILE_PATH, data.id + ".apk", 0, data.md5File);

				task.attach = new PushData(data);

				task.token = data.getDownloadFileToken();
				task.addPara("belongpkg", pkg);
				mNetworkManager.addDownloadTask(task);
			}
		}
	}

	/**
	 * Does nothing while a task with the same file token is downloading. When the file is missing,
	 * any pending task is stopped and a fresh one is queued, marked with this service's own
	 * package; when the file is present, UpdateManager installs it.
	 */
	void startDownloadFromUI(PushData data) {
		if (mNetworkManager != null && mUpdateManager!= null) {
			if (data == null) {
				Log.e(TAG, "Push data is null");
			} else {
				PushPkgUnit unit = mInfoManager.getPkgUnit(data.belongPkg);
				if (unit == null) {
					Log.e(TAG, "start unit is null");
				} else {
					unit.initPathInfo(getApplicationContext());

					boolean isDownloading = mNetworkManager.isDownloadingTask(data.getDownloadFileToken());
					if (!isDownloading) {

						GlobalLog.e("NO DOWNLOADING TASK, STOP IT PENDING AND ADD TO DOWNLOAD LIST");

						// no downloading task, add to download list
						File file = new File(unit.FILE_PATH + data.id + ".apk");
						if (!file.exists()) {
							mNetworkManager.stopDownloadTask(data);

							MuliteDownloadFileTask task = new MuliteDownloadFileTask(
									3, data.url, unit.FILE_PATH, data.id + ".apk", 0,
									data.md5File);

							task.attach = new PushData(data);

							task.token = data.getDownloadFileToken();
							task.addPara("belongpkg", getPackageName());
							mNetworkManager.addDownloadTask(task);
						} else {
							mUpdateManager.installApk(data);
						}
					} else {

						GlobalLog.e("EXIST DOWNLOADING TASK, SKIP");
					}
				}
			}
		} else {
			Log.e(TAG, "manager is null");
		}
	}

	@Override
	public void startDownload(PushData data) {
		startDownloadFromUI(data);
	}

	@Override
	public void stopDownload(PushData data) {
		mNetworkManager.stopDownloadTask(data);
	}

	/**
	 * The binder that clients call. Each override handles its own command codes and hands
	 * everything else to ICmdServiceSub.
	 */
	class PushServiceSub extends ICmdServiceSub {

		public PushServiceSub(CmdService s) {
			super(s);
		}

		@Override
		public void sendCommand(Bundle data) throws RemoteException {
			super.sendCommand(data);
		}

		@Override
		public Bundle[] getCommandList(int cmd) throws RemoteException {
			Bundle[] res = null;
			List<Bundle> bunlist;
			switch (cmd) {
			case PUSH_CMD_GET_TV_PUSH_LIST:
				if (mInfoManager != null) {
					// Returns the big-image entries for this service's own package as bundles.
					List<PushData> list = mInfoManager.getBigImgList(getPackageName());
					Log.v(TAG, "TV PUSH LIST: " + list.size());
					bunlist = new ArrayList<>();

					if (list != null) {
						for (PushData data : list) {
							bunlist.add(data.getBundle());
						}
					}

					res = bunlist.toArray(new Bundle[bunlist.size()]);
				}

				break;
			default:
				res = super.getCommandList(cmd);
				break;
			}

			return res;
		}

		@Override
		public Bundle[] getCommandListByBundle(int cmd, Bundle params) throws RemoteException {
			Bundle[] res = null;
			List<Bundle> bunlist;
			switch (cmd) {
			case PUSH_CMD_GET_TV_PUSH_LIST:
				if (mInfoManager != null) {

					// The target package defaults to this service's own package when "pkg" is
					// absent.
					String pkg = params.getString("pkg");
					if (pkg == null) {
						pkg = getPackageName();
					}

					List<PushData> list = mInfoManager.getBigImgList(pkg);
					Log.v(TAG, "TV PUSH LIST: " + list.size());
					bunlist = new ArrayList<>();

					if (list != null) {
						for (PushData data : list) {
							bunlist.add(data.getBundle());
						}
					}

					res = bunlist.toArray(new Bundle[bunlist.size()]);
				}

				break;

			case PUSH_CMD_GET_UNIT:
				if (mInfoManager != null) {

					String pkg = params.getString("pkg");

					// Returns the unit's bundle, or falls back to the superclass when the unit is
					// unknown.
					PushPkgUnit unit = mInfoManager.getPkgUnit(pkg);
					if (unit != null) {
						res = new Bundle[] { unit.getBundle() };
						return res;
					}
				}
				res = super.getCommandListByBundle(cmd, params);
				break;
			default:
				res = super.getCommandListByBundle(cmd, params);
				break;
			}

			return res;
		}

		@Override
		public Bundle getCommandById(int cmd, long id) throws RemoteException {
			Bundle res = null;
			switch (cmd) {
			case PUSH_CMD_GET_DOWNLOAD:
				// Reports progress only when the task registered under the token "update" is a
				// multi-part download.
				NetworkTask task = mNetworkManager.getTaskByToken("update");
				if (task instanceof MuliteDownloadFileTask) {
					res = ((MuliteDownloadFileTask) task).getBundle();
				} else {
					res = super.getCommandById(cmd, id);
				}
				break;

			case PUSH_CMD_GET_UPDATE:
				if (mInfoManager != null) {
					PushData data = mInfoManager.getUpdateMsg(null);
					if (data != null) {
						// Requires a strictly positive checkUpdateMsg result; 0 or a negative
						// result returns null.
						if (mInfoManager.checkUpdateMsg(data, null) > 0) {
							res = data.getBundle();
						}
					}
				}
				break;
			case PUSH_CMD_GET_UPDATE_BY_ID:
				if (mInfoManager != null) {
					PushData data = mInfoManager.getPushData(id);
					if (data != null) {
						res = data.getBundle();
					}
				}
				break;
			default:
				res = super.getCommandById(cmd, id);
				break;
			}

			return res;
		}

		@Override
		public Bundle getCommandByBundle(int cmd, Bundle params) throws RemoteException {
			// pkg is null when params is null, but the cases from PUSH_CMD_GET_UPDATE_BY_ID onward
			// read params directly.
			String pkg = params != null ? params.getString("pkg") : null;

			Bundle res = null;
			PushData data;
			int id;
			switch (cmd) {
			case PUSH_CMD_GET_DOWNLOAD:
				NetworkTask task = mNetworkManager.getTaskByToken("update");
				if (task instanceof MuliteDownloadFileTask) {
					res = ((MuliteDownloadFileTask) task).getBundle();
				} else {
					res = super.getCommandByBundle(cmd, params);
				}
				break;

			case PUSH_CMD_GET_UPDATE:

				if (mInfoManager == null) {
					return null;
				}

				data = mInfoManager.getUpdateMsg(pkg);
				if (data != null) {
					if (mInfoManager.checkUpdateMsg(data, pkg) > 0) {
						res = data.getBundle();
					}
				}
				break;
			case PUSH_CMD_GET_UPDATE_BY_ID:
				if (mInfoManager == null) {
					return null;
				}

				id = params.getInt("id");
				String pkgName = params.getString("pkg");
				if (pkgName != null) {
					data = mInfoManager.getPushData(id, pkgName);
				} else {
					data = mInfoManager.getPushData(id);
				}

				if (data != null) {
					res = data.getBundle();
				}

				break;

			case PUSH_CMD_IS_UPDATE_SHOW:
				if (mInfoManager == null) {
					return null;
				}

				id = params.getInt("id");
				pkgName = params.getString("pkg");
				data = mInfoManager.getPushData(id, pkgName);

				// The "res" value stays 0 when no entry is found.
				int resCode = 0;
				if (mInfoManager != null) {
					if (data != null) {
						resCode = mInfoManager.isUpdateMsgDisplay(data, pkgName);
					}
				}

				res = new Bundle();
				res.putInt("res", resCode);

				break;

			case PUSH_CMD_CHECK_UPDATE:
				if (mInfoManager == null) {
					return null;
				}

				id = params.getInt("id");
				pkgName = params.getString("pkg");
				data = mInfoManager.getPushData(id, pkgName);

				resCode = 0;
				if (mInfoManager != null) {
					if (data != null) {
						resCode = mInfoManager.checkUpdateMsg(data, pkgName);
					}
				}

				res = new Bundle();
				res.putInt("res", resCode);

				break;

			case PUSH_CMD_GET_ID:
				// The bundle is returned empty when mStat is null.
				res = new Bundle();
				if (mStat != null) {
					res.putString("gid", mStat.getSelfGid());
				}
				break;

			case PUSH_CMD_GET_DEVICEINFO:
				if (mControllerKeyMapManager != null) {
					String deviceName = params.getString("deviceName");
					// Looks up controller information by the device name the client sends.
					ControllerDeviceInfo deviceInfo = mControllerKeyMapManager.getControllerInfoByDeviceName(deviceName);
					if (deviceInfo != null) {
						res = deviceInfo.getSendBundle();
					} else {
						return null;
					}
				} else {
					return null;
				}
				break;

			case PUSH_CMD_GET_INSTALL_INFO:
				if (mInfoManager == null) {
					return null;
				}

				PushData insdata = mInfoManager.getInstallMsg();
				if (insdata != null) {
					res = insdata.getBundle();
				} else {
					return null;
				}
				break;

			default:
				res = super.getCommandByBundle(cmd, params);
				break;
			}

			return res;
		}

		/**
		 * Each newly registered listener triggers an immediate check of this service's own unit.
		 */
		@Override
		public void registerListener(IBrisatoCmdServiceListener listener) throws RemoteException {
			super.registerListener(listener);

			PushPkgUnit unit = mInfoManager.getPkgUnit(getPackageName());
			if (unit != null) {
				checkPushMsgFromNet(unit, true);
			}
		}
	}

	/**
	 * Runs on mHandler after FAIL_DELAY_TIME, removes itself from mRetryRunnable, and repeats the
	 * rate-limited single-package check. It does nothing once onDestroy has nulled the list.
	 */
	class RetryCheckRunnable implements Runnable {

		public String pkg;

		public RetryCheckRunnable(String pkg) {
			this.pkg = pkg;
		}

		@Override
		public void run() {
			if (mRetryRunnable != null && mInfoManager != null) {

				if (mRetryRunnable != null) {
					mRetryRunnable.remove(this);
				}

				if (pkg != null) {
					PushPkgUnit unit = mInfoManager.getPkgUnit(pkg);
					if (unit != null) {
						Log.v(TAG, "retry check controller info[" + pkg + "]");
						sendCheckMessage(pkg);
					}
				}
			}
		}
	}

	/**
	 * Like RetryCheckRunnable, but it fetches the message list again instead of repeating the time
	 * check.
	 */
	class RetryGetMsgRunnable implements Runnable {

		public String pkg;

		public RetryGetMsgRunnable(String pkg) {
			this.pkg = pkg;
		}

		@Override
		public void run() {
			if (mRetryRunnable != null && mInfoManager != null) {

				if (mRetryRunnable != null) {
					mRetryRunnable.remove(this);
				}

				if (pkg != null) {
					PushPkgUnit unit = mInfoManager.getPkgUnit(pkg);
					if (unit != null) {
						Log.v(TAG, "retry get controller info[" + pkg + "]");
						getPushMessageContent(pkg);
					}
				}
			}
		}

	}

	/**
	 * isUseDownload selects addDownloadTask for multi-part downloads and addTask otherwise.
	 */
	class RetryDownloadRunnable implements Runnable {

		DownloadFileTask retrytask;
		PushData data;

		boolean isUseDownload = false;

		public RetryDownloadRunnable(DownloadFileTask task, PushData data) {

			if (task instanceof DownloadFileTask) {
				retrytask = new DownloadFileTask(task);
				isUseDownload = false;
			} else if (task instanceof MuliteDownloadFileTask) {
				retrytask = new MuliteDownloadFileTask((MuliteDownloadFileTask) task);
				isUseDownload = true;
			}

			this.data = data;

			PushData retryData = new PushData(data);
			retryData.isRetryDownload = true;
			// The failed task's attach is replaced with a copy flagged as a retry.
			task.attach = retryData;
		}

		@Override
		public void run() {
			if (retrytask != null && data != null) {
				// A task whose token starts with "download" is dropped when the device is not on
				// Wi-Fi or Ethernet, and no further retry is queued.
				if (retrytask.token != null && retrytask.token.startsWith("download")) {
					// whether wifi or not
					if (!NetworkManager.isWifiOrEthernet(BrisatoControllerService.this)) {
						return;
					}
				}

				if (mNetworkManager != null) {
					if (isUseDownload) {
						mNetworkManager.addDownloadTask(retrytask);
					} else {
						mNetworkManager.addTask(retrytask, false);
					}
				}
			}
		}
	}

	@Override
	protected void handleCmd(ControlCmd cmd) {
		// The superclass handles the command first, and then the package is read from "pkg".
		super.handleCmd(cmd);

		String pkg = cmd.getString("pkg");
		long dataid = 0;
		switch (cmd.getCmd()) {
		case PUSH_CMD_DOWNLOAD_START:
			dataid = cmd.getLong("dataid");
			// special id requesting the Brisato driver download
			if (dataid == -255L) {

				// Data id -255 waits 20 seconds and then requests the driver using the channel
				// code and the md5, unless a "download:brisato" task already exists. Nothing
				// happens without an md5.
				if (mNetworkManager != null) {
					final String md5 = cmd.getString("md5");
					if (md5 != null && mHandler != null) {
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								NetworkTask task = mNetworkManager.getTaskByToken("download:brisato");

								if (task == null) {
									GlobalLog.v("req download brisato driver");
									mNetworkManager.downloadBrisatoFromServer(BrisatoControllerService.this,
											mInfoManager.getChannelCode(null), md5);
								}
							}
						}, 1000 * 20);

					}
				}
			} else {
				// Any other id is looked up and passed to startDownloadFromUI.
				PushData data = mInfoManager.getPushData(dataid);
				startDownloadFromUI(data);
			}

			break;

		case PUSH_CMD_DOWNLOAD_STOP:
			// Stops the download and records operation 8. An unknown id does nothing.
			dataid = cmd.getLong("dataid");
			PushData data = mInfoManager.getPushData(dataid);
			if (data == null) {
				break;
			}

			stopDownload(data);

			if (mStat != null) {
				mStat.addOperation(data.getId(), 8);
			}

			break;

		case PUSH_CMD_SET_PARA:
			// Recognized keys are "channel" (a string), "icon" (an integer resource id) and
			// "class" (an integer version id). A value that is not an integer is caught and
			// logged.
			String key = cmd.getString("key");
			String value = cmd.getString("value");

			if (key != null && value != null && mInfoManager != null) {
				try {
					if (key.equals("channel")) {
						mInfoManager.setChannelCode(value, pkg);
					} else if (key.equals("icon")) {
						setIconId(Integer.parseInt(value));
					} else if (key.equals("class")) {
						int vid = Integer.parseInt(value);
						mInfoManager.setVersionId(vid, pkg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			break;
		case PUSH_CMD_REMOVE_PUSH:
			int dataId = cmd.getInt("dataid");
			boolean isIncludeFile = cmd.getBoolean("isIncludeFile");

			if (mInfoManager != null) {
				// Removes the entry, including its files when isIncludeFile is set.
				mInfoManager.removePushData(dataId, isIncludeFile);
			}
			break;

		case PUSH_CMD_UPDATE_PUSHDATA: {
			// Builds a PushData from the command's bundle and stores it for pkg.
			PushData pdata = new PushData(cmd.getDataBundle());
			mInfoManager.updatePushData(pdata, pkg);
		}

			break;

		case PUSH_CMD_SYNC_CHECK_LIST:
			Bundle bun = cmd.data;
			if (bun != null) {
				// Each bundle in "list" becomes a PushCheckComponent, and the resulting list is
				// handed to syncCheckPkgList.
				List<Bundle> list = bun.getParcelableArrayList("list");
				List<PushCheckComponent> clist = new ArrayList<>();
				for (Bundle item : list) {
					clist.add(new PushCheckComponent(item));
				}

				if (mInfoManager != null) {
					mInfoManager.syncCheckPkgList(clist);
				}
			}
			break;

		case PUSH_CMD_REMOVE_CHECK_UNIT:
			if (mInfoManager != null) {
				mInfoManager.removePushCheckUnit(pkg);
			}

			break;

		case PUSH_CMD_START_CHECK_UNIT:
			if (mStat != null) {
				Log.v(TAG, "PREPARE CHECK UNIT: " + pkg);

				String gid = cmd.getString("gid");
				if (gid == null || gid.length() == 0) {
					// A missing gid becomes "-1", which checkPushMsgFromNet treats as having no
					// gid.
					gid = "-1";
				}

				if (pkg != null) {
					mInfoManager.addCheckUnit(pkg, gid);

					// The new unit is checked at once, and then the key map is reloaded.
					sendCheckMessage(pkg);
				}

				if (mControllerKeyMapManager != null) {
					mControllerKeyMapManager.startLoadKeyMap(false);
				}
			}

			break;

		case PUSH_CMD_OP_STAT:
			// Records the operation code op for the entry id pid.
			long pid = cmd.getLong("pid");
			int op = cmd.getInt("op");
			if (mStat != null) {
				mStat.addOperation(pid, op);
			}

			break;

		case PUSH_CMD_CLEAR_DATA:
			if (pkg != null && mInfoManager != null) {
				mInfoManager.clearPushDataByPackageName(pkg);
			}
			break;

		}

	}

	@Override
	public void addStatItem(long statid, int type) {
		if (mStat != null) {
			mStat.addOperation(statid, type);
		}
	}

	@Override
	public void clearPushDataByPackageName(String packageName) {
		if (mInfoManager != null) {
			mInfoManager.clearPushDataByPackageName(packageName);
		}

	}

	/**
	 * Returns 0 when no info manager exists.
	 */
	@Override
	public int isUpdateMsgDisplay(PushData data, String pkg) {
		return mInfoManager == null ? 0 : mInfoManager.isUpdateMsgDisplay(data, pkg);

	}

	/**
	 * Returns -1 when no info manager exists, so callers treat the message as invalid.
	 */
	@Override
	public int checkUpdateMsg(PushData data, String pkg) {
		return mInfoManager == null ? -1 : mInfoManager.checkUpdateMsg(data, pkg);
	}

	@Override
	public PushPkgUnit getPkgUnit(String pkg) {
		return mInfoManager == null ? null : mInfoManager.getPkgUnit(pkg);
	}

	@Override
	public void removePushData(long id, boolean isIncludeFile) {
		if (mInfoManager != null) {
			mInfoManager.removePushData(id, isIncludeFile);
		}
	}

	/**
	 * Applies only to this service's own package; it asks ServiceManager for an activity intent
	 * named "com.brisato.ui.main", which may be null.
	 */
	public Intent checkBrisatoDefaultMsg(String pkg) {
		if (pkg == null || !TextUtils.equals(pkg, getPackageName())) {
			return null;
		}

		Intent intent = ServiceManager.getActivityIntent(BrisatoControllerService.this, "com.brisato.ui.main");
		return intent;
	}

	/**
	 * For example, "brisato=2#gameid=15#customid=7" gives an op of 2, a gameId of 15 and a
	 * customId of 7. A value that is missing or fails to parse stays -1, and content without the
	 * prefix returns null.
	 */
	public Intent checkBrisatoMsg(String content) {
		if (content.startsWith("brisato=")) {
			int op = -1;
			long gameId = -1;
			long customId = -1;

			// The text is cut at the first "\r", unless that character is at position 0.
			int end = content.indexOf("\r");
			if (end > 0) {
				content = content.substring(0, end);
			}

			content.replace("\r", "");
			content.replace("\n", "");

			String[] list = content.split("#");

			for (String item : list) {
				// Only the text between the first and second "=" is used as the value.
				String[] kv = item.split("=");
				if (kv.length > 1) {
					String key = kv[0];
					String value = kv[1];
					if (key.trim().equals("brisato")) {
						try {
							op = Integer.parseInt(value);
						} catch (Exception ex) {

						}
					} else if (key.trim().equals("gameid")) {
						try {
							gameId = Long.parseLong(value);
						} catch (Exception ex) {

						}
					} else if (key.trim().equals("customid")) {
						try {
							customId = Long.parseLong(value);
						} catch (Exception ex) {

						}
					}
				}
			}

			Intent intent = ServiceManager.getActivityIntent(BrisatoControllerService.this, "com.brisato.ui.main");
			if (intent == null) {
				return null;
			} else {
				intent.putExtra("op", op);
				intent.putExtra("gameId", gameId);
				intent.putExtra("customId", customId);

				// Version 11 and above also clears the task, so the activity opens on a fresh
				// stack.
				if (BTUtil.getAndroidVersion() >= 11) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				return intent;
			}
		}

		return null;
	}

	@Override
	public void onControllerKeyMapUpdate() {
		// only the load-complete event is dispatched
	}

	/**
	 * Tells connected clients that the key map has finished loading, using
	 * PUSH_CMD_KEYMAP_LOAD_COMP.
	 */
	@Override
	public void onControllerKeyMapLoadComplete() {
		ControlCmd cmd = new ControlCmd(PUSH_CMD_KEYMAP_LOAD_COMP);
		dispatchEventData(cmd);
	}
}
