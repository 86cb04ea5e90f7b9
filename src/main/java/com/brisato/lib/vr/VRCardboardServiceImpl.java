/*
 * Adapts the SDK's StereoRenderer to the Cardboard toolkit. It wraps the GLSurfaceView in a
 * CardboardViewNativeImpl, registers itself as the toolkit's stereo renderer, and converts each
 * callback's Eye, HeadTransform and Viewport into NVREye, HeadInfo and NVRViewPort before
 * forwarding them. These converted objects are allocated once and updated in place each frame, and
 * all three eyes share one ViewParam so field-of-view changes reach them together. The remaining
 * NVRService calls forward to the toolkit API, and an optional StatusCollection counts finished
 * frames.
 */
package com.brisato.lib.vr;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.google.vrtoolkit.cardboard.CardboardDeviceParams;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.CardboardViewApi;
import com.google.vrtoolkit.cardboard.CardboardViewNativeImpl;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.brisato.vrconfig.NVRConfig;

import javax.microedition.khronos.egl.EGLConfig;

//CardboardServiceImpl实现类，实现上层stereorenderer和底层cardboardviewapi的转化
class VRCardboardServiceImpl implements NVRService, CardboardView.StereoRenderer
{
	
	CardboardViewApi mCardboardApi = null;
	StereoRenderer mRenderer;
	
	
	VRCardboardServiceImpl(Context context, GLSurfaceView glView)
	{
		mCardboardApi = new CardboardViewNativeImpl(context, glView);
		headInfo = new HeadInfo();
		mPara = new ViewParam();
		viewPort = new NVRViewPort();
		// The eyes are built after mPara so that all three hold the same parameter object.
		leftEye = new NVREye(NVREye.TYPE.LEFT,mPara);
		rightEye = new NVREye(NVREye.TYPE.RIGHT,mPara);
		singleEye = new NVREye(NVREye.TYPE.SINGLE,mPara);

		mCardboardApi.setAlignmentMarkerEnabled(false);
		mCardboardApi.setSettingsButtonEnabled(false);
		mCardboardApi.setRestoreGLStateEnabled(false);
	}
	/**
	 * 优化模式：开启防抖、陀螺仪偏差估计、颈部模型和色差校正
	 */
	@Override
	public void setOptMode(boolean isOpt) {
		if(isOpt){
			mCardboardApi.setElectronicDisplayStabilizationEnabled(true);
			mCardboardApi.setGyroBiasEstimationEnabled(true);
			mCardboardApi.setNeckModelEnabled(true);
			mCardboardApi.setChromaticAberrationCorrectionEnabled(true);
		}else{
			mCardboardApi.setElectronicDisplayStabilizationEnabled(false);
			mCardboardApi.setGyroBiasEstimationEnabled(false);
			// Turning optimisation off also disables low-latency mode, which the on branch leaves
			// unchanged.
			mCardboardApi.setLowLatencyModeEnabled(false);
			mCardboardApi.setNeckModelEnabled(false);
			mCardboardApi.setChromaticAberrationCorrectionEnabled(false);
		}
	}

	@Override
	public android.opengl.GLSurfaceView.Renderer setRenderer(
			com.brisato.lib.vr.StereoRenderer renderer) {
		
		if(mCardboardApi!=null&&renderer!=null)
		{
			// The toolkit is given this object rather than the developer's renderer, so every
			// frame callback passes through the conversion methods below.
			mRenderer = renderer;
			//返回cardboardapi中专用renderer
			return mCardboardApi.setRenderer(this);
		}
		
		// A null return tells BrisatoVRView not to install a renderer.
		return null;
	}

	@Override
	public void setVRState(boolean isVR) {
		if(mCardboardApi!=null)
			mCardboardApi.setVRModeEnabled(isVR);
	}

	@Override
	public boolean getVRState() {
		return mCardboardApi.getVRMode();
	}

	@Override
	public void setDistortionEnable(boolean isEnable) {
		if(mCardboardApi!=null)
			mCardboardApi.setDistortionCorrectionEnabled(isEnable);
	}

	@Override
	public boolean isDistortionEnabled() {
		if(mCardboardApi==null)
			return true;
		return mCardboardApi.getDistortionCorrectionEnabled();
	}

	@Override
	public void setAlignLine(boolean isShow) {
		if(mCardboardApi!=null)
			mCardboardApi.setAlignmentMarkerEnabled(isShow);
	}

	@Override
	public boolean isAlignLine() {
		if(mCardboardApi==null)
			return false;
		return mCardboardApi.getAlignmentMarkerEnabled();
	}

	@Override
	public void onDetached() {
		if(mCardboardApi!=null)
			mCardboardApi.onDetachedFromWindow();
	}

	@Override
	public void onPause() {
		if(mCardboardApi!=null)
			mCardboardApi.onPause();
	}

	@Override
	public void onResume() {
		if(mCardboardApi!=null)
			mCardboardApi.onResume();
	}

	@Override
	public void resetHeadTracker() {
		if(mCardboardApi!=null)
			mCardboardApi.resetHeadTracker();
	}
	/*********************************************
	 * 管线内部参数
	 *********************************************/
	HeadInfo headInfo;
	ViewParam mPara;
	NVRViewPort viewPort;
	StatusCollection collection;
	NVREye leftEye;
	NVREye rightEye;
	NVREye singleEye;

