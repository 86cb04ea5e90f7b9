package com.brisato.lib.controller;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.InputDevice;

/**
 * The Event to send to Activity or fragment receive it. Its base fields are playerOrder, 
 * deviceId, eventTime and eventType. <br />
 */
public abstract class BaseEvent extends BundleData
{
	public static final int BRISATO_EVENT_DEVICE_ID = 0xffff;//custom InputDeviceId
    public static final int BRISATO_EVENT_META_DATA = 0x8000;//custom InputDevice metadata
    /** action: trigger immediately */
    public static final int ACTION_ONCE     = 0xff;
    /** KeyEvent.action: key_down      */
    public static final int ACTION_DOWN     = 0;
    /** KeyEvent.action: key_up        */
    public static final int ACTION_UP       = 1;
    
	/**
	 * Defaults to 1 only for events built in code. The Bundle constructor sets it to 0 when the
	 * "playerOrder" key is absent.
	 */
	protected int playerOrder   = 1;
	protected int deviceId;
	protected long eventTime;//event timestamp

	protected boolean exchange = false;
	protected int eventType;

	public int getEventType() {
		return eventType;
	}
	
	/**
	 * Each setter updates both the field and its bundle key. The key must match the one read in
	 * the Bundle constructor.
	 */
	public void setEventType(int eventType) {
		this.eventType = eventType;
		setInt("event_type", eventType);
	}
    
	/**
	 * Construct the BaseEvent with bundle <br/>
	 * @param bun the bundle to construct  the BaseEvent
	 */
	public BaseEvent(Bundle bun) {
		// Fields are read from the given bundle, and missing keys yield 0 or false. On a null
		// bundle the fields keep their defaults and isValid is false.
		super(bun);
		if (bun == null) return;
		playerOrder 	= bun.getInt("playerOrder");
		deviceId 		= bun.getInt("deviceId");
		eventTime 		= bun.getLong("eventTime");
		eventType 		= bun.getInt("event_type");
		exchange 		= bun.getBoolean("exchange");
	}
	
	/**
	 * Copies only the four fields. exchange stays false and the new event's bundle is left
	 * unfilled, so getSendBundle carries none of these values.
	 */
	public BaseEvent(BaseEvent event) {
		this.playerOrder   = event.playerOrder;
		this.deviceId      = event.deviceId;
		this.eventTime     = event.eventTime;
		this.eventType     = event.eventType;
	}

	/**
	 * Construct BaseEvent<br />
	 * event time = event init time;
	 */
	public BaseEvent() {
		// Uses the uptime clock, which stops in deep sleep and is not comparable with wall-clock
		// time.
		this.setEventTime(SystemClock.uptimeMillis());
	}
	
	/**
	 * Construct the BaseEvent with playerOrder and deviceId
	 * @param playerOrder
	 * @param deviceId 
	 */
	public BaseEvent(int playerOrder, int deviceId) {
		this();
		this.setPlayerOrder(playerOrder);
		this.setDeviceId(deviceId);
	}
	
	public BaseEvent(int playerOrder){
		this();
		this.setPlayerOrder(playerOrder);
	}
	
	/**
	 * Returns BaseEvent which player is in <br />
	 * @return the playerOrder
	 */
	public int getPlayerOrder() {
		return playerOrder;
	}
	/**
	 * Set the BaseEvent to which  player
	 * @param playerOrder the playerOrder to set
	 */
	public void setPlayerOrder(int playerOrder) {
		this.playerOrder = playerOrder;
		setInt("playerOrder", playerOrder);
	}
	
	/**
	 * Returns Event Device ID
	 * @return the deviceId
	 */
	public int getDeviceId() {
		return deviceId;
	}
	/** 
	 * Set Device Id <br/>
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
		setInt("deviceId", deviceId);
	}
	
	/**
	 * Returns Event was triggered start time
	 * @return the eventTime
	 */
	public long getEventTime() {
		return eventTime;
	}
	/**
	 * @param eventTime the eventTime to set
	 */
	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
		setLong("eventTime", eventTime);
	}
	
	public boolean isExchange() {
		return exchange;
	}

	/**
	 * @param exchange the exchange flag to set
	 */
	public void setExchange(boolean exchange) {
		this.exchange = exchange;
		setBoolean("exchange", exchange);
	}
	
	/**
	 * Returns the id of the first input device whose name equals the given one. Returns -1 for a
	 * null name, no devices, or no match.
	 */
	public static int getDeviceId(String device){
		int retDeviceId = -1;
		if (device == null) return retDeviceId;
	    int[] list = InputDevice.getDeviceIds();
	    if (list == null || list.length <= 0) return retDeviceId;
	    for (int i=0, length=list.length; i<length; i++) {
	        retDeviceId 	= list[i];
	        InputDevice d 	= InputDevice.getDevice(retDeviceId);
	        if (d == null) continue;
	        if (TextUtils.equals(device, d.getName())) {
	        	return retDeviceId;
	        } 
	    } 
	    //Not find
	    return -1;
	}
	
	/**
	 * unity接收到的数据包转换成字符串的格式
	 * @return 转换后的字符串
	 */
	public abstract String getUnityMessage();
}
