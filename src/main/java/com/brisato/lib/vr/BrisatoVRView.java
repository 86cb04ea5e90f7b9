/*
 * A GLSurfaceView that hosts stereo VR rendering. On construction it checks the manifest category,
 * reads the NVR state and obtains an NVRService that it keeps for the view's life. Most public
 * methods simply forward to that service when it exists. A developer's StereoRenderer is handed to
 * the service, which returns the GLSurfaceView.Renderer actually installed, and hasSetRenderer
 * then gates lifecycle forwarding and queueEvent behaviour. Lifecycle calls also drive the
 * advertisement manager and the frame-rate collector, and a receiver for the reset broadcast
 * resets head tracking while the view is attached.
 */
package com.brisato.lib.vr;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.brisato.lib.controller.BrisatoCheckUtil;
import com.brisato.vr.utils.VRShowManager;
import com.brisato.vrconfig.NVRConfig;

public class BrisatoVRView extends GLSurfaceView
{
	Context mContext;
	//负责控制VR状态管理的Service
	NVRService mService;
	//负责广告展示管理
	VRShowManager mShowManager;
	
	/**
	 * Set only after the service returns a non-null renderer; until then queueEvent runs tasks
	 * inline and pause, resume and detach are not forwarded to the service.
	 */
	boolean hasSetRenderer = false;
	/**
	 * Read once at construction; when false, VR mode is forced off both in initService and in
	 * every later setVRState call, whatever the caller asks for.
	 */
	boolean isNVRPass = false;
	public static final int SDK_VERSION = 120;
	/**
	 * 广告尺寸，此出的控制一整张图片的大小。
	 */
	public static enum AdDimen{
		FULL_320_480,		//竖屏
		FULL_480_320,		//横屏
		FULL_960_640,		//横屏
		FULL_640_960,		//竖屏
		FULL_1024_768,		//横屏
		FULL_768_1024		//竖屏
	};

	//reset广播接收者
	NVRActionReceiver mReceiver;

	public BrisatoVRView(Context context)
	{
		super(context);
		initService(context);
	}

