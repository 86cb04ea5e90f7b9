/*
 * Downloads one HTTP file in parallel byte ranges, each fetched by a SingleDownloadTask on a fixed
 * thread pool, and reports progress through numeric state codes via sendMessage. run() reads the
 * length from the server, presizes the local file and queues one worker per range. It then polls
 * the workers once a second, summing their downloadSize and resubmitting failed ones. After an MD5
 * check it renames the file, and stopMultiExecutor always shuts the pool and deletes the partial
 * file unless state reached 103. The progress counters can be saved to and restored from a Bundle.
 */
package com.brisato.lib.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Shares url, totalSize, state, isRun, percent and the worker list between run() and the stop
 * methods, which may be called from other threads.
 */
class MuliteDownloadFileTask extends DownloadFileTask {
	private static final String TAG = "MuliteDownloadFileTask";
	// 分割任务数
	public int singleCount = 10;
	// 分割包大小
	public long blockSize = 2048 * 1024;
	// 当前总字节数
	public long currentSize;
	// 累计秒数
	public long usedTime = 0;
	// 最近一次统计时的毫秒时间戳
	public long currentTime;

	ExecutorService mExServiceSingleDownload = null;
	ArrayList<SingleDownloadTask> mSingleDownloadTasks = new ArrayList<SingleDownloadTask>();

	public MuliteDownloadFileTask(int taskId, String url, String dirname, String fileName, long totalSize) {
		super(taskId, url, dirname, fileName, totalSize);
	}

	public MuliteDownloadFileTask(int taskId, String url, String dirname, String fileName, long totalSize,
			String verifyCode) {
		super(taskId, url, dirname, fileName, totalSize, verifyCode);
	}

	/**
	 * Reads back the keys written by getBundle; any key the Bundle lacks becomes 0, including
	 * singleCount, which sets how many ranges run() creates.
	 */
	public MuliteDownloadFileTask(Bundle bun) {
		super(bun);
		this.blockSize = bun.getLong("block_size");
		this.currentSize = bun.getLong("current_size");
		this.usedTime = bun.getLong("used_time");
		this.currentTime = bun.getLong("current_time");
		this.singleCount = bun.getInt("single_count");
	}

	public MuliteDownloadFileTask(MuliteDownloadFileTask copy) {
		super(copy);
		this.blockSize = copy.blockSize;
		this.currentSize = copy.currentSize;
		this.usedTime = copy.usedTime;
		this.currentTime = copy.currentTime;
		this.singleCount = copy.singleCount;
	}

