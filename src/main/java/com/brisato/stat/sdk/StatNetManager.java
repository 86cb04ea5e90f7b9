/*
 * Singleton that runs upload tasks on one shared background HandlerThread. requestStatData
 * collects device and app fields and the records from StatFileTools into a StatNetTask.
 * executeNetworkTask cancels any not-yet-started task with the same id, then records and posts the
 * new one. Each task calls removeTask when it finishes or is stopped, so taskList holds tasks that
 * are posted but not done. The lists are guarded by the instance monitor and static lock objects.
 */
package com.brisato.stat.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatNetManager {
	private static final String TAG = "StatNetManager";
	private static StatNetManager self;
	private Context context;

	private final Handler sWorker;
	private static final HandlerThread sWorkerThread = new HandlerThread("networktask-scheduler");

	private long lastUpdateTime = 0;

	static {
		// Started once at class load; its single looper runs every posted task one at a time, in
		// post order.
		sWorkerThread.setPriority(Thread.MAX_PRIORITY);
		sWorkerThread.setDaemon(false);
		sWorkerThread.start();
	}

	private static final Object lock = new Object();
	private static final Object lock2 = new Object();
	private static final Object lock3 = new Object();

	/**
	 * 待运行task list,
	 */
	private List<StatNetTask> taskList;


	/**
	 * 待处理task list
	 */
	List<StatNetTask> mPendingList;

	public static StatNetManager getInstance(Context context) {
		if (null == self) {
			synchronized (StatNetManager.class) {
				if (null == self) {
					// Holds the application context, and only the first caller's.
					self = new StatNetManager(context.getApplicationContext());
				}
			}
		}
		return self;
	}
	private StatNetManager(Context context) {
		sWorker = new Handler(sWorkerThread.getLooper());
		mPendingList = new ArrayList<StatNetTask>();
		this.context = context;

		taskList = new ArrayList<StatNetTask>();
	}
	/**
	 * Stops and drops tasks with this id that haven't started; iterates a copy because stopTask
	 * calls back into removeTask, which edits the same list.
	 */
	private void clearPreviousTask(List<StatNetTask> list, int newTaskId) {
		synchronized (lock3) {
			List<StatNetTask> removelist = new ArrayList<StatNetTask>() ;
			List<StatNetTask> temp = new ArrayList<StatNetTask>();
			temp.addAll(list);
			for (StatNetTask task : temp) {
				if (!task.isRun && task.taskId == newTaskId ) {
					removelist.add(task);
				}
			}
			for (StatNetTask remove: removelist){
				remove.stopTask();
				list.remove(remove);
			}
		}
	}

	private synchronized void executeNetworkTask(StatNetTask task) {
		if (task != null) {
			synchronized (lock) {
				// Leaves at most one waiting task per id; a replaced task is still on the looper
				// but returns at once because stopTask cleared its handler.
				clearPreviousTask(taskList, task.taskId);
				clearPreviousTask(mPendingList, task.taskId);

				taskList.add(task);
				task.setManager(this);
				sWorker.post(task);
			}
		}
	}

	public synchronized void removeTask(StatNetTask task) {
		synchronized (lock) {
			if (taskList != null) {
				taskList.remove(task);
			}
			if (mPendingList != null) {
				mPendingList.remove(task);
			}
		}
	}

	public synchronized void clearTasks() {
		List<StatNetTask> tempList = new ArrayList<StatNetTask>();
		tempList.addAll(taskList);
		for (StatNetTask task : tempList) {
			task.stopTask();
		}
		if (taskList.size() != 0) {
			taskList.clear();
		}
		if (mPendingList != null) {
			mPendingList.clear();
		}
	}


	public void requestStatData(Context context, String packagename,int DeviceType,String channel,Handler handler) {
		String url = StatUrls.getURL(1);
		HashMap<String, String> jsonKey = new HashMap<String, String>();
		// The "" prefix turns a null ANDROID_ID into the text "null".
		jsonKey.put("device_id", "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		jsonKey.put("device_type", ""+DeviceType);
		jsonKey.put("package_name", packagename);
		jsonKey.put("channel", channel);
		jsonKey.put("version_name", SDKTools.GetVersionName(context));
		jsonKey.put("version_code", SDKTools.GetVersionCode(context) + "");

		// Reads the record file now on the calling thread, setting the byte count that DeleteData
		// later trims; records written after this wait for the next request.
		StatNetTask task = new StatNetTask(StatNetTask.TASK_STAT_DATA,url,handler,jsonKey,StatFileTools.getStatisticsDataList());
		executeNetworkTask(task);
	}


	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
