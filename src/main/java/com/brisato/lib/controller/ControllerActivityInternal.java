/*
 * Wires an Activity to a controller service. onCreate obtains the service, makes the activity its
 * key, stick, state and service listener, and registers the service if it is not yet enabled. The
 * service then receives the activity's start, resume, pause, stop and destroy calls. It also gets
 * first refusal on key and generic motion events before normal dispatch. The listener callbacks
 * are empty defaults for subclasses to override. The field is nulled in onDestroy, so the helper
 * methods guard against null.
 */
package com.brisato.lib.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ControllerActivityInternal extends Activity implements OnKeyListener, OnStateListener
, ControllerService.OnControllerSeviceListener, OnSimpleStickListener{
	/**
	 * Set in onCreate and cleared in onDestroy; outside those, a null value makes the helpers
	 * below do nothing.
	 */
	protected ControllerService mControllerService = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, so the service is wired before onStart and onResume
		// forward to it.
		buildBrisatoService();
	}

	void buildBrisatoService() {
		mControllerService = Controller.getControllerService(this);
		mControllerService.setKeyListener(this);
		mControllerService.setSimpleStickListener(this);
		mControllerService.setStateListener(this);
		mControllerService.setControllerServiceListener(this);
		// A Handler built with no arguments binds to the looper of the calling thread, here the
		// thread running onCreate.
		mControllerService.setHandler(new Handler());
		
		// Registers only when the service is not already enabled; a registration failure is
		// printed and swallowed, so the activity still starts.
		if ( null != mControllerService && !mControllerService.isServiceEnable() ) {
			try {
				mControllerService.register();
			} catch (ControllerServiceException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if ( null != mControllerService ) {
			// Unregisters and drops the reference, so calls after destroy become no-ops.
			mControllerService.unregister();
			mControllerService = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if ( null != mControllerService )
			mControllerService.onPause();
	}
	
	public void startCursorMode(int resId) {
		// With no cursor service available, no cursor is created.
		if ( null != mControllerService && mControllerService.getCursorService() != null )
			mControllerService.getCursorService().createCursor(resId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if ( null != mControllerService ) {
			mControllerService.onResume();
			mControllerService.handleFullScreenMode();
			// Queries the connection on every resume; the result is discarded here.
			mControllerService.hasDeviceConnected();
		}
	}
	
	public void showGameGuide(boolean gameguide) {
		if ( null != mControllerService )
			mControllerService.showGameGuide(gameguide);
	}
	
	public boolean hasDeviceConnected() throws ControllerServiceException {
		// Throws instead of returning false, so callers can tell a missing service apart from a
		// missing device.
		if (null == mControllerService ) {
			throw new ControllerServiceException("Controller Service is not connected to driver," 
					+ " please install your driver first and wait for connection build");
		}
		return mControllerService.hasDeviceConnected();
	}

	public void setArrowResId(int resId) {
		if ( null != mControllerService && mControllerService.getCursorService() != null ) {
			mControllerService.getCursorService().setCursorResource(resId);
		}
	}
	

	/**
	 * Empty default; subclasses override it to react to controller events.
	 */
	@Override
	public void onControllerStateChanged(int playerOrder, int state, ControllerDevice device) {
		
	}

	@Override
	public void onBluetoothStateChanged(int state) {
		
	}

	@Override
	public void onControllerKeyDown(int playerOrder, int keyCode, ControllerKeyEvent event) {
		
	}

	@Override
	public void onControllerKeyUp(int playerOrder, int keycode, ControllerKeyEvent event) {
		
	}

	public boolean isControllerServiceEnable(){
		return ((mControllerService != null) && (mControllerService.isServiceEnable()));
	}


	public ControllerService getControllerService() {
		return mControllerService;
	}

	@Override
	public void onControllerServiceReady(boolean isSucc) {
		
	}

	@Override
	public boolean onLeftStickChanged(int playerOrder, float x, float y) {
		return false;
	}
	
	@Override
	public boolean onRightStickChanged(int playerOrder, float x, float y) {
		return false;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The service sees the event first; if it reports the event as handled, normal Activity
		// dispatch is skipped.
		if ( null != mControllerService && mControllerService.handleExternalInput( event ) )
			return true;
		return super.dispatchKeyEvent(event);
	}

	/**
	 * dispatchGenericMotionEvent exists only from API level 12, hence the TargetApi annotation.
	 */
	@TargetApi(12)
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		if ( null != mControllerService && mControllerService.handleExternalInput( ev ) )
			return true;
		return super.dispatchGenericMotionEvent(ev);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if ( mControllerService != null )
			mControllerService.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if ( mControllerService != null )
			mControllerService.onStop();
	}
	
	
	
}
