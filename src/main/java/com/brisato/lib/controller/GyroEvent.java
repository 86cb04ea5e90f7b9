package com.brisato.lib.controller;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Gyroscope values (x, y, z) of one player's controller.
 */
public class GyroEvent extends BaseEvent implements Parcelable {
	protected float[] axisValue = new float[3];

	public GyroEvent() {
		super();
	}

	public GyroEvent(Bundle bun) {
		super(bun);
		if (bun != null && bun.getFloatArray("axisValue") != null) {
			axisValue = bun.getFloatArray("axisValue");
		}
	}

	public float[] getAxisValue() {
		return axisValue;
	}

	public void setAxisValue(float[] values) {
		float[] v = new float[3];
		if (values != null) {
			System.arraycopy(values, 0, v, 0, Math.min(3, values.length));
		}
		axisValue = v;
		setFloatArray("axisValue", v);
	}

	@Override
	public String getUnityMessage() {
		return String.format(Locale.US, "%f %f %f %d", axisValue[0], axisValue[1], axisValue[2], playerOrder);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(getSendBundle());
	}

	public static final Parcelable.Creator<GyroEvent> CREATOR = new Parcelable.Creator<GyroEvent>() {
		public GyroEvent createFromParcel(Parcel in) {
			return new GyroEvent(in.readBundle(GyroEvent.class.getClassLoader()));
		}

		public GyroEvent[] newArray(int size) {
			return new GyroEvent[size];
		}
	};
}
