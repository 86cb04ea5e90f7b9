/*
 * Ties a controller service to the activity lifecycle: it is obtained and registered in onCreate,
 * enabled in onResume, disabled in onPause, and unregistered and cleared in onDestroy. Key-down
 * events matching the chosen cursor key toggle the on-screen cursor, while the stick and key-up
 * callbacks do nothing unless a subclass overrides them.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.os.Bundle;

/**
 * 手柄Compat Activity，提供持有Controller的能力
 */
public class CompatControllerActivity extends Activity implements OnKeyListener, OnStickListener{

	protected ControllerService mControllerService;
	/**
	 * Keycode that toggles the cursor; it stays 0 until setCurosorKey is called.
	 */
	protected int mCursorKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initBrisatoService();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Initialisation is retried when the service is missing or reports itself not enabled.
		if (mControllerService == null || (mControllerService != null && !mControllerService.isServiceEnable())) {
			if (mControllerService.checkBrisatoInstall(this, false)) {
				initBrisatoService();
			}
		}
		
		if (mControllerService != null) {
			// The service is enabled only while the activity is in the foreground.
			mControllerService.setEnable(true);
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
	protected void onDestroy() {
		super.onDestroy();
		
		if (mControllerService != null) {
			mControllerService.unregister();
			// Clearing the field lets the null checks elsewhere skip a service that is no longer
			// registered.
			mControllerService = null;
		}
	}
	
	private void initBrisatoService() {
		// This guard keeps an existing enabled service instead of replacing it.
		if (mControllerService == null || (mControllerService != null && !mControllerService.isServiceEnable())) { 
			mControllerService = Controller.getControllerService(this);
			mControllerService.getContinusKeyService().registerContinuesDirectionKey();
			mControllerService.getStickSimService().startStickSim();
			mControllerService.setAutoDriverCheck(false);
			mControllerService.setAutoGameGuide(true);
			try {
				// A registration failure is only printed, and the field still holds the service.
				mControllerService.register();
			} catch (ControllerServiceException e) {
				e.printStackTrace();
			}
		}		
	}
	
	@Override
	public boolean onControllerStickEvent(int playerOrder, StickEvent event) {
		// Returning false leaves stick events unconsumed by default.
		return false;
	}

	@Override
	public void onControllerKeyDown(int playerOrder, int keycode,
			ControllerKeyEvent event) {
		// 按下光标键时切换光标的显示与隐藏
		if (mControllerService != null && keycode == mCursorKey) {
			CursorService cursorService = mControllerService.getCursorService();
			if (cursorService.isCursorShow()) {
				cursorService.hideCursor();
			} else {
				cursorService.createCursor();
			}
		}
	}

	@Override
	public void onControllerKeyUp(int playerOrder, int keycode,
			ControllerKeyEvent event) {
		
	}
	
	public void setCurosorKey(int keycode) {
		mCursorKey = keycode;
	}
	
	/**
	 * 设置鼠标资源图片
	 */
	public void setCursorResId(int resId) {
		// The cursor image is not stored, so it is ignored if set before onCreate or after
		// onDestroy.
		if (mControllerService != null) {
			CursorService cursorService = mControllerService.getCursorService();
			cursorService.setCursorResource(resId);
		}		
	}
}
