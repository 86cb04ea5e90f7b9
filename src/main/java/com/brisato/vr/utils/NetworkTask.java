/*
 * Runs one HTTP request as a Runnable and reports its progress to a NetworkBaseCore. run() checks
 * the stop flag and URL, marks the task running and reports REQ_START. It then sends the
 * parameters in jsonKey, as a GET query string or as a UTF-8 form POST depending on isGet, and
 * reports again with REQ_SUCC or REQ_FAILED. The outcome is kept in public fields: state holds the
 * request code, mWebStatus the HTTP or error status, and webContent the body, which is kept only
 * on a 200. setManager must be called before run for any report to be delivered, and stopTask
 * detaches the manager so later reports are dropped.
 */
package com.brisato.vr.utils;

import android.os.Bundle;
import android.os.SystemClock;

import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.vr.NVRLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkTask implements Runnable {

	/**
	 * Request codes kept in state: REQ_WAIT until run starts, REQ_START while the request is in
	 * flight, then REQ_SUCC or REQ_FAILED.
	 */
	public static final int REQ_WAIT = 10;
	public static final int REQ_START = 11;
	public static final int REQ_SUCC = 0;
	public static final int REQ_FAILED = -1;
	public static final int DOWNLOAD_START = 0x65;
	public static final int DOWNLOAD_UPDATE = 0x66;
	public static final int DOWNLOAD_COMPLETE = 0x67;
	public static final int DOWNLOAD_FAILED = -2;
	public static final int DOWNLOAD_WAIT = 0x64;
	public static final int DOWNLOAD_NO_PASS_VERIFY = -3;

	/**
	 * Status of the last request: 200, 404 or 500 as received, 900 for a protocol error, 901 for a
	 * connect timeout, 902 for an interrupted read, 903 for other I/O errors, and -1 for any other
	 * exception or a request that never ran.
	 */
	public int mWebStatus = -1;
	public int taskId = -1;
	public String url;

	public boolean isRun = false;
	public int state = REQ_WAIT;
	public String token = null;
	public String verifyCode = null;
	public String webContent;
	public boolean isBelongsContinQueue = false;
	/**
	 * Set by stopTask; while it is true, run returns at once without reporting.
	 */
	public boolean isReqStop = false;
	public int retryCount = 3;
	public boolean isGet = false;

	protected String jsonStr;
	/**
	 * Request parameters, which become query fields for GET or form fields for POST; the map may
	 * be a HashMap or a Hashtable depending on how it was set, and a Hashtable rejects null
	 * values.
	 */
	protected Map<String,String> jsonKey = new HashMap<String,String>();
	protected NetworkBaseCore manager;
	public Object attach;

	public NetworkTask(int taskId,String url){
		this.taskId = taskId;
		this.url = url;
	}

	public NetworkTask(int taskId,String url,Map<String,String> jsonKey){
		this.url = url;
		this.jsonKey = jsonKey;
		this.taskId = taskId;
	}

	public NetworkTask(int taskId) {
		this.taskId = taskId;
	}

	public NetworkTask(int taskId,String url,String jsonStr) {
		this.url = url;
		this.taskId = taskId;
		this.jsonStr = jsonStr;
	}

	/**
	 * Restores the fields that getBundle writes, under the same keys. jsonKey, attach, isGet and
	 * manager are not in the bundle, so the restored task starts as a POST with an empty parameter
	 * map and no manager; a missing "state" reads as 0, which equals REQ_SUCC.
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
	 * Copies the request and result fields, putting jsonKey into a new Hashtable so that later
	 * puts on either task's map do not reach the other. isGet, verifyCode, retryCount and manager
	 * are not copied, so the copy is a POST and reports nothing until setManager is called.
	 */
	public NetworkTask(NetworkTask other){
		this.taskId = other.taskId;
		this.url = other.url;
		this.jsonStr = other.jsonStr;
		if(other.jsonKey != null){
			jsonKey = new Hashtable<String, String>();
			if(other.jsonKey != null && other.jsonKey.size() > 0)
				jsonKey.putAll(other.jsonKey);
		}
		this.state = other.state;
		this.isRun = other.isRun;
		this.webContent = other.webContent;
		this.mWebStatus = other.mWebStatus;
		this.attach = other.attach;
		this.token = other.token;
		this.isBelongsContinQueue = other.isBelongsContinQueue;
		this.isReqStop = other.isReqStop;
	}

	/**
	 * Identity is taskId plus token only, matching equals: two tasks with the same id and token
	 * are equal even if their URLs or parameters differ.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + taskId;
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		NetworkTask other = (NetworkTask) obj;
		if (taskId != other.taskId){
			return false;
		}
		if (token == null) {
			if (other.token != null){
				return false;
			}
		} else if (!token.equals(other.token)){
			return false;
		}
		return true;
	}

	public NetworkBaseCore getManager(){
		return manager;
	}

	public Bundle getBundle(){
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
	 * Returns null when the key is absent or the map is null; getJsonValue reads the same map the
	 * same way.
	 */
	public String getPara(String key){
		if(jsonKey == null){
		    return null;
		}
		return jsonKey.get(key);
	}

	/**
	 * Null before a request completes and after any failure, because both execute methods clear
	 * webContent unless the status is 200.
	 */
	public String getResult(){
	    return webContent;
	}

	public String getJsonValue(String key){
		if(jsonKey == null){
			return null;
		}
		return jsonKey.get(key);
	}

	public  int getStatus(){
		return mWebStatus;
	}

	public  int getResCode(){
		return state;
	}

	@Override
	public void run() {
		// A stopped task exits without calling sendMessage, so the manager hears nothing about it.
		if(isReqStop){
			GlobalLog.w("NID: " + taskId + " HAS REQ STOP");
			return;
		}
		// For a freshly built task isRun is still false here, so this report reaches the manager
		// only when isRun was restored as true from a bundle or copy.
		if(url == null){
			GlobalLog.w("NID: " + taskId + " URL IS NULL");
			state = REQ_FAILED;
			sendMessage();
			return;
		}
		// isRun must be set before the first report and before executing, since sendMessage drops
		// reports and both execute methods fail while it is false.
		isRun = true;
		state = REQ_START;
		sendMessage();
		// Both execute methods fail at once on a null map, so an empty one is supplied to allow a
		// request without parameters.
		if(jsonKey == null){
			jsonKey = new HashMap<String, String>();
		}
		long stime = SystemClock.uptimeMillis();
		if(isGet){
			if(!executeNetworkGet()){
				GlobalLog.e("NID: " + taskId + " EXE FAILED");
			}
		}else{
			if(!executeNetworkPost()){
				GlobalLog.e("NID: " + taskId + " EXE FAILED");
			}
		}
		long etime = SystemClock.uptimeMillis();
		GlobalLog.d("NID: " + taskId + " EXE TIME: " + (etime - stime) + " STATUS: " + mWebStatus);
		GlobalLog.i("NID: " + taskId + " WEB RES: " + webContent);
		// This second report carries REQ_SUCC or REQ_FAILED as set by the execute method, with
		// mWebStatus and webContent already filled in.
		sendMessage();
	}
	
	/**
	 * After clearing manager and isRun, any later sendMessage does nothing, and an execute method
	 * not yet entered fails at once; a request already in progress is not interrupted.
	 */
	public void stopTask(){
		GlobalLog.e("Network Task REQ STOP");
		this.manager = null;
		isRun = false;
		isReqStop = true;
	}

	void setManager(NetworkBaseCore taskManager){
		this.manager = taskManager;
	}

	protected void sendMessage(){
		GlobalLog.e("send message: " + taskId + " state: " + state);
		// manager is read once into a local, so a stopTask that nulls the field between the check
		// and the call cannot cause a null dereference.
		NetworkBaseCore taskManager = manager;
		if(isRun && taskManager != null){
			taskManager.onNetworkTaskResult(state, this);
		}
	}

	/**
	 * Null values are stored as an empty string because a Hashtable, which is the map created
	 * here, rejects null values.
	 */
	public void addPara(String key,String value){
		if(jsonKey == null){
			jsonKey = new Hashtable<String, String>();
		}
		if(value == null){
			value = "";
		}
		jsonKey.put(key, value);
	}

	protected boolean executeNetworkGet(){
		// A URL, a parameter map and a running task are required; otherwise nothing is sent.
		if(url == null || jsonKey == null || !isRun){
			mWebStatus = -1;
			state = REQ_FAILED;
			return false;
		}
		// state starts as REQ_FAILED, so every exit except the final success path leaves the task
		// failed.
		state = REQ_FAILED;
		webContent = null;
		NVRLog.e("URL: " + url);
		HttpParams para = new BasicHttpParams();
		// The query is built on a local copy so the url field keeps the base URL.
		String url = this.url;

		// Builds the query from the encoded values: base URL u with {q="a b"} becomes u?q=a+b, and
		// '&' separates the later pairs in the map's iteration order; an empty map leaves the URL
		// without '?'.
		Iterator<String> s = jsonKey.keySet().iterator();
		if(jsonKey.size() > 0){
			url += "?";
		}
		boolean isFirst = true;
		while (s.hasNext()) {
			String key = s.next();
			String value = jsonKey.get(key);
			try {
				value = URLEncoder.encode(value,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			para.setParameter(key, value);
			if(!isFirst){
				url += "&";
			}else{
				isFirst = false;
			}
			url += key + "=" + value;
		}
		HttpGet mGet = new HttpGet(url);
		mGet.setParams(para);
		// The catch clauses run from most to least specific. ConnectTimeoutException is an
		// InterruptedIOException, and that and ClientProtocolException are IOExceptions, so this
		// order keeps 900, 901 and 902 apart from 903.
		try {
			DefaultHttpClient mHttpClient = new DefaultHttpClient(para);
			// Both timeouts are 30000 ms, which is 30 seconds.
			HttpConnectionParams.setConnectionTimeout(para, 30000);
			HttpConnectionParams.setSoTimeout(para, 30000);
			mHttpClient.getParams().setParameter("http.useragent",  
			System.getProperty("http.agent"));
			HttpResponse response = mHttpClient.execute(mGet);
			int res = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if(entity != null){
				webContent = EntityUtils.toString(entity);
				if(webContent != null)
					NVRLog.e("url: " 
					+ url + "\nres content: " + webContent);
			}
			// Codes other than 200, 404 and 500 leave mWebStatus as it was before the call.
			if(res == HttpStatus.SC_OK){
				mWebStatus = res;
			}else if(res == HttpStatus.SC_NOT_FOUND) {
				mWebStatus = 404;
			}else if(res == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				mWebStatus = 500;
			}
		}catch (ClientProtocolException e){
			mWebStatus = 900; 
		}catch (ConnectTimeoutException e){
			mWebStatus = 901; 
		}catch (InterruptedIOException e){
			mWebStatus = 902;
		}catch(IOException e){
			mWebStatus = 903; 	
		}catch (Exception e) {
			mWebStatus = -1;
		}
		NVRLog.v("url: " + url + " server connect res: " + mWebStatus);
		// Any status other than 200 discards the body and fails the request, so callers see
		// webContent only on success.
		if(mWebStatus != HttpStatus.SC_OK){
			if(webContent != null)
				NVRLog.e("Network Error: " + webContent);
			webContent = null;
			state = REQ_FAILED;
			return false;
		}
		state = REQ_SUCC;
		return true;
	}

	protected boolean executeNetworkPost(){
		if(url == null || jsonKey == null || !isRun) {
			mWebStatus = -1;
			state = REQ_FAILED;
			return false;
		}
		state = REQ_FAILED;
		webContent = null;
		NVRLog.e("URL: " + url);
		// The timeouts are set on this client's own parameters before execute, again 30 seconds
		// each.
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpPost mPost = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Each entry becomes a form field, and UrlEncodedFormEntity encodes them as UTF-8 in the
		// request body rather than in the URL.
		Iterator<String> s = jsonKey.keySet().iterator();

		while (s.hasNext()) {
			String key = s.next();
			String value = jsonKey.get(key);
			NameValuePair pair = new  BasicNameValuePair(key, value);
			pairs.add(pair);
		}
		try {
			mPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			mHttpClient.getParams().setIntParameter(
					HttpConnectionParams.SO_TIMEOUT, 30000);
			mHttpClient.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
			mHttpClient.getParams().setParameter("http.useragent",
					System.getProperty("http.agent"));
			HttpResponse response = mHttpClient.execute(mPost);
			int res = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				webContent = EntityUtils.toString(entity);
				if(webContent != null)
					NVRLog.v("url: " + url + "\nres content: " + webContent);
			}
			if (res == HttpStatus.SC_OK) {
				mWebStatus = res;
			} else if (res == HttpStatus.SC_NOT_FOUND) {
				mWebStatus = 404;
			} else if (res == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				mWebStatus = 500;
			}
		} catch (ClientProtocolException e) {
			mWebStatus = 900;
		} catch (ConnectTimeoutException e) {
			mWebStatus = 901;
		} catch (InterruptedIOException e) {
			mWebStatus = 902;
		} catch (IOException e) {
			mWebStatus = 903;
		} catch (Exception e) {
			mWebStatus = -1;
		}
		NVRLog.v("url: " + url + " server connect res: " + mWebStatus);
		// Same outcome rule as the GET path: only a 200 keeps webContent and sets REQ_SUCC.
		if (mWebStatus != HttpStatus.SC_OK) {
			if (webContent != null)
				NVRLog.e("Network Error: " + webContent);
			webContent = null;
			state = REQ_FAILED;
			return false;
		}
		state = REQ_SUCC;
		return true;
	}


	@Override
	public String toString() {
		return "NetworkTask [mWebStatus=" + mWebStatus + ", taskId=" + taskId
				+ ", isRun=" + isRun + " url=" + url + ", verify=" + verifyCode
				+ ", jsonStr=" + jsonStr + ", attach=" + attach
				+ ", webContent=" + webContent + ", state="
				+ state + ", token=" + token + ", jsonKey="
				+ jsonKey + "]";
	}

	/**
	 * True once run has passed its checks and until stopTask is called; finishing a request does
	 * not clear isRun.
	 */
	public boolean isRunning() {
		return isRun && !isReqStop;
	}
}
