/*
 * Runs network work on two paths: NetworkTask objects wait in taskList and run one at a time on a
 * cached pool, and the next one starts when the head reports a result. DownloadFileTask objects
 * start at once on a pool of three threads and are tracked in mDownloadGameTasks. Both add methods
 * reject a task that is already in either list, or whose token matches a task still in progress.
 * Tasks report back through onNetworkTaskResult, which dequeues them, advances the queue and posts
 * to listeners on the given Handler. shutDownNetwork stops the tasks and nulls the executors and
 * the handler, and after that adds are ignored.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.brisato.lib.controller.GlobalLog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.util.InetAddressUtils;

class NetworkBaseCore {
	ExecutorService mExecutor = Executors.newCachedThreadPool();
	/**
	 * At most three downloads run at once; extra submissions wait inside the pool while they are
	 * already listed in mDownloadGameTasks.
	 */
	ExecutorService mExServiceDownload = Executors.newFixedThreadPool(3);
	protected final ArrayList<DownloadFileTask> mDownloadGameTasks = new ArrayList<DownloadFileTask>();
	
    /**
     * The running task stays at the head until removeFirstTask polls it, which is what lets
     * addTask treat a size of 1 as an idle queue.
     */
    protected LinkedList<NetworkTask> taskList = new LinkedList<NetworkTask>();
    Context mContext;
    List<OnDownloadTaskListener> mDownloadListenerList;
	List<OnNetworkTaskListener> mNetworkTaskListenerList;
	List<OnNetStateChangeListener> mNetworkStateListenerList;
	Handler mHandler;
	static final String TAG = "NetworkCore";

	final static Object lock = new Object();
	final static Object lock2 = new Object();
	final static Object listenerLock = new Object();
	IUrl mUrl;
	/**
	 * mUrl stays null with this constructor, so tasks that arrive without a url keep none.
	 */
	public NetworkBaseCore(Context context, Handler handler) {
		mHandler = handler;
		mContext = context;
		mDownloadListenerList = new ArrayList<OnDownloadTaskListener>();
		mNetworkTaskListenerList = new ArrayList<OnNetworkTaskListener>();
		mNetworkStateListenerList = new ArrayList<OnNetStateChangeListener>();	
		
		loadHistoryDownloadList();
	}
	
	public NetworkBaseCore(Context context, Handler handler, IUrl url) {
		this(context,handler);
		mUrl = url;
	}
	/**
	 * Submits the head without removing it. Before that it fills a missing url from the IUrl
	 * lookup by task id and adds the two common parameters, so they reflect the state at start
	 * time rather than when the task was queued.
	 */
	synchronized public void executeNextTask() {
		if (taskList != null) {
			synchronized (taskList) {
				NetworkTask task = taskList.peek();
				
				if (task != null && mExecutor != null && !mExecutor.isShutdown() && !mExecutor.isTerminated()) {
					if (task.url == null && mUrl != null) task.url = mUrl.getUrl(task.taskId);
					task.addPara("sdk_version", "270");
					task.addPara("driver", BrisatoConfig.getInstance().IS_DRIVER ? "1" : "0");
					task.setManager(this);
					GlobalLog.v("============= PREPARE TO START TASK (N) ============== id: " + task.taskId + " all: " + taskList.size());
					GlobalLog.v(task.toString());
					mExecutor.execute(task);
				}
				else {
					GlobalLog.d("task is list is empty");
				}
			}
		}
	}

	
	synchronized boolean removeTask(NetworkTask task) {
		synchronized (lock) {
			if (taskList != null) {
				taskList.remove(task);
			}
			if (mDownloadGameTasks != null) {
				mDownloadGameTasks.remove(task);
			}
		}
		
		return true;
	}

	/**
	 * With first set to true the task becomes the head even while another task runs. It starts
	 * when the runner reports a result, because removeFirstTask then removes the runner from the
	 * middle and executeNextTask submits the new head.
	 */
	synchronized public void addTask(NetworkTask task, boolean first) {

		if (task != null && taskList != null && mExecutor != null) {
			// A duplicate, meaning the same task in either list or an in-progress task with the
			// same token, is only logged.
			if (!taskList.contains(task) && !mDownloadGameTasks.contains(task) && !isExistTask(task.token)) {
				synchronized (lock) {

					if (first)
						taskList.addFirst(task);
					else
						taskList.addLast(task);
					task.isBelongsContinQueue = true;
					GlobalLog.d("ADD TASK: " + task + " LIST SIZE: " + taskList.size());
					// A size of 1 means the queue was empty before this add, so nothing is running
					// and the task must be started here.
					if (taskList.size() == 1) {
						executeNextTask();
					}
				}
			} else {
				GlobalLog.e("REPEAT TASK: " + task);
			}
		}
	}

	/**
	 * Unlike queued tasks, a download is submitted immediately; this returns false for null, after
	 * shutdown or for a duplicate.
	 */
	synchronized public boolean addDownloadTask(DownloadFileTask task) {
		boolean result = false;
		if (task != null && mDownloadGameTasks != null) {
			if (mExServiceDownload != null && !mExServiceDownload.isShutdown()) {
				if (mDownloadGameTasks.contains(task) || taskList.contains(task) || isExistTask(task.token)) {
					GlobalLog.e( "REPEAT DOWNLOAD TASK: " + task);
					return false;
				}
				// Marked as outside the queue so its result never advances taskList.
				task.isBelongsContinQueue = false;
				task.addPara("sdk_version", "270");
				task.addPara("driver", BrisatoConfig.getInstance().IS_DRIVER ? "1" : "0");
				task.setManager(this);
				
				mDownloadGameTasks.add(task);
				GlobalLog.v("============= PREPARE TO START TASK (D) ============== id: " + task.taskId+ " all: " + mDownloadGameTasks.size());
				mExServiceDownload.execute(task);
				result = true;
			}
		}
		return result;
	}

	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Matches the argument by equals in either list and stops the stored instance. If that
	 * instance was the head, it starts the next queued task, then removes the instance from both
	 * lists.
	 */
	synchronized public void stopNetworkTask(NetworkTask task) {
		List<NetworkTask> tempList = new ArrayList<NetworkTask>();
		tempList.addAll(taskList);
		tempList.addAll(mDownloadGameTasks);
		synchronized (lock2) { 
			int index = tempList.indexOf(task);
			if (index >= 0) {
				NetworkTask t = tempList.get(index);
				if (t != null) {
					t.stopTask();
					if (t.isBelongsContinQueue && this.removeFirstTask(t)) {
						this.executeNextTask();
					}
					this.removeTask(t);
				}
			}
		}
	}
	
	/**
	 * Tasks are asked to stop first, and shutdown then lets already running work finish without
	 * interrupting it. The nulled executors make later adds do nothing, while the cleared
	 * listeners and the null handler stop further notifications.
	 */
	public void shutDownNetwork() {
		clearTasks();
		
		clearDownloadTask();
		
		if (mExecutor != null) {
			mExecutor.shutdown();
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
		mHandler = null;
	}
	
	/**
	 * Iterates over a copy so that stopTask may change taskList without breaking the loop, then
	 * clears whatever remains.
	 */
	public synchronized void clearTasks() {
		if (taskList != null && taskList.size() > 0) {
			synchronized (taskList) {
				List<NetworkTask> tempList = new ArrayList<NetworkTask>();
				tempList.addAll(taskList);
				for (NetworkTask task : tempList) {
					task.stopTask();
				}
				if (taskList.size() != 0)
					taskList.clear();
			}
		}
	}
	
	/**
	 * Only the first task with the token counts, and downloads are searched before the queue. It
	 * returns true only if that task's state is not -2, 103, 0 or -1. For example, a first match
	 * in state 103 gives false even when a later task with the same token is active.
	 */
	public boolean isExistTask(String token) {
		boolean result = false;
		if (token != null) {
			NetworkTask task = null;
			List<NetworkTask> templist = new ArrayList<NetworkTask>();
			templist.addAll(mDownloadGameTasks);
			templist.addAll(taskList);
			Iterator<NetworkTask> iterator = templist.iterator();
			while (iterator.hasNext()) {
				task = iterator.next();
				if (task.token != null && task.token.equals(token)) {
					// 检查当前任务是否已经结束
					if (task.state != -2 && task.state != 103 && task.state != 0 && task.state != -1) {
						return true;
					}
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the first token match, searching downloads before queued tasks, whatever its state;
	 * it returns null for a null token or when nothing matches.
	 */
	public NetworkTask getTaskByToken(String token) {
		if (token != null) {
			NetworkTask task = null;
			List<NetworkTask> templist = new ArrayList<NetworkTask>();
			templist.addAll(mDownloadGameTasks);
			templist.addAll(taskList);
			Iterator<NetworkTask> iterator = templist.iterator();
			while (iterator.hasNext()) {
				task = iterator.next();
				if (task.token != null && task.token.equals(token)) {
					return task;
				}
			}
		}
		return null;
	}
	
	public void clearDownloadTask() {
		if (mDownloadGameTasks != null && mDownloadGameTasks.size() > 0) {
			synchronized (taskList) {
				List<DownloadFileTask> tempList = new ArrayList<DownloadFileTask>();
				tempList.addAll(mDownloadGameTasks);
				for (DownloadFileTask task : tempList) {
					task.stopTask();
				}
				if (mDownloadGameTasks.size() != 0)
					mDownloadGameTasks.clear();
			}
		}
	}
	
	public void addNetworkTaskListener(OnNetworkTaskListener networkTaskListener) {
		mNetworkTaskListenerList.add(networkTaskListener);
	}
	
	public void removeNetworkTaskListener(OnNetworkTaskListener networkTaskListener) {
		mNetworkTaskListenerList.remove(networkTaskListener);
	}
	
	public void addDownloadTaskListener(OnDownloadTaskListener downloadTaskListener) {
		mDownloadListenerList.add(downloadTaskListener);
	}
	
	public void removeDownloadTaskListener(OnDownloadTaskListener downloadTaskListener) {
		mDownloadListenerList.remove(downloadTaskListener);
	}
	
	public void addNetChangeListener(OnNetStateChangeListener netChangeListener) {
		mNetworkStateListenerList.add(netChangeListener);
	}
	
	public void removeNetChangeListener(OnNetStateChangeListener netChangeListener) {
		mNetworkStateListenerList.remove(netChangeListener);
	}
	
	//网络任务状态回调通知客户端.
	void notifyNetworkTaskStateChanged(NetworkTask task) {
		// Listeners get a new NetworkTask built from the task at call time, not the task itself.
		if (mHandler != null) {
			final NetworkTask sendTask = new NetworkTask(task);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					 if (mNetworkTaskListenerList.size() != 0) {
						 List<OnNetworkTaskListener> list = new ArrayList<OnNetworkTaskListener>();
						 list.addAll(mNetworkTaskListenerList);
						for (OnNetworkTaskListener listener : list) {
							if(listener != null) {
								listener.onNetworkTaskStateChanged(sendTask.taskId, sendTask.token, sendTask.state, sendTask);
							}
						}
					 }
				}
			});
		}
	}
	
	/**
	 * Here the task object itself is passed, so copySize and percent are read when the runnable
	 * runs on the handler thread, not at call time.
	 */
	public void notifyDownloadTaskStateChanged(final DownloadFileTask task) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mDownloadListenerList.size() != 0) {
						List<OnDownloadTaskListener> temp = new ArrayList<OnDownloadTaskListener>();
						temp.addAll(mDownloadListenerList);
						for (OnDownloadTaskListener listener : temp) {
							if(listener != null) {
								listener.onDownloadTaskStateChanged(task.taskId, task.state, ((DownloadFileTask)task).copySize, ((DownloadFileTask)task).percent, task);
							}
						}
					}
				}
			});	
		}
	}
	
	//网络状态变化
	void notifyNetStateChanged(final int type, final boolean isnetvalid) {
		// After shutDownNetwork nulls the handler, this posts nothing.
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mNetworkStateListenerList.size() != 0) {
						List<OnNetStateChangeListener> list = new ArrayList<OnNetStateChangeListener>();
						list.addAll(mNetworkStateListenerList);
						for (OnNetStateChangeListener listener : list) {
							if(listener != null) {
								listener.onNetStateChanged(type, isnetvalid);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * 检查网络状态
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager mgr = null;
		NetworkInfo activeNetInfo = null;
		
		if (context != null) {
			mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetInfo = mgr.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false only for a connected active network that is not wifi; with no active network,
	 * or one that is not connected, it returns true.
	 */
	public static boolean isWifiNet(Context context) {
		ConnectivityManager mgr = null;
		NetworkInfo activeNetInfo = null;

		mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetInfo = mgr.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			return false;
		}
		return true;
	}
	
    /**
     * An active network with the LTE subtype also passes, whatever its type.
     */
    public static boolean isWifiOrEthernet(Context context) {
        ConnectivityManager mgr = null;
        NetworkInfo activeNetInfo = null;

        mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetInfo = mgr.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()
                && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET || activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE)) {
            return true;
        }
        return false;
    }
	
	/**
	 * Reads getWifiApState by reflection, so any failure, such as the method being absent, gives
	 * false. A value above 10 is reduced by 10 before it is compared with 3, so both 3 and 13 give
	 * true.
	 */
	public static boolean isWifiAPStart(Context context) {
		WifiManager wifiManager = (WifiManager) context .getSystemService(Context.WIFI_SERVICE); 
        try { 
            Method method = wifiManager.getClass().getMethod("getWifiApState"); 
            int tmp = (Integer)method.invoke(wifiManager); 
            GlobalLog.e("AP STATE: " + tmp);
            if(tmp > 10) { 
            	tmp = tmp-10;
            } 
            return tmp == 3 ? true :false; 
        } catch (Exception e) { 
            e.printStackTrace();
            return false; 
        }
	}
	
	/**
	 * The first non-loopback IPv4 address starting with 192.168 is returned at once. Other IPv4
	 * addresses are collected, and the first of them is returned only if none starts that way; the
	 * result is null if there are none or the interfaces cannot be read.
	 */
	public static String getLocalHostIp() {
	     try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			List<String> list = new ArrayList<String>();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip 
				Enumeration<InetAddress> inet = nif.getInetAddresses(); 
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
						// 192.168开头的是正常的局域网ip
						if(ip.getHostAddress().startsWith("192.168")) {
							return ip.getHostAddress();
						}
						GlobalLog.v("ADD CHECK IP: " + ip.getHostAddress());
						// 192.168以外先放入缓存，如果100%找不到再拿出来用
						list.add(ip.getHostAddress());
					}
				}
			}
			return list.size() > 0 ? list.get(0) : null;
		} catch (SocketException e) {
			e.printStackTrace();
		} 
	    return null;
	}
	
	
	/**
	 * 更新网络状态
	 * @param isnetvalid
	 */
	public void updateNetworkState(boolean isnetvalid, int type) {
		notifyNetStateChanged(type, isnetvalid);
	}
	
	/**
	 * Returns true only when the task was the queue head and was polled, which tells callers the
	 * queue can advance. Otherwise it removes the task from wherever it sits in either list and
	 * returns false.
	 */
	public boolean removeFirstTask(NetworkTask networkTask) {
		synchronized (lock) {
			if (taskList != null) {
				NetworkTask task = taskList.peek();
				if (task == networkTask) {
					GlobalLog.v("remove head");
					taskList.poll();//移除第一个值
					return true;
				} else {
					GlobalLog.v("remove NO head");
					taskList.remove(networkTask);
				}
			}
			if (mDownloadGameTasks.remove(networkTask)) {
				GlobalLog.v("remove from downloadlist");
			}
			return false;
		}
	}
	/**
	 * For task states -3, -2, -1, 0 and 103 the task leaves the lists. Whatever the state,
	 * listeners are notified afterwards, on the download path or the network path depending on the
	 * task type.
	 */
	public void onNetworkTaskResult(int state, NetworkTask task) {
		switch (task.state) {
		case -3:
		case -2:
		case -1:
		case 0:
		case 103:
			removeFirstTask(task);
			// Downloads carry this flag as false, so their completion never submits a queued task.
			if (task.isBelongsContinQueue) {
				executeNextTask();//顺序继续
			}
			break;
		}
		if (task instanceof DownloadFileTask) {
			notifyDownloadTaskStateChanged((DownloadFileTask)task);
		}
		else {
			notifyNetworkTaskStateChanged(task);
		}
	}
	
	public void loadHistoryDownloadList() {
	}
	
	/**
	 * Returns a copy, so callers may iterate over it while downloads are added or removed.
	 */
	public List<DownloadFileTask> getCurrentDownloadList() {
		List<DownloadFileTask> list = new ArrayList<DownloadFileTask>();
		list.addAll(mDownloadGameTasks);
		return list;
	}
}
