package com.brisato.lib.utils;

/**
 * Told when a bound service is ready (or failed); src is the manager that bound it.
 */
public interface OnServiceReadyListener {
	public void onServiceReady(Object src, boolean isSucc);
}
