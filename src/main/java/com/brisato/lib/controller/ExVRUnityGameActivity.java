/*
 * Wires a controller service into a native activity as the non-VR variant does, but also sets SDK
 * mode 3 and handles exit itself. A close request starts a tip activity for result with request
 * code 100. hasReqClose stops repeated presses from stacking launches until that result comes
 * back. A result code of 101 finishes the activity and kills the process. Controller key 108
 * toggles a cursor drawn from a drawable resource named "arrow".
 */
package com.brisato.lib.controller;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ExVRUnityGameActivity extends NativeActivity implements OnKeyListener {

	protected static final String TAG = "BRISATO SDK";

	ControllerService mControllerService;
    
	/**
	 * Set in requestClose before the tip activity starts and cleared only in onActivityResult for
	 * request code 100.
	 */
	boolean hasReqClose = false;
	
	/** 是否支持Nibiru手柄控制，为true时允许请求退出 */
	protected boolean isSupportBrisatoControl = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mControllerService = Controller.getControllerService(this);
		mControllerService.setKeyListener(this);
		mControllerService.setSDKMode(3);
        StickSimService.StickSimConfig config = new StickSimService.StickSimConfig(0, 1);
        mControllerService.getStickSimService().startStickSim(config);
		mControllerService.getDpadService().startDpadMode(1);
		mControllerService.setControllerServiceListener(new ControllerService.OnControllerSeviceListener() {

			@Override
			public void onControllerServiceReady(boolean isSucc) {
				GlobalLog.d("EX  UNITY REG RESULT: " + isSucc);
			}
		});
		try {
			mControllerService.register();
		} catch (ControllerServiceException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mControllerService != null) {
			mControllerService.unregister();
			mControllerService = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mControllerService != null) {
			mControllerService.setEnable(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mControllerService != null) {
			mControllerService.setEnable(true);
		}
	}
    
	@Override
	public void onControllerKeyDown(int playerOrder, int keycode,
			ControllerKeyEvent event) {
		GlobalLog.d("ON CONTROLLER KEY DOWN: "  + keycode);
		if(keycode == 109) {
			requestClose(keycode);
		}else if(keycode == 108 && mControllerService != null) {
			// getIdentifier returns 0 when no drawable named "arrow" exists, hence the check for a
			// positive id before creating the cursor.
			if(! mControllerService.getCursorService().isCursorShow()) {
				int resId = getResources().getIdentifier("arrow", "drawable", getPackageName());
				if(resId > 0) {
					mControllerService.getCursorService().createCursor(resId);
				}else {
					Log.e(TAG, "CANNOT FOUND RESOURCE");
				}
			}else {
				mControllerService.getCursorService().hideCursor();
			}
		}
	}

	@Override
	public void onControllerKeyUp(int playerOrder, int keycode,
			ControllerKeyEvent event) {
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		GlobalLog.d("DISPATCH IN UNITY: " + event);
		boolean res = false;
        if (mControllerService != null && mControllerService.handleExternalInput(event)) {
        	res = true;
        }else {
        	// A select or back key that the service did not consume requests a close and is still
        	// passed to the superclass. The down and up events of one press both reach this point;
        	// the second finds hasReqClose true and does nothing.
        	if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        		requestClose(event.getKeyCode());
        	}
        	res = super.dispatchKeyEvent(event); 
        }
        return res;

	}

	@TargetApi(12)
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		if (mControllerService != null && mControllerService.handleExternalInput(ev)) {
			return true;
		} else{
			return super.dispatchGenericMotionEvent(ev);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass is called first for every result, whatever its request code.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 100) {
			hasReqClose = false;
		} 
		
		// finish alone would leave the process running; killProcess ends the whole process after
		// the tip activity reports 101.
		if (requestCode == 100
				&& resultCode == 101) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}
	/**
	 * Acts only while isSupportBrisatoControl is true and no request is pending. The message text
	 * depends on whether the language type is 1, and the pressed key code travels to the tip
	 * activity as "closeKey".
	 */
	public void requestClose(int keycode) {

		GlobalLog.d("ex unity req close");
		if(isSupportBrisatoControl && !hasReqClose) {
			hasReqClose=true;
			Intent i = new Intent(ExVRUnityGameActivity.this,
                    VRTipActivity.class);
			i.putExtra(
                    "textStr",
                    BrisatoCheckUtil.getCurrentLangType(ExVRUnityGameActivity.this) == 1 ? "再按一次确认退出"
                    : "Press again to exit");
			// 3*1000 gives an int extra of 3000.
			i.putExtra("delay", 3*1000);
			i.putExtra("closeKey", keycode);
			startActivityForResult(i, 100);
		}
	}

}
