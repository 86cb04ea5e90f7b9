/*
 * Runs two kinds of network work: a serial queue whose head task runs on a cached thread pool, and
 * a download list whose tasks run in parallel on a three-thread pool. New tasks are rejected if
 * they match a held task by list equality or by token (see isExistTask). Tasks report back through
 * onNetworkTaskResult, which drops terminal tasks, starts the next queued one and posts listener
 * callbacks on the given Handler. A connectivity receiver registered in the constructor forwards
 * network changes to state listeners, and shutDownNetwork stops all tasks, unregisters it, shuts
 * both executors and clears listeners, after which adds are refused.
 */
package com.brisato.vr.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brisato.lib.controller.GlobalLog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.conn.util.InetAddressUtils;

class NetworkBaseCore {
	final static String TAG = "NetworkCore";
	/**
	 * Registered in the constructor and set to null once unregistered in shutDownNetwork, so
	 * unregistering happens at most once.
	 */
	NetstateReceiver mReceiver;
	Context mContext;
	/**
	 * Serial queue: the head is the task being run and stays in the list until removeFirstTask
	 * drops it.
	 */
	protected LinkedList<NetworkTask> taskList = new LinkedList<NetworkTask>();
	/**
	 * These locks are static, so they are shared by every instance of this class, not held per
	 * object.
	 */
	final static Object lock   = new Object();
	final static Object lock2  = new Object();
	final static Object listenerLock = new Object();

	/**
	 * Download tasks start as soon as they are added and stay listed until removed by result
	 * handling, stopNetworkTask or clearDownloadTask.
	 */
	protected final ArrayList<DownloadFileTask> mDownloadGameTasks = new ArrayList<DownloadFileTask>();
	Handler                                     mHandler;
	List<OnNetworkTaskListener>                 mNetworkTaskListenerList;
	List<OnDownloadTaskListener>                mDownloadListenerList;
	List<OnNetStateChangeListener>              mNetworkStateListenerList;
	ExecutorService                             mExecutor         = Executors.newCachedThreadPool();
	/**
	 * Three threads, so at most three downloads run at once; any more wait in the executor's own
	 * queue while still counted in mDownloadGameTasks.
	 */
	ExecutorService                             mExServiceDownload = Executors.newFixedThreadPool(3);
	IUrl                                        mUrl;
	/**
	 * Head of taskList most recently handed to mExecutor; null after an empty or failed
	 * executeNextTask or after stopNetworkTask stops it.
	 */
	private NetworkTask mCurrentRunningTask;

