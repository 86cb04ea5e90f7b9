package com.brisato.lib.utils;

/**
 * Receives each state change of a DownloadFileTask with its transfer counters (states as in
 * DownloadFileTask).
 */
public interface OnDownloadTaskListener {
	public void onDownloadTaskStateChanged(int taskId, int state, long copySize, int percent, DownloadFileTask task);
}
