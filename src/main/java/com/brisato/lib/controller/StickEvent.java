package com.brisato.lib.controller;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.Locale;

/**
 * The stick state of one player: eight axis values in the order LX, LY, RX, RY, HAT_X, HAT_Y,
 * L2 (brake), R2 (gas), the same layout the exchange wire carries.
 */
public class StickEvent extends BaseEvent implements Parcelable {
	public static final int AXIS_NUM = 8;
	/** The Android axes behind the eight values, in order. */
	static final int[] AXES = { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z,
			MotionEvent.AXIS_RZ, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y,
			MotionEvent.AXIS_BRAKE, MotionEvent.AXIS_GAS };

	protected float[] axisValues = new float[AXIS_NUM];
	protected int action = MotionEvent.ACTION_MOVE;
	protected boolean isRightStick;
	/** The Android event this one was made from, or null. */
	public MotionEvent orginMotionEvent;

	public StickEvent() {
		super();
	}

	public StickEvent(float[] values, int playerOrder) {
		super(playerOrder);
		setAxisValues(values);
	}

	/**
	 * Reads the eight axes of an Android motion event. transFlag is the device's translation type;
	 * it does not change the values read.
	 */
	public StickEvent(MotionEvent event, int playerOrder, int transFlag) {
		super(playerOrder);
		float[] values = new float[AXIS_NUM];
		if (event != null) {
			for (int i = 0; i < AXIS_NUM; i++) {
				values[i] = event.getAxisValue(AXES[i]);
			}
			setDeviceId(event.getDeviceId());
			setEventTime(event.getEventTime());
			action = event.getAction();
			orginMotionEvent = event;
		}
		setAxisValues(values);
	}

	public StickEvent(Bundle bun) {
		super(bun);
		if (bun != null) {
			float[] v = bun.getFloatArray("axisValues");
			if (v != null) axisValues = v;
			action = bun.getInt("action", MotionEvent.ACTION_MOVE);
		}
	}

	public float[] getAxisValues() {
		return axisValues;
	}

	public void setAxisValues(float[] values) {
		float[] v = new float[AXIS_NUM];
		if (values != null) {
			System.arraycopy(values, 0, v, 0, Math.min(values.length, AXIS_NUM));
		}
		axisValues = v;
		setFloatArray("axisValues", v);
	}

	public float getAxisValue(int index) {
		return axisValues[index];
	}

	public int getAction() {
		return action;
	}

	public boolean isRightStick() {
		return isRightStick;
	}

	public void setRightStickState(boolean isRightStick) {
		this.isRightStick = isRightStick;
	}

	/** Stick values as integers from -128 to 128, 0 in the middle. */
	public int getRawLX() {
		return (int) (axisValues[0] * 128);
	}

	public int getRawLY() {
		return (int) (axisValues[1] * 128);
	}

	public int getRawRX() {
		return (int) (axisValues[2] * 128);
	}

	public int getRawRY() {
		return (int) (axisValues[3] * 128);
	}

	/**
	 * Translates a motion event of device dev into one of the SDK's own device. transFlag 2 swaps
	 * the two sticks; any other flag keeps the axes.
	 */
	public MotionEvent transMotionEvent(MotionEvent event, int dev, int transFlag) {
		float[] values = new float[AXIS_NUM];
		for (int i = 0; i < AXIS_NUM; i++) {
			values[i] = event.getAxisValue(AXES[i]);
		}
		if (transFlag == 2) {
			float t0 = values[0], t1 = values[1];
			values[0] = values[2];
			values[1] = values[3];
			values[2] = t0;
			values[3] = t1;
		}
		setAxisValues(values);
		orginMotionEvent = event;
		action = event.getAction();
		return getMotionEvent(dev, event.getAction(), values);
	}

	/** A joystick MotionEvent of device dev holding the eight values; the inverse of getAxisValues. */
	public static MotionEvent getMotionEvent(int dev, int action, float[] axisValue) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[1];
		props[0] = new MotionEvent.PointerProperties();
		props[0].id = 0;
		props[0].toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[1];
		coords[0] = new MotionEvent.PointerCoords();
		if (axisValue != null) {
			for (int i = 0; i < AXIS_NUM && i < axisValue.length; i++) {
				coords[0].setAxisValue(AXES[i], axisValue[i]);
			}
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 1, props, coords, BRISATO_EVENT_META_DATA, 0,
				1f, 1f, dev, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	/** Whether the event moves the hat (d-pad as axes). */
	public static boolean isHatMotionEvent(MotionEvent event) {
		return Math.abs(event.getAxisValue(MotionEvent.AXIS_HAT_X)) > 0.01
				|| Math.abs(event.getAxisValue(MotionEvent.AXIS_HAT_Y)) > 0.01;
	}

	@Override
	public String getUnityMessage() {
		StringBuilder sb = new StringBuilder();
		for (float v : axisValues) {
			sb.append(String.format(Locale.US, "%f ", v));
		}
		sb.append(playerOrder);
		return sb.toString();
	}

	@Override
	public String toString() {
		return "StickEvent[player=" + playerOrder + " " + java.util.Arrays.toString(axisValues) + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle b = getSendBundle();
		b.putInt("action", action);
		dest.writeBundle(b);
	}

	public static final Parcelable.Creator<StickEvent> CREATOR = new Parcelable.Creator<StickEvent>() {
		public StickEvent createFromParcel(Parcel in) {
			return new StickEvent(in.readBundle(StickEvent.class.getClassLoader()));
		}

		public StickEvent[] newArray(int size) {
			return new StickEvent[size];
		}
	};
}
