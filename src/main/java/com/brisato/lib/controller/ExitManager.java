/*
 * Implements a press-twice-to-exit rule for the select key, active only when BrisatoConfig's
 * SELECT_FORCE_EXIT is set. Outside VR mode, the first press shows a toast and arms a flag that
 * the service's work thread clears after 2000 ms; a second press in that window exits. In VR mode
 * it launches VRTipActivity with request code 0xFFFF, and the host must forward onActivityResult
 * so the result can exit or disarm. Exiting finishes the activity and kills the process 300 ms
 * later.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brisato.lib.utils.BrisatoConfig;

class ExitManager {

	int closeKeyCode = KeyEvent.KEYCODE_BUTTON_SELECT;
	boolean hasReqClose = false;
	
	String tip = "";

	ControllerServiceImpl mService;
	Activity mActivity;
	
	public ExitManager(ControllerServiceImpl service, Activity activity) {
		mService = service;
		mActivity = activity;
		// A language type of 1 selects the escaped string; any other value selects the English
		// text.
		int lan = BrisatoCheckUtil.getCurrentLangType(mActivity);
		tip = lan == 1 ? "\u518d\u6309\u4e00\u6b21\u786e\u8ba4\u9000\u51fa" : "Press again to exit";
	}
	
	
	public boolean handleExitReq(int keyCode, int action) {
		boolean handle = false;
		
		if (mActivity == null || mService == null) {
			return handle;
		}
		
		if (!BrisatoConfig.getInstance().SELECT_FORCE_EXIT) {
			return handle;
		}
		
		// Only key-down of closeKeyCode is consumed. Returning true tells the caller to stop
		// handling that key.
		if (action == KeyEvent.ACTION_DOWN && keyCode == closeKeyCode) {
			if (mService.isVRMode) {
				// While the tip activity is open, further presses are consumed but ignored.
				if (!hasReqClose) {
					hasReqClose = true;
					
					Intent i = new Intent(mActivity, VRTipActivity.class);
					i.putExtra("textStr", tip);
					i.putExtra("delay", 3000);
					i.putExtra("closeKey", keyCode);
					mActivity.startActivityForResult(i, 0xFFFF);
				}
			} else {
				if (hasReqClose) {
					realExit();
				} else {
					hasReqClose = true;
					Toast.makeText(mActivity, tip,
							Toast.LENGTH_SHORT).show();
					
					if (mService != null) {
						mService.runOnWorkThread(new Runnable() {
			
							@Override
							public void run() {
								hasReqClose = false;
							}
						}, 2000);
					}
				}
			}
			
			handle = true;
		}
		return handle;
	}


	/**
	 * Any request code other than 0xFFFF returns false. For 0xFFFF it always disarms the flag, and
	 * it exits only when the result code is 0x65.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isHandled =false;
		
		if (mService.isVRMode) {
			if (requestCode == 0xFFFF) {
				hasReqClose = false;
			} 
			
			if (requestCode == 0xFFFF && resultCode == 0x65) {
				realExit();
				isHandled = true;
			} 
		}
		return isHandled;
	}
	
	
	/**
	 * Clearing mActivity makes repeat calls do nothing, and makes handleExitReq return false from
	 * then on.
	 */
	void realExit() {
		if (mActivity != null) {
			mActivity.finish();
			mActivity = null;
			
			if (mService != null) {
				mService.runOnWorkThread(new Runnable() {
					
					@Override
					public void run() {
						Process.killProcess(Process.myPid());
					}
				}, 300);
			}
		}
	}
}
