/*
 * Uploads one batch of recorded actions as a protobuf POST. run, on the manager's worker thread,
 * calls getWebContent, which fills a LogInfo from the device and app fields in jsonKey plus the
 * record builders and writes its bytes. When the reply parses to result code 1, getWebContent has
 * StatFileTools trim the uploaded records. run then posts a message to the handler carrying
 * taskId, status, para and the task itself, and finally unregisters from the manager. stopTask
 * clears handler and manager so a queued run ends early.
 */
package com.brisato.stat.sdk;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class StatNetTask implements Runnable {

	/**
	 * Log
	 */
	private static final String TAG = "StatNetTask";

	/**
	 * 上传统计数据的TASK
	 */
	public static final int TASK_STAT_DATA = 101;
	/**
	 * 网路请求
	 */
	private static final int TASK_NETWORK_BASE = 100;

	/**
	 * 请求参数
	 */
	protected Map<String, String> jsonKey = new HashMap<String, String>();
	protected List<StatData.LogInfo.OperationRecord.Builder> mList;//用户行为数据列表
	/**
	 * 运行状态，参数无效时为-1
	 */
	protected int status = 0;
	
	protected String url;
	
	protected Handler handler;
	/**
	 * Sent back as msg.what, and the manager replaces a waiting task that has the same id.
	 */
	protected int taskId = -1;
	protected StatNetManager manager;

    /**
     * True only while run executes; clearPreviousTask leaves such tasks in place.
     */
    protected boolean isRun = false;
	
	protected int para = 0;
	
	/**
	 * Equality uses handler, para, taskId and url only, so List.remove in StatNetManager drops the
	 * first task matching on those, whatever its records.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((handler == null) ? 0 : handler.hashCode());
		result = prime * result + para;
		result = prime * result + taskId;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StatNetTask other = (StatNetTask) obj;
		if (handler == null) {
			if (other.handler != null)
				return false;
		} else if (!handler.equals(other.handler))
			return false;
		if (para != other.para)
			return false;
		if (taskId != other.taskId)
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}
		
	public Map<String, String> getJsonKey() {
		// Creates a Hashtable lazily, which unlike a HashMap rejects null keys and values.
		if (jsonKey == null) {
			jsonKey = new Hashtable<String, String>();
		}

		return jsonKey;
	}
	
	public StatNetTask(int taskId, String url, Handler handler, Map<String, String> jsonKey,List<StatData.LogInfo.OperationRecord.Builder> list) {
		this.url = url;
		this.handler = handler;
		this.jsonKey = jsonKey;
		this.taskId = taskId;
		this.mList = list;
	}
	public StatNetTask(int taskId, String url, Handler handler) {
		this.taskId = taskId;
		this.url = url;
		this.handler = handler;
    }

	@Override
	public void run() {
        isRun = true;
		// A stopped task has no handler: it unregisters and returns without sending anything.
		if (handler == null) {
            if (null != manager) {
                manager.removeTask(this);
            }
			return;
		}
		if (null == jsonKey) {
			jsonKey = new HashMap<String, String>();
		}
		long startTime = SystemClock.uptimeMillis();
		
		try {
			// Request errors, including response codes of 300 or more, are only printed; the
			// handler is still told, with status 0 unless input was missing.
			getWebContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		long endTime = SystemClock.uptimeMillis();

		try {
			Message msg = Message.obtain();
			// E.g. what is 101 for an upload, arg1 the status, arg2 the caller's para.
			msg.what = taskId;
			msg.arg1 = status;
			msg.arg2 = para;
			msg.obj = this; // 用户需要返回的obj可设置此项
			if (handler != null) {
				handler.sendMessage(msg);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs even if sending fails, so a finished task never stays in the manager's lists.
			if (manager != null) {
				manager.removeTask(this);
			}
			isRun = false;
		}
	}

	/**
	 * If run hasn't started it will return at once; if a request is under way, it sends no message
	 * and doesn't unregister again.
	 */
	public void stopTask() { 
		if (manager != null) { 
			manager.removeTask(this); 
		} 
		this.handler = null; 
		this.manager = null; 
		this.isRun = false;
	}
	public void setManager(StatNetManager networkTaskManager) {
		this.manager = networkTaskManager;
	}
	
	protected String getWebContent() throws Exception {

		// Status -1 marks missing input; run still reports it to the handler.
		if (url == null || jsonKey == null) {
			status = -1;
			return null;
		}

		List<StatData.LogInfo.OperationRecord.Builder> OperationBuilderlist = mList;
		URL localURL = null;
		URLConnection connection = null;
		HttpURLConnection httpURLConnection = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;



		localURL = new URL(url);
        StatLog.e("url="+url);
		connection = localURL.openConnection();
		httpURLConnection = (HttpURLConnection) connection;
		// Output must be enabled before getOutputStream; the body is raw protobuf bytes, hence
		// octet-stream.
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setRequestMethod("POST");
		httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
		httpURLConnection
				.setRequestProperty("Content-Type", "application/octet-stream");

		// 上传的数据结构放到LogInfo中
		StatData.LogInfo.Builder builder = StatData.LogInfo.newBuilder();
		// 设备ID
		builder.setDeviceid(jsonKey.get("device_id"));
		// 设备类型
		builder.setDevicetype(Integer.parseInt(jsonKey.get("device_type")));
		// package_name
		builder.setPackagename(jsonKey.get("package_name"));
		// 渠道号
		builder.setChannel(jsonKey.get("channel"));
		// 版本名versionName
		builder.setVersionname(jsonKey.get("version_name"));
		// 版本号versionCode
		builder.setVersioncode(Integer.parseInt(jsonKey
				.get("version_code")));

		// operation_record
		if (OperationBuilderlist != null) {
			for (StatData.LogInfo.OperationRecord.Builder Operationbuilder : OperationBuilderlist) {
				 builder.addOprecord(Operationbuilder);
			}
		}else{
            StatLog.e( "data null");
        }
		StatData.LogInfo logInfo = builder.build();
		StatLog.e("=================Client Received=====================");
		StatLog.e(logInfo.getDeviceid()+","+logInfo.getDevicetype()+","+logInfo.getChannel()+","+logInfo.getPackagename()+","+logInfo.getVersioncode()+","+logInfo.getVersionname());
		List<StatData.LogInfo.OperationRecord> listOpRecord = logInfo.getOprecordList();
		for (StatData.LogInfo.OperationRecord oprecord : listOpRecord) {
			StatLog.e(oprecord.getOptype()+" : "+oprecord.getOpdesc()+":"+oprecord.getOptime());
		}


		try{
			outputStream = httpURLConnection.getOutputStream();
			outputStream.write(logInfo.toByteArray());
			outputStream.flush();
			// Codes below 300, e.g. 200, count as success; others throw, and the file keeps its
			// records for a later upload.
			if (httpURLConnection.getResponseCode() < 300) {
				inputStream = httpURLConnection.getInputStream();
				try {
					// A body that isn't one ResCode message is printed, and the records also stay.
					StatResCode.ResCode rescode = StatResCode.ResCode.parseFrom(inputStream);
					System.out.println("resCode="+rescode.getRescode());
					// Only result code 1 trims the file, removing the bytes counted by the most
					// recent getStatisticsDataList call.
					if(rescode.getRescode() == 1){
						//删除已上传的记录。
						StatFileTools.DeleteData();
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			
			} else {
				throw new Exception("HTTP Request is not success, Response code is "
						+ httpURLConnection.getResponseCode());
			}

		}finally{
			if(outputStream != null){
				outputStream.close();
			}
			if(inputStream != null){
				inputStream.close();
			}
		}
		
		// The empty string just marks completion; run ignores the return value.
		return "";
	}
	/**
	 * Sends a message carrying only what; throws NullPointerException once stopTask has cleared
	 * the handler.
	 */
	public void SendMessage(int message){
		Message msg = new Message();
		msg.what = message;
		handler.sendMessage(msg);
		
	}
	
	public int getPara() {
		return para;
	}

	public void setPara(int para) {
		this.para = para;
	}
}
