/*
 * Sends the VR ad traffic through the task queue inherited from NetworkBaseCore. It fetches an ad,
 * reports the request and its outcome to a stats endpoint, downloads the ad image and beacon
 * files, and sends a view-tracking call. Each public call builds a NetworkTask or download task,
 * tags it with a token and an attached VRShowRequest or NVRShowInfo, and queues it with addTask or
 * addDownloadTask. The retry methods rebuild the same kind of task from that request, info or
 * token and raise a counter on it. The Handler-first constructor hands the shared static
 * VRShowUrls to the base class, which maps each task id to its endpoint.
 */
package com.brisato.vr.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.brisato.lib.vr.NVRShowInfo;
import com.brisato.lib.vr.BrisatoVRView;
import com.brisato.lib.vr.OnAdLoadListener;

import java.util.ArrayList;
import java.util.List;

public class VRShowNetworkManager extends NetworkBaseCore {

	public VRShowNetworkManager(Context context, Handler retHandler) {
		super(context, retHandler);
	}

	/**
	 * Keeps the application context instead of the caller's context, both in the base class and in
	 * mContext.
	 */
	public VRShowNetworkManager(Handler retHandler, Context context) {
		super(context.getApplicationContext(), retHandler, mUrl);
		mContext = context.getApplicationContext();
	}

	/**
	 * Static and shared by every manager built through the Handler-first constructor.
	 */
	private static VRShowUrls mUrl = new VRShowUrls();
	private static VRShowNetworkManager self = null;

	public static VRShowNetworkManager getInstance(Handler retHandler,
			Context context) {
		// a new manager is returned each time while no shared instance is set
		VRShowNetworkManager manager;
		if (self == null)
			manager = new VRShowNetworkManager(retHandler, context);
		else {
			self.mContext = context.getApplicationContext();
			manager = self;
		}
		return manager;
	}

	public VRShowRequest getShownInfo(BrisatoVRView.AdDimen dimen,
			String comId, String appId, String googleAdId,
			OnAdLoadListener listener) {
		// Returns null with no context, and also when createNetwork yields no task. Otherwise the
		// returned request is the object attached to the queued task, and the caller later passes
		// it to retryShowInfo, notifyReqShowInfo and notifyShowResult.
		if (mContext == null)
			return null;

		VRShowRequest req = new VRShowRequest(mContext);
		req.dimen = dimen;
		req.comId = comId;
		req.appId = appId;
		req.googleAdId = googleAdId;
		req.listener = listener;
		// The timestamp is taken once here and later sent unchanged by createStatNetwork and
		// notifyShowResult, tying the stats report and outcome notices to this fetch.
		req.timestamp = System.currentTimeMillis();

		NetworkTask task = req.createNetwork(mContext);
		if (task != null) {
			task.isGet = true;
			Log.v("NetworkCore", "show start to get show: " + mContext.toString());
			this.addTask(task, true);
		} else {
			req = null;
		}
		return req;
	}

	/**
	 * req must be non-null. The retry counter rises even when no task could be built for lack of a
	 * context, and createNetwork also refreshes the device fields on req.
	 */
	public void retryShowInfo(VRShowRequest req) {
		NetworkTask task = req.createNetwork(mContext);
		req.retry_check++;
		if (task != null) {
			task.isGet = true;
			Log.v("NetworkCore", "retry show start to get show: " + mContext.toString());
			this.addTask(task, true);
		}
	}

	/**
	 * Stats and notify calls pass false as the second addTask argument, while the fetch and
	 * tracking calls pass true.
	 */
	public void notifyReqShowInfo(VRShowRequest req) {
		NetworkTask task_stat = req.createStatNetwork(mContext);
		if (task_stat != null) {
			this.addTask(task_stat, false);
		}
	}

	public void retryNotifyReqShowInfo(VRShowRequest req) {
		NetworkTask task_stat = req.createStatNetwork(mContext);
		req.retry_check_nvr++;
		if (task_stat != null) {
			this.addTask(task_stat, false);
		}
	}

	/**
	 * Returns false without queuing when the context or info is missing or checkNet reports no
	 * network. Every ad image uses the same file name in the internal show_vr folder, and the info
	 * rides on the task as attach.
	 */
	public boolean startDownloadShowInfo(NVRShowInfo ui) {
		if (mContext == null || ui == null || !checkNet(mContext))
			return false;
		String path = FileUtils.getInternalPath(mContext, "show_vr");
		String ext = "vrshow";
		String fileName = "show_img." + ext;
		DownloadFileTask task = new DownloadFileTask(
				VRShowUrls.NET_TASK_DOWNLOAD_SHOW, ui.getImageUrl(), path,
				fileName, 0);
		task.attach = ui;
		task.token = "download:" + ext + ":" + mContext.toString();
		addDownloadTask(task);
		return true;
	}

	public boolean startDownloadBeaconsInfo(NVRShowInfo ui) {
		if (mContext == null || ui == null || !checkNet(mContext))
			return false;

		// Each beacon URL gets a local file name at the same index, built from the current time in
		// milliseconds and the index, so names within one ad differ.
		List<String> ilist = ui.getBeaconsList();
		List<String> idlist = new ArrayList<String>();
		for (int k = 0; k < ilist.size(); k++) {
			idlist.add(String.valueOf(System.currentTimeMillis()) + "_" + k + ".gif");
		}
		// The names are stored on the info before queuing, so the URL at ilist[k] pairs with the
		// file name at idlist[k]. An empty beacon list leaves both lists empty.
		ui.setBeaconsDownloadList(idlist);
		String path = FileUtils.getInternalPath(mContext, "beacons_vr");
		String token1 = "download:vrbeacons:" + mContext.toString();
		DownloadMultiFileTask task = new DownloadMultiFileTask(
				VRShowUrls.NET_TASK_DOWNLOAD_BEACONS, ilist, path, idlist, null);
		task.attach = ui;
		task.token = token1;
		addDownloadTask(task);
		return true;
	}

