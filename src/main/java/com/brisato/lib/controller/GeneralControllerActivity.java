/*
 * Base Activity that gets the controller service for this Context when it is created. It registers
 * the Activity with the service only when the install check passes, then sends input through the
 * service before the default handling. Key and generic motion events go first to the service. Key
 * events then go to the exit manager, and only events that both decline reach the normal Activity
 * dispatch. The service is enabled in onResume and disabled in onPause. In onDestroy it is
 * unregistered and dropped, so after that every input hook falls back to the default path.
 */
package com.brisato.lib.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 通用手柄Activity，负责手柄服务的注册及输入事件分发
 */
public class GeneralControllerActivity extends Activity {
	protected ControllerService mControllerService;
	protected CursorService mCursorService;
	ExitManager mExitManager;
	protected int mArrowId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both creation paths share this setup, so the service, cursor service and exit manager
		// fields are set before any later lifecycle callback reads them.
		buildBrisatoService();
	}

	/**
	 * Runs the same setup as onCreate, but calls the superclass onCreate directly, so an onCreate
	 * override in a subclass is not run on this path.
	 */
	public void onCreateInVRMode(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildBrisatoService();
	}

	/**
	 * Caches the cursor service and exit manager from the service. It registers the Activity only
	 * if checkBrisatoInstall(this, true) returns true, and then installs a listener that applies
	 * full-screen handling once the service reports that it is ready.
	 */
	void buildBrisatoService() {
		mControllerService = Controller.getControllerService(this);
		mControllerService.setSDKMode(2);
		mControllerService.setSDKMode(2);
		mCursorService = mControllerService.getCursorService();
		mExitManager = mControllerService.getExitManager();
		if (mControllerService != null
				&& mControllerService.checkBrisatoInstall(this, true)) {
			initBrisatoService();
		}
		mControllerService
				.setControllerServiceListener(new ControllerService.OnControllerSeviceListener() {

					@Override
					public void onControllerServiceReady(boolean isSucc) {
						if (isSucc) {
							mControllerService.handleFullScreenMode();
						}
					}
				});
	}

	protected int mMouseStartKey = 108;

	/**
	 * A failed register is only printed, so the Activity keeps running with an unregistered
	 * service; subclasses may override this step.
	 */
	protected void initBrisatoService() {
		try {
			mControllerService.register(this);
		} catch (ControllerServiceException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mControllerService != null) {
			mControllerService.setEnable(true);
			// Full-screen handling is applied again on every resume, not only in the ready
			// callback.
			mControllerService.handleFullScreenMode();
		}
	}

	public void showGameGuide(boolean isShow) {
		if (mControllerService != null) {
			mControllerService.showGameGuide(isShow);
		}
	}

	/**
	 * 检查游戏精灵是否已经连接手柄
	 * 
	 * @throws ControllerServiceException 如果尚未连接游戏精灵则会抛出异常
	 * @return 是否有手柄连接游戏精灵
	 */
	public boolean hasDeviceConnected() throws ControllerServiceException {
		if (mControllerService == null) {
			throw new ControllerServiceException(
					"Controller Service is not connected to driver, please install your driver first and wait for connection build");
		}
		return mControllerService.hasDeviceConnected();
	}

	/**
	 * The id is stored even when no cursor service exists, so mArrowId always holds the last
	 * requested resource.
	 */
	public void setArrowResId(int resId) {
		mArrowId = resId;
		if (mCursorService != null)
			mCursorService.setCursorResource(resId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mControllerService != null) {
			mControllerService.setEnable(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mControllerService != null) {
			mControllerService.unregister();
			// Clearing the field makes later dispatch calls skip the service, makes showGameGuide
			// a no-op, and makes hasDeviceConnected throw.
			mControllerService = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns true when the service or the exit manager handles the event. The exit manager
		// sees the key only if the service declined it or is null, and super runs only when both
		// decline.
		if ((mControllerService == null || !mControllerService
				.handleExternalInput(event))
				&& (mExitManager == null || !mExitManager.handleExitReq(
						event.getKeyCode(), event.getAction()))) {
			return super.dispatchKeyEvent(event);
		} else {
			return true;
		}
	}

	@Override
	@TargetApi(12)
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		// Motion events go only to the service; the exit manager is not asked about them.
		if (mControllerService == null
				|| !mControllerService.handleExternalInput(ev)) {
			return super.dispatchGenericMotionEvent(ev);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The exit manager gets results first, and super runs only when it is absent or returns
		// false.
		if (mExitManager == null
				|| !mExitManager.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
