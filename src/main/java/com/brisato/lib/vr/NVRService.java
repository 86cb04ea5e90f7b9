package com.brisato.lib.vr;

import android.opengl.GLSurfaceView;

import com.brisato.vrconfig.NVRConfig;

/**
 * Package-private rendering contract. ImplGenerator supplies VRCardboardServiceImpl as the
 * implementation.
 */
interface NVRService {
	
    /**
     * Activities must declare this category in their manifest. BrisatoVRActivity throws
     * IllegalArgumentException at creation when the check fails.
     */
    public static final String INTENT_CATEGORY_VR = "com.brisato.intent.category.NVR";
    /**
     * Action string BrisatoVRManager uses to build the intent that binds the remote VR service.
     */
    public static final String VR_SERVICE_NAME = "com.brisato.vr.sdk.service";
    
    /**
     * 关闭或打开画面畸变
     * 
     * @param enable true为打开，false为关闭
     */
    void setDistortionEnable(boolean enable);
    
    /**
     * 是否开启了VR 畸变模式
     * 
     * @return true 开启了VR 畸变模式
     */
    boolean isDistortionEnabled();
    
    /**
     * 设置VR模式状态
     * 
     * @param enable 为打开，false为关闭
     */
    void setVRState(boolean enable);
    
    /**
     * 是否开启了VR模式
     * 
     * @return true 开启了VR
     */
    boolean getVRState();
    
    /**
     * 重置头控追踪
     * 
     * @see BrisatoVRView#resetHeadTracker()
     */
    void resetHeadTracker();
    
    void onResume();

    void onPause();
	
    void onDetached();

    /**
     * 是否显示画面中心定位线
     * 
     * @param alignLine 是否显示画面中心定位线
     */
    void setAlignLine(boolean alignLine);
    
    /**
     * 是否已经开启画面中心定位线
     * @return 是否已经开启画面中心定位线
     */
    boolean isAlignLine();
    
    /**
     * 设置眼镜渲染透视属性 <br>
     * Set the perspective near and far Z distance of the VR view. <br>
     * <b> The perspective default Z value is (0.1, 100) frustum. </b>
     * 
     * @param near near z limit value of this frustum
     * @param far far z limit value of this frustum 
     */
    void setPerspective(float near, float far);
	
	/**
	 * 设置重新加载配置信息
	 * 
	 */
	void updateConfig(NVRConfig config);
	/**
	 * 动态修改Fov
	 * @param fovLeft
	 * @param fovRight
	 * @param fovTop
	 * @param fovBottom
	 */
	public void setFov(float fovLeft, float fovRight, float fovTop, float fovBottom);
	
	/**
	 * set render into vr service.
	 * @param renderer
	 */
	public GLSurfaceView.Renderer setRenderer(StereoRenderer renderer);
	
	/**
	 * 显示FPS
	 * @param enable
	 */
	public void setFPS(boolean enable);
	
	/**
	 * 设置渲染为优化模式
	 * @param opt
	 */
	public void setOptMode(boolean opt);
	
	/**
	 * 当前Service是否显示FPS
	 * @return 是否显示FPS
	 */
	public boolean isEnableFPS();

	/**
	 * 设置是否显示FPS
	 * @param enable true:显示;false:不显示
	 */
	public void enableFPS(boolean enable);

}
