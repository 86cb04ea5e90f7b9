/*
 * Runs a single, lazily created manager that fetches one VR ad, downloads its image and beacon
 * files, and hands the finished ad to the caller's listener. The network manager is bound to a
 * worker HandlerThread and calls back into the two listener methods here. Those callbacks parse
 * the ad response, start the downloads, retry failures and report each step's outcome back through
 * the network manager. mShowInfoList, mRegList and the preferences are shared across these paths.
 * Activities must register through onActivityCreate and onActivityDestory, because the last
 * destroy schedules exit(), which tears down the thread, temp files and the singleton.
 */
package com.brisato.vr.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.lib.vr.NVRLog;
import com.brisato.lib.vr.NVRShowInfo;
import com.brisato.lib.vr.BrisatoVRView;
import com.brisato.lib.vr.OnAdLoadListener;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both network-task and download-task callbacks, so it also routes results between the
 * request, download and reporting steps.
 */
public class VRShowManager implements OnNetworkTaskListener, OnDownloadTaskListener {
	private static final String TAG = "VRShowManager";
		
	/**
	 * 10 * 60 * 1000 = 600,000 ms. isEnableShow compares the time since the last saved show time
	 * against this value.
	 */
	public static long CHECK_SHOW_TIME_INTERVAL = 10 * 60 * 1000;
	public static long TEST_SHOW_TIME_INTERVAL = 30 * 1000;
	
	/**
	 * exit() sets this back to null, so the next getInstance builds a fresh instance with a new
	 * worker thread.
	 */
	static VRShowManager self;
	
	String mContextTag;
	
	Context mContext;
	PreferencesUtil mPref;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a thread that has a Looper; exit() is posted here.
	 */
	Handler mMainHandler = new Handler();
	
	HandlerThread mWorkThread = null;
	Handler mWorkHandler = null;
	
	static String deviceId;
	
	VRShowNetworkManager mNetworkManager;
	/**
	 * Holds each ad whose image download has been started; deleteShowInfo removes entries and
	 * exit() clears the list.
	 */
	List<NVRShowInfo> mShowInfoList = new ArrayList<NVRShowInfo>();
	
	boolean isShown = false;
	boolean isBrisatoGuideShow = false;
	boolean isEnable = true;
	/**
	 * While true, requestAdShow returns early; exit() resets it to false.
	 */
	boolean hasShow = false;
	
	
	/**
	 * Synchronized so concurrent first calls cannot create two instances; the context is used only
	 * on that first creation.
	 */
	public synchronized static VRShowManager getInstance(Context context){
		if (self == null){
			self = new VRShowManager(context);
		}
		
		return self;
	}
	
	/**
	 * Holds the context.toString() tag of each live activity; when it becomes empty, the delayed
	 * exit is armed.
	 */
	List<String> mRegList = new ArrayList<String>();
	
	private VRShowManager(Context context){
		// Keeping the application context rather than the passed activity avoids holding a
		// reference to an activity after it is destroyed.
		mContext = context.getApplicationContext();
		
		mWorkThread = new HandlerThread("brisato-vrshow-thread");
		mWorkThread.start();
		mWorkHandler = new Handler(mWorkThread.getLooper());
		
		// The configuration is loaded on the worker thread, so ShowConfig values read by
		// requestAdImg come from this load once it has run.
		mWorkHandler.post(new Runnable(){

			@Override
			public void run() {
				ShowConfig.getInstance().loadConfiguration(mContext);
			}
			
		});
		
		mNetworkManager = VRShowNetworkManager.getInstance(mWorkHandler, mContext);
		mNetworkManager.addNetworkTaskListener(this);
		mNetworkManager.addDownloadTaskListener(this);
		
		mPref = new PreferencesUtil(context, "brisato_sdk_vrshow");
		deviceId = mPref.getStringData("device_id", null);
		// The fallback ID from DeviceUuidFactory is only cached in the static field and is not
		// written back to preferences here.
		if (deviceId == null || deviceId.isEmpty()) deviceId = DeviceUuidFactory.getDeviceId(mContext);
	
		// Removes leftover download files from a previous run before any new download starts.
		deleteOldTempDataAll();
	}
	
	
	public synchronized void onActivityCreate(Context context){
		String tag = context.toString();		
		// A tag that is already registered is ignored, so a pending exit is cancelled only when a
		// new activity registers.
		if (!mRegList.contains(tag)){
			mRegList.add(tag);
			if (mExitRunnable != null && mWorkHandler != null){
				mWorkHandler.removeCallbacks(mExitRunnable);
				mExitRunnable = null;
			}
		}
	}
	
