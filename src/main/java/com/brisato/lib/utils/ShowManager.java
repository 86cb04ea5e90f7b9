/*
 * Fetches, downloads and displays one promotional image (a "show") through InfoActivity, and
 * tracks what the user does with it. register builds a singleton that owns a worker HandlerThread
 * and listens to NetworkShowManager. requestStartShow first replays an item saved as pending in
 * preferences; otherwise, if the request interval has passed and the network is up, it asks for
 * show info. The task-500 callback turns each "extraAd" JSON entry into a ShowInfo in
 * mShowInfoList and starts image and beacon downloads. Download callbacks retry once, then drop
 * the item, or pass a finished image to requestShowStartInfo, which launches InfoActivity or saves
 * the item as pending.
 */
package com.brisato.lib.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.controller.FileUtils;
import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.controller.InfoActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * show资源管理类
 * 		 异步方法调用回调处理
 */
public class ShowManager implements OnNetworkTaskListener, OnDownloadTaskListener{
	
	private static final String TAG = "ShowManager";
	/**
	 * Singleton set by register and cleared by exit, so getInstance returns null before the first
	 * register and after exit.
	 */
	static ShowManager self;
	//工作线程
	HandlerThread mWorkThread = null;
	//工作线程handler
	Handler mWorkHandler = null; 
	//上下文
	Context mContext;  
	//外界上下文tag
	String mContextTag;
	//用户数据
	ControllerService mService;
	//show网络管理
	NetworkShowManager mNetworkManager;
	//show列表
	List<ShowInfo> mShowInfoList = new ArrayList<ShowInfo>();
	//是否有show在显示
	boolean isShown = false;  
	//Brisato Guide是否在运行
	boolean isBrisatoGuideShow = false;  
	//是否启用show
	boolean isEnable = true;     
	//是否已显示过one show了
	boolean hasShow = false;   
	/**
	 * Mutable static holding 600000 ms, which is 10 minutes. The constructor overwrites it with
	 * the 30 s test value when DEBUG is on, and that value stays for every later instance in the
	 * process.
	 */
	public static long CHECK_SHOW_TIME_INTERVAL = 600000L;      //十分钟更新一次
	public static long TEST_SHOW_TIME_INTERVAL = 30000L;      //测试的时候30s更新一次
	//上一次检查失败重试的次数
	int retry_check = 0; 
	//保存状态的内容
	PreferencesUtil mPref;   

	/**
	 * Time InfoActivity was last launched. Starting at 0 means the first launch always passes the
	 * 30 s gap check in requestShowStartInfo.
	 */
	private long lastReqeustTime = 0;
	/**
	 * Set by requestStartShow. An image that becomes ready 30 s or more after this time is parked
	 * as pending instead of shown.
	 */
	private long requestShowTime = 0;

	/**构造方法
	 * @param context 
	 */
	private ShowManager(Context context) {
		// Keeps the application context so the long-lived singleton does not hold the caller's
		// context.
		mContext = context.getApplicationContext();
		//初始化工作线程
		mWorkThread = new HandlerThread("brisato-show-thread");
		// The thread must be started before getLooper, which returns null for a thread that is not
		// alive.
		mWorkThread.start();
		mWorkHandler = new Handler(mWorkThread.getLooper()); 
		//添加后台线程监听
		mNetworkManager = NetworkShowManager.getInstance(mWorkHandler,mContext);
		mNetworkManager.addNetworkTaskListener(this);  
		mNetworkManager.addDownloadTaskListener(this);
		mPref = new PreferencesUtil(context, "brisato_sdk_show");  
		
		// The interval is replaced before any request is made, so the very first isEnableShow
		// check already uses the debug value.
		if(BrisatoConfig.getInstance().DEBUG){
			CHECK_SHOW_TIME_INTERVAL = TEST_SHOW_TIME_INTERVAL;
		}

		//删除show的temp目录所有文件
		deleteOldTempDataAll();
	}
	
	/**
	 * May return null; callers must register first.
	 */
	public static synchronized ShowManager getInstance() {
		return self;
	}
	
