/*
 * Downloads several URLs in sequence into one directory, each into its own temp file, verifies
 * each one against an optional MD5 list and renames it to its final path, reporting one combined
 * progress. It redeclares dirName, totalSize, percent, copySize and downloadSpeed, and redeclares
 * mDownloadFile as a list, so the overridden write2SDFromInput, sendMessage and stopTask act on
 * these fields rather than the parent's. run creates all temp files up front with
 * createSDFileListIncludeDir, then opens each URL with the overloaded getInputStreamFromURL and
 * copies it, counting only files that pass verification and are renamed. The task reaches state
 * 103 only when every path in filePathList was completed.
 */
package com.brisato.lib.utils;

import android.text.TextUtils;

import com.brisato.lib.controller.GlobalLog;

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
	public List<String> mUrls;
	public List<String> md5List;
	/**
	 * Temp files in the same order as filePathList; the data from mUrls at index i is written to
	 * index i here.
	 */
	public List<File> mDownloadFile;

	public long totalSize = 0;
	public int percent = 0;
	public long copySize = 0;
	public int downloadSpeed = 0;

	/**
	 * The caller's lists are copied into new lists. A null md5list leaves md5List empty, which
	 * skips verification for every file.
	 */
	public DownloadMultiFileTask(int id, List<String> url, String dirname,
			List<String> fileNameList, List<String> md5list) {
		super(id);

		this.dirName = dirname;

		mUrls = new ArrayList<String>();
		mUrls.addAll(url);
		md5List = new ArrayList<String>();
		if (md5list != null) {
			md5List.addAll(md5list);
		}
		filePathList = new ArrayList<String>();
		for (String fileName : fileNameList) {
			String filePath;
			if (dirname.endsWith("/")) {
				filePath = dirname + fileName;
			} else {
				filePath = dirname + "/" + fileName;
			}
			filePathList.add(filePath);
		}

		this.state = 100;
	}

	/**
	 * The parent copy constructor handles the inherited fields, and the lists are copied again
	 * here. mDownloadFile stays null, so run creates new temp files.
	 */
	public DownloadMultiFileTask(DownloadMultiFileTask t) {
		super(t);
		this.dirName = t.dirName;
		this.totalSize = t.totalSize;
		this.downloadSpeed = t.downloadSpeed;
		this.mUrls = new ArrayList<String>(t.mUrls);
		this.md5List = new ArrayList<String>(t.md5List);
		this.filePathList = new ArrayList<String>(t.filePathList);
		this.state = 100;
		this.token = t.token;
	}

	@Override
	public void run() {
		if (this.isReqStop) {
			GlobalLog.e("HAS REQ STOP");
			return;
		}
		if (this.mDownloadFile == null) {
			this.mDownloadFile = createSDFileListIncludeDir();
			if (this.mDownloadFile == null) {
				this.state = -2;
				isRun = true;
				sendMessage();
				isRun = false;
				return;
			}
		}
		isRun = true;
		this.state = 101;
		sendMessage();

		List<File> mCompFileList = new ArrayList<File>();
		// When no total was given, totalSize is rebuilt as a running sum of the content lengths
		// seen so far. For example, lengths 1000 and 500 give 1000 during the first file and 1500
		// during the second, while an unknown length of -1 adds nothing.
		boolean knownTotal = this.totalSize > 0;
		long sizeSum = 0;
		for (int i = 0; i < mUrls.size(); i++) {
			if (!knownTotal) {
				// Reset to zero so that getInputStreamFromURL fills it with this URL's length
				// alone before it is added to the sum.
				this.totalSize = 0;
			}
			InputStream is = getInputStreamFromURL(mUrls.get(i), 0);
			if (!knownTotal) {
				if (this.totalSize > 0) {
					sizeSum += this.totalSize;
				}
				this.totalSize = sizeSum;
			}
			// One failed URL aborts the whole batch with -2, which deletes every temp file through
			// sendMessage.
			if (is == null) {
				this.state = -2;
				sendMessage();
				return;
			}
			if (i < mDownloadFile.size()) {
				File downloadFile = write2SDFromInput(mDownloadFile.get(i), is);
				if (downloadFile != null) {
					String verify = null;
					// A missing or out-of-range MD5 entry leaves verify null and skips the check
					// for that file.
					if (md5List != null && md5List.size() != 0
							&& i < md5List.size()) {
						verify = md5List.get(i);
					}
					if (verify != null) {
						String currentMd5 = Md5CaculateUtil
								.getFileMD5(downloadFile);
						if (currentMd5 != null && verify != null
								&& verify.length() > 3 && currentMd5.length() > 3
								&& !TextUtils.equals(verify, currentMd5)) {
							// md5 verify fail
							downloadFile.delete();
							// A mismatched file is deleted and not counted, so the batch will end
							// in -2, but the remaining URLs are still downloaded.
							continue;
						}
					}

					GlobalLog.i("DOWNLOAD PASS VERIFY: " + downloadFile.getAbsolutePath());
					// download completed save file with right file name
					if(downloadFile.renameTo(new File(this.filePathList.get(i)))){
						File downloadCompleteFile = new File(this.filePathList.get(i));
						mCompFileList.add(downloadCompleteFile);
					} 
				}
			}
		}

		// On -2, sendMessage deletes the temp files listed in mDownloadFile. Files already renamed
		// to their final paths are no longer at those paths and stay in place.
		if (filePathList.size() == mCompFileList.size()) {
			this.state = 103;
			this.percent = 100;
		} else {
			// not every file completed
			this.state = -2;
		}
		sendMessage();
		isRun = false;
	}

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
	 * Creates one empty temp file per target path, named path + ".temp" with no timestamp. A
	 * single creation failure makes the whole result null, which run reports as -2.
	 */
	protected List<File> createSDFileListIncludeDir() {
		File dirFile = new File(this.dirName);
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				return null;
			}else{
				grantReadAccess(dirFile.getParentFile());
				grantReadAccess(dirFile);
			}
		}
		List<File> list = new ArrayList<File>();
		for (String filePath : filePathList) {
			File realFile = new File(filePath);
			File tempFile = new File(filePath + ".temp");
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
				list.add(tempFile);
			} catch (IOException e) {
				e.printStackTrace();
				list = null;
				break;
			}
		}

		return list;
	}

	@Override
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
					if (totalSize > 0) {
						int p = (int) (((float) copySize / (float) totalSize) * 100);
						if (p > percent) {
							percent = p;
							GlobalLog.v("P: " + p);
							this.state = 102;
							sendMessage();
						}
					} else {
						// no header ,dynamic transfer
						if ((copySize - lastsize) > 1024 * 20) {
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
		if (mDownloadFile != null) {
			for (File downloadFile : mDownloadFile) {
				if (downloadFile != null) {
					if (downloadFile.exists()) {
						downloadFile.delete();
					}
				}
			}
		}
		super.stopTask();
	}

	/**
	 * A -2 state deletes every temp file in the list and clears the list.
	 */
	@Override
	protected void sendMessage() {
		if (this.state == -2) {
			if (this.mDownloadFile != null) {
				for (File downloadFile : mDownloadFile) {
					if (downloadFile != null) {
						if (downloadFile.exists()) {
							downloadFile.delete();
						}
					}
				}
			}
			this.mDownloadFile = null;
		}
		NetworkBaseCore taskManager = this.manager;
		if (isRun) {
			if (taskManager != null) {
				taskManager.onNetworkTaskResult(state, this);
			}
		}
	}

	/**
	 * Takes the URL as a parameter instead of replacing this.url, and uses HttpURLConnection for
	 * every scheme with a 30-second connect timeout.
	 */
	public InputStream getInputStreamFromURL(String url, int redirectCounts) {
		InputStream inputStream = null;
		try {
			String localurl = url;
			GlobalLog.d("DOWNLOAD URL:" + localurl);
			URL downurl = new URL(localurl);
			HttpURLConnection conn = (HttpURLConnection) downurl
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("http.useragent",
					System.getProperty("http.agent"));
			if (this.totalSize <= 0) {
				this.totalSize = conn.getContentLength();
			}
			int res = conn.getResponseCode();
			GlobalLog.d("DOWNLOAD RES: " + res);

			if (res == 200) {
				inputStream = conn.getInputStream();
			} else if (res == 301 || res == 302) {
				// Same cap as the parent: a redirect seen at count 3 returns null, so at most
				// three redirects are followed.
				if (redirectCounts >= 3) {
					return null;
				}
				String loc = conn.getHeaderField("Location");
				GlobalLog.v("show redirect: " + loc);
				inputStream = getInputStreamFromURL(loc, redirectCounts + 1);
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
				+ filePathList + ", totalSize=" + totalSize + ", percent="
				+ percent + ", copySize=" + copySize + "]";
	}

}
