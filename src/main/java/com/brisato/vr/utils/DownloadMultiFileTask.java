/*
 * Extends the single-file download to a list of URLs fetched in order into one directory. Each
 * file goes into "<path>.temp", is checked against the MD5 at the same index, and is renamed to
 * its target. The fields declared here, including the list-typed mDownloadFile, hide the parent's
 * fields, so run, write2SDFromInput, stopTask and sendMessage are overridden to use them; the
 * inherited getBundle still reads the parent's copies. The task reports 103 only when every target
 * path was reached. Otherwise it reports -2, and sendMessage then deletes the temp list.
 */
package com.brisato.vr.utils;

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
import java.util.ArrayList;
import java.util.List;

public class DownloadMultiFileTask extends DownloadFileTask {

	protected String dirName;
	public List<String> filePathList;
	public List<File> mDownloadFile;
    public List<String> mUrls;
	public long totalSize = 0;
	public int percent = 0;
	public long copySize = 0;
	public int downloadSpeed = 0;
	public List<String> md5List;
	
	public DownloadMultiFileTask(int taskId, List<String> urls, String dirname, List<String> fileNameList, List<String> md5List) {
		// The parent url stays null, because the URLs live in mUrls; the token is not set by this
		// constructor.
		super(taskId);
		dirName = dirname;
		mUrls = new ArrayList<String>();
		mUrls.addAll(urls);
		this.md5List = new ArrayList<String>();
		if(md5List != null)
			this.md5List.addAll(md5List);
		this.filePathList = new ArrayList<String>();
		// One target path is built per file name, and run pairs them by index with mUrls and
		// md5List.
		for(String fileName : fileNameList) {
			String filePath = null;
			if(dirname.endsWith("/"))
				filePath = dirname + fileName;
			else
				filePath = dirname + File.separator + fileName;
			this.filePathList.add(filePath);
		}
		state = 100;
	}
	
	public DownloadMultiFileTask(DownloadMultiFileTask task) {
		super(task);
		dirName = task.dirName;
		mUrls = new ArrayList<String>(task.mUrls);
		filePathList = new ArrayList<String>(task.filePathList);
		md5List = task.md5List != null ? new ArrayList<String>(task.md5List) : null;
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
		
		if(this.mDownloadFile == null) {
			//create temp file
			mDownloadFile = createSDFileListIncludeDir();
			if(mDownloadFile == null) {
				state = -2;
				isRun = true;
				sendMessage();
				isRun = false;
				return ;
			}
		}
		isRun = true;
		state = 101;
		sendMessage();
		
		List<File> mCompFileList = new ArrayList<File>();
		for(int i = 0; i < mUrls.size(); i++) {
			InputStream input = getInputStreamFromURL(mUrls.get(i), 0);
			// A stream that cannot be opened aborts the whole batch at once with -2, which deletes
			// every temp file.
			if(input == null) {
				state = -2;
				sendMessage();
				return;
			}
			// A URL without a matching temp file is skipped, and that later leaves the completed
			// count short.
			if(i < mDownloadFile.size()) {
				File downFile = write2SDFromInput(mDownloadFile.get(i), input);
				if(downFile == null) {
					// A failed write or an MD5 mismatch only skips this file; the count comparison
					// below turns it into overall failure.
					continue;
				}

				//check md5
				String md5Code = null;
				if(md5List != null && md5List.size() != 0 && i < md5List.size()) {
					md5Code = md5List.get(i);
				}
				if(md5Code != null) {
					String currentMd5 = Md5CaculateUtil.getFileMD5(downFile);
					if(currentMd5 != null && md5Code != null && md5Code.length() > 3 && currentMd5.length() > 3
							&& !TextUtils.equals(md5Code, currentMd5)) {
						// md5 verify not pass
						downFile.delete();
						continue;
					}
				}

				GlobalLog.i("DOWNLOAD PASS VERIFY: " + downFile.getAbsolutePath());
				if(downFile.renameTo(new File(filePathList.get(i)))) {
					File doneFile = new File(filePathList.get(i));
					mCompFileList.add(doneFile);
				}
			}
		}

		// For example, with 3 paths and 2 renames the task reports -2. Files already renamed are
		// no longer at their temp paths, so they survive the cleanup.
		if(filePathList.size() == mCompFileList.size() ) {
			state = 103;
			percent = 100;
		} else {
			state = -2;
		}

		sendMessage();
		isRun = false;
	}
	