	/**
	 * 注册上下文
	 * @param service 
	 * @return  
	 */
	public synchronized static ShowManager register(ControllerService service){    
		// A null service or context leaves the current singleton, possibly null, untouched.
		if(service == null){
			return self;
		}
		Context context = service.getContext();
		if(context == null){
			return self;
		}

		// A new instance is built only when none exists. Otherwise the existing one is rebound to
		// the new service, context and tag.
		if(self == null || context == null){
			self = new ShowManager(context);  
		}
		self.mContext = context.getApplicationContext();
		// The tag is the registering context's toString. unregister compares against it so that
		// only the latest registrant can tear the manager down.
		self.mContextTag = context.toString();
		self.mService = service; 
		GlobalLog.v("REGISTER SHOW: "+context.toString());    
		return self;
	}
	
	/**
	 * 注销上下文
	 * @param context
	 */
	public synchronized static void unregister(Context context){  
		// An unregister from a context other than the last registered one is ignored.
		if(self == null  || context == null){  
			return;
		}
		String current = self.mContextTag;       
		String un = context.toString();   
		if(un == null || !un.equals(current)){
			return;
		}
		GlobalLog.v("UNREGISTER SHOW: "+un);
		if(self.mWorkHandler != null){   
			//5秒后 释放show
			self.mWorkHandler.postDelayed(new Runnable() {  
				@Override  
				public void run() {
					if(self != null && self.mContextTag == null){ 
						self.exit();
					}
				}
			}, 5000);  
			if(self != null){
				// Clearing the tag right away is what marks this manager for the delayed exit
				// above.
				self.mContextTag = null;
			}
		}
	}

	/**
	 * 删除show下的所有临时文件
	 */
	private void deleteOldTempDataAll(){
		//创建show目录，删除所有临时文件
		FileUtils.deleteAllTempFiles(FileUtils.getInternalPath(mContext,"show"),"temp");
		//创建beacons目录，删除所有临时文件
		FileUtils.deleteAllTempFiles(FileUtils.getInternalPath(mContext,"beacons"),"temp");
		FileUtils.deleteAllTempFiles(FileUtils.getInternalPath(mContext,"beacons"),"gif");
	}

	/**
	 * 更新Nibiru Guide显示状态  
	 * @param isShow
	 */
	public void updateBrisatoGuide(boolean isShow){
		// While true, requestShowStartInfo parks ready items as pending instead of displaying
		// them.
		GlobalLog.v("update brisato guide state: "+isShow);
		this.isBrisatoGuideShow = isShow;  
	}
	
	/**
	 * 开始请求first show
	 * @param isLauncher
	 */
	public void requestStartShow(boolean isLauncher){
		// Resets the failure counter so a failed info request gets one retry per call to this
		// method.
		retry_check = 0;
		if(!isExistInfoActivity()){
			return;
		}

		//优先检查是否有pending的show download
		//受最少显示时间限制

		if(hasShow){
			Log.v(TAG,"show already started, pending to next");
			return;
		}

		// Stamped before the pending check, so a replayed pending item is also measured against
		// the 30 s window.
		requestShowTime = System.currentTimeMillis();

		//检查pending的show data 直接被唤起
		if(checkPendingData()){
			Log.v(TAG,"show use pending data");
			return;
		}

		if(!isEnableShow()){  
			Log.v(TAG,"show too frequent in brisato: "+CHECK_SHOW_TIME_INTERVAL);
			return;
		}
		
		if(mNetworkManager == null || mContext == null || !NetworkManager.checkNet(mContext)){
			Log.v(TAG,"show get msg failed due to network");
			return;
		}
		
		Log.v(TAG,"show get msg");
		// Starts task 500, whose result arrives in onNetworkTaskStateChanged.
		boolean res = mNetworkManager.getShownInfo();
		if(res){
			//记录本次请求的时间
			saveShowTime(System.currentTimeMillis());   
		}else{
			Log.v(TAG,"show get msg failed2");
		}
	}

