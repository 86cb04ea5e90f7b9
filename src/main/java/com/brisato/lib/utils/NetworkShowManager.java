/*
 * Queues advertisement work on the network core it extends: fetching ad info through a task built
 * by ShowRequest, downloading one ad image or a list of beacon images into internal storage, and
 * sending a completion notice. Each submit method reports only whether a task was handed to
 * addTask or addDownloadTask, not the network result. getInstance keeps one shared instance in a
 * static field. Every instance uses the same static ShowUrls table, which notifyAdSucc reads to
 * find the address for task id 503.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.brisato.lib.controller.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkShowManager extends NetworkBaseCore {

	private static NetworkShowManager self = null;
	
	/**
	 * Shared by every instance; handed to the base constructor and looked up by task id in
	 * notifyAdSucc.
	 */
	private static ShowUrls mUrl = new ShowUrls();
	
	/**
	 * Later calls rebind mContext to the application context and the results to the handler they
	 * are given, the worker of the newest ShowManager.
	 */
	public static NetworkShowManager getInstance(Handler handler,Context context){
		// A manager shut down by ShowManager.exit is replaced, not reused.
		if(self==null || self.mExecutor==null){
			self = new NetworkShowManager(handler,context);
		}else{
			self.mContext = context.getApplicationContext();
			self.mHandler = handler;
		}
		return self;
	}
	
	
	public NetworkShowManager(Handler msghandler, Context context) {
		super(context.getApplicationContext(), msghandler, mUrl);
		this.mContext = context.getApplicationContext();
	}
	
	/**
	 * Unlike the other constructor, this one passes the context unchanged and supplies no ShowUrls
	 * table.
	 */
	public NetworkShowManager(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * 获取广告通知信息结果
	 * @return
	 */
	public boolean getShownInfo(){
		boolean res = false;
		if (mContext!=null) {
			// Returns false when there is no context or the builder yields no task; true means
			// only that the task was queued.
			ShowRequest requestManager = new ShowRequest(mContext);
			NetworkTask task = requestManager.new Builder(mContext).create();
			if (task!=null) {
				Log.v("NetworkCore", "show start to get show: "+mContext.toString());
				addTask(task, true);
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * 提交下载广告任务
	 * @param info 请求广告返回来的广告信息
	 * @return true: 提交任务成功; flase: 提交任务失败
	 */
	public boolean startDownloadShowInfo(ShowInfo info){
		boolean res = false;
		// Returns false without queuing anything when there is no context, no info or no network.
		if (mContext!=null && info!=null && NetworkManager.checkNet(mContext)) {
			String suffix = ".show";
			// The file name depends only on location and type, so location 2 and type 1 always
			// give "show_img_2_1.show" in the "show" folder.
			DownloadFileTask task = new DownloadFileTask(501,info.imageUrl,
					FileUtils.getInternalPath(mContext, "show"),
					"show_img_"+info.location+"_"+info.type+suffix,0L);
			task.attach = info;
			task.token = "download:show:"+info.location+":"+mContext.toString();
			addDownloadTask(task);
			res = true;
		}
		return res;
	}
	
	/**
	 * 提交下载游戏进入广告信息
	 * @param info 游戏进入请求广告图片返回的广告信息
	 * @return true: 提交任务成功; flase: 提交任务失败
	 */
	public boolean startDownloadBeaconsInfo(ShowInfo info){
		
		boolean res = false;
		if (mContext!=null && info!=null && NetworkManager.checkNet(mContext)) {
			//获取广告图片的URL
			List<String> urls = info.beaconsList;
			//获取广告图片保存的名字
			List<String> fileNameList = new ArrayList<String>();
			// beaconsList must not be null, because its size is read; one file name is made for
			// each URL.
			for (int i = 0; i < urls.size(); i++) {
				// Time plus index, like "<millis>_0.gif" and "<millis>_1.gif": the index keeps
				// names within one call distinct when the clock reading repeats.
				fileNameList.add(System.currentTimeMillis() + "_" + i + ".gif");
			}
			// The names go onto info before the task is queued, so the info carried back in attach
			// already lists them in URL order.
			info.setBeaconsDownloadList(fileNameList);
			DownloadMultiFileTask task = new DownloadMultiFileTask(502, 
					urls, 
					FileUtils.getInternalPath(mContext, "beacons"), 
					fileNameList, null);
			task.attach = info;
			task.token = "download:beacons:"+info.location+":"+mContext.toString();
			addDownloadTask(task);
			res = true;
		}
		return res;
		
	}
	
	
	/**
	 * 判断是否有正在运行的广告任务
	 * @return true: 有正在运行的广告任务; false: 无正在运行的广告任务
	 */
	public boolean hasRunningTask(){
		// Checks both inherited queues, download tasks and plain tasks; either one being non-empty
		// counts as running.
		if ((mDownloadGameTasks!=null && mDownloadGameTasks.size()>0)
				|| taskList !=null && taskList.size()>0) {
			return true;
		}
		
		return false;	

	}

	/**
	 * 广告处理完成之后提交通知请求
	 * @param isBeconsSucc 未使用
	 */
	public void notifyAdSucc(boolean isBeconsSucc){
		
		ShowRequest requestManager = new ShowRequest(mContext);
		NetworkTask task = requestManager.new Builder(mContext).create();
		
		if (task!=null) {
			// The builder's task is reused with id 503, and its address is replaced with the one
			// mapped to 503.
			task.taskId = 503;
			task.url =  mUrl.getUrl(task.taskId);
			
			addTask(task, false);
		}
	}
	
}