	/**
	 * Returns null when the stored string is not a valid URL.
	 */
	public URL getUrl() {
		URL url = null;
		try {
			String localurl = this.url;
			url = new URL(localurl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Only the Content-Length header is used, with a 5 second connect timeout. An unknown length
	 * yields -1, and a protocol or I/O failure also sets -1, so both make run() fail with state
	 * -2.
	 */
	public void getFileSizeFromNet() {
		URL downurl = getUrl();
		GlobalLog.v("DOWNLOAD URL:" + downurl.toString());
		long startTime = System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) downurl.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			this.url = conn.getURL().toString();
			this.totalSize = conn.getContentLength();
			conn.disconnect();
		} catch (ProtocolException e) {
			e.printStackTrace();
			this.totalSize = -1;
		} catch (IOException e1) {
			e1.printStackTrace();
			this.totalSize = -1;
		}
		GlobalLog.v("GET FILE LENGTH TIME: " + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * Submits a worker only while the pool exists and is not shut down; otherwise the task is
	 * dropped silently. A task already in the list, judged by equals, is not run twice.
	 */
	public synchronized void addSingleDownloadTask(SingleDownloadTask task) {
		if (task != null && mSingleDownloadTasks != null) {
			if (mExServiceSingleDownload != null && !mExServiceSingleDownload.isShutdown()) {
				if (mSingleDownloadTasks.contains(task)) {
					GlobalLog.v("already has tasks: " + mSingleDownloadTasks.size());
				} else {
					mSingleDownloadTasks.add(task);
					mExServiceSingleDownload.execute(task);
				}
			}
		}
	}

	/**
	 * Works on a snapshot so stopping workers cannot disturb the loop, then empties the list.
	 */
	public synchronized void clearSingleDownloadTask() {
		List<SingleDownloadTask> removeList = new ArrayList<SingleDownloadTask>();
		removeList.addAll(mSingleDownloadTasks);
		/*
		 * Stopping a thread gracefully in Java is a half trust system. That is,
		 * the system assumes the thread support his trust and interrupts it.
		 * You are not required to use interrupt(), be it is a good practice. If
		 * you want to stop your things; you can set a flag to true or right set
		 * a method to set a volatile flag which controls whether your thread
		 * should go on execution or stop gracefully. This is safe approach
		 * rather than taking the approach of stopping thread with stop()
		 */
		for (SingleDownloadTask task : removeList) {
			if (task != null) {
				task.stopTask();
			}
		}
		mSingleDownloadTasks.clear();
	}

	/**
	 * Unlike clearSingleDownloadTask, this only asks each worker to stop and keeps the list
	 * intact.
	 */
	public synchronized void preStopSingleDownloadTask() {
		List<SingleDownloadTask> removeList = new ArrayList<SingleDownloadTask>();
		removeList.addAll(mSingleDownloadTasks);
		/*
		 * Stopping a thread gracefully in Java is a half trust system. That is,
		 * the system assumes the thread support his trust and interrupts it.
		 * You are not required to use interrupt(), be it is a good practice. If
		 * you want to stop your things; you can set a flag to true or right set
		 * a method to set a volatile flag which controls whether your thread
		 * should go on execution or stop gracefully. This is safe approach
		 * rather than taking the approach of stopping thread with stop()
		 */
		for (SingleDownloadTask task : removeList) {
			if (task != null) {
				task.reqStopTask();
			}
		}
	}

	@Override
	public void setManager(NetworkBaseCore networkTaskManager) {
		super.setManager(networkTaskManager);
	}

	@Override
	public void run() {
		Log.e(TAG, "START-MULITE-DOWNLOAD");
		// A stop requested before the thread starts ends run() without sending any message.
		if (isReqStop) {
			GlobalLog.w("HAS REQ STOP");
		} else {
			if (manager == null) {
				Log.e(TAG, "WHY Manager is null?");
				// -2 is the failure state used for every error path in run().
				state = -2;
				sendMessage();
			} else {
				isRun = true;
				try {
					state = 100;
					sendMessage();
					getFileSizeFromNet();
					// 如果文件获取超时 直接报错
					if (totalSize <= 0) {
						state = -2;
						sendMessage();
					} else {
						// 文件不存在创建，存在，什么也不做，继续进行后面的运算
						if (mDownloadFile == null) {
							mDownloadFile = createSDFileIncludeDir();
							if (mDownloadFile == null) {
								state = -2;
								sendMessage();
								return;
							}
						}

						// Presizing the file to totalSize lets each worker write at its own offset
						// in any order.
						RandomAccessFile accessFile = new RandomAccessFile(mDownloadFile, "rwd");
						accessFile.setLength(totalSize);
						accessFile.close();
						// With the default singleCount of 10 and totalSize 1,000,005, blockSize is
						// 100,000. Worker 0 gets bytes 0–99,999, and the last worker gets 900,000
						// up to end = totalSize, so it also takes the 5 leftover bytes.
						blockSize = (totalSize / 10);
						if (mExServiceSingleDownload == null) {
							mExServiceSingleDownload = Executors.newFixedThreadPool(10);
						}
						for (int i = 0; i < singleCount; i++) {
							long start = i * blockSize;
							long end = (i + 1) * blockSize - 1;
							if (i == (singleCount - 1)) {
								end = totalSize;
							}
							SingleDownloadTask task = new SingleDownloadTask(i, totalSize, url, mDownloadFile, start,
									end);
							addSingleDownloadTask(task);
						}

						boolean complete = false;
						state = 101;
						sendMessage();

						long startTime = System.currentTimeMillis();
						int lastPercent = 0;

						// Each pass recomputes currentSize from scratch, so it tracks the workers'
						// current downloadSize values rather than adding to the previous total.
						while (!complete && isRun) {
							currentSize = 0;
							long tempSize = 0;
							int compCount = 0;
							for (SingleDownloadTask task : mSingleDownloadTasks) {
								if (!isRun) {
									return;
								} else if (task.isFailed && isRun && !task.compelte && mExServiceSingleDownload != null) {
									GlobalLog.e("FOUND FAILED TASK: " + task.id);
									task.isFailed = false;
									task.retryCount--;
									if (task.retryCount <= 0) {
										state = -2;
										sendMessage();
										return;
									}
									mExServiceSingleDownload.execute(task);
								} else {
									tempSize = task.downloadSize;
									currentSize += tempSize;
									if (task.compelte) {
										compCount++;
									}
								}
							}

							copySize = currentSize;
							// Integer percentage, e.g. 512,000 of 1,024,000 bytes gives 50.
							percent = (int) ((currentSize * 100) / totalSize);
							// Finishing either way is enough: 100 percent, or every worker flagged
							// compelte.
							if (percent == 100 || compCount == mSingleDownloadTasks.size()) {
								complete = true;
							}

							currentTime = System.currentTimeMillis();
							// Whole seconds since polling began, floored at 1 to avoid dividing by
							// zero. 3,072,000 bytes after 3 s gives a speed of 1000 KB/s.
							usedTime = (int) ((currentTime - startTime) / 1000);
							if (usedTime == 0)
								usedTime = 1;
							downloadSpeed = (int) (currentSize / usedTime) / 1024;

							GlobalLog.v("download percent: " + percent + " speed: " + downloadSpeed + " compCount: "
									+ compCount);
							state = 102;
							// A message goes out only when the percentage rises, which keeps it to
							// about one per percent.
							if ((percent - lastPercent) > 0) {
								sendMessage();
							}
							lastPercent = percent;

							// An interrupt here lands in the catch below and reports -2.
							Thread.sleep(1000);
						}
						if (!isRun) {
							return;
						}
						// 判断是否校验成功
						if (checkFile() && isRun) {
							GlobalLog.i("DOWNLOAD PASS VERIFY");
							File renameFile = new File(filePath);
							chmod777(renameFile);
							mDownloadFile.renameTo(renameFile);
							state = 103;
							percent = 100;
							sendMessage();
							// 下载完毕后，删除缓存信息文件
							clearTempFile(renameFile);
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					state = -2;
					sendMessage();
				} finally {
					// Runs on every exit, including the early returns, so the pool is always shut
					// down.
					stopMultiExecutor();
				}
			}
		}
	}

	/**
	 * 删除同目录下以该文件名开头、以 .temp 结尾的缓存文件
	 * 
	 * @param file
	 *            下载完成的文件
	 */
	public void clearTempFile(File file) {
		// Deletes only names that both start with the finished file's name and end in .temp, e.g.
		// "app.apk.1.temp" for "app.apk".
		File dir = file.getParentFile();
		if (dir.isDirectory()) {
			File[] list = dir.listFiles();
			if (list != null && list.length != 0) {
				String deleFileName = file.getName();
				for (File f : list) {
					String currnetName = f.getName();
					if (currnetName.startsWith(deleFileName)) {
						if (currnetName.endsWith(".temp")) {
							GlobalLog.i("DEL FILE: " + currnetName);
							f.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * MD5校验
	 */
	public boolean checkFile() {
		// Reports a mismatch only when both codes exist, are longer than 3 characters and differ
		// case-sensitively; otherwise the file counts as passing.
		String currentMd5 = Md5CaculateUtil.getFileMD5(mDownloadFile);
		if (currentMd5 != null && verifyCode != null && verifyCode.length() > 3 && currentMd5.length() > 3
				&& !TextUtils.equals(verifyCode, currentMd5)) {
			state = -3;
			GlobalLog.e("DOWNLOAD NO PASS VERIFY: NET->" + verifyCode + " CUR->" + currentMd5);
			sendMessage();
			isRun = false;
			return false;
		} else {
			// 校验通过或无有效校验码，继续执行
			return true;
		}
	}

	@Override
	public Bundle getBundle() {
		// Starts from the base class Bundle when there is one and adds the keys the Bundle
		// constructor reads.
		Bundle bun = super.getBundle();
		if (bun == null) {
			bun = new Bundle();
		}
		bun.putLong("block_size", this.blockSize);
		bun.putLong("current_size", this.currentSize);
		bun.putLong("used_time", this.usedTime);
		bun.putLong("current_time", this.currentTime);
		bun.putInt("single_count", this.singleCount);
		return bun;
	}

	@Override
	public void stopTask() {
		GlobalLog.e("MultiDownloadTask REQ STOP TASK" + token);
		isRun = false;
		preStopSingleDownloadTask();
		super.stopTask();
	}

	/**
	 * shutdownNow interrupts the workers, and the loop keeps waiting until they all end. Nulling
	 * the field lets a later run() build a new pool.
	 */
	private void stopMultiExecutor() {
		clearSingleDownloadTask();

		if (mExServiceSingleDownload != null) {
			mExServiceSingleDownload.shutdownNow();
			try {
				while (!mExServiceSingleDownload.awaitTermination(10, TimeUnit.SECONDS)) {
					Thread.sleep(1000);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mExServiceSingleDownload = null;
		}

		// On success the file has been renamed, so it normally no longer exists under this path;
		// any other outcome deletes the partial download.
		if (mDownloadFile != null && mDownloadFile.exists() && state != 103) {
			boolean res = mDownloadFile.delete();
			GlobalLog.e("Delete download file: " + mDownloadFile.getAbsolutePath() + "\ndel res:" + res);
		} else {
			GlobalLog
					.e("Del file is not existed: " + (mDownloadFile != null ? mDownloadFile.getAbsolutePath() : "null"));
		}
	}
}