	public synchronized void onActivityDestory(Context context){
		String tag = context.toString();
		
		mRegList.remove(tag);
		
		// Replaces any earlier pending exit, so the 5,000 ms delay restarts from the last destroy.
		if (mRegList.size() == 0){
			if (mWorkHandler != null){
				if (mExitRunnable != null) mWorkHandler.removeCallbacks(mExitRunnable);
				mExitRunnable = new ExitRunnable();
				mWorkHandler.postDelayed(mExitRunnable, 5 * 1000);
			}
		}
	}
	
	
	/**
	 * Passes the show_vr and beacons_vr internal folders to FileUtils with each of the names used
	 * by the download paths; it is called at startup and again in exit().
	 */
	private void deleteOldTempDataAll(){
		FileUtils.deleteAllTempFiles(FileUtils.getInternalPath(mContext, "show_vr"), "temp");
    	FileUtils.deleteAllTempFiles(FileUtils.getInternalPath(mContext, "show_vr"), "vrshow");
    	FileUtils.deleteAllTempFiles(FileUtils.getInternalPath(mContext, "beacons_vr"), "temp");
    	FileUtils.deleteAllTempFiles(FileUtils.getInternalPath(mContext, "beacons_vr"), "gif");
	}
	
	public void updateBrisatoGuide(boolean isShow){
		Log.v(TAG, "update brisato guide state: " + isShow);
		isBrisatoGuideShow = isShow;
	}
	
	public void trackAdResult(NVRShowInfo si, int time, int effect){
		if (mNetworkManager != null){
			mNetworkManager.trackViewShow(si, time, effect);
		}
	}

	
	/**
	 * Takes the company, app and advertising IDs from the ShowConfig singleton and delegates to
	 * requestAdShow.
	 */
	public void requestAdImg(BrisatoVRView.AdDimen dimen, OnAdLoadListener listener){
		requestAdShow(dimen, ShowConfig.getInstance().comId, ShowConfig.getInstance().appId, ShowConfig.getInstance().googleAdId, listener);
	}
	
	
	/**
	 * The guards run in order: class presence, an already started show, then network availability.
	 * Any failed guard drops the request without calling the listener.
	 */
	private void requestAdShow(BrisatoVRView.AdDimen dimen, String comId, String appId, String adId, OnAdLoadListener listener){
		// Ads are requested only when com.brisato.lib.controller.InfoActivity can be loaded.
		if (!isExistInfoActivity()) {
			return;
		}
		
		if (hasShow){
			Log.v(TAG, "show already started, pending to next");
			return;
		}
		
		//check network and request img
		if (mNetworkManager == null || mContext == null || !VRShowNetworkManager.checkNet(mContext)){
			Log.v(TAG, "show get msg failed due to network");
			return;
		}

		Log.v(TAG, "show get msg");
		// A null request means the network manager did not create one. Otherwise the request is
		// reported and the current time is saved, which restarts the 600,000 ms window checked by
		// isEnableShow.
		VRShowRequest req = mNetworkManager.getShownInfo(dimen, comId, appId, adId, listener);
		if (req != null){
			mNetworkManager.notifyReqShowInfo(req);
			saveShowTime(System.currentTimeMillis());
		} else {
			Log.v(TAG, "show get msg failed2");
		}
	}
	
	public boolean hasLauncherShow(){
		if (mPref == null) return false;
		else {
			// Reads the "is_lanucher" flag; exit() writes it back to false.
			return mPref.getBooleanData("is_lanucher");
		}
	}
	
	/**
	 * Example: with a last show time of 1,000,000 ms, a current time of 1,599,999 gives a gap of
	 * 599,999, so the result is false; at 1,600,000 it becomes true. saveShowTime(0) after a
	 * failure makes the next check pass at once.
	 */
	public boolean isEnableShow(){
		long lastRequestTime = mPref.getLongData("last_show_time");
		long curTime = System.currentTimeMillis();
		if (curTime - lastRequestTime >= CHECK_SHOW_TIME_INTERVAL){
			return true;
		}
		
		return false;
	}
	