	/**
	 * 检查pending的数据
	 */
	boolean checkPendingData(){
		boolean res = false;
		//当存在pending的show数据
		String info = getPendingShowInfo();
		if(info != null){
			// Rebuilds the item from the string that savePendingShowInfo stored with getSaveInfo.
			ShowInfo sinfo = new ShowInfo(info);
			// Replays the item only if its image file still exists; otherwise the pending slot is
			// cleared. True is returned even if requestShowStartInfo parks it again.
			if(sinfo.imageFile.exists() && sinfo.imageUrl != null){
				requestShowStartInfo(sinfo);
				res = true;
			}else{
				savePendingShowInfo(null);
			}
		}
		return res;
	}

	
	/**
	 * 是否是首次显示one show
	 * @return
	 */
	public boolean hasLauncherShow(){
		if(mPref == null){
			return false;
		}
		// Within this class the key is only written, as false, by exit.
		return mPref.getBooleanData("is_lanucher");
	}
	
	/**
	 * 距上次请求的时间不少于检查间隔时，才允许请求show
	 * @return
	 */  
	public boolean isEnableShow(){  
		// Example: a stored 0 makes the elapsed time huge, so a request is allowed. A time saved
		// just now blocks requests for 10 minutes, or 30 s in debug.
		long lastRequestTime = mPref.getLongData("last_show_time");
		return (System.currentTimeMillis() - lastRequestTime) >= CHECK_SHOW_TIME_INTERVAL;
	}
	
	/**
	 * 保存show的时间
	 */
	public void saveShowTime(long time){
		if(mPref != null){  
			mPref.saveLongData("last_show_time", time);
		}
	}
	
	/**
	 * 退出show
	 */
	public void exit(){ 
		// A null context makes every later callback and download helper return early.
		mContext = null;
		//show是否退出
		isShown = false;
		//是否显示
		hasShow = false;  
		hasNotifyRes = false;
		//后台服务
		if(mNetworkManager != null){  
			// With no running task the network manager is shut down. Otherwise it is kept and only
			// this listener is detached.
			if(!mNetworkManager.hasRunningTask()){
				//私有网络关闭
				mNetworkManager.shutDownNetwork();
				mNetworkManager = null;
				Log.v(TAG,"show network exit");
			}else{
				// The next manager takes over the results; this one stops listening.
				mNetworkManager.removeNetworkTaskListener(this);
				mNetworkManager.removeDownloadTaskListener(this);
				Log.v(TAG,"show network wait task");
			}
		}
		if(mWorkThread != null){
			//工作线程
			mWorkThread.quit();
			mWorkThread = null;
		}
		if(mWorkHandler != null){
			mWorkHandler = null;
		}
		if (mService != null) {
			mService = null;
		}
		if(mPref != null){
			//第一次开机show设置为false
			mPref.saveBooleanData("is_lanucher", false);
		}
		GlobalLog.v("SHOW EXIT"); 
		// The next register then builds a fresh instance with a new worker thread.
		self = null;
		//showinfo列表清空
		mShowInfoList.clear();
	}

