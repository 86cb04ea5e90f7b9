package com.brisato.lib.controller;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a driver service reports about itself; isBrisatoSupport tells whether it serves the full
 * controller framework.
 */
public class ControllerServiceState extends BundleData implements Parcelable {

	public ControllerServiceState() {
	}

	public ControllerServiceState(Bundle bun) {
		super(bun);
	}

	public boolean isBrisatoSupport() {
		return getBoolean("brisato_support");
	}

	public void setBrisatoSupport(boolean support) {
		setBoolean("brisato_support", support);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(getSendBundle());
	}

	public static final Parcelable.Creator<ControllerServiceState> CREATOR = new Parcelable.Creator<ControllerServiceState>() {
		public ControllerServiceState createFromParcel(Parcel in) {
			return new ControllerServiceState(in.readBundle(ControllerServiceState.class.getClassLoader()));
		}

		public ControllerServiceState[] newArray(int size) {
			return new ControllerServiceState[size];
		}
	};
}