	public void saveShowTime(long time){
		if (mPref != null) mPref.saveLongData("last_show_time", time);
	}
	

	
	private Runnable mExitRunnable;
	
	class ExitRunnable implements Runnable{

		/**
		 * Runs on the worker thread after the delay. It rechecks mRegList because an activity may
		 * have registered in the meantime, then moves to the main handler to call exit().
		 */
		@Override
		public void run() {
			if (mRegList.size() == 0 && mMainHandler != null){
				mMainHandler.post(new Runnable(){

					@Override
					public void run() {
						exit();
					}
					
				});
			}
		}
		
	}
	
	/**
	 * The network manager is dropped only when it has no running task; otherwise it is kept and
	 * only logged. The worker thread is quit and its handler cleared. Because self is set to null
	 * at the end, later callers get a new instance.
	 */
	private void exit(){
		isShown = false;
		hasShow = false;
		
		if (mNetworkManager != null){
			if (!mNetworkManager.hasRunningTask()){
				mNetworkManager.shutDownNetwork();
				mNetworkManager = null;
				Log.v(TAG, "show network exit");
			} else Log.v(TAG, "show network wait task");
		}
		
		if (mWorkThread != null){
			mWorkThread.quit();
			mWorkThread = null;
		}
		
		if (mWorkHandler != null) mWorkHandler = null;
		
		if (mPref != null) mPref.saveBooleanData("is_lanucher", false);
		
		mRegList.clear();
		
		deleteOldTempDataAll();
		NVRLog.v("SHOW EXIT");
		
		self = null;
		mContext = null;
		mShowInfoList.clear();
	}
	
	

	/**
	 * If the info, its request or the request's listener is missing, it logs which one is null and
	 * notifies no one; otherwise it reports SUCCESS with the info to that listener.
	 */
	public void OnShowInfoReady(NVRShowInfo info){
		if (info == null || info.request == null || info.request.listener == null){
			NVRLog.e("info or request or listener is null: " + (info == null ? "info is null" : "info is not null") + (info == null || info.request == null ? "request is null" : "request is not null") + (info == null || info.request == null || info.request.listener == null ? "listener is null" : "listener is not null"));
		} else {
			info.request.listener.OnAdResult(NVRShowInfo.NVR_SHOW_RESULT.SUCCESS, info);
		}
	}

	
	@Override
	public void onDownloadTaskStateChanged(int taskId, int state, long copysize, int percent,
			DownloadFileTask task) {
		// 602: image download, 603: beacons download
		if (taskId == 602){
			NVRShowInfo info = (NVRShowInfo)task.attach;
			if (info == null || mContext == null) return;
			
			// On state 103 the downloaded file is checked. A missing file goes through the same
			// failure path as state -2, so it can be retried.
			if (state == 103){
				File file = task.mDownloadFile;
				if (file == null || !file.exists()){
					NVRLog.v("DOWNLOAD SHOW FILE NOT EXIST");
					info.setCurrentState(NVRShowInfo.VR_SHOW_STATE.DOWNLOAD_IMG);
					onShowInfoFailed(info, task);
				}else {
					NVRLog.v("DOWNLOAD SHOW FILE SUCC: " + file.getAbsolutePath());
					
					// imageFile is set before OnShowInfoReady, so the listener receives an info
					// object that already points at the local image.
					info.imageFile = file;
					
					if (mNetworkManager != null) mNetworkManager.notifyShowResult(info.request, VRShowRequest.OP_TYPE.DOWNLOAD_IMG, task.getStatus());
					
					OnShowInfoReady(info);
				}
			} else if (state == -2){
				NVRLog.v("DOWNLOAD SHOW FILE FAILED");
				onShowInfoFailed(info, task);
			}
		} else if (taskId == 603){
			NVRShowInfo info = (NVRShowInfo)task.attach;
			if (info == null || mContext == null) return;
			
			if (state == 103){
				NVRLog.v("DOWNLOAD SHOW BEACONS SUCC");
				
				if (mNetworkManager != null) mNetworkManager.notifyShowResult(info.request, VRShowRequest.OP_TYPE.DOWNLOAD_BEACONS, task.getStatus());
			} else if (state == -2){
				NVRLog.v("DOWNLOAD SHOW BEACONS FAILED");
				onShowInfoFailed(info, task);
			}
		}
	}
	