	/**
	 * 下载show资源的异步回调
	 */
	@Override
	public void onDownloadTaskStateChanged(int taskId, int state, long copysize, int percent, DownloadFileTask task) {
		// 501 is the image download and 502 is the beacons download. Only state 103 (success) and
		// -2 (failure) are acted on; other states are ignored.
		if(taskId == 501){
			ShowInfo info = (ShowInfo) task.attach;
			if(info == null || mContext == null){
				//show info失效以及上下文失效，直接忽略
				return;
			}
			if(state == 103){
				//成功下载
				File file = task.mDownloadFile;
				if(file != null && file.exists()){
					//文件存在
					GlobalLog.v("DOWNLOAD SHOW FILE SUCC: "+file.getAbsolutePath());
					// The downloaded file becomes the item's image, which requestShowStartInfo and
					// getShowInfo read.
					info.imageFile = file;
					//回调处理
					if(!hasNotifyRes)
					{
						// notifyAdSucc is sent once until exit. It reports isBeconsSucc as it
						// stands at that moment, which is false if the beacon download has not
						// finished yet.
						hasNotifyRes = true;
						mNetworkManager.notifyAdSucc(isBeconsSucc);
					}
					//启动show后台
					requestShowStartInfo(info);
				}else{
					//文件不存在
					GlobalLog.v("DOWNLOAD SHOW FILE NOT EXIST");
					// The state is set back to the download stage before the retry decision.
					info.mCurrentState = ShowInfo.SHOW_STATE.DOWNLOAD_IMG;
					//show info 文件错误，重试
					onShowInfoFailed(info, task);
				}
			}else if(state == -2){
				//下载失败
				GlobalLog.v("DOWNLOAD SHOW FILE FAILED");
				//show info 文件错误，重试
				onShowInfoFailed(info, task);
			}
		}else if(taskId == 502){
			ShowInfo info = (ShowInfo) task.attach;
			if(info == null || mContext == null){
				//show info失效以及上下文失效，直接忽略
				return;
			}
			if(state == 103){
				GlobalLog.v("DOWNLOAD SHOW BEACONS SUCC");
				// Beacon success only sets the flag; it never triggers display on its own.
				isBeconsSucc = true;
			}else if(state == -2){
				GlobalLog.v("DOWNLOAD SHOW BEACONS FAILED");
				isBeconsSucc = false;
				//show info 文件错误，重试
				onShowInfoFailed(info, task);
			}
		}
	}


	/**
	 * show文件下载异常，进行重试
	 * @param info
	 */
	private void onShowInfoFailed(ShowInfo info,NetworkTask task){
		if(info == null || mContext == null || task == null){
			return;
		}
		if(task.taskId == 501){
			// Per-item counters: a first failure gives 1, which is below 2, so one retry starts. A
			// second failure gives 2, so the item is deleted.
			info.retry_img++;
			Log.v(TAG,"show on img failed");
			GlobalLog.v("show on img failed: "+task.getResCode()+" : "+task.webContent);
			if(info.retry_img < 2){
				//重试一次
				Log.v(TAG,"show retry img");
				startDownloadShowInfo(info);
			}else{
				//删除该info
				//保存显示时间，保证下次再请求
				deleteShowInfo(info);      
				// Writing 0 makes isEnableShow pass on the next request, so a dropped item does
				// not wait out the full interval.
				saveShowTime(0);
			}
		}else if(task.taskId == 502){
			info.retry_beacons++;
			Log.v(TAG,"show on beacons failed");
			GlobalLog.v("show on beacons failed: "+task.getResCode()+" : "+task.webContent);
			if(info.retry_beacons < 2){
				//重试一次
				Log.v(TAG,"show retry beacons");
				mNetworkManager.startDownloadBeaconsInfo(info);
			}else{
				//删除该info
				//保存显示时间，保证下次再请求
				deleteShowInfo(info);
				saveShowTime(0);
			}
		}
	}

