/*
 * NativeActivity base that ties the controller service to the activity lifecycle. onCreate gets
 * the service, installs the activity as its key and stick listener, and registers; onPause and
 * onResume turn the service off and on, and onDestroy unregisters it and drops the reference. Key
 * and generic motion events go to the service first, key events then go to the exit manager, and
 * only unhandled events reach NativeActivity.
 */
package com.brisato.lib.controller;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class NativeControllerActivity extends NativeActivity implements OnKeyListener,
        OnSimpleStickListener {
    protected static final String TAG = "BRISATO SDK";

    ControllerService mControllerService;
    ExitManager mExitManager;

    boolean hasReqClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mControllerService = Controller.getControllerService(this);
        mControllerService.setKeyListener(this);
        mControllerService.setSimpleStickListener(this);
        mExitManager = mControllerService.getExitManager();

        mControllerService.setControllerServiceListener(new ControllerService.OnControllerSeviceListener() {
            @Override
            public void onControllerServiceReady(boolean isSucc) {
                GlobalLog.d("Brisato REG RESULT: " + isSucc);
            }
        });
        // A registration failure is only printed, so the activity keeps a service reference that
        // did not register.
        try {
            mControllerService.register();
        } catch (ControllerServiceException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the reference after unregister makes the later null checks in pause, resume and
        // dispatch skip the service.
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
    public void onControllerKeyDown(int playerOrder, int keycode, ControllerKeyEvent event) {
        GlobalLog.d("ON CONTROLLER KEY DOWN: " + keycode);
        // Controller key-downs are offered to the exit manager along with the event's action; the
        // return value changes nothing here.
        if (mExitManager != null && mExitManager.handleExitReq(keycode, event.getAction())) {
        }
    }

    @Override
    public void onControllerKeyUp(int playerOrder, int keycode, ControllerKeyEvent event) {
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        GlobalLog.d("DISPATCH IN UNITY: " + event);
        // The service sees each key first; when it consumes a key, neither the exit manager nor
        // NativeActivity receives it.
        if (mControllerService != null && mControllerService.handleExternalInput(event)) {
            return true;
        }
        if (mExitManager != null && mExitManager.handleExitReq(event.getKeyCode(), event.getAction())) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Activity.dispatchGenericMotionEvent exists from API level 12 onward.
     */
    @TargetApi(12)
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (mControllerService != null && mControllerService.handleExternalInput(ev)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mExitManager != null) {
            if (mExitManager.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onLeftStickChanged(int playerOrder, float x, float y) {
        return false;
    }

    @Override
    public boolean onRightStickChanged(int playerOrder, float x, float y) {
        return false;
    }
}
