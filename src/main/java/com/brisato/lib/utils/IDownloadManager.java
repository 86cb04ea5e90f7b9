package com.brisato.lib.utils;

/**
 * Starts and stops the download of a push message's file.
 */
public interface IDownloadManager {
	public void startDownload(PushData data);

	public void stopDownload(PushData data);
}
