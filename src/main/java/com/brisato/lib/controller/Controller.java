package com.brisato.lib.controller;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for games: one controller service per Context, keyed by context.toString().
 */
public class Controller {
	protected static Map<String, ControllerService> mControllerServiceMap = new HashMap<String, ControllerService>();
	/** Set by the VR activities so the service runs the VR (stereo) variants. */
	public static boolean isNVR = false;

	/**
	 * Returns the service of this context, creating it on the first call. A null context returns
	 * null.
	 */
	public static ControllerService getControllerService(Context context) {
		if (context == null) {
			return null;
		}
		synchronized (mControllerServiceMap) {
			ControllerService service = mControllerServiceMap.get(context.toString());
			if (service == null) {
				service = new ControllerServicePubImpl(context);
				mControllerServiceMap.put(context.toString(), service);
			}
			return service;
		}
	}
}
