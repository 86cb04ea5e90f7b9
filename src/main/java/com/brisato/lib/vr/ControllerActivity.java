/*
 * Provides the activity base that connects an app to the controller service. onCreate creates the
 * service and registers this activity as its config, key, stick, special-event, state, service and
 * voice listener, and the lifecycle methods forward to it until onDestroy unregisters and drops
 * it. Key and generic motion events go to the service first and reach normal dispatch only when
 * the service doesn't consume them. The callbacks are empty here so subclasses override the ones
 * they need, and most helpers check that the service exists before delegating.
 */
package com.brisato.lib.vr;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brisato.lib.controller.BaseEvent;
import com.brisato.lib.controller.Controller;
import com.brisato.lib.controller.ControllerDevice;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.controller.ControllerServiceException;
import com.brisato.lib.controller.OnHeadSensorListener;
import com.brisato.lib.controller.OnKeyListener;
import com.brisato.lib.controller.OnSimpleStickListener;
import com.brisato.lib.controller.OnSpecEventListener;
import com.brisato.lib.controller.OnStateListener;
import com.brisato.lib.controller.OnVoiceListener;
import com.brisato.lib.feedback.FeedbackService;

public class ControllerActivity extends Activity implements OnKeyListener, OnStateListener, ControllerService.OnControllerSeviceListener, OnSimpleStickListener, OnSpecEventListener, OnVoiceListener, OnHeadSensorListener, ControllerService.OnConfigListener {
     /**
      * Set in onCreate and nulled in onDestroy; after that, most methods here do nothing.
      */
     protected ControllerService mControllerService;
     protected FeedbackService mFeedbackService;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  buildBrisatoService();
     }

     /**
      * The Handler is created on the calling thread, which is the main thread when called from
      * onCreate, so the service posts its work there. register is called only when the service is
      * not already enabled, and a registration failure is printed without stopping the activity.
      */
     void buildBrisatoService() {
	  mControllerService = Controller.getControllerService(this);
	  mControllerService.setConfigListener(this);
	  mFeedbackService = mControllerService.getFeedbackService();
	  mControllerService.setKeyListener(this);
	  mControllerService.setSimpleStickListener(this);
	  mControllerService.setSpecEventListener(this);
	  mControllerService.setStateListener(this);
	  mControllerService.setControllerServiceListener(this);
	  mControllerService.setVoiceListener(this);
	  mControllerService.setHandler(new Handler());
	  mControllerService.getContinusKeyService().registerContinuesDirectionKey();
	  if(mControllerService != null && !mControllerService.isServiceEnable()) {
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
	  if(mControllerService != null) {
	       // The field is nulled after unregistering so later lifecycle calls skip the service.
	       mControllerService.unregister();
	       mControllerService = null;
	  }
     }
     
     @Override
     protected void onPause() {
	  super.onPause();
	  if(mControllerService != null) {
	       mControllerService.onPause();
	       // Keep-screen-on is cleared on every pause whenever the service exists.
	       setScreenOnMode(false);
	  }
     }

     public void startCursorMode(int resourceId) {
	  if(mControllerService != null && mControllerService.getCursorService() != null) {
	       mControllerService.getCursorService().createCursor(resourceId);
	  }
     }

     @Override
     protected void onResume() {
	  super.onResume();
	  if(mControllerService != null) {
	       mControllerService.onResume();
	       // Full-screen handling runs again on every resume, after the service's own onResume.
	       mControllerService.handleFullScreenMode();
	  }
     }
     
     public void showGameGuide(boolean isCreateView) {
	  if(mControllerService != null)
	  mControllerService.showGameGuide(isCreateView);
     }
     
     @Override
     public void onControllerStateChanged(int deviceId,  int state, ControllerDevice device) {
     }
     
     /**
      * @return 是否有手柄连接
      * @throws ControllerServiceException 服务未连接时抛出
      */
     public boolean hasDeviceConnected() throws ControllerServiceException {
	  // Unlike the other helpers, this throws instead of returning a default when the service is
	  // absent, whether before onCreate or after onDestroy.
	  if(mControllerService == null) {
	       throw new ControllerServiceException("Controller Service is not connected to driver, please install your driver first and wait for connection build");
	  }
	  return mControllerService.hasDeviceConnected();
     }
     
     @Override
     public void onBluetoothStateChanged(int state) {
	  
     }
     
     /**
      * 设置游标样式
      * @param resId
      */
     public void setArrowResId(int resId) {
	  if(mControllerService != null && mControllerService.getCursorService()!=null) {
	       mControllerService.getCursorService().setCursorResource(resId);
	  }
     }
     
     @Override
     public void onControllerKeyDown(int deviceId, int keyCode, ControllerKeyEvent event) {
	  
     }
     
     @Override
     public void onControllerKeyUp(int deviceId, int keycode, ControllerKeyEvent event) {
		
     }
     
     /**
      *  ControllerService 是否可用
      */
     public boolean isControllerServiceEnable() {
	  return mControllerService != null && mControllerService.isServiceEnable();
     }
     
     public ControllerService getControllerService() {
	  return mControllerService;
     }
     
     @Override
     public void onControllerServiceReady(boolean isSucc) {
     }
     
     @Override
     public boolean onLeftStickChanged(int deviceId, float angel, float deep) {
	  return false;
     }
     
     @Override
     public boolean onRightStickChanged(int deviceId, float angle, float deep) {
	  return false;
     }
     
     @Override
     public boolean dispatchKeyEvent(KeyEvent ev) {
	  // The service gets the first chance at each key event; when it returns true the event is
	  // consumed and normal dispatch never sees it.
	  if(mControllerService != null && mControllerService.handleExternalInput(ev)) {
	       return true;
	  }
	  return super.dispatchKeyEvent(ev);
     }
     
     /**
      * dispatchGenericMotionEvent exists only from API 12, hence the annotation.
      */
     @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
     @Override
     public boolean dispatchGenericMotionEvent(MotionEvent event) {
	  if(mControllerService != null && mControllerService.handleExternalInput(event)) {
	       return true;
	  }
	  return super.dispatchGenericMotionEvent(event);
     }
     
     @Override
     protected void onStart() {
	  super.onStart();
	  if(mControllerService != null) {
	       mControllerService.onStart();
	  }
     }

     @Override
     protected void onStop() {
	  super.onStop();
	  if(mControllerService != null) {
	       mControllerService.onStop();
	  }
     }

     @Override
     public void onRevSpecEvent(BaseEvent e) {
     }


     public boolean startVoice() {
	  // Returns false when the service is gone.
	  return mControllerService != null ? mControllerService.startVoice(this) : false;
     }

     public void setVoiceParam(int vadBos, int rms_threshold) {
	  if(mControllerService != null) {
	       mControllerService.setVoiceParam(vadBos,rms_threshold);
	  }
     }

     @Override
     public void onVoiceResult(int state, String errorInfo, String result) {
     }

     public void setEnableHeadSensorData(boolean isEnable) {
	  if(mControllerService != null) {
	       // Passing null detaches the listener, so the onHead*DataChanged callbacks below stop
	       // receiving data.
	       mControllerService.setHeadSensorListener(isEnable ? this : null);
	  }
     }

     @Override
     public void onHeadAccDataChanged(float[] value, long timestamp,int accurcy) {
     }

     @Override
     public void onHeadGyroDataChanged(float[] value, long timestamp,int accurcy) {
     }

     @Override
     public void onHeadMagneticDataChanged(float[] value, long timestamp,int accurcy) {
     }

     @Override
     public void onHeadGravityDataChanged(float[] value, long timestamp,int accurcy) {
     }
     
     /**
      * True clears FLAG_KEEP_SCREEN_ON and then sets it again; false only clears it.
      */
     protected void setScreenOnMode(boolean isKeepScreenOnMode) {
	  if(isKeepScreenOnMode)
	  {
	       getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	       getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  }
	  else {
	       getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  }
     }

    /**
     * Empty here; BrisatoVRActivity overrides it to put the service into VR mode.
     */
    @Override
    public void onConfigLoaded() {
    }
}