	/**
	 * 判断该show是否已经处理过
	 * @param addr
	 * @return
	 */
	private boolean isExistShowInfo(String addr){
		// Iterates a copy of the list, matching image URLs with TextUtils.equals, which accepts
		// nulls.
		List<ShowInfo> list = new ArrayList<ShowInfo>();
		list.addAll(mShowInfoList);
		for(ShowInfo l:list){
			if(TextUtils.equals(l.imageUrl, addr)){
				return true;
			}
		}
		return false;
	}

	
	/**
	 * 网络获取show msg的异步回调
	 * status:0成功，-1失败
	 */
	@Override
	public void onNetworkTaskStateChanged(int taskId, String token, int state, NetworkTask task) {
		
		// 500 is the show info request and 503 is the success notification.
		if(taskId == 500){
			if(state == 0){
				GlobalLog.v("SHOW MSG GET: "+task.getResult());
				Log.v(TAG,"show get msg succ");
				try{
					JSONObject json = new JSONObject(task.getResult());
					if(json != null){
						int res = json.optInt("resCode");//0:表示失败
						Log.v(TAG,"show get msg succ recode: "+res+" task: "+task);
						GlobalLog.v("SHOW RES CODE: "+res);
						if(res != 0){
							// getJSONArray and the getString/getInt calls below throw
							// JSONException when a key is missing; the catch at the end then
							// abandons the whole response.
							JSONArray extraAddList = json.getJSONArray("extraAd");
							if(extraAddList != null){
								for(int i=0;i<extraAddList.length();i++){
									JSONObject extraAdd = extraAddList.getJSONObject(i);
									if(extraAdd != null){
										//是否存在show info
										String addr = extraAdd.getString("adimage");
										if(addr != null){
											// A URL that is already known ends the whole callback,
											// so entries after it in the array are not processed.
											if(isExistShowInfo(addr)){
												//已处理过该show
												Log.v(TAG,"repeat show info cancel");
												return;
											}
										}
										JSONArray beacons = extraAdd.getJSONArray("beacons");
										List<String> beaconsList = new ArrayList<String>();
										for(int j=0;j<beacons.length();j++){
											String bea = beacons.getString(j);
											if(bea != null){
												beaconsList.add(bea);
											}
										}
										String clickTarget = extraAdd.getString("clicktarget");
										boolean z = extraAdd.getInt("isShow") != 0;
										int location = extraAdd.getInt("location");
										String name = extraAdd.getString("name");
										int type = extraAdd.getInt("type");
										// Entries are built only when the request carried a
										// ShowRequest, which seeds the new ShowInfo.
										if(task.attach != null && task.attach instanceof ShowRequest){
											//启动get show
											ShowInfo info = new ShowInfo((ShowRequest)task.attach);
											info.imageUrl = addr;
											info.beaconsList = beaconsList;
											info.target = clickTarget;  
											info.isShown = z; 
											info.location = location;   
											info.source = name;
											info.type = type;
											// The literal text "null" is treated the same as a
											// missing URL.
											if(info.imageUrl != null && !TextUtils.equals(info.imageUrl, "null")){
												if(info.beaconsList != null && info.beaconsList.size() > 0){
													//存在beacons数据，下载beacons图片
													if(mNetworkManager != null){
														boolean res2 = mNetworkManager.startDownloadBeaconsInfo(info);
														if(res2){
															info.mCurrentState = ShowInfo.SHOW_STATE.DOWNLOAD_IMG;
														}
													}
												}
												//下载show图片
												GlobalLog.v("GET AD INFO: "+info);   
												Log.v(TAG,"show start get img");
												// The item is added before its download starts so
												// that download callbacks and the getShowInfo
												// lookups can find it.
												mShowInfoList.add(info);
												boolean res3 = startDownloadShowInfo(info);
												if(res3){
													info.mCurrentState = ShowInfo.SHOW_STATE.DOWNLOAD_IMG;
												}
												
											}
										}
									}
								}
							}else{
								Log.v(TAG,"show get msg extra is null");
							}
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
					Log.v(TAG,"show get msg info failed");
				}
			}else if(state == -1){
				GlobalLog.e("SHOW MSG GET FAILED: "+task.getResCode()+":"+task.getResult());
				//获取show失败，重试
				retry_check++;
				// retry_check starts at 0 from requestStartShow, so the first failure gives 1 and
				// one retry. A second failure gives 2 and stops.
				if(retry_check < 2 && mNetworkManager != null && mContext != null && NetworkManager.checkNet(mContext)){
					GlobalLog.v("RETRY CHECK SHOW");  
					//启动重试
					mNetworkManager.getShownInfo();
				}
			}
		}else if(taskId == 503){
			if(state == 0){
				Log.v(TAG,"show notify succ");
			}else if(state == -1){
				Log.v(TAG,"show notify failed");
			}
		}
	}
	
	/**
	 * 重新下载 show info   
	 * @param info
	 * @return
	 */
	public boolean startDownloadShowInfo(ShowInfo info){
		if(info == null || mContext == null){
			return false;
		}
		// Partial files from an earlier attempt for the same location and type are removed before
		// downloading again.
		checkOldFile(info);
		//网络管理器启动任务
		return mNetworkManager.startDownloadShowInfo(info);
	}
	
	/**
	 * 检查下载的文件
	 */
	public void checkOldFile(ShowInfo info){
		if(info == null || mContext == null){
			return;
		}
		if(info.imageUrl == null){
			return;
		}
		File dir = new File(FileUtils.getInternalPath(mContext,"show"));
		final String suffix;
		// The suffix runs from the last dot in the URL. A URL with no dot returns without deleting
		// anything.
		int start = info.imageUrl.lastIndexOf(".");
		if(start >= 0){
			suffix = info.imageUrl.substring(start);
		}else{
			return;
		}
		if(dir.exists()){
			//目录存在
			FilenameFilter fi = new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					// Example: location 0, type 2 and URL ".../a.png" match files named
					// "show_img_0_2.png...", which must also end in ".temp".
					String name = "show_img_"+info.location + "_" + info.type + suffix;
					//temp结尾，并且以show_img开头
					if(filename.endsWith(".temp") && filename.startsWith(name)){
						return true;
					}
					return false;
				}
			};
			File[] list = dir.listFiles(fi);
			if(list != null && list.length > 0){
				for(File f:list){
					//删除上一次错误下载的文件
					f.delete();
				}
			}
		}
	}
	
