/*
 * Callback for a NetworkTask's state code, response text, web status and the task.
 */
package com.brisato.vr.utils;

public interface OnNetworkTaskListener{
	public void onNetworkTaskStateChanged(int state, String content, int status, NetworkTask task);
}
