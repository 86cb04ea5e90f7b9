/*
 * Base class for sensor-specific events. It adds the identify sub-id and the event type codes 100
 * to 104 on top of BaseEvent.
 */
package com.brisato.lib.spec;

import android.os.Bundle;

import com.brisato.lib.controller.BaseEvent;
import com.brisato.lib.utils.ByteParser;

public abstract class SpecEvent extends BaseEvent {
	public static final int SPEC_EVENT_BRAIN = 100;
	public static final int SPEC_EVENT_GESTURE = 101;
	public static final int SPEC_EVENT_POSE = 102;
	public static final int SPEC_EVENT_SHOE = 103;
	public static final int SPEC_EVENT_BLINK = 104;
	
	
	/**
	 * Kept in both the field and the bundle under identify by setIdentify.
	 */
	protected int identify;
	
	public int getIdentify() {
		return identify;
	}

	public void setIdentify(int identify) {
		this.identify = identify;
		setInt("identify", identify);
	}
	

	
	public SpecEvent(int identify,int playerOrder,int deviceId){
		super(playerOrder,deviceId);
		setIdentify(identify);
	}
	
	public SpecEvent(Bundle bun){
		super(bun);
		if(bun!=null){
			setIdentify(bun.getInt("identify"));
		}
		
	}
	
	public SpecEvent(SpecEvent msg) {
		super(msg);
		identify = msg.identify;
	}

	/**
	 * Reads the header shared by every byte layout, a player byte then an event type int, and
	 * marks the event as exchanged; each subclass reads its own fields next.
	 */
	SpecEvent(ByteParser data) {
        if (data != null) {
            setPlayerOrder(data.nextByte());
            setEventType(data.nextInt());
            setExchange(true);
        }
	}

	public SpecEvent(int playerOrder, int deviceId) {
		super(playerOrder, deviceId);
	}

	public SpecEvent(int playerOrder) {
		super(playerOrder);
	}

	/**
	 * Each subclass writes the same header that the ByteParser constructor reads.
	 */
	public abstract byte[] getSendBytes();

}
