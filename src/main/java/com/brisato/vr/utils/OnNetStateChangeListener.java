package com.brisato.vr.utils;

/**
 * Package-private, so only classes in com.brisato.vr.utils can implement it.
 */
interface OnNetStateChangeListener {
	public void onNetStateChanged(int type,boolean connected);
}