	/**
	 * Each failure raises the request's per-kind counter before the comparison with 2. The first
	 * failure (counter 1) retries once; the second (counter 2) reports the final result, deletes
	 * the ad's files and saves 0 as the show time so the cool-down no longer blocks a new request.
	 */
	private void onShowInfoFailed(NVRShowInfo info, NetworkTask task){
		if (info == null || mContext == null || task == null) return;
		
		if (task.taskId == 602){
			VRShowRequest req = info.request;
			if (req == null) Log.e(TAG, "why request is null?");
			req.retry_download_img++;
			Log.v(TAG, "show on img failed");
			NVRLog.v("show on img failed: " + task.getStatus() + " : " + task.webContent);
			if (req.retry_download_img < 2){
				Log.v(TAG, "show retry img");
				startDownloadShowInfo(info);
			} else {
				mNetworkManager.notifyShowResult(info.request, VRShowRequest.OP_TYPE.DOWNLOAD_IMG, task.getStatus());
				deleteShowInfo(info);
				saveShowTime(0);
			}
		}else if (task.taskId == 603){
			VRShowRequest req = info.request;
			if (req == null) Log.e(TAG, "why request is null?");
			req.retry_download_beacons++;			
			NVRLog.v("show on beacons failed: " + task.getStatus() + " : " + task.webContent);
			if (req.retry_download_beacons < 2){
				Log.v(TAG, "show retry beacons");
				mNetworkManager.startDownloadBeaconsInfo(info);
			} else {
				mNetworkManager.notifyShowResult(info.request, VRShowRequest.OP_TYPE.DOWNLOAD_BEACONS, task.getStatus());
				deleteShowInfo(info);
				saveShowTime(0);
			}
		} 
	}
	
	/**
	 * Iterates over a copy, so the loop never walks mShowInfoList itself while other code adds or
	 * removes entries.
	 */
	private boolean isExistShowInfo(String addr){
		boolean isExist = false;
		List<NVRShowInfo> list = new ArrayList<NVRShowInfo>();
		list.addAll(mShowInfoList);
		for (NVRShowInfo ad : list){
			if (TextUtils.equals(ad.getImageUrl(), addr)){
				isExist = true;
				break;
			}
		}
		
		return isExist;
	}

