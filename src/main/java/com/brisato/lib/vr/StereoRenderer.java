/*
 * Callback contract a developer implements for stereo rendering: surface setup and shutdown, then
 * for each frame onPreFrame with the head pose, onDrawEye for each eye, and onFinFrame with the
 * viewport.
 */
package com.brisato.lib.vr;

import javax.microedition.khronos.egl.EGLConfig;

public interface StereoRenderer {
	/************************************* 渲染器初始化相关 **********************/
	public void onSurfaceCreated(EGLConfig config);
	public void onSurfaceChanged(int width, int height);
	public void onRendererShutdown();
	/*************************************  主函数  **********************/
	public void onDrawEye(NVREye nv_eye);
	/*************************************  程序帧生命周期  **********************/
	//程序帧开始
	public void onPreFrame(HeadInfo headInfo);
	public void onFinFrame(NVRViewPort viewPort);
}
