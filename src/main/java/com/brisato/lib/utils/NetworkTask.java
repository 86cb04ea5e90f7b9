/*
 * Runs one HTTP POST of form-encoded key/value parameters and reports progress to the
 * NetworkBaseCore given through setManager. run first sends REQ_START, then calls executeNetwork,
 * which leaves the reply in webContent and the outcome in state and mWebStatus, and then sends
 * that final state. sendMessage drops every report while isRun is false or no manager is set,
 * which is how stopTask silences a task. Equality and hashing use only taskId and token, so two
 * tasks with the same pair count as one in hashed collections. getBundle and the Bundle
 * constructor carry the scalar fields but not attach, jsonKey or retryCount.
 */
package com.brisato.lib.utils;

import android.os.Bundle;
import android.os.SystemClock;

import com.brisato.lib.controller.GlobalLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkTask implements Runnable {

	// 请求开始
	public static final int REQ_START = 11;
	// 等待请求
	public static final int REQ_WAIT = 10;
	// 下载等待
	public static final int DOWNLOAD_WAIT = 100;
	// 下载开始
	public static final int DOWNLOAD_START = 101;

	// 请求成功  如果是文件下载,代表下载成功
	public static final int REQ_SUCC = 0;
	public static final int DOWNLOAD_UPDATE = 102;
	public static final int DOWNLOAD_COMPLETE = 103;

	// 请求失败 如果是文件下载,代表下载失败
	public static final int REQ_FAILED = -1;
	public static final int DOWNLOAD_FAILED = -2;
	
	public static final int DOWNLOAD_NO_PASS_VERIFY = -3;
	protected NetworkBaseCore manager;

	/**
	 * Set by executeNetwork to 200, 404 or 500 from the reply, to 900 through 903 by exception
	 * class, or to -1.
	 */
	public int mWebStatus = -1;
	// 网络任务的ID，在网络请求功能中，用来区分不同的任务
	public int taskId = -1;
	// 标志当前任务是否正在被执行
	public boolean isRun = false;
	// 网络请求结果
	public String webContent;
	// 任务当前的状态
	public int state = REQ_WAIT;
	/**
	 * 任务种子号,用来区分任务的唯一性,在任务管理移除对应种子号的任务时,会用到
	 */
	public String token = null;

	/**
	 * Not stored by getBundle; the copy constructor shares the same object.
	 */
	public Object attach;

	public String url;

	public String verifyCode = null;

	// 标识任务是否属于连续任务队列
	public boolean isBelongsContinQueue = false;

	// 标识任务时候已经被停止
	public boolean isReqStop = false;
	protected String jsonStr;

	public int retryCount = 3;

	// 参数表
	protected Map<String, String> jsonKey = new HashMap<String, String>();

	public NetworkTask(int tid) {
		this.taskId = tid;
	}

	public NetworkTask(int tid, String url) {
		this.taskId = tid;
		this.url = url;
	}

	public NetworkTask(int tid, String url, String jsonStr) {
		this.url = url;
		this.taskId = tid;
		this.jsonStr = jsonStr;
	}

	/**
	 * The map is kept by reference, so later changes by the caller reach the request; a null map
	 * is replaced with an empty one when run starts.
	 */
	public NetworkTask(int taskid, String url, Map<String, String> jsonKey) {
		this.url = url;
		this.jsonKey = jsonKey;
		this.taskId = taskid;
	}

	/**
	 * A missing "state" key reads as 0, which equals REQ_SUCC; parameters and attach are not
	 * restored, so jsonKey stays the empty default map.
	 */
	public NetworkTask(Bundle bun) {
		url = bun.getString("url");
		jsonStr = bun.getString("json_str");
		webContent = bun.getString("web_content");
		token = bun.getString("token");
		state = bun.getInt("state");
		verifyCode = bun.getString("verify");
		taskId = bun.getInt("task_id", -1);
		mWebStatus = bun.getInt("web_status", -1);
		isRun = bun.getBoolean("is_run");
		isBelongsContinQueue = bun.getBoolean("is_contin_queue");
		isReqStop = bun.getBoolean("is_req_stop");
	}

	/**
	 * manager and verifyCode are not copied, so the copy reports nothing until setManager is
	 * called; a null source map leaves the empty default map in place.
	 */
	public NetworkTask(NetworkTask task) {
		this.taskId = task.taskId;
		this.url = task.url;
		this.jsonStr = task.jsonStr;
		if (task.jsonKey != null) {
			this.jsonKey = new Hashtable<String, String>();
			if (task.jsonKey != null && task.jsonKey.size() > 0) {
				this.jsonKey.putAll(task.jsonKey);
			}
		}
		this.state = task.state;
		this.isRun = task.isRun;
		this.webContent = task.webContent;
		this.mWebStatus = task.mWebStatus;
		this.attach = task.attach;
		this.token = task.token;
		this.isBelongsContinQueue = task.isBelongsContinQueue;
		this.isReqStop = task.isReqStop;
	}

	@Override
	public int hashCode() {
		// For taskId 503 and a null token the result is 31 * (31 + 503) = 16554.
		final int prime = 31;
		int result = 1;
		result = prime * result + taskId;
		result = prime * result + ((token == null) ? 0 : token.hashCode());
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
		NetworkTask other = (NetworkTask) obj;
		if (taskId != other.taskId)
			return false;
		if (token == null) {
			if (other.token != null)
				return false;
		} else if (!token.equals(other.token))
			return false;
		return true;
	}

	public NetworkBaseCore getManager() {
		return manager;
	}

	public Bundle getBundle() {
		Bundle bun = new Bundle();
		bun.putString("url", url);
		bun.putString("json_str", jsonStr);
		bun.putString("web_content", webContent);
		bun.putString("token", token);
		bun.putInt("state", state);
		bun.putString("verify", verifyCode);
		bun.putInt("task_id", taskId);
		bun.putInt("web_status", mWebStatus);
		bun.putBoolean("is_run", isRun);
		bun.putBoolean("is_contin_queue", isBelongsContinQueue);
		bun.putBoolean("is_req_stop", isReqStop);
		return bun;
	}

	/**
	 * Same lookup as getJsonValue.
	 */
	public String getPara(String key) {
		return jsonKey == null ? null : jsonKey.get(key);
	}

	/**
	 * 获取网络请求的返回结果
	 * 
	 * @return 如果网络请求失败，返回NULL
	 */
	public String getResult() {
		return webContent;
	}

	public String getJsonValue(String key) {
		return jsonKey == null ? null : jsonKey.get(key);
	}

	public int getStatus() {
		return mWebStatus;
	}

	public int getResCode() {
		return state;
	}

	@Override
	public void run() {
		if (isReqStop) {
			GlobalLog.w("NID: " + taskId + " HAS REQ STOP");
		} else {
			if (url == null) {
				// This failure reaches the manager only if isRun is already true, since
				// sendMessage ignores tasks that are not running.
				GlobalLog.w("NID: " + taskId + " URL IS NULL");
				state = REQ_FAILED;
				sendMessage();
			} else {
				// isRun must be true before this first report, or sendMessage would drop it.
				isRun = true;
				state = REQ_START;
				sendMessage();
				if (jsonKey == null) {
					// executeNetwork fails at once on a null map, so an empty map lets a request
					// with no parameters still go out.
					jsonKey = new HashMap<String, String>();
				}
				long stime = SystemClock.uptimeMillis();
				if (!executeNetwork()) {
					GlobalLog.e("NID: " + taskId + " EXE FAILED");
				}
				long etime = SystemClock.uptimeMillis();
				GlobalLog.d("NID: " + taskId + " EXE TIME: " + (etime - stime)
						+ " STATUS: " + mWebStatus);
				GlobalLog.i("NID: " + taskId + " WEB RES: " + webContent);
				// Second report, carrying REQ_SUCC or REQ_FAILED from executeNetwork.
				sendMessage();
			}
		}
	}

	/**
	 * Clearing manager and isRun makes later sendMessage calls return early; an HTTP call already
	 * under way is not interrupted, but its result is not reported.
	 */
	public void stopTask() {
		GlobalLog.e("Network Task REQ STOP");
		manager = null;
		isRun = false;
		isReqStop = true;
	}

	void setManager(NetworkBaseCore networkTaskManager) {
		this.manager = networkTaskManager;
	}

	protected void sendMessage() {
		GlobalLog.e("send message: " + taskId + " state: "+state);
		// Reading manager once into a local keeps a concurrent stopTask from nulling it between
		// the check and the call.
		NetworkBaseCore taskManager = manager;
		if(!isRun||taskManager ==null){
			return;
		}
		taskManager.onNetworkTaskResult(state, this);
	}

	/**
	 * 添加相关数据
	 * 
	 * @param key
	 * @param value
	 */
	public void addPara(String key, String value) {
		if (this.jsonKey == null) {
			jsonKey = new Hashtable<String, String>();
		}
		// Null becomes an empty string because a Hashtable, which this method creates when the map
		// is missing, rejects null values.
		if (value == null) {
			value = "";
		}
		jsonKey.put(key, value);
	}

	/**
	 * 执行网络连接的相关动作
	 * 
	 * @return true:服务器端返回数据，false无回复
	 */
	protected boolean executeNetwork() {
		// The isRun check stops a task cleared by stopTask before any connection is opened.
		if (url == null || jsonKey == null || !isRun) {
			mWebStatus = -1;
			state = REQ_FAILED;
			return false;
		}
		// Failure is preset and old content cleared so that an exception anywhere below still
		// leaves a failed result.
		state = REQ_FAILED;
		webContent = null;
		GlobalLog.e("URL: " + url);

		// 准备参数
		String value;
		String key;
		// A new client is made for each call; only jsonKey becomes the body, so jsonStr is never
		// sent.
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpPost mPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		Iterator<String> iterator = jsonKey.keySet().iterator();
		while (iterator.hasNext()) {
			key = iterator.next();
			value = jsonKey.get(key);
			pairs.add(new BasicNameValuePair(key, value));
		}
		GlobalLog.e("jsonKey : "+jsonKey.toString());
		try {
			mPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpResponse response;
			HttpEntity entity;
			// 30000 ms, so both the read and the connect timeout are 30 seconds; the user agent
			// comes from the http.agent system property.
			mHttpClient.getParams().setIntParameter(
					HttpConnectionParams.SO_TIMEOUT, 30000);
			mHttpClient.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
			mHttpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					System.getProperty("http.agent"));

			response = mHttpClient.execute(mPost);
			int res = response.getStatusLine().getStatusCode();
			entity = response.getEntity();
			if (entity != null) {
				// The body is read whatever the status and discarded below unless the status is
				// 200.
				webContent = EntityUtils.toString(entity);
				if (webContent != null) {
					GlobalLog.e("res content: " + webContent);
				}
			}
			if (res == HttpStatus.SC_OK) {
				mWebStatus = res;
			} else if (res == HttpStatus.SC_NOT_FOUND) {
				mWebStatus = HttpStatus.SC_NOT_FOUND;
			} else if (res == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				mWebStatus = HttpStatus.SC_INTERNAL_SERVER_ERROR;
			}
		} catch (ClientProtocolException e) {
			mWebStatus = 900;
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException extends InterruptedIOException, so this catch must stay
			// before the next one, or timeouts would map to 902 instead of 901.
			mWebStatus = 901;
		} catch (InterruptedIOException e) {
			mWebStatus = 902;
		} catch (IOException e) {
			mWebStatus = 903;
		} catch (Exception e) {
			mWebStatus = -1;
		}

		GlobalLog.e("server connect res: " + mWebStatus);

		// Only 200 counts as success; for any other code the body is logged and dropped, so
		// getResult returns null.
		if (mWebStatus != HttpStatus.SC_OK) {
			if (webContent != null) {
				GlobalLog.e("Network Error: " + webContent);
			}
			webContent = null;
			state = REQ_FAILED;
			return false;
		} else {
			state = REQ_SUCC;
			return true;
		}
	}

	@Override
	public String toString() {
		return "NetworkTask [mWebStatus=" + mWebStatus + ", taskId=" + taskId
				+ ", isRun=" + isRun + " url=" + url + ", verify=" + verifyCode
				+ ", jsonStr=" + jsonStr + ", attach=" + attach
				+ ", webContent=" + webContent + ", state=" + state
				+ ", token=" + token + ", jsonKey=" + jsonKey + "]";
	}

	/**
	 * 判断当前任务是否正在运行
	 * 
	 * @return true表示任务正在执行，否则没有任务执行或失败
	 */
	public boolean isRunning() {
		// Both flags are checked because a task rebuilt from a Bundle can carry isRun true
		// together with isReqStop set.
		return isRun && !isReqStop;
	}

}