	@Override
	public void onNetworkTaskStateChanged(int taskId, String token, int state, NetworkTask task) {
		// Task 600 carries the ad-info response. Success is parsed into an NVRShowInfo, and
		// failure or an unparsable body goes to retryGetShowInfo.
		if (taskId == 600){
			//get msg, download
			if (state == 0){
				NVRLog.v("SHOW VR MSG GET: " + task.getResult());
				Log.v(TAG, "show get msg succ");
				VRShowRequest req = null;
				if (task.attach != null && task.attach instanceof VRShowRequest){
					req = (VRShowRequest)task.attach;
				}
				
				if (req == null){
					Log.e(TAG, "req is null during network");
					return;
				}
				
				try {
					// A body whose status is not "success" takes the else branch with its message.
					// A missing "beacons" array makes getJSONArray throw, which the catch turns
					// into an "invalid json" retry.
					JSONObject json = new JSONObject(task.getResult());
					if (json != null){
						String status = json.optString("status");
						if (TextUtils.equals("success", status)){
							String adimage = json.optString("adimage");
							String click = json.optString("clicktarget");
							
							JSONArray beacons = json.getJSONArray("beacons");
							List<String> beaconsList = new ArrayList<String>();
							for (int j = 0; j < beacons.length(); j++){
								String bea = beacons.getString(j);
								if (bea == null) continue;
								beaconsList.add(bea);
							}
							
					
							if (task.attach != null && task.attach instanceof VRShowRequest ){
								NVRShowInfo info = new NVRShowInfo(req);
								info.setImageUrl(adimage);
								info.setBeaconsList(beaconsList);
								info.target = click;
								// Both a missing URL and the literal string "null" count as no
								// image. In that case nothing is downloaded, stored or reported.
								if (info.getImageUrl() != null && !TextUtils.equals(info.getImageUrl(), "null")){
									req.setResMsg("ok");
									mNetworkManager.notifyShowResult(req, VRShowRequest.OP_TYPE.CHECK, task.getStatus());
									
									NVRLog.v("GET AD INFO: " + info);
									Log.v(TAG, "show start get img");
									// The info is added to the list before its download starts, so
									// later failure handling through deleteShowInfo can find and
									// remove it.
									mShowInfoList.add(info);
									if (startDownloadShowInfo(info)){
										info.setCurrentState(NVRShowInfo.VR_SHOW_STATE.DOWNLOAD_IMG);
									}
									
									// Beacon files are fetched only when the response listed at
									// least one beacon; with an empty array the ad proceeds on the
									// image alone.
									if (info.getBeaconsList() != null && info.getBeaconsList().size() > 0){
										if (mNetworkManager != null && mNetworkManager.startDownloadBeaconsInfo(info)){
											info.setCurrentState(NVRShowInfo.VR_SHOW_STATE.DOWNLOAD_IMG);
										}
									}
								}
								
							}
						} else {
							String message = json.optString("message");
							NVRLog.e("get ad info failed: " + message);
							req.setResMsg(message);
							
							retryGetShowInfo(task);
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.v(TAG, "show get msg info failed");
					req.setResMsg("invalid json");
					
					retryGetShowInfo(task);
				}
				
			} else if (state == -1){
				NVRLog.e("SHOW VR MSG GET FAILED: " + task.getStatus() + ":" + task.getResult());
				
				retryGetShowInfo(task);
			}
		} else if (taskId == 605){
			if (state == 0){
				Log.v(TAG, "show notify succ");
			} else if (state == -1){
				Log.v(TAG, "show notify failed: " + task.getResult());
				
				if (task.attach != null && task.attach instanceof VRShowRequest){
					VRShowRequest req = (VRShowRequest)task.attach;
					// A notify retry is issued only while the request's counter is below 2; this
					// method does not change the counter itself.
					if (req.retry_notify_res_nvr < 2){
						NVRLog.v("RETRY NOTIFY SHOW RES: " + task.token);
						mNetworkManager.retryNotifyShowResult(req, task.token);
					}
				}
			}
		} else if (taskId == 601){
			if (state == -1){
				NVRLog.e("TRACK MSG GET FAILED: " + task.getStatus() + ":" + task.getResult());
				
				if (task.attach != null && task.attach instanceof VRShowRequest){
					VRShowRequest req = (VRShowRequest)task.attach;
					if (req.retry_check_nvr < 2){
						NVRLog.v("RETRY Notify check show res");
						mNetworkManager.retryNotifyReqShowInfo(req);
					}
				}
			} else if (state == 0){				
				NVRLog.v("Notify nvr check succ: " + task.getResult());
			}
		} else if (taskId == 604){
			if (state == 0){
				NVRLog.v("track res succ");
				
				if (task.attach != null && task.attach instanceof NVRShowInfo ){
					NVRShowInfo info = (NVRShowInfo)task.attach;
					
					// The message stays "unknown" when the response body cannot be parsed as JSON,
					// because any exception from parsing is swallowed.
					String msg = "unknown";
					try {
						JSONObject json = new JSONObject(task.getResult());
						if (json != null){
							msg = json.optString("message");
						}
					} catch (Exception e){}
					
					if (mNetworkManager != null) {
						info.request.res_msg = msg;
						mNetworkManager.notifyShowResult(info.request, VRShowRequest.OP_TYPE.SHOW, task.getStatus(), info.getTime(), info.getEffect());
					}
				} else {
					Log.e(TAG, "why task attach is error in track show");
				}
			}else if (state == -1){
				NVRLog.v("track res failed");
				
				if (task.attach != null && task.attach instanceof NVRShowInfo ){
					NVRShowInfo info = (NVRShowInfo)task.attach;
					// Below two attempts the track call is retried. After that the failure is
					// reported as the SHOW result, using the server message when one can be
					// parsed.
					if (info.retry_track < 2){
						NVRLog.v("RETRY track res");
						if (mNetworkManager != null) mNetworkManager.retryTrackViewShow(task);
					} else {
						String msg = "unknown";
						try {
							JSONObject json = new JSONObject(task.getResult());
							if (json != null){
								msg = json.optString("message");
							}
						} catch (Exception e){}
						
						if (mNetworkManager != null) {
							info.request.res_msg = msg;
							mNetworkManager.notifyShowResult(info.request, VRShowRequest.OP_TYPE.SHOW, task.getStatus(), info.getTime(), info.getEffect());
						}
					}
				} else {
					Log.e(TAG, "why task attach is error in track show");
				}
			}
		}
	}
	
	/**
	 * Returns true only when a new check request was issued. It returns false after reporting the
	 * final CHECK result, or when the task carries no VRShowRequest.
	 */
	public boolean retryGetShowInfo(NetworkTask task){
		if (task.attach != null && task.attach instanceof VRShowRequest){
			VRShowRequest req = (VRShowRequest)task.attach;
			if (req.retry_check < 2){
				NVRLog.v("RETRY CHECK SHOW");
				mNetworkManager.retryShowInfo(req);
				return true;
			} else {
				mNetworkManager.notifyShowResult(req, VRShowRequest.OP_TYPE.CHECK, task.getStatus());
			}
		}
		
		return false;
	}
	
	/**
	 * Leftover temp files for the same image suffix are removed first; the boolean comes from the
	 * network manager's start call.
	 */
	public boolean startDownloadShowInfo(NVRShowInfo info){
		if (info == null || mContext == null) return false;
		
		checkOldFile(info);
		return mNetworkManager.startDownloadShowInfo(info);
	}
	
	/**
	 * The suffix runs from the last dot of the image URL. For example "img/b.jpg" gives ".jpg", so
	 * files like "show_img.jpg.temp" in show_vr are deleted. A URL with no dot leaves everything
	 * in place.
	 */
	public void checkOldFile(NVRShowInfo info){
		if (info == null || mContext == null || info.getImageUrl() == null){
			return;
		}
		
		File dir = new File(FileUtils.getInternalPath(mContext, "show_vr"));
		int start = info.getImageUrl().lastIndexOf(".");
		if (start < 0) return;
		
		final String suffix = info.getImageUrl().substring(start);
		if (dir.exists()){
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					String imgname = "show_img" + suffix;
					return name.endsWith(".temp") && name.startsWith(imgname);
				}
			};
			File[] list = dir.listFiles(filter);
			if (list != null && list.length > 0){
				for (File f : list){
					f.delete();
				}
			}
		}
	}
	
