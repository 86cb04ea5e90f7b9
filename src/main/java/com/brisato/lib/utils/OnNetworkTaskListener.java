package com.brisato.lib.utils;

/**
 * Receives a NetworkTask's state (11 start, 0 ok, -1 failed) with its content and the task.
 */
public interface OnNetworkTaskListener {
	public void onNetworkTaskStateChanged(int taskId, String token, int state, NetworkTask task);
}