	/**
	 * True while either the base class's download collection or its general task list holds
	 * anything. A null collection counts as empty.
	 */
	public boolean hasRunningTask() {
		if (mDownloadGameTasks != null && mDownloadGameTasks.size() > 0)
			return true;
		if (taskList != null && taskList.size() > 0)
			return true;
		return false;
	}

	/**
	 * A null info is logged and dropped. The view time and effectiveness are stored on the info
	 * first, so retryTrackViewShow can resend the same numbers.
	 */
	public void trackViewShow(NVRShowInfo ui, int viewtime,
			int vieweffectiveness) {
		if (ui == null) {
			Log.e("NetworkCore", "why info is null in track view");
			return;
		}
		ui.setTime(viewtime);
		ui.setEffect(vieweffectiveness);
		NetworkTask task = new NetworkTask(VRShowUrls.NET_TASK_TRACK_RES);
		// VRShowUrls maps the tracking id to an empty string. The address here is the ad's image
		// URL, and the view figures, agent and device IP are added as parameters.
		task.url = ui.getImageUrl();
		task.isGet = true;
		task.addPara("view_time", String.valueOf(viewtime));
		task.addPara("view_effectiveness",
				String.valueOf(vieweffectiveness));
		task.addPara("agent", ui.getAgent());
		task.addPara("devip", ui.getDevip());
		task.attach = ui;
		task.token = "nvr_show_track";
		addTask(task, true);
	}

	/**
	 * Ignores a task whose attach is not an NVRShowInfo. Otherwise it counts the retry on the info
	 * and queues a fresh tracking task with the stored time and effect.
	 */
	public void retryTrackViewShow(NetworkTask task) {
		if (task == null || task.attach == null
				|| !(task.attach instanceof NVRShowInfo))
			return;
		NVRShowInfo ui = (NVRShowInfo) task.attach;
		ui.retry_track++;
		trackViewShow(ui, ui.getTime(), ui.getEffect());
	}

	/**
	 * Reports an outcome without view figures, so viewTime and viewEffect are sent as 0.
	 */
	public void notifyShowResult(VRShowRequest req, VRShowRequest.OP_TYPE type, int res) {
		notifyShowResult(req, type, res, 0, 0);
	}

	public void notifyShowResult(VRShowRequest req, VRShowRequest.OP_TYPE type, int res,
			int viewTime, int viewEffect) {
		NetworkTask task = new NetworkTask(VRShowUrls.NET_TASK_NOTIFY_RES_NBR);
		String optype = getOPType(type);
		if (type != null) {
			task.addPara("deviceid", req.userId);
			task.addPara("packagename", req.packageName);
			task.addPara("appid", req.appId);
			task.addPara("comid", req.comId);
			task.addPara("code", String.valueOf(res));
			task.addPara("optype", optype);
			task.addPara("timestamp", String.valueOf(req.timestamp));
			task.addPara("message", req.res_msg);
			task.addPara("viewtime", String.valueOf(viewTime));
			task.addPara("vieweffectiveness",
					String.valueOf(viewEffect));
			// The token packs the type's ordinal, the result code and both view figures. For
			// example, SHOW with code 1, time 12 and effect 80 gives "notify_nvr:3:1:12:80", which
			// retryNotifyShowResult splits to rebuild this call.
			task.token = "notify_nvr:" + type.ordinal() + ":" + res + ":"
					+ viewTime + ":" + viewEffect;
			task.attach = req;
			addTask(task, false);
		}
	}

	/**
	 * Does nothing for a null request or token. The counter rises before the token is checked, and
	 * tokens with fewer than five fields or another prefix are ignored.
	 */
	public void retryNotifyShowResult(VRShowRequest req, String token) {
		if (req == null || token == null)
			return;
		req.retry_notify_res_nvr++;
		String[] sp = token.split(":");
		if (sp.length < 5)
			return;
		if (!sp[0].startsWith("notify_nvr"))
			return;
		// the token holds the type's ordinal
		String type = sp[1];
		String code = sp[2];
		try {
			int viewTime = Integer.parseInt(sp[3]);
			int viewEffect = Integer.parseInt(sp[4]);

			// Tracing "notify_nvr:3:1:12:80": values()[3] is SHOW, and the call repeats with code
			// 1, time 12 and effect 80. A non-numeric field or an ordinal outside the enum throws,
			// the catch swallows it, and nothing is resent.
			notifyShowResult(req, VRShowRequest.OP_TYPE.values()[Integer.parseInt(type)],
					Integer.parseInt(code), viewTime, viewEffect);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * The optype sent to the stats server is one more than the constant's ordinal; for example,
	 * DOWNLOAD_BEACONS (ordinal 2) becomes "3".
	 */
	String getOPType(VRShowRequest.OP_TYPE optype) {
		String optypeStr = null;
		switch (optype) {
		case CHECK:
			optypeStr = "1";
			break;
		case DOWNLOAD_IMG:
			optypeStr = "2";
			break;
		case DOWNLOAD_BEACONS:
			optypeStr = "3";
			break;
		case SHOW:
			optypeStr = "4";
			break;
		}
		return optypeStr;
	}

}