	public BrisatoVRView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initService(context);
	}
	
	//初始化view
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) private void initService(Context context)
	{
		// The category check throws before the service or receiver exist, so a misconfigured
		// activity fails in the constructor with nothing registered.
		mContext = context;
		//验证开发者注册了VR
		if(!NVRUtils.isValidCategory(context))
			throw new IllegalArgumentException("\nTHE CATEGORY CHECK FAILED:  com.brisato.intent.category.NVR is not declared as category in activity tag. Do you forget to register it in AndroidManifest.xml?\n");
		//获取nvr状态
		isNVRPass = NVRUtils.getNVRState(context);
		//通过Factory模式获取VR服务
		mService = ImplGenerator.getVRService(context,this);
		//如果VR服务被禁用，及时停止
		if(!isNVRPass)
			mService.setVRState(false);
		//设置egl版本
		setEGLContextClientVersion(2);
		//3.0以上设备有保存egl上下文的api
		if (BrisatoCheckUtil.getAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			// Keeps the EGL context across onPause so GL resources need not be rebuilt on resume;
			// older devices skip the call because the API does not exist there.
			setPreserveEGLContextOnPause(true);
		}
		//注册reset 广播接收者
		if (mReceiver == null&&mContext!=null) {
			// Registered here, unregistered by onDetachedFromWindow and registered again on reattach.
			mReceiver = new NVRActionReceiver();
			mContext.registerReceiver(mReceiver, new IntentFilter(
					"com.brisato.vr.sdk.action.reset"));
		}
	}
	/**
	 * <li>BrisatoVRView必须要使用StereoRenderer提供SDK接口与其绑定，
	 * <li>因为必须要有sdk提供的接口才能实现相应的VR功能
	 * <li>如果错误使用GLSurfaceView.Renderer使用过程中会抛出错误，并提示使用StereoRenderer
	 * @param renderer 开发者提供自定义的渲染器
	 */
	public void setRenderer(StereoRenderer renderer)
	{	
		//使用Service转化renderer
		if(mService!=null){
			//service将renderer转化为对应的渲染器
			Renderer render = mService.setRenderer(renderer);
			// A null result, for example when the renderer passed in is null, leaves the view
			// without a renderer and hasSetRenderer false.
			if(null!=render){
				// Calls the superclass directly, which bypasses the overridden
				// setRenderer(Renderer) below, since that override always throws.
				super.setRenderer(render);
				hasSetRenderer = true;
			}
		}
	}

	/**
	 * 未设置渲染器时任务在当前线程直接执行，否则提交到GL线程。<br>
	 * Please make sure this task quit and won't block.
	 * @param r
	 */
	@Override
	public void queueEvent(Runnable r) {
		// GLSurfaceView only starts its GL thread in setRenderer, so before that the task runs
		// synchronously on the caller's thread instead of being queued.
		if(!hasSetRenderer)
		{
			r.run();
			return;
		}
		super.queueEvent(r);
	}

	/**
	 * Do not use GLSurfaceView.Render to setRenderer, it won't work,
	 * use the StereoRenderer to implement your own render
	 * @param renderer
	 */
	@Override
	public void setRenderer(Renderer renderer) {
		throw new RuntimeException("You should use StereoRenderer to archieve stereo display");
	}
	
	/**
	 * 设置服务状态
	 * @param isVR
	 */
	public void setVRState(boolean isVR)
	{
		if(mService!=null){
			if(!isNVRPass)
				mService.setVRState(false);
			else
				mService.setVRState(isVR);
		}
	}


	/**
	 * 设置优化模式
	 * @param isOpt 是否开启优化
	 */
	public void setOptMode(boolean isOpt){
		if (mService!=null){
			mService.setOptMode(isOpt);
		}
	}
	/**
	 * 获取当前服务状态
	 * @return
	 */
	boolean getVRState()
	{
		// Without a service the view reports VR mode as on.
		if(mService==null)
			return true;
		return mService.getVRState();
	}
	
	/**
	 * 设置畸变是否启用，可以适用于测试样例
	 * @param isEnable
	 */
	public void setDistortionEnable(boolean isEnable)
	{
		if(mService!=null)
			mService.setDistortionEnable(isEnable);
	}
	
	/**
	 * 畸变是否启动
	 * @return
	 */
	public boolean isDistortionEnabled()
	{
		if(mService==null)
			return true;
		return mService.isDistortionEnabled();
	}
	
	/**
	 * 设置校正线是否显示
	 * @param isShow
	 */
	public void setAlignLine(boolean isShow){
		if(mService!=null)
			mService.setAlignLine(isShow);
	}
	
	public boolean isAlignLine()
	{
		if(mService==null)
			return false;
		return mService.isAlignLine();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mReceiver == null && mContext != null) {
			mReceiver = new NVRActionReceiver();
			mContext.registerReceiver(mReceiver, new IntentFilter(
					"com.brisato.vr.sdk.action.reset"));
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Detach is forwarded only once a renderer is installed, matching the same hasSetRenderer
		// gate in onPause and onResume.
		if(mService!=null&&hasSetRenderer)
			mService.onDetached();

		// Unregisters the receiver and clears it, so onAttachedToWindow can register a fresh one
		// on reattach; the null check keeps a second detach from unregistering twice.
		if (mContext != null && mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Stops the frame-rate thread but keeps the collector, so isEnableFPS stays true and onResume
	 * restarts sampling. The ad manager is told the activity ended, paired with onActivityCreate
	 * in onResume.
	 */
	@Override
	/**
	 * 生命周期响应部分
	 */
	public void onPause()
	{
		super.onPause();
		if(mService!=null){
			if(hasSetRenderer)
				mService.onPause();
			//停止帧率检测
			if(mService.isEnableFPS()){
				mService.enableFPS(false);
			}
			if(mShowManager!=null){
				mShowManager.onActivityDestory(getContext());
			}
		}

	}
	@Override
	/**
	 * 生命周期响应
	 */
	public void onResume()
	{
		super.onResume();
		if(mService!=null){
			if(hasSetRenderer)
				mService.onResume();
			//onresume被调用检测广告展示管理是否为空，为空初始一个
			if(mShowManager==null)
				mShowManager = VRShowManager.getInstance(getContext());
			// Runs on every resume, so the ad manager gets one create notification for each
			// destroy notification sent from onPause.
			mShowManager.onActivityCreate(getContext());
			//帧率检测是否启动
			if(mService.isEnableFPS()){
				mService.enableFPS(true);
			}
		}
	}

	/**
	 * 重置陀螺仪方向
	 */
	public void resetHeadTracker()
	{
		if(mService!=null)
			mService.resetHeadTracker();
	}
	/**
	 * 更新配置<br>
	 * VR SDK在做初始化配置的时候会使用。
	 * @param config VR SDK配置参数
	 */
	void updateConfig(NVRConfig config){
		if(mService!=null)
			mService.updateConfig(config);
	}
	/**
	 * Service作为包内方法，只能本包内使用，不对外开放
	 */
	NVRService getNVRService(){
		return mService;
	}

	/**
	 * 设置渲染范围的近平面和远平面距离，在大型场景中使用请注意渲染管线精度
	 * @param near 最小距离
	 * @param far 最大距离
	 */
	public void setPerspective(float near, float far){
		if(mService!=null)
			mService.setPerspective(near,far);
	}

	/**
	 * 设置帧率检测，设置为true则打开帧率监测，false关闭。
	 * @param isEnable
     */
	public void setFPS(boolean isEnable){
		// setFPS creates or discards the collector, and enableFPS then starts or stops its
		// sampling thread. The order matters because enableFPS does nothing when no collector
		// exists.
		if(mService!=null){
			mService.setFPS(isEnable);
			mService.enableFPS(isEnable);
		}
	}

	//***************************VR SDK ADVERTISEMENT SHOW MANAGER***************************

	/**
	 * 询问VR SDK是否有广告请求资源。并将结果回调。
	 */
	public void requestAdShow(AdDimen dimen, final OnAdLoadListener mListener){
		// Creates the ad manager lazily, so ads can be requested before the first onResume.
		if (mShowManager == null)
			mShowManager = VRShowManager.getInstance(getContext());
		//向VR SDK请求广告，结果通过listener返回
		mShowManager.requestAdImg(dimen,mListener);
	}


	/**
	 * 追踪广告展示结果
	 * @param info	服务器广告返回的javabean，提供追踪需要的信息
	 * @param time 广告展示相关的时间
	 * @param effect 广告展示效果
     */
	public void trackAdShowResult(NVRShowInfo info,int time,int effect){
		if(info == null){
			Log.e(NVRLog.LOG_TAG, "TRACK SHOW INFO CANNOT BE NULL!");
			return;
		}
		// If neither onResume nor requestAdShow has run yet, there is no manager and the result is
		// dropped without a log.
		if(mShowManager!=null)
			mShowManager.trackAdResult(info,time,effect);
	}

	//***************************SDK RESET ACTION RECEIVER***************************
	/**
	 * 接收reset广播
	 */
	private class NVRActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered without a Handler, so this runs on the main thread and calls
			// resetHeadTracker directly.
			Log.v("BrisatoVRView", "REV HEAD RESET BROADCAST");
			resetHeadTracker();
		}
	}
}