	public NetworkBaseCore(Context context, Handler handler) {
		mHandler = handler;
		mContext = context;
		mDownloadListenerList     = new ArrayList<OnDownloadTaskListener>();
		mNetworkTaskListenerList  = new ArrayList<OnNetworkTaskListener>();
		mNetworkStateListenerList = new ArrayList<OnNetStateChangeListener>();
		loadHistoryDownloadList();
		if (mReceiver == null) {
			mReceiver = new NetstateReceiver();
			mContext.registerReceiver(mReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public void loadHistoryDownloadList() {

	}

	public NetworkBaseCore(Context context, Handler handler, IUrl url) {
		this(context, handler);
		mUrl = url;
	}


	/**
	 * Returns a new list, so callers can iterate while tasks are added or removed.
	 */
	public List<DownloadFileTask> getCurrentDownloadList() {
		List<DownloadFileTask> list = new ArrayList<DownloadFileTask>();
		list.addAll(mDownloadGameTasks);
		return list;
	}

	public synchronized void executeNextTask() {
		if (taskList != null) {
			synchronized (taskList) {
				mCurrentRunningTask = taskList.peek();
				// The head stays in the queue while it runs. If the executor is gone or shut down,
				// the head is not started and the current task is cleared.
				if (mCurrentRunningTask != null && mExecutor != null && !mExecutor.isShutdown() && !mExecutor.isTerminated()) {
					// The URL is resolved from taskId only when the task has none and an IUrl was
					// passed to the three-argument constructor.
					if (mCurrentRunningTask.url == null && mUrl != null) {
						mCurrentRunningTask.url = mUrl.getUrl(mCurrentRunningTask.taskId);
					}
					mCurrentRunningTask.addPara("sdk_version", "270");
					mCurrentRunningTask.setManager(this);
					GlobalLog.v("============= PREPARE TO START TASK (N) ============== id: "
									+ mCurrentRunningTask.taskId
									+ " all: " + taskList.size());
					GlobalLog.v(mCurrentRunningTask.toString());
					mExecutor.execute(mCurrentRunningTask);
				}
				else {
					mCurrentRunningTask = null;
					GlobalLog.d("task is list is empty");
				}
			}
		}
	}

	/**
	 * Drops the task from both lists without stopping it or advancing the queue; the result is
	 * always true.
	 */
	synchronized boolean removeTask(NetworkTask networkTask) {
		synchronized (lock) {
			if (taskList != null) {
				taskList.remove(networkTask);
			}
			if (mDownloadGameTasks != null) {
				mDownloadGameTasks.remove(networkTask);
			}
		}
		return true;
	}

	public synchronized void addTask(NetworkTask networkTask, boolean insertToHead) {
		if (networkTask != null
				&& taskList != null
				&& mExecutor != null) {
			// Duplicates are checked against both lists, so a task already downloading cannot also
			// be queued.
			if (taskList.contains(networkTask) || mDownloadGameTasks.contains(networkTask)
					|| isExistTask(networkTask.token)) {
				GlobalLog.e("REPEAT TASK: " + networkTask);
				return;
			}
			synchronized (lock) {
				// With insertToHead a running head is not displaced: [A running] plus B at head
				// gives [B, A]; when A finishes, removeFirstTask removes A by identity and
				// executeNextTask starts B.
				if (insertToHead) {
					taskList.addFirst(networkTask);
				} else {
					taskList.addLast(networkTask);
				}
				// Marks the task as queued so its result advances the queue; download tasks get
				// false instead.
				networkTask.isBelongsContinQueue = true;
				GlobalLog.d("ADD TASK: " + networkTask + " LIST SIZE: " + taskList.size());
				// Starts work only when the queue was empty before this add; otherwise the task
				// waits until the running head finishes. Adding A to an empty queue starts A;
				// adding B next gives size 2, so B waits.
				if (taskList.size() == 1) {
					executeNextTask();
				}
			}
		}
	}

	/**
	 * Returns true only when the task was submitted; null input, a shut-down executor or a
	 * duplicate give false.
	 */
	public synchronized boolean addDownloadTask(DownloadFileTask networkTask) {
		if (networkTask != null
				&& mDownloadGameTasks != null
				&& mExServiceDownload != null && !mExServiceDownload.isShutdown()) {
			if (mDownloadGameTasks.contains(networkTask) || taskList.contains(networkTask)
					|| isExistTask(networkTask.token)) {
				GlobalLog.e("REPEAT DOWNLOAD TASK: " + networkTask);
				return false;
			}
			networkTask.isBelongsContinQueue = false;
			networkTask.addPara("sdk_version", "270");
			networkTask.setManager(this);
			mDownloadGameTasks.add(networkTask);
			GlobalLog.v("============= PREPARE TO START TASK (D) ============== id: "
							+ networkTask.taskId
							+ " all: " + mDownloadGameTasks.size());
			mExServiceDownload.execute(networkTask);
			return true;
		}
		return false;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Same reference, or both tokens non-null and equal; two different tasks whose tokens are null
	 * never match.
	 */
	public boolean isEquals(NetworkTask task1, NetworkTask task2) {
		if (task1 == task2) {
			return true;
		} else {
			if (task1 != null && task2 != null
					&& task1.token != null && task2.token != null) {
				return task1.token.equals(task2.token);
			} else {
				return false;
			}
		}
	}

	public synchronized void stopNetworkTask(NetworkTask networkTask) {
		// The running task is matched by token, while the list lookup below uses indexOf, i.e. the
		// task's equals.
		if (isEquals(networkTask, mCurrentRunningTask) && mCurrentRunningTask != null) {
			mCurrentRunningTask.stopTask();
			mCurrentRunningTask = null;
		}

		List<NetworkTask> tempList = new ArrayList<NetworkTask>();
		tempList.addAll(taskList);
		tempList.addAll(mDownloadGameTasks);

		synchronized (lock2) {
			int index = tempList.indexOf(networkTask);
			if (index >= 0) {
				NetworkTask ret = tempList.get(index);
				if (ret != null) {
					ret.stopTask();
					if (ret.isBelongsContinQueue) {
						if (removeFirstTask(ret)) {
							executeNextTask();
						}
					}
					// Runs for queued and download tasks alike, so the stopped task leaves both
					// lists whatever removeFirstTask did.
					removeTask(ret);
				}
			}
		}
	}

	public void shutDownNetwork() {
		// Tasks are stopped before the executors are shut down; shutdown() refuses new work but
		// does not interrupt tasks already running.
		clearTasks();
		clearDownloadTask();
		if (mReceiver != null) {
			if (mContext != null) {
				mContext.unregisterReceiver(mReceiver);
			}
			mReceiver = null;
		}

		if (mExecutor != null) {
			mExecutor.shutdown();
			// A null executor makes addTask and executeNextTask do nothing from here on.
			mExecutor = null;
		}

		if (mExServiceDownload != null) {
			mExServiceDownload.shutdown();
			mExServiceDownload = null;
		}
		if (mDownloadListenerList != null) {
			mDownloadListenerList.clear();
		}
		if (mNetworkTaskListenerList != null) {
			mNetworkTaskListenerList.clear();
		}
		if (mNetworkStateListenerList != null) {
			mNetworkStateListenerList.clear();
		}
		// With no Handler the notify methods drop any later callbacks from tasks still finishing.
		mHandler = null;
	}

	public synchronized void clearTasks() {
		if (taskList != null && taskList.size() > 0) {
			synchronized (taskList) {
				List<NetworkTask> tempList = new ArrayList<NetworkTask>();
				tempList.addAll(taskList);
				// Every queued task, the running head included, is stopped from a copy before the
				// queue is emptied; mCurrentRunningTask is left unchanged.
				for (NetworkTask task : tempList) {
					task.stopTask();
				}
				if (taskList.size() != 0) {
					taskList.clear();
				}
			}
		}
	}

	public boolean isExistTask(String token) {
		if (token == null) {
			return false;
		}
		// The running task counts as existing whatever its state.
		if (mCurrentRunningTask != null && mCurrentRunningTask.token != null && mCurrentRunningTask.token.equals(token)) {
			return true;
		}
		List<NetworkTask> templist = new ArrayList<NetworkTask>();
		// Downloads are searched before the queue, and only the first entry with a matching token
		// decides the result.
		templist.addAll(mDownloadGameTasks);
		templist.addAll(taskList);

		for (NetworkTask task : templist) {
			if (task.token != null && task.token.equals(token)) {
				// An entry in state -2, 103, 0 or -1 does not count, so a finished entry not yet
				// removed does not block re-adding its token.
				switch (task.state) {
					case -2:
					case 103:
					case 0:
					case -1:
						return false;
					default:
						return true;
				}
			}
		}
		return false;
	}

	public NetworkTask getTaskByToken(String token) {
		if (token == null) {
			return null;
		}
		// Lookup order is running task, then downloads, then queue; the first token match is
		// returned whatever its state.
		if (mCurrentRunningTask != null && mCurrentRunningTask.token != null && mCurrentRunningTask.token.equals(token)) {
			return mCurrentRunningTask;
		}

		List<NetworkTask> templist = new ArrayList<NetworkTask>();
		templist.addAll(mDownloadGameTasks);
		templist.addAll(taskList);

		for (NetworkTask task : templist) {
			if (task.token != null && task.token.equals(token)) {
				return task;
			}
		}
		return null;
	}

	public void clearDownloadTask() {
		if (mDownloadGameTasks != null && mDownloadGameTasks.size() > 0) {
			// Locks the taskList monitor, the same one clearTasks takes, so the two clears cannot
			// interleave.
			synchronized (taskList) {
				List<DownloadFileTask> tempList = new ArrayList<DownloadFileTask>();
				tempList.addAll(mDownloadGameTasks);
				for (DownloadFileTask task : tempList) {
					task.stopTask();
				}
				if (mDownloadGameTasks.size() != 0) {
					mDownloadGameTasks.clear();
				}
			}
		}
	}

	public void addNetworkTaskListener(OnNetworkTaskListener listener) {
		mNetworkTaskListenerList.add(listener);
	}

	public void removeNetworkTaskListener(OnNetworkTaskListener listener) {
		mNetworkTaskListenerList.remove(listener);
	}

	public void addDownloadTaskListener(OnDownloadTaskListener listener) {
		mDownloadListenerList.add(listener);
	}

	public void removeDownloadTaskListener(OnDownloadTaskListener listener) {
		mDownloadListenerList.remove(listener);
	}

	public void addNetChangeListener(OnNetStateChangeListener listener) {
		mNetworkStateListenerList.add(listener);
	}

	public void removeNetChangeListener(OnNetStateChangeListener listener) {
		mNetworkStateListenerList.remove(listener);
	}


	void notifyNetworkTaskStateChanged(NetworkTask task) {
		if (mHandler != null) {
			// A new object is built from the task before posting, so the callback reads that
			// object rather than the live task.
			final NetworkTask sendTask = new NetworkTask(task);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mNetworkTaskListenerList.size() != 0) {
						// Listeners are iterated over a copy, so a listener may add or remove
						// itself during the callback without a ConcurrentModificationException.
						List<OnNetworkTaskListener> list = new ArrayList<OnNetworkTaskListener>();
						list.addAll(mNetworkTaskListenerList);
						for (OnNetworkTaskListener listener : list) {
							if (listener != null) {
								listener.onNetworkTaskStateChanged(
										sendTask.taskId, sendTask.token, sendTask.state, sendTask);
							}
						}
					}
				}
			});
		}
	}

