/*
 * Downloads one URL into a temporary file beside the target path, checks its MD5 against an
 * expected code and renames it to the final name, reporting each stage to the manager as a numeric
 * state. run drives the flow: createSDFileIncludeDir prepares the directory and an empty temp
 * file, getInputStreamFromURL opens the stream and follows redirects, and write2SDFromInput copies
 * it while updating copySize and percent. The task can be saved into a Bundle and rebuilt from
 * one. stopTask, or any -2 state, deletes the partial file held in mDownloadFile.
 */
package com.brisato.lib.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.brisato.lib.controller.GlobalLog;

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
	/**
	 * Unique per constructor call because it embeds the creation time in milliseconds, so two
	 * tasks for the same file do not share a temp file.
	 */
	protected String tempPath;

	/**
	 * Expected byte count. When it is zero or less, getInputStreamFromURL fills it from the
	 * Content-Length header, and write2SDFromInput computes percent only when it is positive.
	 */
	public long totalSize = 0;
	public int percent = 0;
	public long copySize = 0;
	public int downloadSpeed = 0;
	public boolean isSupportBreakPoint = false;

	public DownloadFileTask(int id) {
		super(id, null);
	}

	public DownloadFileTask(int id, String url, String dirname,
			String fileName, long totalSize) {
		super(id, url);

		this.dirName = dirname;
		
		if (dirname.endsWith("/")) {
			this.filePath = dirname + fileName;
		} else {
			this.filePath = dirname + "/" + fileName;
		}
		// For dir "/sdcard/app" and name "a.apk" this gives "/sdcard/app/a.apk.<millis>.temp". The
		// data is written here first and renamed to filePath only after verification.
		this.tempPath = this.filePath + "." + System.currentTimeMillis()
				+ ".temp";
		this.totalSize = totalSize;
		// Starts in state 100, which the copy constructor also resets to; run moves it to 101, 102
		// and 103, or to a negative failure value.
		this.state = 100;
		this.token = filePath;
	}

	public DownloadFileTask(int id, String url, String dirname,
			String fileName, long totalSize, String verifyCode) {
		super(id, url);

		this.dirName = dirname;
		this.verifyCode = verifyCode;
		if (dirname.endsWith("/")) {
			this.filePath = dirname + fileName;
		} else {
			this.filePath = dirname + "/" + fileName;
		}
		this.tempPath = this.filePath + "." + System.currentTimeMillis()
				+ ".temp";
		this.totalSize = totalSize;
		this.state = 100;
		this.token = filePath;
	}

	/**
	 * Rebuilds a task from the keys written by getBundle, including the progress counters and the
	 * temp file reference. A rebuilt task that already has mDownloadFile skips temp file creation
	 * in run.
	 */
	public DownloadFileTask(Bundle bun) {
		super(bun);

		String filePath = bun.getString("file_download_path");
		if (filePath != null) {
			this.mDownloadFile = new File(filePath);
		}

		this.dirName = bun.getString("dir_name");

		this.filePath = bun.getString("file_path");
		this.tempPath = bun.getString("temp_path");
		this.totalSize = bun.getLong("total_size");
		this.percent = bun.getInt("percent");
		this.copySize = bun.getLong("copy_size");
		this.downloadSpeed = bun.getInt("download_speed");
		this.isSupportBreakPoint = bun
				.getBoolean("support_break_point");
	}

	@Override
	public Bundle getBundle() {
		Bundle bun = super.getBundle();
		// The superclass may return null, in which case a fresh Bundle holds only this class's
		// keys.
		if (bun == null) {
			bun = new Bundle();
		}

		bun.putString("file_download_path",
				this.mDownloadFile != null ? this.mDownloadFile.getAbsolutePath()
						: "");

		bun.putString("dir_name", this.dirName);

		bun.putString("file_path", this.filePath);
		bun.putString("temp_path", this.tempPath);
		bun.putLong("total_size", this.totalSize);
		bun.putInt("percent", this.percent);
		bun.putLong("copy_size", this.copySize);
		bun.putInt("download_speed", this.downloadSpeed);
		bun.putBoolean("support_break_point",
				this.isSupportBreakPoint);

		return bun;
	}

	/**
	 * Copies the paths, verify code and sizes but not mDownloadFile, percent or copySize, so the
	 * copy starts at zero progress and run creates a new empty temp file for it.
	 */
	public DownloadFileTask(DownloadFileTask t) {
		super(t);
		this.dirName = t.dirName;
		this.verifyCode = t.verifyCode;
		this.tempPath = t.tempPath;
		this.filePath = t.filePath;
		this.totalSize = t.totalSize;
		this.downloadSpeed = t.downloadSpeed;
		this.state = 100;
		this.token = t.token;
	}

	@Override
	public void run() {
		// A stop requested before the task runs ends it without sending any message.
		if (this.isReqStop) {
			GlobalLog.e("HAS REQ STOP");
			return;
		}
		if (this.mDownloadFile == null) {
			this.mDownloadFile = createSDFileIncludeDir();
			if (this.mDownloadFile == null) {
				this.state = -2;
				// isRun is raised only for this call because sendMessage drops messages while
				// isRun is false; without it the -2 failure would never reach the manager.
				isRun = true;
				sendMessage();
				isRun = false;
				return;
			}
		}
		isRun = true;
		this.state = 101;
		sendMessage();
		// The redirect counter starts at zero. A null stream covers network errors, responses
		// other than 200, 301 or 302, and too many redirects.
		InputStream is = getInputStreamFromURL(0);
		if (is == null) {
			this.state = -2;
			sendMessage();
			return;
		}
		// Returns the same file on success, or null after deleting it on a read or write error.
		mDownloadFile = write2SDFromInput(mDownloadFile, is);
		if (mDownloadFile == null) {
			this.state = -2;
			sendMessage();
			isRun = false;
			return;
		}
		// The check fails only when both the expected and the computed value are longer than three
		// characters and differ. A null or short verifyCode, or a failed MD5 calculation, counts
		// as a pass.
		String currentMd5 = Md5CaculateUtil.getFileMD5(mDownloadFile);
		if (currentMd5 != null && verifyCode != null && verifyCode.length() > 3 &&
				currentMd5.length() > 3 && !TextUtils.equals(verifyCode, currentMd5)) {
			//md5 verify fail
			this.state = -3;
			GlobalLog.e("DOWNLOAD NO PASS VERIFY");
			mDownloadFile.delete();
			sendMessage();
			isRun = false;
			return;
		} else {
			// download completed
			GlobalLog.i("DOWNLOAD PASS VERIFY: " + mDownloadFile.getAbsolutePath());

			// If the rename fails, mDownloadFile keeps pointing at the temp file and the state is
			// still set to 103.
			if(mDownloadFile.renameTo(new File(this.filePath))){
				 mDownloadFile = new File(this.filePath);
			} 
			this.state = 103;
			this.percent = 100;
			sendMessage();
			isRun = false;
		}
	}

	/**
	 * Readable and executable by everyone, writable only by the owner; these are the same
	 * permissions grantReadAccess sets.
	 */
	public static void chmod777(File dirFile){
		dirFile.setReadable(true, false);
		dirFile.setExecutable(true, false);
		dirFile.setWritable(true, true);
	}

	private static void grantReadAccess(File file) {
		file.setReadable(true, false);
		file.setExecutable(true, false);
		file.setWritable(true, true);
	}
	
	/**
	 * Returns the empty temp file to write into, or null if the directory or the temp file cannot
	 * be created.
	 */
	protected File createSDFileIncludeDir() {
		File dirFile = new File(this.dirName);
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				return null;
			}else{
				// Permissions are set on the directory and its parent only when mkdirs has just
				// created the directory.
				grantReadAccess(dirFile.getParentFile());
				grantReadAccess(dirFile);
			}
		}
		File realFile = new File(this.filePath);
		File tempFile = new File(this.tempPath);
		// Any earlier file at the final path or the temp path is removed, so the download starts
		// from an empty file.
		if (realFile.exists()) {
			realFile.delete();
		}
		if (tempFile.exists()) {
			tempFile.delete();
		}
		try {
			tempFile.createNewFile();
			grantReadAccess(tempFile);
			GlobalLog.i("crate temp download file: " + tempFile.getName());
		} catch (IOException e) {
			e.printStackTrace();
			tempFile = null;
		}
		return tempFile;
	}

	/**
	 * Copies the stream in 1024-byte chunks, adding to copySize and sending state 102 only when
	 * the whole-number percentage rises. This limits progress messages to about one per percent.
	 */
	public File write2SDFromInput(File file, InputStream is) {
		if(file == null || !file.exists() || is == null){
			return null;
		}
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte buffer[] = new byte[1024];
			int lenread;
			while (true) {
				lenread = is.read(buffer);
				if (lenread == -1) {
					break;
				} else {
					output.write(buffer, 0, lenread);
					long lastsize = copySize;
					copySize = copySize + lenread;
					
					if(totalSize > 0){
						// The float division avoids integer truncation to zero; for example,
						// 512000 of 1024000 bytes gives 50.
						int p = (int) (((float) copySize / (float) totalSize) * 100);
						if (p > percent) {
							percent = p;
							GlobalLog.v("P: " + p);
							this.state = 102;
							sendMessage();
						}
					}else{
						// no header ,dynamic transfer
						if((copySize - lastsize) > 1024 * 20){
							percent = 0;
							this.state = 102;
							sendMessage();
						}
					}
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				if (file.exists()) {
					file.delete();
				}
				file = null;
			}
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	@Override
	public void stopTask() {
		GlobalLog.e("Download TASK REQ STOP");
		if (this.mDownloadFile != null) {
			if (this.mDownloadFile.exists()) {
				this.mDownloadFile.delete();
			}
		}
		super.stopTask();
	}

	@Override
	protected void sendMessage() {
		// A -2 state deletes the file and clears mDownloadFile, so the next run creates a fresh
		// temp file.
		if (this.state == -2) {
			if (this.mDownloadFile != null) {
				if (this.mDownloadFile.exists()) {
					this.mDownloadFile.delete();
				}
			}
			this.mDownloadFile = null;
		}
		NetworkBaseCore taskManager = this.manager;
		// Messages reach the manager only while isRun is set and a manager is attached.
		if (isRun) {
			if (taskManager != null) {
				taskManager.onNetworkTaskResult(state, this);
			}
		}
	}

	/**
	 * Opens a stream for this.url with a 10-second connect timeout and a 5-second read timeout.
	 * The HTTPS and HTTP branches differ only in the connection class.
	 */
	public InputStream getInputStreamFromURL(int redirectCounts) {
		InputStream inputStream = null;
		try {

			String localurl = this.url;
			GlobalLog.d("DOWNLOAD URL:" + localurl);
			URL downurl = new URL(localurl);

			if (localurl.startsWith("https")) {
				HttpsURLConnection conn = (HttpsURLConnection) downurl
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(5000);
				conn.setRequestProperty("http.useragent",
						System.getProperty("http.agent"));
				// getContentLength returns -1 when the length is unknown, which leaves totalSize
				// non-positive, so progress uses the branch for a missing header.
				if (this.totalSize <= 0) {
					this.totalSize = conn.getContentLength();
				}
				conn.connect();
				int res = conn.getResponseCode();
				GlobalLog.d("HTTPS DOWNLOAD URL: " + localurl + " RES: " + res);

				if (res == 200) {
					inputStream = conn.getInputStream();
				} else if (res == 301 || res == 302) {
					// Calls with counts 0, 1 and 2 may follow a 301 or 302, while a redirect seen
					// at count 3 yields null, so at most three redirects are followed.
					if (redirectCounts >= 3) {
						return null;
					}
					String loc = conn.getHeaderField("Location");
					GlobalLog.v("show redirect: " + loc);
					// this.url is replaced by the Location value, so later reads of url see the
					// redirected address.
					this.url = loc;
					inputStream = getInputStreamFromURL(redirectCounts + 1);
				}
			} else {
				HttpURLConnection conn = (HttpURLConnection) downurl
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(5000);
				conn.setRequestProperty("http.useragent",
						System.getProperty("http.agent"));
				if (this.totalSize <= 0) {
					this.totalSize = conn.getContentLength();
				}
				conn.connect();
				int res = conn.getResponseCode();
				GlobalLog.d("HTTP DOWNLOAD URL: " + localurl + " RES: " + res);

				if (res == 200) {
					inputStream = conn.getInputStream();
				} else if (res == 301 || res == 302) {
					if (redirectCounts >= 3) {
						return null;
					}
					String loc = conn.getHeaderField("Location");
					GlobalLog.v("show redirect: " + loc);
					this.url = loc;
					inputStream = getInputStreamFromURL(redirectCounts + 1);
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
