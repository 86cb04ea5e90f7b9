/*
 * Keeps one process-wide ControllerService plus a static slot for each listener type, so callers
 * can register listeners before or after the service exists. Listeners set before onCreate are
 * only stored, and onCreate hands all of them to the new service before calling register;
 * listeners set later are stored and forwarded at once. The lifecycle and query methods do
 * nothing, or return false or 0, until onCreate has built the service. onDestory clears every
 * listener slot and unregisters and drops the service, so a later onCreate builds a new one with
 * empty listeners.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.util.Log;

public class StaticController {

    /**
     * Set on each non-null onCreate call, even when the service already exists; onDestory does not
     * clear it.
     */
    static Context mContext = null;

    /**
     * Null means no service; onCreate creates one only while this is null, so repeated onCreate
     * calls keep the first instance.
     */
    static ControllerService mService = null;

    /**
     * The listener fields hold the caller's choices while no service exists, so onCreate can pass
     * them on; a null here is passed to the service as is.
     */
    protected static OnKeyListener mKeyListener = null;
    protected static ControllerService.OnControllerSeviceListener mServiceListener = null;
    protected static OnSimpleStickListener mStickSimpleListener = null;
    protected static OnStickListener mStickListener = null;
    protected static OnAccListener mAcclistener = null;
    protected static OnGyroListener mGyrolistener = null;
    protected static OnMouseListener mMouseListener = null;
    protected static OnSdkStateListener mSdkStateListener = null;
    protected static OnSpecEventListener mSpecListener = null;
    protected static OnStateListener mStateListener = null;
    protected static OnPoseEventListener mPoseEventListener = null;

    /**
     * Only setStickSim assigns this, and onDestory leaves it in place.
     */
    protected static StickSimService mStickSimService = null;

    protected static OnBodyEventListener mBodyEventListener = null;

    protected static OnVoiceListener mVoiceListener = null;

	protected static OnSkeletonHandListener mHandListener = null;

    /**
     * A null context is ignored entirely, leaving both mContext and mService unchanged.
     */
    public static void onCreate(Context context) {
        if (context != null) {
            mContext = context;
            if (mService == null) {
                mService = Controller.getControllerService(mContext);
                // Every stored listener, including nulls, is handed over before register runs, so
                // the service already holds the current set when it registers.
                mService.setKeyListener(mKeyListener);
                mService.setSimpleStickListener(mStickSimpleListener);
                mService.setStickListener(mStickListener);
                mService.setControllerServiceListener(mServiceListener);
                mService.setSdkStateListener(mSdkStateListener);
                mService.setSpecEventListener(mSpecListener);
                mService.setAccListener(mAcclistener);
                mService.setGyroListener(mGyrolistener);
                mService.setMouseListener(mMouseListener);
                mService.setStateListener(mStateListener);
                mService.setPoseEventListener(mPoseEventListener);
                mService.setBodyEventListener(mBodyEventListener);
                mService.setVoiceListener(mVoiceListener);
				mService.setSkeletonHandListener(mHandListener);
                // The flag is set only when the concrete type is ControllerServiceImpl; any other
                // implementation is registered without it.
                if(mService instanceof ControllerServiceImpl){
                    ((ControllerServiceImpl)mService).isUnityPlugin = true;
                }
                // A failed register is only printed; mService stays assigned, so further onCreate
                // calls skip creation and do not retry registration until onDestory resets it.
                try {
                    mService.register();
                } catch (ControllerServiceException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Listener slots are cleared before the service is released, so nothing stored survives into
     * the next onCreate; mContext and mStickSimService are left as they are.
     */
    public static void onDestory() {
        mKeyListener = null;
        mStickListener = null;
        mStickSimpleListener = null;
        mServiceListener = null;
        mSdkStateListener = null;
        mSpecListener = null;
        mAcclistener = null;
        mGyrolistener = null;
        mMouseListener = null;
        mStateListener = null;
        mPoseEventListener = null;
        mBodyEventListener = null;
        mVoiceListener = null;
		mHandListener = null;
        if (mService != null) {
            mService.unregister();
            mService = null;
        }
    }

    /**
     * Without a created service this forwards nothing, so onResume before onCreate has no effect.
     */
    public static void onResume() {
        if (mService != null) {
            mService.onResume();
        }
    }

    /**
     * Like onResume, a call made with no service is silently dropped.
     */
    public static void onPause() {
        if (mService != null) {
            mService.onPause();
        }
    }

    /**
     * User should call to receive the button event
     *
     * @param listener
     */
    public static void setKeyListener(OnKeyListener listener) {
        // Each setter stores first, so the choice survives a later onCreate, and forwards only if
        // the service already exists.
        mKeyListener = listener;
        if (mService != null)
            mService.setKeyListener(mKeyListener);
    }

    /**
     * User should call to receive the simple stick event
     *
     * @param listener
     */
    public static void setStickSimpleListener(OnSimpleStickListener listener) {
        mStickSimpleListener = listener;
        if (mService != null)
            mService.setSimpleStickListener(mStickSimpleListener);
    }

    /**
     * User should call to receive the stick event
     *
     * @param listener
     */
    public static void setStickListener(OnStickListener listener) {
        mStickListener = listener;
        if (mService != null)
            mService.setStickListener(mStickListener);
    }

    /**
     * User can choose whether listen to the event of controller service
     *
     * @param listener
     */
    public static void setControllerServiceListener(ControllerService.OnControllerSeviceListener listener) {
        mServiceListener = listener;
        if (mService != null)
            mService.setControllerServiceListener(mServiceListener);
    }

    /**
     * User can choose whether listen to the accelerometer event
     *
     * @param listener
     */
    public static void setAccListener(OnAccListener listener) {
        mAcclistener = listener;
        if (mService != null)
            mService.setAccListener(mAcclistener);
    }

    /**
     * User can choose whether listen to the gryo event
     *
     * @param listener
     */
    public static void setGyroListener(OnGyroListener listener) {
        mGyrolistener = listener;
        if (mService != null)
            mService.setGyroListener(mGyrolistener);
    }

    /**
     * User can choose whether listen to the mouse event
     *
     * @param listener
     */
    public static void setMouseListener(OnMouseListener listener) {
        mMouseListener = listener;
        if (mService != null)
            mService.setMouseListener(mMouseListener);
    }

    public static void setSdkStateListener(OnSdkStateListener listener) {
        mSdkStateListener = listener;
        if (mService != null)
            mService.setSdkStateListener(mSdkStateListener);
    }

    public static void setSpecEventListener(OnSpecEventListener listener) {
        mSpecListener = listener;
        if (mService != null)
            mService.setSpecEventListener(mSpecListener);
    }

    public static void setStateListener(OnStateListener listener) {
        mStateListener = listener;
        if (mService != null)
            mService.setStateListener(mStateListener);
    }

    public static void setPoseEventListener(OnPoseEventListener listener) {

        mPoseEventListener = listener;
        if (mService != null)
            mService.setPoseEventListener(mPoseEventListener);
    }
    
    public static void setBodyEventListener(OnBodyEventListener listener) {

        mBodyEventListener = listener;
        if (mService != null)
            mService.setBodyEventListener(mBodyEventListener);
    }

    public static void setVoiceListener(OnVoiceListener listener) {

        mVoiceListener = listener;
        if (mService != null)
            mService.setVoiceListener(mVoiceListener);
    }

	public static void setHandListener(OnSkeletonHandListener listener) {

        mHandListener = listener;
        if (mService != null)
            mService.setSkeletonHandListener(mHandListener);
    }
    
    /**
     * With no service this does nothing and returns normally, so a stick simulation requested
     * before onCreate is not started later.
     */
    public static void setStickSim() {
        if (mService != null) {
            mStickSimService = mService.getStickSimService();
            mStickSimService.startStickSim();
        }
    }

    /**
     * Reports false when no service exists and logs an error, so false alone does not tell a
     * missing service from a disconnected device.
     */
    public static boolean getDeviceConnect() {
        boolean ret = false;
        if (mService != null) {
            ret = mService.hasDeviceConnected();
            Log.v("brisato-static-controller", "connected invoke: "+ret);
        } else {
            Log.e("brisato-static-controller", "service is null");
        }
        return ret;
    }

    public static ControllerService getControllerService(){
        return mService;
    }
    
    /**
     * Returns an int rather than a boolean: 1 only when a service exists and reports VR mode,
     * otherwise 0, including before onCreate.
     */
    public static int isVRState(){
        return mService!=null&&mService.isVRMode()?1:0;
	}
}