	/**
	 * Makes notifyAdSucc fire once; exit resets it.
	 */
	private boolean hasNotifyRes = false;
	/**
	 * Result of the latest beacon download, reported by notifyAdSucc.
	 */
	private boolean isBeconsSucc = false;
	/**
	 * 显示show
	 * @param info
	 */
	@TargetApi(17)
	private void requestShowStartInfo(ShowInfo info){
		GlobalLog.v("request show start info");
		if(info == null || mContext == null){
			return;
		}  
		//是否启用one show
		if(!isEnable){  
			Log.v(TAG,"show IS UN-ENABLE");
			//保存，pending
			savePendingShowInfo(info);
			return;
		}
		// Only START_APP-location items are displayed. Since there is one pending slot, parking
		// this item replaces any earlier pending item.
		if(info.location != ShowInfo.SHOW_POS.START_APP.ordinal()){
			Log.v(TAG,"show POS IS WRONG");
			//保存，pending
			savePendingShowInfo(info);
			return;
		}
		if(hasShow){
			//保存，pending
			Log.v(TAG,"show HAS STARTED, PENDING TO NEXT");
			savePendingShowInfo(info);
			return;
		}
		//one show是否正在显示中
		if(isShown){   
			Log.v(TAG,"show IS DISPLAY!");
			return;
		}
		
		//Brisato Guide是否在运行
		if(isBrisatoGuideShow){
			Log.v(TAG,"show Brisato Guide is Shown!");
			
			//保存，pending
			savePendingShowInfo(info);  
			return;
		}
		
		//无图片文件
		if(info.getImageFile() == null){
			Log.v(TAG,"show no img file");
			//删除该show
			deleteShowInfo(info);
			return;
		}
		
		if(!info.isShown){
			Log.v(TAG,"show save pending");
			savePendingShowInfo(null);
			deleteShowInfo(info);
			return;
		}
		//从收到开始显示时，经过一定的时间
		if(System.currentTimeMillis() - requestShowTime >= 30000){
			Log.v(TAG,"too long to show, add to pending");
			//时间过长，保存状态，等待下次唤醒
			savePendingShowInfo(info);
			return;
		}
		
		if(isExistInfoActivity()){
			if(System.currentTimeMillis() - lastReqeustTime <= 30000)
			{
				Log.v(TAG,"show too frequent to show");
				//距上次显示时间过短，保存pending
				savePendingShowInfo(info);
				return;
			}
			lastReqeustTime = System.currentTimeMillis();
			// isShown stays true until handleShowRes; hasShow stays true until exit.
			isShown = true; 
			Intent i = new Intent(mContext,InfoActivity.class);
			i.putExtra("view", 3);
			// This path is how handleShowRes later finds the item through getShowInfo.
			i.putExtra("push_path", info.getImageFile().getAbsolutePath());
			i.putExtra("push_id",1024); 
			i.putExtra("source",2);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			info.mCurrentState = ShowInfo.SHOW_STATE.SHOW_IMG;
			hasShow = true;
		
			mContext.startActivity(i);
			// The item is on screen, so the pending slot is emptied to avoid showing it twice.
			savePendingShowInfo(null);
		}else{
			Log.e(TAG, "info activity has not been added in manifest!");

			savePendingShowInfo(null);
			deleteShowInfo(info);
		}
	}
	