	public void notifyDownloadTaskStateChanged(final DownloadFileTask task) {
		if (mHandler != null) {
			// Unlike task notifications, the live task is posted, so copySize and percent are read
			// when the Handler runs the callback, not when it is posted.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mDownloadListenerList.size() != 0) {
						List<OnDownloadTaskListener> temp = new ArrayList<OnDownloadTaskListener>();
						temp.addAll(mDownloadListenerList);
						for (OnDownloadTaskListener listener : temp) {
							if (listener != null) {
								listener.onDownloadTaskStateChanged(
										task.taskId, task.state,
										((DownloadFileTask) task).copySize,
										((DownloadFileTask) task).percent, task);
							}
						}
					}
				}
			});
		}
	}

	void notifyNetStateChanged(final int type, final boolean isOK) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mNetworkStateListenerList.size() != 0) {
						List<OnNetStateChangeListener> list = new ArrayList<OnNetStateChangeListener>();
						list.addAll(mNetworkStateListenerList);
						for (OnNetStateChangeListener listener : list) {
							if (listener != null) {
								listener.onNetStateChanged(type, isOK);
							}
						}
					}
				}
			});
		}
	}

	public void dump() {
		Log.v(TAG, "============ DUMP NETWORK INFO =================");
		if (mCurrentRunningTask != null) {
			Log.v(TAG, "Current network: " + mCurrentRunningTask.token + " state: " + mCurrentRunningTask.state
					+ " res: " + mCurrentRunningTask.getResCode());
		} else {
			Log.v(TAG, "NON CURRENT TASK");
		}
		List<NetworkTask> list = new ArrayList<NetworkTask>();
		list.addAll(taskList);
		list.addAll(mDownloadGameTasks);
		for (NetworkTask task : list) {
			Log.v(TAG, "List Network: " + task.token + " state: " + task.state
					 + " res: " + task.getResCode());
		}

		if (mExServiceDownload instanceof ThreadPoolExecutor) {
			Log.v(TAG, "Current task size: " + ((ThreadPoolExecutor)mExServiceDownload).getTaskCount() + " ACT: " +
					((ThreadPoolExecutor)mExServiceDownload).getActiveCount() + " COMP: " +
				((ThreadPoolExecutor)mExServiceDownload).getCompletedTaskCount());
		}
	}

	private class NetstateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (mContext != null) {
					// Changes are forwarded only while checkNet reports a connection, so a loss of
					// connectivity is not forwarded from here.
					if (checkNet(mContext)) {
						ConnectivityManager connectivityManager = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = connectivityManager
								.getActiveNetworkInfo();
						if (info == null) {
							// Reached only if the active network disappears between checkNet and
							// this second query.
							notifyNetStateChanged(0, false);
						} else {
							notifyNetStateChanged(info.getType(),
									info.isConnected());
						}
					}
				}
			}
		}
	}

	public static boolean checkNet(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false only when connected on a non-Wi-Fi type; no active network, or one not
	 * connected, gives true. A connected mobile link gives false.
	 */
	public static boolean isWifiNet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info != null && info.isConnected()
				&& info.getType() != ConnectivityManager.TYPE_WIFI) {
			return false;
		} else {
			return true;
		}

	}

	public static boolean isWifiOrEthernet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI
				|| info.getType() == ConnectivityManager.TYPE_ETHERNET
				|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE)) {
			return true;
		}
		return false;
	}

	public static boolean isWifiAPStart(Context context) {
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			// Calls the WifiManager method getWifiApState through reflection; any exception, such
			// as the method not existing, gives false.
			Method method = wifimanager.getClass()
					.getMethod("getWifiApState");
			int state = (Integer) method.invoke(wifimanager);
			GlobalLog.e("AP STATE: " + state);
			// Values above 10 are lowered by 10 before the check: 13 becomes 3 and returns true,
			// and 3 also returns true.
			if (state > 10) {
				state = state - 10;
			}
			if (state == 3) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getLocalHostIp() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			List<String> list = new ArrayList<String>();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
							.getHostAddress())) {
						// The first non-loopback IPv4 address starting with "192.168" is returned
						// at once; otherwise the first such address in interface order is
						// returned, or null if none exists or the lookup fails.
						if (ip.getHostAddress().startsWith("192.168")) {
							return ip.getHostAddress();
						}
						GlobalLog.v("ADD CHECK IP: " + ip.getHostAddress());
						list.add(ip.getHostAddress());
					}
				}
			}
			if (list.size() > 0) {
				return list.get(0);
			}

		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void updateNetworkState(boolean isOK, int netType) {
		// The parameters are passed in the opposite order from this method's own.
		notifyNetStateChanged(netType, isOK);
	}

	public boolean removeFirstTask(NetworkTask networkTask) {
		// Uses the same lock as addTask and removeTask, and leaves mCurrentRunningTask unchanged.
		synchronized (lock) {
			if (taskList != null) {
				// Only the task held as current makes this remove it and return true, which
				// tells callers to start the next task. The download list is not touched in that
				// branch.
				if (mCurrentRunningTask == networkTask) {
					GlobalLog.v("remove head");
					taskList.remove(networkTask);
					return true;
				} else {
					GlobalLog.v("remove NO head");
					taskList.remove(networkTask);
				}
			}
			if (mDownloadGameTasks.remove(networkTask)) {
				GlobalLog.v("remove from downloadlist");
			}
		}
		return false;
	}

	public void onNetworkTaskResult(int resultCode, NetworkTask networkTask) {
		int state = networkTask.state;
		// States -3, -2, -1, 0 and 103 end a task: it is removed and, if queued, the next head
		// starts. For [A, B] with A reporting 0, A is removed and B runs. Other states only
		// notify.
		switch(state) {
			case -3:
			case -2:
			case -1:
			case 0:
			case 103:
				// remove  host task
				removeFirstTask(networkTask);
				if (networkTask.isBelongsContinQueue) {
					executeNextTask();
				}
				break;
		}
		// Listeners are notified for every state, including after the removal above.
		if (networkTask instanceof DownloadFileTask) {
			notifyDownloadTaskStateChanged((DownloadFileTask)networkTask);
		} else {
			notifyNetworkTaskStateChanged(networkTask);
		}
	}
}
