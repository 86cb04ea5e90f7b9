/*
 * Provides the VR activity base, adding the remote VR configuration on top of the controller
 * wiring inherited from ControllerActivity. onCreate sets Controller.isNVR before the parent
 * builds the controller service, then enforces the manifest category check. onStart and onStop add
 * and remove this activity in BrisatoVRManager, which then delivers config, tracker resets and FPS
 * toggles through the BrisatoVRClient callbacks. The view and the config may arrive in either
 * order, and whichever comes second applies the config to the view.
 */
package com.brisato.lib.vr;

import android.os.Bundle;
import android.view.Window;

import com.brisato.lib.controller.Controller;
import com.brisato.vrconfig.NVRConfig;

public class BrisatoVRActivity extends ControllerActivity implements BrisatoVRClient{
    BrisatoVRView mView;
    
    private static final String TAG = "BrisatoVRActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// The window feature is requested before super.onCreate, ahead of any content being added.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is set before super.onCreate so the flag is already in place when the parent builds
        // the controller service.
        Controller.isNVR = true;
        super.onCreate(savedInstanceState);
        if (NVRUtils.isValidCategory(this)) {
            NVRUtils.setNVRState(this);
            if (mControllerService != null) {
                mControllerService.setNVRSdk(true);
            }
        } else {
            // When the category is missing, the activity fails at creation instead of running
            // without VR state.
            throw new IllegalArgumentException("\nTHE CATEGORY CHECK FAILED:  " + NVRService.INTENT_CATEGORY_VR + " is not declared as category in activity tag. Do you forget to " +
            		"register it in AndroidManifest.xml?\n");
        }
    }
    
    /**
     * If a config was loaded before the view existed, it is applied to the view here.
     */
    public void setNVRView(BrisatoVRView NVRView)
    {
	this.mView = NVRView;
	NVRUtils.setNVRView(mView);
	if (config != null)
	{
	    if (mView != null)
		mView.updateConfig(config);
	}
    }
    
    @Override
    protected void onStart() {
	super.onStart();
	// Pushes this activity as the top client; the manager binds the remote service on the first
	// start.
	BrisatoVRManager.onStart(this, this);
    }
    
    @Override
    protected void onStop() {
	super.onStop();
	// Removes this client; the manager unbinds once no clients remain.
	BrisatoVRManager.onStop(this, this);
    }
    
    @Override
    protected void onDestroy() {
	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
	super.onPause();
	if (mView != null) {
	    mView.onPause();
	    
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	if (mView != null)
	    mView.onResume();
    }
    
    private NVRConfig config;
    /**
     * The config is kept so that a later setNVRView can still apply it.
     */
    private void setVRConfig(NVRConfig config)
    {
	this.config = config;
	NVRLog.v("LOAD VR CONFIG: " + this.config);
	if (mView != null)
	    mView.updateConfig(this.config);
    }
    
    @Override
    public void onConfigLoaded() {
	super.onConfigLoaded();
	if (mControllerService != null) {
	    mControllerService.setVRMode(true);
	    mControllerService.setUseBtnStart(true);
	    mControllerService.setScreenMode(0);
	    mControllerService.setEnableFullScreenMode(true);
	    mControllerService.enableTranslate2BrisatoEvent(true);
	    if (mControllerService != null) {
                mControllerService.setNVRSdk(true);
            }
	}
    }
    
    /**
     * 重置头控追踪
     * 
     * @see BrisatoVRView#resetHeadTracker()
     */
    public void resetHeadTracker() {
	if (mView != null)
	    mView.resetHeadTracker();
    }
    
    @Override
    public void onVRConfigLoaded(NVRConfig config) {
	// Called by BrisatoVRManager when the service connects or when loadParam delivers overridden
	// values.
	setVRConfig(config);
    }
    
    @Override
    public void onResetHeadTracker() {
	if (mView != null)
	    mView.resetHeadTracker();
    }
    
    @Override
    public void onFPSEnable(boolean enable) {
	if (mView != null) {
            mView.setFPS(enable);
        }
    }
    
    @Override
    public String getClientPackageName() {
	// The remote service reads this through the listener's getPackageName while this activity is
	// the top client.
	return getPackageName();
    }

}
