package com.brisato.vr.utils;

/**
 * Receives each state change of a DownloadFileTask with its transfer counters.
 */
public interface OnDownloadTaskListener{
	/**
	 * 
	 * @param state
	 * @param data
	 * @param size 已下载大小
	 * @param prog 下载进度
	 * ---STATE 参考 DownloadFileTask---
	 * @param task
	 */
	public void onDownloadTaskStateChanged(int state, int data, long size, int prog, DownloadFileTask task);
}
