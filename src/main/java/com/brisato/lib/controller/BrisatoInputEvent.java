package com.brisato.lib.controller;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.InputEvent;

/**
 * Carries an Android InputEvent (key or motion) to the driver service.
 */
public class BrisatoInputEvent implements Parcelable {
	public InputEvent event;

	public BrisatoInputEvent(InputEvent event) {
		this.event = event;
	}

	public InputEvent getInputEvent() {
		return event;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(event, flags);
	}

	public static final Parcelable.Creator<BrisatoInputEvent> CREATOR = new Parcelable.Creator<BrisatoInputEvent>() {
		public BrisatoInputEvent createFromParcel(Parcel in) {
			return new BrisatoInputEvent((InputEvent) in.readParcelable(InputEvent.class.getClassLoader()));
		}

		public BrisatoInputEvent[] newArray(int size) {
			return new BrisatoInputEvent[size];
		}
	};
}