	/**
	 * 保存pending show info
	 * @param info
	 */
	void savePendingShowInfo(ShowInfo info){
		// Single preference slot: saving overwrites it, and a null item or one whose image file is
		// missing clears it.
		if(info != null){
			File file = info.imageFile;
			if(mPref != null && file != null && file.exists()){
				mPref.saveStringData("pending_info", info.getSaveInfo());
				return;
			}
		}
		if(mPref != null){
			mPref.saveStringData("pending_info", null);
		}
	}
	
	/**
	 * 返回pending show info
	 * @return
	 */
	String getPendingShowInfo(){
		if(mPref == null){
			return null;
		}
		return mPref.getStringData("pending_info");
	}
	
	/**
	 * 是否存在show activity
	 * @return
	 */
	boolean isExistInfoActivity(){
		boolean res = false;
		try{
			// Reflection probe: a ClassNotFoundException simply yields false.
			Class.forName("com.brisato.lib.controller.InfoActivity");
			res = true;
		}catch(ClassNotFoundException e){
		}
		return res;
	}
	
	/**
	 * 通过文件路径获取show info
	 * @return
	 */
	public ShowInfo getShowInfo(String imgPath){
		 
		for(ShowInfo info:mShowInfoList){
			// Matches on absolute path; returns null when no listed item has that image.
			if(info.getImageFile() != null && TextUtils.equals(info.getImageFile().getAbsolutePath(), imgPath)){
				return info;
			}
		}
		return null;
	}

	/**
	 * 通过解析参数获取show info
	 * @return
	 */  
	public ShowInfo getShowInfo(String imgUrl, int location, int type){

		for(ShowInfo info:mShowInfoList){
			// Only items that already have an image file can match.
			if(info.getImageFile() != null && TextUtils.equals(info.imageUrl, imgUrl) && info.location == location
					&& type == info.type){
				return info;
			} 
		}
		return null;
	}
	
	/**
	 * 处理show回调结果
	 * @param res    true表示点击取跳转连接， false点击返回
	 */
	public void handleShowRes(boolean res,String path){
		//show不会显示了
		isShown = false;
		// The item is looked up by the path that requestShowStartInfo passed to InfoActivity. When
		// the path is unknown, info is null and deleteShowInfo below does nothing.
		ShowInfo info = getShowInfo(path);
		if(res && info != null){
			try{
				// A missing target or one shorter than 3 characters returns here, before the
				// pending slot is cleared and the item deleted.
				if(info.target == null || info.target.length() < 3){    
					return;
				}
				Uri uri = Uri.parse(info.target);
				Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
				webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Passes the host app's package name along with the view intent.
				webIntent.putExtra("package", mContext.getPackageName());  
				mContext.startActivity(webIntent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Clearing the pending slot prevents a replay of the item just handled.
		savePendingShowInfo(null);
		deleteShowInfo(info);
	}
	
	/**
	 * 删除show info
	 * @param info
	 */
	public void deleteShowInfo(ShowInfo info){
		if(info != null){
			// Removes leftover temp files, then the image, then each downloaded beacon file under
			// the beacons directory, and finally the list entry.
			checkOldFile(info);
			//删除文件
			File pic = info.imageFile;
			if(pic != null && pic.exists()){
				pic.delete();
			}
			List<String> beacons = info.beaconsDownloadList;
			if(beacons != null && beacons.size() > 0){
				//存在beacons下载
				for(String bea:beacons){
					File file = new File(FileUtils.getInternalPath(mContext, "beacons")+bea);
					if(file.exists()){
						file.delete();
					}
				}
			}
			mShowInfoList.remove(info);
		}
	}

	/**
	 * When false, ready items are parked as pending, and checkPendingData replays them on a later
	 * requestStartShow.
	 */
	public void setEnable(boolean isEnable){
		this.isEnable = isEnable;
	}
}
