/*
 * Activity that shows one of four info views, chosen by the integer "view" extra, and runs its own
 * controller service with itself as the key and stick listener. Controller key-downs, Android
 * key-downs and touches are forwarded to the chosen view, while raw key and motion dispatch goes
 * first to the service. The static isStart flag is set on creation and cleared 500 ms after
 * destruction. onDestroy also stores the current time in ControllerServiceImpl.lastStartInfoTime.
 * When a configuration change is delivered, the Activity finishes instead of adapting.
 */
package com.brisato.lib.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brisato.lib.utils.BrisatoRecomd;
import com.brisato.lib.utils.BrisatoRecomdService;
import com.brisato.lib.view.Guide3DInfoView;
import com.brisato.lib.view.GuideInfoView;
import com.brisato.lib.view.IView;
import com.brisato.lib.view.MoreGameView;
import com.brisato.lib.view.ShowInfoView;

public class InfoActivity extends Activity implements
		OnKeyListener, OnStickListener {
	private static final String TAG = "InfoActivity";
	/**
	 * 表示当前是否有InfoActivity在执行
	 */
	public static boolean isStart = false;
	protected IControllerInternalService mControllerService;
	protected BrisatoRecomdService mRecomdService;
	IView view;// 执行逻辑的View
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isStart = true;
		// A missing extra gives -1. finish() only schedules closing, so the setup below still
		// runs; with type -1 no view is chosen and finish is called a second time.
		int type = getIntent().getIntExtra("view", -1);
		if (type < 0) {
			finish();
		}
		mRecomdService = BrisatoRecomd.getBrisatoRecomdService(this);
		mRecomdService.setAutoCheckUpdate(false);
		mRecomdService.initialize(false);
		initBrisatoService();
		// Values other than 0 to 3 leave view null, which the check below turns into a logged
		// finish.
		switch (type) {
		case 1:
			view = new GuideInfoView(this);
			break;
		case 3:
			view = new ShowInfoView(this);
			break;
		case 0:
			view = new MoreGameView(this);
			break;
		case 2:
			view = new Guide3DInfoView(this);
			break;
		}
		if (view != null) {// 内容加载
			view.setControllerService(mControllerService);
			view.setRecomdService(mRecomdService);
			view.initViews();
		} else {
			Log.e(TAG, "cannot find views finish now");
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When this callback is delivered, the Activity closes rather than applying the new
		// configuration.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mControllerService != null) {
			mControllerService.setEnable(true);
		}
		if (mRecomdService != null) {
			mRecomdService.resume();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mControllerService == null
				|| !mControllerService.handleExternalInput(event)) {
			return super.dispatchKeyEvent(event);
		} else {
			return true;
		}
	}

	@Override
	@TargetApi(12)
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		if (mControllerService == null
				|| !mControllerService.handleExternalInput(ev)) {
			return super.dispatchGenericMotionEvent(ev);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mControllerService != null) {
			mControllerService.setEnable(false);
		}
		if (mRecomdService != null) {
			mRecomdService.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (view != null) {
			view.onDestory();
		}
		if (mControllerService != null) {
			mControllerService.unregister();// 程序销毁时注销
		}
		if (mRecomdService != null) {
			mRecomdService.exit();
			mRecomdService = null;
		}
		ControllerServiceImpl.lastStartInfoTime = System.currentTimeMillis();
		if (mHandler != null) {// 延迟500毫秒后重置启动标志
			// The handler is bound to the thread that created the Activity, so the reset still
			// runs after destruction. isStart stays true during that 500 ms window.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isStart = false;
				}
			}, 500);
		}
	}

	private void initBrisatoService() {
		// A new service is built only when none exists or the current one reports it is not
		// enabled. Called only from onCreate, the field is still null here, so a service is always
		// created.
		if (mControllerService == null || mControllerService != null
				&& !mControllerService.isServiceEnable()) {
			// Full-screen management, auto game guide, driver check, push and touch-game are
			// turned off, while L2/R2 and the start button are turned on. This Activity receives
			// the key and stick callbacks.
			mControllerService = new ControllerServiceImpl(false, false, this);
			mControllerService.setKeyListener(this);
			mControllerService.setStickListener(this);
			mControllerService.enableManageFullScreenMode(false);
			mControllerService.setAutoGameGuide(false);
			mControllerService.setEnableL2R2(true);
			mControllerService.setAutoDriverCheck(false);
			mControllerService.setEnablePush(false);
			mControllerService.setEnableTouchGame(false);
			mControllerService.setUseBtnStart(true);
			try {
				mControllerService.register();
			} catch (ControllerServiceException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onControllerStickEvent(int deviceId, StickEvent event) {
		return false;
	}

	@Override
	public void onControllerKeyUp(int deviceId, int keycode, ControllerKeyEvent m) {

	}

	@Override
	public void onControllerKeyDown(int deviceId, int keycode,
			ControllerKeyEvent m) {
		if (view != null) {
			view.handleBrisatoControllerInput(m);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The view gets the first chance, and the default handling runs only if it declines or no
		// view exists.
		if (view != null && view.handleGoogleInput(event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (view != null && view.handleTouchInput(ev)) {
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}
}
