package com.brisato.lib.controller;

import android.os.Bundle;

import java.util.Locale;

/**
 * 身感事件   <br />
 * <p>
 * derived from the BaseEvent, to encapsulate somatosensory data. 
 */
public class BodyEvent extends BaseEvent{
	/**
	 * Body event types run from BODY_BASE + 1 to BODY_BASE + 7, i.e. 601 to 607.
	 */
	public static final int BODY_BASE =600;
	/** "BodyEvent"
	  * When eventType == BODY_EVENT, event from body sensor */
	public static final int BODY_EVENT      = BODY_BASE + 1;
	
	public final static int BLOCK_EVENT     = BODY_BASE + 2;
	public final static int LEFT_DODGE_EVENT     = BODY_BASE + 3;
	public final static int RIGHT_DODGE_EVENT    = BODY_BASE + 4;
	public final static int HORIZONTAL_ATTACK_EVENT  = BODY_BASE + 5;
	public final static int VERTICAL_ATTACK_EVENT    = BODY_BASE + 6;
	public final static int SKILL_EVENT         = BODY_BASE + 7;
	
	/**
	 * This is never written to the bundle or read back by the Bundle constructor, so it is 0 on an
	 * event rebuilt from a bundle.
	 */
	public int identify;
	
	//sensor:BODY_EVENT
	public float x = 0;
	public float y = 0;
	public float z = 0;
	
	/**
	 * Only events built in code start as ACTION_UP. The Bundle constructor reads 0 (ACTION_DOWN)
	 * when the "action" key is absent.
	 */
	public int action  = ACTION_UP;//The default state is upwards
	
	/**
	 * Return the body event enclosed identifies  i.e.(BODY_EVENT etc. )<br />
	 * @return the identify of body sense event.
	 */
	public int getIdentify() {
		return identify;
	}
	/**
	 * Set the body event enclosed identifies  i.e.(BODY_EVENT etc. )<br />
	 * @param identify the identify of body sense event to set
	 */
	public void setIdentify(int identify) {
		this.identify = identify;
	}
	
	/**
	 * Construct body event<br />
	 * @param action
	 * @param identify
	 * @param playerOrder
	 * @param deviceId is the BodyEvent to which device trigger
	 * @param x use for eventType = BODY_EVENT
	 * @param y use for eventType = BODY_EVENT
	 * @param z use for eventType = BODY_EVENT
	 */
	public BodyEvent(int action, int identify, int playerOrder, int deviceId, float x, float y, float z) {
		super(playerOrder, deviceId);
		setX(x);
		setY(y);
		setZ(z);
		setAction(action);
		setIdentify(identify);
	}

	public BodyEvent(Bundle data) {
		super(data);
		if (data==null) return;
		x = data.getFloat("x");
		y = data.getFloat("y");
		z = data.getFloat("z");
		action = data.getInt("action");
	}

	public BodyEvent(BodyEvent event) {
		// Goes through the full constructor, so the copy gets a fresh event time and exchange is
		// not carried over.
		this(event.action, event.identify, event.playerOrder, event.deviceId, event.x, event.y, event.z);
	}
	
	/**
	 * when eventType == BODY_EVENT,return sensor eventType value
	 * @return  value of x
	 */
	public float getX() {
		return x;
	}
	/**
	 * when eventType == BODY_EVENT,setting sensor eventType value
	 * @param x the x to set
	 */
	public void setX(float x) {
		this.x = x;
		setFloat("x", x);
	}
	
	/**
	 * get value of y
	 * @return  value of y
	 */
	public float getY() {
		return y;
	}
	
	public void setAction(int action) {
		this.action = action;
		setInt("action", action);
	}
	
	public int getAction() {
		return action;
	}
	/**
	 * set value of y
	 * @param y the y to set
	 */
	public void setY(float y) {
		this.y = y;
		setFloat("y", y);
	}
	
	/**
	 * get the value of z
	 * @return  value of z;
	 */
	public float getZ() {
		return z;
	}
	/**
	 * set the value of z
	 * @param z the z to set
	 */
	public void setZ(float z) {
		this.z = z;
		setFloat("z", z);
	}
	
	@Override
	public String getUnityMessage() {
		// Locale.US keeps a dot as the decimal separator on any device locale. For example, x=1.5,
		// y=0, z=-2, action 1, identify 601 and player 1 give "1.500000 0.000000 -2.000000 1 601
		// 1".
		return String.format(Locale.US, "%f %f %f %d %d %d", x, y, z, action, identify, playerOrder);
	}
	
	public float[] getValuesAll(){
		float[] vals = {x,y,z};
		return vals;
	}
	
	@Override
	public String toString() {
		return "BodyEvent [x=" + x + ", y=" + y + ", z=" + z + ", action=" + action + ", identify=" + identify + "]";
	} 
}