	/**
	 * Uses reflection, so the result depends only on whether that class can be loaded at runtime.
	 */
	boolean isExistInfoActivity(){
		boolean isExist = false;
		
		try {
			Class.forName("com.brisato.lib.controller.InfoActivity");
			isExist = true;
		} catch (ClassNotFoundException e) {
		}
		
		return isExist;
	}
	
	/**
	 * Each beacon name is appended to the beacons_vr path, and a file is deleted only if its
	 * canonical path lies under that folder. A name such as "../x" is skipped.
	 */
	public void deleteShowInfo(NVRShowInfo info){
		if (info != null){
			checkOldFile(info);
			
			File pic = info.imageFile;
			if (pic != null && pic.exists()){
				pic.delete();
			}
			
			List<String> beacons = info.getBeaconsList();
			if (beacons != null && beacons.size() > 0){
				String beaconsPath = FileUtils.getInternalPath(mContext, "beacons_vr");
				for (String bea : beacons){
					File file = new File(beaconsPath + bea);
					if (!isInsideDir(beaconsPath, file)) continue;
					if (file.exists()) file.delete();
				}
			}
			
			mShowInfoList.remove(info);
		}
	}

	/**
	 * Adding the separator to the base rejects the base folder itself and siblings that share its
	 * prefix, such as a "beacons_vr2" folder. Failure to resolve either path returns false.
	 */
	private static boolean isInsideDir(String basePath, File file){
		try {
			String base = new File(basePath).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}
	
	/**
	 * Returns the cached static ID and fills it from DeviceUuidFactory only when it is null or
	 * empty, so it also works before any instance exists.
	 */
	public static String getDeviceId(Context context){
		if (deviceId == null || deviceId.isEmpty()) {
			deviceId = DeviceUuidFactory.getDeviceId(context);
		}
		return deviceId;
	}
}
