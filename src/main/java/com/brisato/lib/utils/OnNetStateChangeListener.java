package com.brisato.lib.utils;

/**
 * Told when the network type or connection changes.
 */
interface OnNetStateChangeListener {
	public void onNetStateChanged(int type, boolean connected);
}
