/*
 * Keeps a process-wide list of controller descriptions parsed from a keymap XML file in local
 * storage, and keeps that file current from a server. startLoadKeyMap runs a LoadThread that
 * parses the local file or, when the file is missing or too small, asks NetworkManager to download
 * it. When the download finishes, the file is moved into place and a reload is forced. A separate
 * check fetches the server's keymap time, compares it with the time inside the local file and
 * downloads only when the server is newer. Throttling relies on shared state: the saved
 * check_keymap_time preference, lastRequestDownload and isDownloadingKeyMap.
 */
package com.brisato.lib.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.InputDevice;

import com.brisato.lib.ControllerDeviceInfo;
import com.brisato.lib.DriverDef;
import com.brisato.lib.controller.FileUtils;
import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ControllerKeyMapManager implements OnDownloadTaskListener, OnNetworkTaskListener {
	    
	public static interface OnControllerKeyMapUpdateListener {
		public void onControllerKeyMapUpdate();
		public void onControllerKeyMapLoadComplete();
	}
	
	/**
	 * isRun marks this thread as the current load. startLoadKeyMap clears the flag on the previous
	 * thread before starting another, so a replaced thread skips the completion callback and
	 * leaves mLoadThread alone.
	 */
	class LoadThread extends Thread {
		public boolean isRun = false;
		@Override
		public void run() {
			if (mContext != null) {
				isRun = true;
				InputStream input = null;
				
				try {
					// load controller map file from local file
					String path = FileUtils.getKeymapPath(mContext);
					if (path != null) {
						File file = new File(path + FileUtils.BRISATO_CONTROLLER_KEYMAP_FILE);
						if (file.exists()) {
							// Only a regular file larger than 10000 bytes is read. A smaller file,
							// or a directory at that path, is deleted so that the next pass falls
							// through to a download.
							if (!file.isDirectory() && file.length() > 10000) {								
								FileUtils.chmod777(file.getParentFile());
								FileUtils.chmod777(file);
								input = new FileInputStream(file);
							}else {
								file.delete();
							}
						}
					}
					
					// With no usable local file, the thread requests a download if allowed and
					// returns without the completion callback. The download handler restarts the
					// load once the file is in place.
					if (input == null) {
						
						if (taskManager != null) {
							// if local file is not exist,load map file from server
							taskManager.addDownloadTaskListener(ControllerKeyMapManager.this);
							taskManager.addNetworkTaskListener(ControllerKeyMapManager.this);
							
							// download file cannot run too fast
							if (System.currentTimeMillis() - lastRequestDownload > 600000) {
								isDownloadingKeyMap = false;
			        		}
			        		if (!isDownloadingKeyMap) 
			        		{
			        			lastRequestDownload = System.currentTimeMillis();
			        			taskManager.downloadControllerKeymapFromServer();
			        		}
						}
						
						
						return;
					}
					
					 // load key map from local file
					PullParseXmlManager.parseXMLtoControllerKeyMap(input,ControllerKeyMapManager.this);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (deviceList != null) {
					GlobalLog.d("LOAD CONTROLLER MAP COMPLETE: "+
				    " devicelist: "+deviceList.size()+
				    " time: "+time+" ver: "+version);
				}
				else GlobalLog.d("LOAD CONTROLLER MAP FAILED");
				
				// Only the current thread posts the callback to the handler's thread. It also
				// releases mLoadThread so the next non-forced call can start a load.
				if (isRun) {										
					isRun = false;
					if (mHandler != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) listener.onControllerKeyMapLoadComplete();
							}
						});
					}
					mLoadThread = null;
				}
			}
		}
		
	}
	
	private static ControllerKeyMapManager self = null;
	private Context mContext;
	private Handler mHandler;
	private List<ControllerDeviceInfo> deviceList = new ArrayList<ControllerDeviceInfo>();
	private NetworkManager taskManager;
	private long time;
	private int version;
	/**
	 * Set while a keymap download is in progress (download state 101) and cleared on failure, when
	 * the finished file is moved, or once it is stale. It keeps duplicate download requests from
	 * being sent.
	 */
	private boolean isDownloadingKeyMap = false;
	private long lastRequestDownload = 0;
	private OnControllerKeyMapUpdateListener listener;
	PreferencesUtil mPref;
	
	private ControllerKeyMapManager(Context context, Handler handler) {
		
		setContext(context, handler);
	}
	
	private LoadThread mLoadThread = null;
	
	/**
	 * A null context leaves every field unchanged. getInstance calls this on every lookup, so the
	 * most recent caller's context and handler are the ones used.
	 */
	public void setContext(Context context, Handler handler) {
		if (context != null) {
			mContext = context;
			mHandler = handler;
			taskManager = NetworkManager.getInstance(mHandler, mContext);
			
			taskManager.addDownloadTaskListener(this);
			taskManager.addNetworkTaskListener(this);
			
			mPref = new PreferencesUtil(mContext, "brisato_sdk");
		}
	}
	
	public static synchronized ControllerKeyMapManager getInstance(Context context, Handler handler) {
		if (self == null) {
			self = new ControllerKeyMapManager(context, handler);
		}
		
		self.setContext(context, handler);
		return self;
	}
	public static boolean isExistKeymapFile(Context context)
	{
		File file = new File(FileUtils.getKeymapPath(context) + FileUtils.BRISATO_CONTROLLER_KEYMAP_FILE);
		return file.exists();
	}
	
	/**
	 * Without isForce, this returns early while a current load is running. It may start a server
	 * time check, and it reuses an already filled list by calling the listener at once. With
	 * isForce, as after a download, all of these checks are skipped.
	 */
	public void startLoadKeyMap(boolean isForce) {
		
		if (!isForce) {
			if (mLoadThread != null && mLoadThread.isRun && mLoadThread.isAlive()) {
				GlobalLog.d("LOADING CONTROLLER EXIST");
				return;
			}
			
			long lastChecktime = mPref.getLongData("check_keymap_time");			
			
			// A time check starts when no local file exists or when the saved check is more than
			// 30*60000 ms (30 minutes) old. checkKeyMapFromNet still refuses within three minutes
			// of the last check.
			if(!isExistKeymapFile(mContext) || 
					(mPref != null && System.currentTimeMillis() - lastChecktime > 30*60000))
			{
				checkKeyMapFromNet();
			}
			
			if (deviceList != null && deviceList.size() > 0 && !isForce) {
				GlobalLog.d("DEVICE LIST IS NOT EMPTY, NO NEED LOADING AGAIN");
				if (listener != null) {
					listener.onControllerKeyMapLoadComplete();
				}				
				return;
			}
		}
		
		if (mLoadThread != null) {
			mLoadThread.isRun = false;
		}
		mLoadThread = new LoadThread();
		mLoadThread.start();
		
	}
	
	/**
	 * Requires a network connection and at least 180000 ms (three minutes) since the saved
	 * check_keymap_time. The reply arrives later through the registered task listeners.
	 */
	public void checkKeyMapFromNet() {
		if (mContext != null && NetworkManager.checkNet(mContext)) {

			taskManager = NetworkManager.getInstance(mHandler, mContext);
			
			if(mPref != null)
			{
				long lasttime = mPref.getLongData("check_keymap_time");
        		
        		if(System.currentTimeMillis() - lasttime < 180000)
        		{
        			return;
        		}
			}
			
			GlobalLog.d("check key map from net");
			if (taskManager != null) {
				taskManager.addDownloadTaskListener(this);
				taskManager.addNetworkTaskListener(this);
				taskManager.checkKeyMapUpdateTime();
			}
		}
	}
	
	
		
	public void setKeyMapTimeStamp(long time) {
		this.time = time;
	}
	
	public long getKeyMapTimeStamp() {
		return this.time;
	}
	
	public int getVersion() {
		return this.version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * Copies deviceList under its lock and builds a DriverDef for each entry whose driver type is
	 * positive and not 4. For example, entries with types 0, 2 and 4 yield one DriverDef, for the
	 * type 2 entry. Never returns null.
	 */
	public List<DriverDef> getDriverList() {
		synchronized(deviceList)
		{
			List<DriverDef> list = new ArrayList<DriverDef>();
			if (deviceList == null || deviceList.size() == 0) return list;
			
			List<ControllerDeviceInfo> temp = new ArrayList<ControllerDeviceInfo>();
			temp.addAll(deviceList);
			
			for (ControllerDeviceInfo device:temp) {
				if (device.getDriverType() > 0 && device.getDriverType() != 4) {
					list.add(new DriverDef(device.getSource(),device.getType(),device.getDeviceName()));
				}
			}
			
			return list;
		}
		
	}
	
	
	/**
	 * Only driver type 4 entries are matched, with both names trimmed, and the first match in list
	 * order wins.
	 */
	public synchronized ControllerDeviceInfo getControllerInfoByDeviceName(String deviceName) {
		List<ControllerDeviceInfo> list = new ArrayList<ControllerDeviceInfo>();
		list.addAll(deviceList);
		for (ControllerDeviceInfo device:list) {
			if (device.getDeviceName() != null && device.getDriverType() == 4) {
				if (TextUtils.equals(device.getDeviceName().trim(), deviceName.trim())) {
					return device;
				}
			}
		}
		return null;
	}
	
	@TargetApi(9)
	public synchronized ControllerDeviceInfo getControllerDeviceInfo(InputDevice checkDevice) {
		
		if (deviceList == null || deviceList.size() == 0) return null;
		if (checkDevice == null) return null;
		
		String deviceName = checkDevice.getName();
		if (deviceName == null) return null;
		
		
		ControllerDeviceInfo info = getControllerInfoByDeviceName(deviceName);
		
		return info;
		
	}
	
	public synchronized ControllerDeviceInfo getControllerDeviceInfo(int type) {
		if (deviceList == null || deviceList.size() == 0) return null;
		
		for (ControllerDeviceInfo device:deviceList) {
			if (device.getType() == type) {
				return device;
			}
		}
		
		return null;
	}

	/**
	 * A null or empty argument keeps the current list rather than clearing it.
	 */
	public void addControllerDeviceAll(List<ControllerDeviceInfo> list) 
	{
		synchronized (deviceList) 
		{
			if (list != null && list.size() > 0) 
			{
				deviceList.clear();
				deviceList.addAll(list);
			}			
		}			
	}

	public void setKeyMapUpdateListener(OnControllerKeyMapUpdateListener listener) {
		this.listener = listener;
	}
	
	public void clearCurrentDeviceList() {
		synchronized(deviceList) {
			deviceList.clear();
		}
	}
		
	/**
	 * Drops the singleton, so the next getInstance builds a new manager.
	 */
	public void exit() {
		mContext = null;
		taskManager.removeDownloadTaskListener(this);
		taskManager.removeNetworkTaskListener(this);
		taskManager = null;
		deviceList.clear();
		self = null;
	}

	/**
	 * Both state 0 and state -1 of task 11 store check_keymap_time. The three- and thirty-minute
	 * windows therefore count from the last reply of either kind.
	 */
	@Override
	public void onNetworkTaskStateChanged( int taskId,
			String tag, int state, NetworkTask task) {

		switch (taskId) {
    	case 11: {
    		// check key map update time
    		switch (state) {
    		case 0: {
    			if (task == null || task.getResult() == null) break;
    			if (mContext == null) break;
    			
    			if (mPref != null) {
    				mPref.saveLongData("check_keymap_time", System.currentTimeMillis());
				}
    			
    			final String result = task.getResult();
    			if (result == null || mHandler == null) break;
    			
    					        
    	    	// stime stays -1 when the reply is not valid JSON or lacks controllerKeyMapTime,
    	    	// and filetime stays 0 when there is no local file. So a missing file is
    	    	// downloaded whenever the server time is positive, while a bad reply never
    	    	// triggers a download.
    	    	mHandler.post(new Runnable() {
    				@Override
    				public void run() {						
    					long stime = -1;
    					JSONObject obj = new JSONObject();
    					
    					try {
    						obj = new JSONObject(result);
    						if (!obj.isNull("controllerKeyMapTime")) {
    							stime = obj.getLong("controllerKeyMapTime");
    						}
    						
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    					
    					long filetime = 0;
    					
    	    			try {
    	    				String path = FileUtils.getKeymapPath(mContext);
    	    				if (path != null) {
    	    					File file = new File(path + FileUtils.BRISATO_CONTROLLER_KEYMAP_FILE);
    	        				if (file.exists()) {
    	        					filetime = PullParseXmlManager.getControllerKeyMapTime(new FileInputStream(file));
    	        				}				
    	    				}
    	    			} catch (Exception ex) {
    	    				ex.printStackTrace();
    	    			}
    	    			
    					if (stime > filetime && taskManager != null) {
    						GlobalLog.d("DOWNLOAD CONTRONLLER KEYMAP FILE: File time: "+filetime+" Server time: "+stime);
    						
    						// Here an in-progress flag counts as stale after only 60000 ms (one
    						// minute).
    						if (System.currentTimeMillis() - lastRequestDownload > 60000) {
    							isDownloadingKeyMap = false;
    						}
    						
    						if (!isDownloadingKeyMap) {
    							lastRequestDownload = System.currentTimeMillis();
    							if (!taskManager.downloadControllerKeymapFromServer()) {
    								isDownloadingKeyMap = false;
    							}
    							
    						}
    					}else {
    						GlobalLog.d("NO UPDATE CONTROLLER KEYMAP TIME: "+stime);
    					}
    				}
    			});    	    	
    			
    			break;
    		}
    		case -1: {
    			if (mPref != null) {
    				mPref.saveLongData("check_keymap_time", System.currentTimeMillis());
				}
    			break;
    		}
    		}
    		
    		break;
    	}   		
    	}
	}
	
	@Override
	public void onDownloadTaskStateChanged(int taskId, int state, long copysize,
			int percent, DownloadFileTask task) {
		if (task == null || mContext == null) return;
		// controller key map download task
		if (taskId != 10) return;
		switch (state) {
		case -2:
		case -3:
		{
			isDownloadingKeyMap = false;
			GlobalLog.e("DOWNLOAD CONTROLLER KEYMAP FILE FAILED");
			break;
		}
		case 103: {
			isDownloadingKeyMap = false;
			
			File file = new File(task.filePath);
			if (file != null && file.exists()) {
				String path = FileUtils.getKeymapPath(mContext);
					
				File new_file = new File(path + FileUtils.BRISATO_CONTROLLER_KEYMAP_FILE);
				
				FileUtils.chmod777(new_file.getParentFile());
				FileUtils.chmod777(new_file);
				
				// The reload is forced only if the rename succeeds. Forcing skips the "already
				// loaded" shortcut in startLoadKeyMap, which would otherwise keep the old list.
				boolean res = file.renameTo(new_file);
				
				if (res) {
					startLoadKeyMap(true);
				}
			}			
			break;
		}
		case 101: {
			isDownloadingKeyMap = true;
			break;
		}
		}			
	}
	
}
