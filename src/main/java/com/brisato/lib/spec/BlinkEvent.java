/*
 * Carries one integer blink value for a player as a spec event. The value is kept both in mBlink
 * and under the blink key, so the bundle and byte forms agree.
 */
package com.brisato.lib.spec;

import android.os.Bundle;

import com.brisato.lib.utils.ByteBuilder;
import com.brisato.lib.utils.ByteParser;

import java.util.Locale;

public class BlinkEvent extends SpecEvent{
	
	/**
	 * Blink ids sit in the 500s, next to gestures in the 300s and shoes in the 400s.
	 */
	public static final int BLINK_BASE =500;
	public static final int BLINK_EVENT=BLINK_BASE+1;
	public int mBlink;
	
	public BlinkEvent(BlinkEvent msg){
		this(msg.playerOrder,msg.deviceId,msg.mBlink);
	}
	
	/**
	 * Reads the blink value after SpecEvent has read the player byte and the event type.
	 */
	public BlinkEvent(ByteParser data) {
		super(data);
		if(data!=null){
			setBlink(data.nextInt());
		}
	}
	
	public BlinkEvent(int id,int playerOrder,int deviceId,int blink){
		super(id,playerOrder,deviceId);
		setInt("blink",blink);
		mBlink = blink;
		this.setEventType(SPEC_EVENT_BLINK);
	}

    public BlinkEvent(Bundle bun) {
		super(bun);
		if (bun != null) {
			mBlink = bun.getInt("blink");
		}
	}


	public BlinkEvent(int playerOrder, int deviceId,int blink) {
		super(playerOrder, deviceId);
		setInt("blink",blink);
		mBlink = blink;
		this.setEventType(SPEC_EVENT_BLINK);
	}
	
	public BlinkEvent(int playerOrder,int blink) {
		super(playerOrder);
		setInt("blink",blink);
		mBlink = blink;
		this.setEventType(SPEC_EVENT_BLINK);
	}

	public int getBlink() {
		return mBlink;
	}

	public void setBlink(int blink) {
		this.mBlink = blink;
		setInt("blink",blink);
	}

	@Override
	public String toString() {
        return "BlinkEvent [mBlink=" + mBlink + "]";
	}


	@Override
	public String getUnityMessage() {
		// Blink value first, then player order, separated by a space and formatted with the US
		// locale.
		return String.format(Locale.US, "%d %d",mBlink,playerOrder);
	}

	@Override
	public byte[] getSendBytes() {
		// Layout: one player byte, then eventType and blink as ints, in the order the ByteParser
		// constructor reads them.
		ByteBuilder builder = new ByteBuilder();
		builder.writeByte(playerOrder);
		builder.writeInt(eventType);
		builder.writeInt(mBlink);
		byte[] data = builder.build();
		builder.close();
		return data;
	}
	
}
