package com.brisato.lib.utils;

/**
 * Receives control commands coming from the command service.
 */
public interface OnServiceControlListener {
	public void onServiceControlCmd(ControlCmd cmd);
}