	@Override
	public void onDrawEye(Eye eye) {
		if(mRenderer!=null)
		{
			mRenderer.onDrawEye( transEye(eye));
		}
	}

	@Override
	public void onFinishFrame(Viewport viewport) {
		if(mRenderer!=null)
			mRenderer.onFinFrame(transViewPort(viewport));


		// One frame is counted per finished frame, but only while a collector exists, that is,
		// after setFPS(true).
		if(collection!=null)
		{
			collection.onDrawFrame();
		}
	}

	@Override
	public void onNewFrame(HeadTransform headTransform) {
		if(mRenderer!=null)
		{
			mRenderer.onPreFrame( transHeadInfo(headTransform));
		}
	}

	@Override
	public void onRendererShutdown() {
		if(mRenderer!=null)
			mRenderer.onRendererShutdown();
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		if(mRenderer!=null)
			mRenderer.onSurfaceChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(EGLConfig config) {
		if(mRenderer!=null)
			mRenderer.onSurfaceCreated(config);
	}
	
	public NVREye transEye(Eye eye)
	{	
		// Toolkit eye type 1 maps to leftEye, 2 to rightEye and 0 to singleEye; any other type
		// yields null, which onDrawEye passes on to the renderer.
		if(eye.getType()==1)
		{
			leftEye.updateView(eye.getEyeView());
			return leftEye;
		}
		
		else if(eye.getType()==2)
		{
			rightEye.updateView(eye.getEyeView());
			return rightEye;
		}
			
		else if(eye.getType()==0)
		{
			singleEye.updateView(eye.getEyeView());
			return singleEye;
		}
			
		return null;
	}
	
	public HeadInfo transHeadInfo(HeadTransform transForm)
	{
		// A new 16-float array is filled each frame with the 4x4 head-view matrix at offset 0 and
		// then handed to the shared headInfo.
		float[] HeadMatrix = new float[16];
		transForm.getHeadView(HeadMatrix, 0);
		headInfo.updateHeadView(HeadMatrix);
		return headInfo;
	}
	
	public NVRViewPort transViewPort(Viewport port)
	{
		// Copies into the single shared NVRViewPort, so a renderer that keeps this reference sees
		// it overwritten on the next frame.
		viewPort.x = port.x;
		viewPort.y = port.y;
		viewPort.width = port.width;
		viewPort.height = port.height;
		
		return viewPort;
	}
	
	/*************************************
	 * 配置更新部分
	 *************************************/

	@Override
	public void updateConfig(NVRConfig config) {
		if(mCardboardApi!=null)
		{
			if(config!=null)
			{
				// Only the left-eye field-of-view values are read; setFov applies them to all
				// three eyes through the shared mPara.
				setFov(
						config.getLeft_eye_fov_left(), 
						config.getLeft_eye_fov_right(), 
						config.getLeft_eye_fov_top(), 
						config.getLeft_eye_fov_bottom());
				
				CardboardDeviceParams para = config.getCardboardParam("");
				// Device parameters are pushed to the toolkit only when the config supplies them.
				if(para!=null)
					mCardboardApi.updateCardboardDeviceParams(para);
			}
		}
	}
	/**
	 * 更新zfar,znear
 	 */
	@Override
	public void setPerspective(float near, float far) {
		if (leftEye!=null){
			leftEye.setPerspectiveZ(near,far);
		}
		if (rightEye!=null){
			rightEye.setPerspectiveZ(near,far);
		}
		if (singleEye!=null){
			singleEye.setPerspectiveZ(near,far);
		}
	}

	@Override
	public void setFov(float left, float right, float top, float bottom) {
		// Sets the shared parameters first and then has each eye update from them.
		if(mPara!=null){
			mPara.setLeft(left);
			mPara.setRight(right);
			mPara.setTop(top);
			mPara.setBottom(bottom);
		}
		if(leftEye!=null)
			leftEye.updateViewParam(mPara);
		if(rightEye!=null)
			rightEye.updateViewParam(mPara);
		if(singleEye!=null)
			singleEye.updateViewParam(mPara);
		
	}
	
	/**
	 * 帧率部分
	 */

	@Override
	public void setFPS(boolean isStart) {
		// Enabling only creates the collector, and its thread starts later in enableFPS(true).
		// Disabling stops the thread and drops the collector, so later enableFPS calls do nothing.
		if(isStart)
		{
			if(collection==null)
			{
				collection = new StatusCollection();
			}
			
		}else{
			if(collection!=null)
			{
				collection.stopCollection();
				collection = null;
			}
			
		}
	}
	
	@Override
	public void enableFPS(boolean isEnable)
	{
		if(collection!=null)
		{
			if(isEnable)
			{
				collection.startCollection();
			}else{
				collection.stopCollection();
			}
		}
	}
	@Override
	public boolean isEnableFPS() {
		// Reports whether a collector exists, not whether its thread is running, which lets
		// onResume restart sampling after onPause stopped it.
		return collection!=null;
	}
}
