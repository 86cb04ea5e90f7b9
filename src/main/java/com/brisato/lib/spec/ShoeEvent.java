/*
 * Carries a shoe movement for a player: an id from the 400s in identify, plus the floats angle and
 * accdiff. The setters keep each float in both its field and its bundle key. getSendBytes writes
 * accdiff before angle, and the ByteParser constructor reads them in that order.
 */
package com.brisato.lib.spec;

import android.os.Bundle;

import com.brisato.lib.utils.ByteBuilder;
import com.brisato.lib.utils.ByteParser;

import java.util.Locale;

public class  ShoeEvent extends SpecEvent {
	
	private static final int SHOE_BASE = 400;
	public static final int SHOE_FORWARD = SHOE_BASE + 1;
	public static final int SHOE_BACKWARD = SHOE_BASE + 2;
	public static final int SHOE_LEFT = SHOE_BASE + 3;
	public static final int SHOE_RIGHT = SHOE_BASE + 4;
	public static final int SHOE_UPDOWN = SHOE_BASE + 5;
	
	public float angle;
	public float accdiff;
	
	/**
	 * Sets the event type last, after the floats are stored through their setters.
	 */
	public ShoeEvent(int identify, int playerOrder,int deviceId,float angle,float accdiff){
		super(identify,playerOrder,deviceId);
        setAngle(angle);
        setAccDiff(accdiff);
		this.setEventType(SPEC_EVENT_SHOE);
	}
	
	public ShoeEvent(int playerOrder,int deviceId,float angle,float accdiff){
		super(playerOrder,deviceId);
        setAngle(angle);
        setAccDiff(accdiff);
		this.setEventType(SPEC_EVENT_SHOE);
	}
	
	public ShoeEvent(ShoeEvent msg){
		this(msg.identify,msg.playerOrder,msg.deviceId,msg.angle,msg.accdiff);
	}
	
	/**
	 * Unlike the byte constructor, this one sets the shoe event type itself after reading the
	 * floats.
	 */
	public ShoeEvent(Bundle bundle){
		super(bundle);
        if (bundle != null) {
            setAngle(bundle.getFloat("angle"));
            setAccDiff(bundle.getFloat("accdiff"));
        }
		this.setEventType(SPEC_EVENT_SHOE);
	}

    /**
     * Only the two floats are read here; identify is not part of the byte layout, so it stays 0
     * and getShoeDesc returns UNKNOWN.
     */
    public ShoeEvent(ByteParser data) {
        super(data);
        if (data != null) {
            setAccDiff(data.nextSpecFloat());
            setAngle(data.nextSpecFloat());
        }
    }

	@Override
	public byte[] getSendBytes() {
		ByteBuilder builder = new ByteBuilder();
		builder.writeByte(playerOrder);
		builder.writeInt(eventType);
		// accdiff comes before angle, both in the spec float format that nextSpecFloat reads.
		builder.writeSpecFloat(accdiff);
		builder.writeSpecFloat(angle);
		byte[] msg = builder.build();
		builder.close();
		return msg;
	}

	/**
	 * Ids 401 to 405 have names; any other value, including 0, gives UNKNOWN.
	 */
	public String getShoeDesc(){
		String desc;
		switch(identify){
		case SHOE_FORWARD:
			desc="SHOE_FORWARD";
			break;
		case SHOE_BACKWARD:
			desc="SHOE_BACKWARD";
			break;
		case SHOE_LEFT:
			desc="SHOE_LEFT";
			break;
		case SHOE_RIGHT:
			desc="SHOE_RIGHT";
			break;
		case SHOE_UPDOWN:
			desc="SHOE_UPDOWN";
			break;
		default:
			desc = "UNKNOWN";
			break;
		}
		return desc;
	}

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        setFloat("angle", angle);
    }

    public float getAccDiff() {
        return accdiff;
    }

    public void setAccDiff(float accdiff) {
        this.accdiff = accdiff;
        setFloat("accdiff", accdiff);
    }

	@Override
	public String getUnityMessage() {
		// %f prints six decimals, so an angle of 1.5 appears as 1.500000.
		return String.format(Locale.US, "%f %f %d %d", angle,accdiff,identify,playerOrder);
	}

	@Override
	public String toString() {
        return "ShoeEvent [ID=" + getShoeDesc() + " playerOrder="
                + playerOrder + ", deviceId=" + deviceId + ", eventTime="
                + eventTime + ", eventType=" + eventType + ", data=" + data
				+ ", isValid=" + isValid + "]";
	}
}
