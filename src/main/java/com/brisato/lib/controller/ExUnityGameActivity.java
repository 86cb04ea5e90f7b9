/*
 * Hosts a native activity that, on creation, configures and registers a controller service and
 * then runs key and motion input through it before the platform's default handling. onPause and
 * onResume switch the service off and on. onDestroy unregisters it and sets the field to null, so
 * later dispatches skip the service and go straight to the superclass. An exit manager taken from
 * the service is offered each key the service does not consume, and each activity result, before
 * the superclass sees them.
 */
package com.brisato.lib.controller;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ExUnityGameActivity extends NativeActivity implements OnKeyListener {

	protected static final String TAG = "BRISATO SDK";

	ControllerService mControllerService;

	ExitManager mExitManager;
    
	boolean hasReqClose = false;
	
	/** 是否支持Nibiru手柄控制 */
	protected boolean isSupportBrisatoControl = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mControllerService = Controller.getControllerService(this);
		mControllerService.setKeyListener(this);
		// The exit manager is read once here and may be null, which is why every later use checks
		// it first.
		mExitManager = mControllerService.getExitManager();
        StickSimService.StickSimConfig config = new StickSimService.StickSimConfig(0, 1);
        mControllerService.getStickSimService().startStickSim(config);
		mControllerService.getDpadService().startDpadMode(1);
		mControllerService.setControllerServiceListener(new ControllerService.OnControllerSeviceListener() {

			@Override
			public void onControllerServiceReady(boolean isSucc) {
				GlobalLog.d("EX  UNITY REG RESULT: " + isSucc);
			}
		});
		// A ControllerServiceException is printed and swallowed, so onCreate still completes and
		// mControllerService stays non-null even when registration fails.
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
		if (mExitManager != null) {
			// Returning early changes nothing here because no code follows, so controller key-down
			// events have no effect beyond the exit manager's handling.
			if (mExitManager.handleExitReq(keycode, event.getAction())) {
				return;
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
        int keyCode = event.getKeyCode();
        // Order matters: the service gets the event first, and thanks to short-circuiting the exit
        // manager only sees keys the service did not consume; anything left falls through to the
        // superclass.
        if (mControllerService != null && mControllerService.handleExternalInput(event)) {
        	return true;
        } 
        else if (mExitManager != null) {
			// 处理exit事件
        	if (mExitManager.handleExitReq(keyCode, event.getAction())) {
        		return true;
        	}
        }
        return super.dispatchKeyEvent(event);

	}

	/**
	 * dispatchGenericMotionEvent exists only from API level 12, which the annotation declares.
	 */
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
		// The superclass receives the result only when there is no exit manager or the manager
		// returns false for it.
		if (mExitManager != null) {
			if (!mExitManager.onActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

}
