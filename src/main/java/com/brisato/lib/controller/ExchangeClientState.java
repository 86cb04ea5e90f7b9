/*
 * Holds one exchange client's input state: key state, latest stick, accelerometer and gyro events,
 * the previous stick values, and receive and send timestamps.
 */
package com.brisato.lib.controller;

/**
 * 管理一个交互客户端的状态类
 */
class ExchangeClientState {
	
	/** 当前按键按下的状态 */
	long mKeyState = 0;
	/** 摇杆的数据 */
	StickEvent mStickEvent = null;
	/** 加速度数据 */
	AccEvent mAccEvent = null;
	/** 陀螺仪数据 */
	GyroEvent mGyroEvent = null;
	/** 上一次的摇杆数据 */
	float[] mLastStick = null;
	
	/** 标记收到数据时的时间 */
	private long lastRevTime = 0;
	/** 上一次特定类事件发送时间 */
	long lastSpecTime;
	/** 标记数据发送时间 */
	long lastDataTime = 0;

	public boolean isRun = true;

	/**
	 * Records wall-clock milliseconds; getLastRevTime returns 0 until this is first called.
	 */
	public void updateRevTime() {
		
		lastRevTime = System.currentTimeMillis();
	}
	
	public long getLastRevTime() {
		return lastRevTime;
	}
}
