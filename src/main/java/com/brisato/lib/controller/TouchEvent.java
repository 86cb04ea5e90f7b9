/*
 * Carries one multi-touch sample and rebuilds it as an Android MotionEvent. Pointer positions are
 * kept as ratios of a screen size, together with pointer ids and the id of the pointer that acted.
 * Each setter also writes its value into the inherited data store under a fixed key, and the
 * Bundle constructor reads those same keys back. getMotionEvent returns a copy attached with
 * setTouchEvent when there is one, and otherwise builds a new event in translateTouch.
 */
package com.brisato.lib.controller;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.brisato.lib.BTUtil;

import java.util.Arrays;

public class TouchEvent  extends BaseEvent {

	
	/**
	 * These values equal MotionEvent's ACTION_DOWN, UP, MOVE, CANCEL, POINTER_DOWN and POINTER_UP
	 * codes, so action goes to MotionEvent.obtain unchanged.
	 */
	public static final int ACTION_DOWN 			= 0;				 		 
	public static final int ACTION_UP 				= 1;										
	public static final int ACTION_MOVE 			= 2;				
	public static final int ACTION_CANCEL			= 3;
	/*
	 * System Touch Event
	 */
	public static final int ACTION_POINT_DOWN		= 5;
	public static final int ACTION_POINT_UP			= 6;
	
	private int action;
	
	/**
	 * Id of the pointer that changed; translateTouch finds its position in ids.
	 */
	private int actionId;
	
	private int pointLen;

	private int[] ids;

	/**
	 * Fractions of the screen size: pixel x = ratio × maxScreenW, so 0.5 with a width of 1920
	 * gives 960.
	 */
	private float[] locRatioX;

	private float[] locRatioY;

	private int maxScreenW;

	private int maxScreenH;
	
	private MotionEvent orginEvent;
	
	public TouchEvent(){}
	
	/**
	 * Keys must match those the setters write; a missing int reads as 0 and a missing array as
	 * null.
	 */
	public TouchEvent(Bundle bun){
		super(bun);
		action = bun.getInt("action");
		actionId = bun.getInt("actionId");
		pointLen = bun.getInt("pointLen");
		ids = bun.getIntArray("ids");
		locRatioX = bun.getFloatArray("locX");
		locRatioY = bun.getFloatArray("locY");
		maxScreenH = bun.getInt("maxH");
		maxScreenW = bun.getInt("maxW");
		orginEvent = bun.getParcelable("event");
	}
	
	/**
	 * ids must be non-null because ids.length is read. The event time is the uptime at
	 * construction, and userId serves as both the base user and the player order.
	 */
	public TouchEvent(int userId ,int action,int actionId ,int[] ids ,float[] xRatio ,float[] yRatio,int maxw ,int maxh){
		super(userId);
		setAction(action);
		setActionId(actionId);
		setEventTime(SystemClock.uptimeMillis());
		setIds(ids);
		setLocRatioX(xRatio);
		setLocRatioY(yRatio);
		setMaxScreenH(maxh);
		setMaxScreenW(maxw);
		setPointLen(ids.length);
		setPlayerOrder(userId);
	}
	
	public void setTouchEvent(MotionEvent event){
		if(event != null){
			// Keeps its own copy, so the caller may recycle the event it passed in.
			this.orginEvent = MotionEvent.obtain(event);
			this.data.putParcelable("event", orginEvent);
		}
	}
	
	public MotionEvent getMotionEvent(){
		// Without an attached event, each call builds a new MotionEvent, which is null when there
		// are no coordinates.
		return orginEvent == null ? translateTouch() : orginEvent;
	}
	
	public int getActionId() {
		return actionId;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
		data.putInt("actionId", actionId);
	}
	
	
	public int getPointLen() {
		return pointLen;
	}
	public void setPointLen(int pointLen) {
		this.pointLen = pointLen;
		data.putInt("pointLen", pointLen);
	}

	public int[] getIds() {
		return this.ids;
	}

	public void setIds(int[] ids) {
		if(ids != null){
			// A null array is ignored and keeps the previous ids and pointLen; setLocRatioX and
			// setLocRatioY instead throw from Arrays.copyOf on null.
			this.ids = Arrays.copyOf(ids, ids.length);
			data.putIntArray("ids", this.ids);
			data.putInt("pointLen", ids.length);
		}
	}

	public int getAction() {
		return this.action;
	}

	public void setAction(int action) {
		this.action = action;
		data.putInt("action", action);
	}

	public float[] getLocRatioX() {
		return this.locRatioX;
	}

	public void setLocRatioX(float[] rx) {
		this.locRatioX = Arrays.copyOf(rx, rx.length);
		data.putFloatArray("locX", rx);
	}

	public float[] getLocRatioY() {
		return this.locRatioY;
	}

	public void setLocRatioY(float[] ry) {
		this.locRatioY = Arrays.copyOf(ry, ry.length);
		data.putFloatArray("locY", ry);
	}

