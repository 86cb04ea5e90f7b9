package com.brisato.lib.controller;

/**
 * The three lifecycle methods follow the hosting activity's own callbacks.
 */
public interface SkeletonService {
	/**
	 * 初始化
	 * */
	public void initSkeleton(boolean debug);
	/**
	 * 设置事件回调函数
	 * */
	public void setSkeletonListener(OnSkeletonEventListener l);
	/**
	 * activity Resume回调
	 * */
	public void onSkeletonResume();
	/**
	 * activity Pause回调
	 * */
	public void onSkeletonPause();
	/**
	 * activity Destroy回调
	 * */
	public void onSkeletonDestroy();
	
}
