package com.brisato.lib.utils;

/**
 * Receives download progress from the push service: msgid is the task id (3 = APK), distype the
 * task state.
 */
public interface OnDownloadProcessListener {
	public void onDownloadProcessChanged(int msgid, int distype, String pkg, DownloadFileTask task);
}