	public int getMaxScreenW() {
		return maxScreenW;
	}

	public void setMaxScreenW(int maxScreenW) {
		this.maxScreenW = maxScreenW;
		data.putInt("maxW", maxScreenW);
	}

	public int getMaxScreenH() {
		return maxScreenH;
	}

	public void setMaxScreenH(int maxScreenH) {
		this.maxScreenH = maxScreenH;
		data.putInt("maxH", maxScreenH);
	}

	@Override
	public String toString() {
		return "TouchEvent [action=" + action + ", actionId=" + actionId
				+ ", pointLen=" + pointLen + ", ids=" + Arrays.toString(ids)
				+ ", locRatioX=" + Arrays.toString(locRatioX)
				+ ", locRatioY=" + Arrays.toString(locRatioY) + ", maxScreenW="
				+ maxScreenW + ", maxScreenH=" + maxScreenH + "]";
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private MotionEvent translateTouch(){
		// Down time and event time are both this moment.
		long time = SystemClock.uptimeMillis();
		MotionEvent event = null;
	
		// The coordinate arrays are read at every index of ids, so they must be at least as long
		// as ids.
		if(locRatioX.length == 0){
			return null;
		}else if(BTUtil.getAndroidVersion() < Build.VERSION_CODES.GINGERBREAD){
			// Before Gingerbread only the first pointer is sent.
			event = MotionEvent.obtain(time, time, action, locRatioX[0]*maxScreenW, locRatioY[0]*maxScreenH, 0.6f, 0.3f, 32768, 0, 0, deviceId, 0);
		}
		else{
			if(BTUtil.getAndroidVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				// PointCoord
				PointerCoords[] pcs = new PointerCoords[this.ids.length];
				int[] ids = Arrays.copyOf(this.ids, this.ids.length);
				int descIndex = 0;
				// descIndex is the position of actionId in ids; it stays 0 when the id is absent.
				for(int i= 0 ; i < ids.length;i++){
					if(ids[i] == actionId){
						descIndex = i;
					}
					pcs[i] = new PointerCoords();
					pcs[i].x = (float)locRatioX[i]*maxScreenW;
					pcs[i].y = (float)locRatioY[i]*maxScreenH;
					// Every pointer gets the same fixed pressure and size.
					pcs[i].pressure = 0.68f;
					pcs[i].size = 0.6f;
					pcs[i].setAxisValue(MotionEvent.AXIS_X ,locRatioX[i]*maxScreenW );
					pcs[i].setAxisValue(MotionEvent.AXIS_Y ,locRatioY[i]*maxScreenH );
				}
				// A pointer up or down is encoded as an index shifted into the action. Example:
				// ids {0,3}, actionId 3 and ACTION_DOWN give (1 << 8) | 5 = 261. The result
				// overwrites the action field, so getAction returns it afterwards while the data
				// store keeps the old value.
				if(action == ACTION_UP && actionId > 0){
					action = (descIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_UP ;
				}
				if(action == ACTION_DOWN && actionId > 1){
					action = (descIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_DOWN ;
				}
				return MotionEvent.obtain(time,time,action,ids.length ,ids ,pcs ,32768 ,0 ,0 ,deviceId, 0, InputDevice.SOURCE_TOUCHSCREEN , 0) ;
			}else{
				// PointCoord
				PointerProperties[] pp = new PointerProperties[this.ids.length];
				PointerCoords[] pcs = new PointerCoords[this.ids.length];
				int descIndex = 0;
				for(int i= 0 ; i < this.ids.length;i++){
					pp[i] = new PointerProperties();
					pp[i].clear();
					pp[i].id = ids[i];
					if(actionId == ids[i]){
						descIndex = i;
					}
					pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
					pcs[i] = new PointerCoords();
					pcs[i].x = (float)locRatioX[i]*maxScreenW;
					pcs[i].y = (float)locRatioY[i]*maxScreenH;
					pcs[i].pressure = 0.68f;
					pcs[i].size = 0.6f;
					pcs[i].setAxisValue(MotionEvent.AXIS_X ,locRatioX[i]*maxScreenW );
					pcs[i].setAxisValue(MotionEvent.AXIS_Y ,locRatioY[i]*maxScreenH );
				}
				if(action == ACTION_UP && actionId > 0){
					action = (descIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_UP ;
				}
				if(action == ACTION_DOWN && actionId > 1){
					action = (descIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_DOWN ;
				}
				// From Ice Cream Sandwich on, pointer ids go through PointerProperties with the
				// finger tool type; the action conversion is the same.
				return MotionEvent.obtain(time,time,action,pp.length ,pp ,pcs ,32768 ,0 , 0 , 0 ,deviceId, 0, InputDevice.SOURCE_TOUCHSCREEN , 0) ;
			}
		}
		return event;
	}
	
	@Override
	public String getUnityMessage() {
		return "";
	}

}
