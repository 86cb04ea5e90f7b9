/*
 * Defines gesture ids in the 300s and carries one of them, stored in identify, as a spec event for
 * a player. getGestureDesc maps an id to the name that toString shows. getSendBytes and the
 * ByteParser constructor share a byte layout of player byte, event type and identify.
 */
package com.brisato.lib.spec;

import android.os.Bundle;

import com.brisato.lib.utils.ByteBuilder;
import com.brisato.lib.utils.ByteParser;

import java.util.Locale;

public class GestureEvent extends SpecEvent {
	// ///Gesture/////////
	private static final int GESTURE_BASE = 300;
	
	/**
	 * Each id is GESTURE_BASE plus an offset; the offsets run without gaps from 1 to 26, and
	 * getGestureDesc has a case for each.
	 */
	public static final int GESTURE_SLIP_LEFT = GESTURE_BASE + 1;
	public static final int GESTURE_SLIP_RIGHT = GESTURE_BASE + 2;
	public static final int GESTURE_SLIP_UP  = GESTURE_BASE +3;
	public static final int GESTURE_SLIP_DOWN = GESTURE_BASE +4;
	public static final int GESTURE_CLOCKWISE = GESTURE_BASE +5;
	public static final int GESTURE_COUNTERCLOCKWISE = GESTURE_BASE +6;
	public static final int GESTURE_ENTER = GESTURE_BASE +7;
	/*
	 * Touch pad
	 */
	public static final int GESTURE_SINGLE_TOUCH = GESTURE_BASE + 8;
	public static final int GESTURE_DOUBLE_TOUCH = GESTURE_BASE + 9;
	public static final int GESTURE_LONG_PRESS = GESTURE_BASE + 10;
	public static final int GESTURE_SWING = GESTURE_BASE + 11;
	public static final int GESTURE_DOUBLE_TAP = GESTURE_BASE + 12;
	public static final int GESTURE_HOLD_FIST = GESTURE_BASE + 13;    // 握拳
	public static final int GESTURE_HOLD_WAVE_IN = GESTURE_BASE + 14; // 手腕内收
	public static final int GESTURE_HOLD_WAVE_OUT = GESTURE_BASE + 15;    // 手腕水平外摆
	public static final int GESTURE_HOLD_FINGERS_SPREAD = GESTURE_BASE + 16;  // 五指张开

	public static final int GESTURE_REST = GESTURE_BASE+17;	//休息
	public static final int GESTURE_WALK = GESTURE_BASE+18;	//走
	public static final int GESTURE_RUN = GESTURE_BASE+19;	//跑
	public static final int GESTURE_SQUAT_DOWN = GESTURE_BASE+20;	//蹲下
	public static final int GESTURE_STOP=GESTURE_BASE+21;//站立不动
	public static final int GESTURE_SQUAT_UP = GESTURE_BASE+22;	//下蹲到站起

	public static final int GESTURE_SLIP_RIGHTUP = GESTURE_BASE+23;       // 向右上划
	public static final int GESTURE_SLIP_RIGHTDOWN = GESTURE_BASE+24;     // 向右下划
	public static final int GESTURE_SLIP_LEFTUP = GESTURE_BASE+25;        // 向左上划
	public static final int GESTURE_SLIP_LEFTDOWN = GESTURE_BASE+26;      // 向左下划



	/**
	 * Sets the event type to the gesture code so the bytes and the bundle mark the payload as a
	 * gesture.
	 */
	public GestureEvent(int identify, int playerOrder, int deviceId) {
		super(identify, playerOrder, deviceId);
		this.setEventType(SPEC_EVENT_GESTURE);
	}

	public GestureEvent(GestureEvent msg) {
		this(msg.identify, msg.playerOrder, msg.deviceId);
	}

	/**
	 * Only identify is read here, through SpecEvent.
	 */
	public GestureEvent(Bundle bun) {
		super(bun);
	}

	/**
	 * After SpecEvent reads the player byte and event type, the next int is the gesture id.
	 */
	public GestureEvent(ByteParser data) {
        super(data);
        if (data != null) {
            setIdentify(data.nextInt());
        }
    }

	@Override
	public String toString() {
        return "GestureEvent [ID=" + getGestureDesc() + " playerOrder="
                + playerOrder + ", deviceId=" + deviceId + ", eventTime="
                + eventTime + ", eventType=" + eventType + ", data=" + data
				+ ", isValid=" + isValid + "]";
	}

	/**
	 * Any id outside 301 to 326 maps to UNKNOWN, including 0 from a bundle that lacks the identify
	 * key.
	 */
	public String getGestureDesc() {
		String desc;
		switch (identify) {
		case GESTURE_SLIP_LEFT:
			desc = "SLIP LEFT";
			break;
		case GESTURE_SLIP_RIGHT:
			desc = "SLIP RIGHT";
			break;
		case GESTURE_SLIP_UP:
			desc = "SLIP UP";
			break;
		case GESTURE_SLIP_DOWN:
			desc = "SLIP DOWN";
			break;
		case GESTURE_CLOCKWISE:
			desc = "CLOCKWISE";
			break;
		case GESTURE_COUNTERCLOCKWISE:
			desc = "COUNTER CLOCKWISE";
			break;
		case GESTURE_ENTER:
			desc = "ENTER";
			break;
		case GESTURE_SINGLE_TOUCH:
			desc = "SINGLE TOUCH";
			break;
		case GESTURE_DOUBLE_TOUCH:
			desc = "DOUBLE TOUCH";
			break;
		case GESTURE_LONG_PRESS:
			desc = "LONG PRESS";
			break;
		case GESTURE_SWING:
			desc = "SWING";
			break;
		case GESTURE_DOUBLE_TAP:
			desc = "DOUBLE TAP";
			break;

		case GESTURE_HOLD_FIST:
			desc = "FIST";
			break;
		case GESTURE_HOLD_WAVE_IN:
			desc = "WAVE IN";
			break;
		case GESTURE_HOLD_WAVE_OUT:
			desc = "WAVE OUT";
			break;
		case GESTURE_HOLD_FINGERS_SPREAD:
			desc = "FINGERS_SPREAD";
			break;
		case GESTURE_REST:
			desc ="REST";
			break;
		case GESTURE_WALK:
			desc ="WALK";
			break;
		case GESTURE_RUN:
			desc ="RUN";
			break;
		case GESTURE_SQUAT_DOWN:
			desc = "SQUAT_DOWN";
			break;
		case GESTURE_STOP:
			desc = "STOP";
			break;
		case GESTURE_SQUAT_UP:
			desc = "SQUAT_UP";
			break;
		case GESTURE_SLIP_RIGHTUP:
			desc = "SLIP_RIGHTUP";
			break;
		case GESTURE_SLIP_RIGHTDOWN:
			desc = "SLIP_RIGHTDOWN";
			break;
		case GESTURE_SLIP_LEFTUP:
			desc = "SLIP_LEFTUP";
			break;
		case GESTURE_SLIP_LEFTDOWN:
			desc = "SLIP_LEFTDOWN";
			break;

		default:
			desc = "UNKNOWN";
			break;
		}
		return desc;
	}



	@Override
	public String getUnityMessage() {
		// Gesture id, then player order.
		return String.format(Locale.US, "%d %d",identify,playerOrder);
	}

	@Override
	public byte[] getSendBytes() {
		// Three fields in order: player byte, eventType int, identify int.
		ByteBuilder builder =new ByteBuilder();
		builder.writeByte(playerOrder);
		builder.writeInt(eventType);
		builder.writeInt(identify);
		byte[] msg = builder.build();
		builder.close();
		return msg;
	}

}