	public static void chmod777(File dirFile) {
		dirFile.setReadable(true, false);
		dirFile.setExecutable(true, false);
		dirFile.setWritable(true, true);
	}

	protected List<File> createSDFileListIncludeDir() {
		File dirFile = new File(dirName);
		if(!dirFile.exists()) {
			if(!dirFile.mkdirs())
				return null;
			chmod777(dirFile.getParentFile());
			chmod777(dirFile);
		}

		List<File> fileList = new ArrayList<File>();
		for(String filePath : filePathList) {
			File realFile = new File(filePath);
			// Unlike the parent, the temp name has a fixed ".temp" suffix, so two tasks writing
			// the same target share the temp file.
			File tempFile = new File(filePath + ".temp");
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
				fileList.add(tempFile);
			} catch (IOException e) {
				e.printStackTrace();
				// A single creation failure discards the whole list, and run then reports -2.
				fileList = null;
				break;
			}

		}

		return fileList;
	}

	@Override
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
			// copySize keeps growing across files, so fileStart marks where this file's bytes
			// begin.
			long fileStart = copySize;
			int count = mDownloadFile != null ? mDownloadFile.size() : 1;
			// A file that is not in the list counts as index 0.
			int index = mDownloadFile != null ? Math.max(mDownloadFile.indexOf(file), 0) : 0;
			while((len = input.read(buffer)) != -1){
				fos.write(buffer,0,len);
				long lastsize = copySize;
				copySize += len;
				if(totalSize > 0) {
					// The overall percent is (index + fraction of the current file) / count * 100.
					// For example, with 4 files at index 1 and half of the current file written,
					// the result is 37.
					int p = (int)(((index + (float)(copySize - fileStart) / (float)(totalSize)) / count) * 100);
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
		// Deletes every temp file; targets that were already renamed are not touched.
		if(mDownloadFile != null) {
			for(File downFile : mDownloadFile) {
				if(downFile != null && downFile.exists()) {
					downFile.delete();
				}
			}
		}
		super.stopTask();
	}
	
	@Override
	protected void sendMessage() {
		if(state == -2) {
			if(mDownloadFile != null) {
				for(File downFile : mDownloadFile) {
					if(downFile != null && downFile.exists()) {
						downFile.delete();
					}
				}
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
	 * Issues a GET with a 30-second connect timeout and no read timeout set. A redirect recurses
	 * with the Location value, leaving mUrls unchanged, for up to three hops. Other statuses and
	 * I/O errors return null.
	 */
	public InputStream getInputStreamFromURL(String url, int redirectCounts) {
		InputStream inputStream = null;
		try {
			String localurl = url;
			GlobalLog.d("DOWNLOAD URL:" + localurl);
			URL downurl = new URL(localurl);
			HttpURLConnection conn = (HttpURLConnection) downurl.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("http.useragent",System.getProperty("http.agent"));
			// getResponseCode opens the connection implicitly, so no explicit connect is needed.
			mWebStatus = conn.getResponseCode();
			GlobalLog.d("DOWNLOAD RES: " + mWebStatus);
			if(mWebStatus == 200){
				// totalSize is reset on each successful response, so every file's progress uses
				// its own Content-Length, which is -1 when the header is missing.
				totalSize = conn.getContentLength();
				inputStream = conn.getInputStream();
			} else if(mWebStatus == 301 || mWebStatus == 302) {
				if(redirectCounts >= 3) {
					return null;
				}
				String loc = conn.getHeaderField("Location");
				GlobalLog.v("show redirect: " + loc);
				return getInputStreamFromURL(loc, redirectCounts + 1);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	@Override
	public String toString() {
		return "DownloadFileTask [dirName=" + dirName + ", filePath="
				+ filePathList + ", totalSize="
				+ totalSize + ", percent=" + percent + ", copySize="
				+ copySize + "]";
	}
}
