/*
 * Watches for input devices being added or removed and asks ExternalInputService to rescan its
 * device list each time. Listener registration is posted through the service's runOnUiThread.
 * exit() unregisters the listener and clears the service, after which callbacks do nothing.
 */
package com.brisato.lib.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.input.InputManager.InputDeviceListener;
import android.os.Build;
import android.os.Handler;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ExternalInputDeviceManager implements InputDeviceListener {

	ControllerServiceImpl mService;
	Context mContext;
	ExternalInputService mExService;
	
	InputManager input;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public ExternalInputDeviceManager(ControllerServiceImpl service,
			ExternalInputService exInput) {
		mService = service;
		mContext = service.getContext();
		mExService = exInput;
		
		if (mContext != null) {
			input = (InputManager) mContext.getSystemService(Context.INPUT_SERVICE);
			
			if (mService != null) {
				mService.runOnUiThread(new Runnable() {
			
					@Override
					public void run() {
						if (input != null) {
							// The Handler is created inside the runnable, so callbacks arrive on
							// the looper of whichever thread runs it.
							input.registerInputDeviceListener(ExternalInputDeviceManager.this, new Handler());
						}
					}
				});
				input.getInputDeviceIds();
			}
		}
	}
	
	public void exit() {
		if (input != null) {
			input.unregisterInputDeviceListener(this);
		}
		input = null;
		mContext = null;
		mService = null;
	}

	/**
	 * Both adding and removing a device trigger a full rescan; a device change is ignored.
	 */
	@Override
	public void onInputDeviceAdded(int deviceId) {
		if (mExService != null && mService != null) {
			mExService.scanDeviceList();
		}
	}

	@Override
	public void onInputDeviceChanged(int deviceId) {
		
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
		if (mExService != null && mService != null) {
			mExService.scanDeviceList();
		}
	}

}
