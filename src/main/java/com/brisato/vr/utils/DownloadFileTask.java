/*
 * Downloads one URL into a timestamped temp file, checks its MD5 against verifyCode, then renames
 * it to the target path. run() creates the temp file, opens the stream while following up to three
 * 301/302 redirects, and copies the stream while sendMessage pushes state codes to the manager:
 * 101 start, 102 progress, 103 done, -2 failure, -3 checksum mismatch. getBundle and the Bundle
 * constructor save and restore the path and progress fields. sendMessage deletes the current file
 * on -2, and it only reports to the manager while isRun is true.
 */
package com.brisato.vr.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.utils.Md5CaculateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadFileTask extends NetworkTask {

	protected String dirName;

	public String filePath;
	public File mDownloadFile;
	protected String tempPath;

	public long totalSize = 0;
	public int percent = 0;
	public long copySize = 0;
	public int downloadSpeed = 0;
	public boolean isSupportBreakPoint = false;
	
	public DownloadFileTask(int taskId) {
		super(taskId, null);
	}
	
	public DownloadFileTask(int taskId, String url, String dirname, String fileName, long size) {
		super(taskId, url);
		dirName = dirname;
		if(dirname.endsWith("/"))
			filePath = dirname + fileName;
		else
			filePath = dirname + File.separator + fileName;
		// The millisecond suffix gives each task its own temp file, for example
		// "a.apk.<millis>.temp" beside the target "a.apk".
		tempPath = filePath + "." + System.currentTimeMillis() + ".temp";
		totalSize = size;
		state = 100;
		// The token is the target path, so two tasks writing the same file carry the same token.
		token = filePath;
	}
	
	public DownloadFileTask(int taskId, String url, String dirname, String fileName, long size, String code) {
		super(taskId, url);
		dirName = dirname;
		verifyCode = code;
		if(dirname.endsWith("/"))
			filePath = dirname + fileName;
		else
			filePath = dirname + File.separator + fileName;
		tempPath = filePath + "." + System.currentTimeMillis() + ".temp";
		totalSize = size;
		state = 100;
		token = filePath;
	}
	
	public DownloadFileTask(Bundle bun) {
		super(bun);
		// This local variable shadows the field; the field itself is filled from "file_path" a few
		// lines below.
		String filePath = bun.getString("file_download_path");
		if(filePath != null)
			mDownloadFile = new File(filePath);
		dirName = bun.getString("dir_name");
		this.filePath = bun.getString("file_path");
		tempPath = bun.getString("temp_path");
		totalSize = bun.getLong("total_size");
		percent = bun.getInt("percent");
		copySize = bun.getLong("copy_size");
		downloadSpeed = bun.getInt("download_speed");
		isSupportBreakPoint = bun.getBoolean("support_break_point");
	}
	
	@Override
	public Bundle getBundle() {
		Bundle bun = super.getBundle();
		if(bun == null)
			bun = new Bundle();
		bun.putString("file_download_path", mDownloadFile != null ? mDownloadFile.getAbsolutePath() : "");
		bun.putString("dir_name", dirName);
		bun.putString("file_path", filePath);
		bun.putString("temp_path", tempPath);
		bun.putLong("total_size", totalSize);
		bun.putInt("percent", percent);
		bun.putLong("copy_size", copySize);
		bun.putInt("download_speed", downloadSpeed);
		bun.putBoolean("support_break_point", isSupportBreakPoint);
		return bun;
	}
	
	/**
	 * mDownloadFile, percent and copySize are not copied, so the copy starts with no file, and
	 * run() recreates the same temp path.
	 */
	public DownloadFileTask(DownloadFileTask task) {
		super(task);
		dirName = task.dirName;
		verifyCode = task.verifyCode;
		tempPath = task.tempPath;
		filePath = task.filePath;
		totalSize = task.totalSize;
		downloadSpeed = task.downloadSpeed;
		state = 100;
		token = task.token;
	}

	@Override
	public void run() {
		
		if(isReqStop) {
			GlobalLog.e("HAS REQ STOP");
			return;
		}
		
		// A file that is already set, for example one restored from a Bundle, is reused without
		// recreating the directory or the temp file.
		if(mDownloadFile == null) {
			//create temp file
			mDownloadFile = createSDFileIncludeDir();
			if(mDownloadFile == null) {
				state = -2;
				// isRun is raised only for this call because sendMessage returns early while it is
				// false; without it the failure would never reach the manager.
				isRun = true;
				sendMessage();
				isRun = false;
				return ;
			}
		}
		isRun = true;
		state = 101;
		sendMessage();
		
		InputStream input = getInputStreamFromURL(0);
		if(input == null) {
			state = -2;
			sendMessage();
		}
		else {
			mDownloadFile = write2SDFromInput(mDownloadFile, input);
			if(mDownloadFile == null) {
				state = -2;
				sendMessage();
				isRun = false;
				return;
			}
			
			String currentMd5 = Md5CaculateUtil.getFileMD5(mDownloadFile);
			// Verification runs only when both hashes exist and are longer than three characters,
			// so a null or short verifyCode accepts any content.
			if(currentMd5 != null && verifyCode != null && verifyCode.length() > 3 && currentMd5.length() > 3
					&& !TextUtils.equals(verifyCode, currentMd5)) {
				// md5 verify not pass
				state = -3;
				GlobalLog.e("DOWNLOAD NO PASS VERIFY");
				mDownloadFile.delete();
				sendMessage();
				isRun = false;
				return;
			}
			
			GlobalLog.i("DOWNLOAD PASS VERIFY: " + mDownloadFile.getAbsolutePath());
			// If the rename fails, mDownloadFile keeps pointing at the temp file, but the task
			// still reports 103.
			if(mDownloadFile.renameTo(new File(filePath))) {
				mDownloadFile = new File(filePath);
			}
			state = 103;
			percent = 100;
			sendMessage();
			isRun = false;
		}
	}
	
	/**
	 * Grants read and execute permission to every user, but write permission only to the owner.
	 */
	public static void chmod777(File dirFile) {
		dirFile.setReadable(true, false);
		dirFile.setExecutable(true, false);
		dirFile.setWritable(true, true);
	}

	/**
	 * Deletes any existing target and temp file, then creates an empty temp file. Returns null if
	 * the directory cannot be made or the file cannot be created.
	 */
	protected File createSDFileIncludeDir() {
		File dirFile = new File(dirName);
		if(!dirFile.exists()) {
			if(!dirFile.mkdirs())
				return null;
			chmod777(dirFile.getParentFile());
			chmod777(dirFile);
		}

		File realFile = new File(filePath);
		File tempFile = new File(tempPath);
		//delete origin 
		if (realFile.exists()) {
			realFile.delete();
		}
		if (tempFile.exists()) {
			tempFile.delete();
		}
		try {
			tempFile.createNewFile();
			chmod777(tempFile);
			GlobalLog.i("crate temp download file: " + tempFile.getName());
		} catch (IOException e) {
			e.printStackTrace();
			tempFile = null;
		}

		return tempFile;
	}

	/**
	 * Overwrites the file from offset zero and returns it. It returns null if the file does not
	 * exist, and returns it untouched if input is null. On a read or write error it deletes the
	 * file and returns null. The input is closed only on success.
	 */
	public File write2SDFromInput(File file,InputStream input){
		File thisFile = null;
		if (file != null && file.exists()) {
			thisFile = file;
		} else {
			return null;
		}

		if (input == null) {
			return thisFile;
		}
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(thisFile);
			byte [] buffer = new byte[1024];
			int len = 0;
			while((len = input.read(buffer)) != -1){
				fos.write(buffer,0,len);
				long lastsize = copySize;
				copySize += len;
				if(totalSize > 0) {
					// For example, 512000 of 1024000 bytes gives 50. A message goes out only when
					// the whole-number percent rises, so there are at most about 100 progress
					// messages.
					int p = (int)(((float)copySize / (float)(totalSize)) * 100);
					if(p > percent) {
						percent = p;
						GlobalLog.v("P: " + percent);
						state = 102;
						sendMessage();
					} 
				} else {
					if(copySize - lastsize > 20 * 1024) {
						percent = 0;
						state = 102;
						sendMessage();
					}
				}
			}
			input.close();
		}catch(Exception e){
			e.printStackTrace();
			if (file != null && file.exists()) {
				file.delete();
			}
			thisFile = null;
		}finally{  
			if(fos != null ){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return thisFile;

	}

	@Override
	public void stopTask() {
		GlobalLog.e("Download TASK REQ STOP");
		if(mDownloadFile != null && mDownloadFile.exists()) {
			mDownloadFile.delete();
		}
		super.stopTask();
	}
	
	@Override
	protected void sendMessage() {
		// The cleanup on -2 runs even when isRun is false, so a failure always removes the partial
		// file.
		if(state == -2) {
			if(mDownloadFile != null && mDownloadFile.exists()) {
				mDownloadFile.delete();
			}
			mDownloadFile = null;
		}
		if(!isRun) {
			return;
		}
		NetworkBaseCore taskManager = manager;
		if(taskManager != null) {
			taskManager.onNetworkTaskResult(state, this);
		}
	}

	/**
	 * Redirects recurse with redirectCounts + 1 and give up at 3, so at most three hops are
	 * followed. Any status other than 200, 301 or 302, and any I/O error, yields null.
	 */
	public InputStream getInputStreamFromURL(int redirectCounts) {
		InputStream inputStream = null;
		try {
			String localurl = url;
			GlobalLog.d("DOWNLOAD URL:" + localurl);
			URL downurl = new URL(localurl);
			
			if(localurl.startsWith("https")) {
				HttpsURLConnection conn = (HttpsURLConnection) downurl.openConnection();  
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(5 * 1000);
				//show User-Agent
				conn.setRequestProperty("http.useragent",System.getProperty("http.agent"));
				// The size is taken from the server only when the caller gave none.
				// getContentLength returns -1 when the length is unknown, which sends
				// write2SDFromInput down its unknown-size branch.
				if(totalSize <= 0)
					totalSize = conn.getContentLength();
				conn.connect();
				mWebStatus = conn.getResponseCode();
				GlobalLog.d("HTTPS DOWNLOAD URL: " + localurl + " RES: " + mWebStatus);
				if(mWebStatus == 200){
					inputStream = conn.getInputStream();
				} else if(mWebStatus == 301 || mWebStatus == 302) {
					if(redirectCounts >= 3) {
						return null;
					}
					String loc = conn.getHeaderField("Location");
					GlobalLog.v("show redirect: " + loc);
					// Overwriting url means a later run or copy of the task starts from the
					// redirect target.
					this.url = loc;
					return getInputStreamFromURL(redirectCounts + 1);
				}
			} else {
				HttpURLConnection conn = (HttpURLConnection) downurl.openConnection();  
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(5 * 1000);
				//show User-Agent
				conn.setRequestProperty("http.useragent",System.getProperty("http.agent"));
				if(totalSize <= 0)
					totalSize = conn.getContentLength();
				conn.connect();
				mWebStatus = conn.getResponseCode();
				GlobalLog.d("HTTP DOWNLOAD URL: " + localurl + " RES: " + mWebStatus);
				if(mWebStatus == 200){
					inputStream = conn.getInputStream();
				} else if(mWebStatus == 301 || mWebStatus == 302) {
					if(redirectCounts >= 3) {
						return null;
					}
					String loc = conn.getHeaderField("Location");
					GlobalLog.v("show redirect: " + loc);
					this.url = loc;
					return getInputStreamFromURL(redirectCounts + 1);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			inputStream = null;
		} catch (IOException e) {
			e.printStackTrace();
			inputStream = null;
		}
		return inputStream;
	}

	@Override
	public String toString() {
		return "DownloadFileTask [dirName=" + dirName + ", filePath="
				+ filePath + ", tempPath=" + tempPath + ", totalSize="
				+ totalSize + ", percent=" + percent + ", copySize="
				+ copySize + "]";
	}
}
