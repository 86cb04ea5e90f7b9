package com.brisato.lib.controller;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.Locale;

/**
 * A controller key press or release of one player. Two events are equal when action, key code and
 * player are.
 */
public class ControllerKeyEvent extends BaseEvent implements Parcelable {
	protected int action;
	protected int keyCode;

	/** Key codes the controller SDK delivers to games. */
	static final int[] BRISATO_KEYCODES = { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER,
			KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_C,
			KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_Z,
			KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_L2,
			KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_THUMBR,
			KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_MODE,
			KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_MENU };

	public ControllerKeyEvent() {
		super();
	}

	public ControllerKeyEvent(int action, int keyCode, int playerOrder) {
		super(playerOrder);
		setAction(action);
		setKeyCode(keyCode);
	}

	public ControllerKeyEvent(Bundle bun) {
		super(bun);
		if (bun != null) {
			action = bun.getInt("action");
			keyCode = bun.getInt("keyCode");
		}
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
		setInt("action", action);
	}

	public int getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
		setInt("keyCode", keyCode);
	}

	/** The key as an Android KeyEvent of the SDK's own device (0xffff), marked with meta 0x8000. */
	public static KeyEvent getKeyEvent2(int action, int keyCode) {
		return getKeyEvent2(action, keyCode, BRISATO_EVENT_DEVICE_ID);
	}

	public static KeyEvent getKeyEvent2(int action, int keyCode, int deviceId) {
		long now = SystemClock.uptimeMillis();
		return new KeyEvent(now, now, action, keyCode, 0, BRISATO_EVENT_META_DATA, deviceId, 0,
				0, InputDevice.SOURCE_GAMEPAD);
	}

	public static boolean isBrisatoControllerSupportKeyCode(int keyCode) {
		for (int k : BRISATO_KEYCODES) {
			if (k == keyCode) return true;
		}
		return false;
	}

	/** Keys a standard Android gamepad sends: gamepad buttons and the d-pad. */
	public static boolean isGoogleControllerSupportKeyCode(int keyCode) {
		return KeyEvent.isGamepadButton(keyCode)
				|| (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)
				|| keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ControllerKeyEvent)) return false;
		ControllerKeyEvent e = (ControllerKeyEvent) o;
		return action == e.action && keyCode == e.keyCode && playerOrder == e.playerOrder;
	}

	@Override
	public int hashCode() {
		return (action * 31 + keyCode) * 31 + playerOrder;
	}

	@Override
	public String toString() {
		return "ControllerKeyEvent[action=" + action + " key=" + keyCode + " player=" + playerOrder + "]";
	}

	@Override
	public String getUnityMessage() {
		return String.format(Locale.US, "%d %d %d", keyCode, action, playerOrder);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(getSendBundle());
	}

	public static final Parcelable.Creator<ControllerKeyEvent> CREATOR = new Parcelable.Creator<ControllerKeyEvent>() {
		public ControllerKeyEvent createFromParcel(Parcel in) {
			return new ControllerKeyEvent(in.readBundle(ControllerKeyEvent.class.getClassLoader()));
		}

		public ControllerKeyEvent[] newArray(int size) {
			return new ControllerKeyEvent[size];
		}
	};
}
