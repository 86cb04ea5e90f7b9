package com.brisato.lib;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A controller device as the driver service reports it. getBundle and the Bundle constructor
 * round-trip every field, since the service hands devices over as Bundles. Two devices are equal
 * when their addresses are.
 */
public class BTDevice implements Serializable, Parcelable {
	private static final long serialVersionUID = 3385617367210544418L;

	public static final int STATE_CONNECTED = 1;
	public static final int STATE_DISCONNECTED = 3;

	protected String deviceAddr;
	protected String deviceName;
	protected int deviceType;
	protected boolean isExternal;
	protected boolean isConnected;
	protected int deviceId;
	protected int deviceSource;
	protected transient ControllerDeviceInfo mDeviceInfo;
	protected int playerOrder;
	protected int state = STATE_DISCONNECTED;
	protected long connectTime;
	protected boolean isVirtual;
	public String tag;

	public BTDevice() {
	}

	public BTDevice(BTDevice dev) {
		if (dev == null) return;
		deviceAddr = dev.deviceAddr;
		deviceName = dev.deviceName;
		deviceType = dev.deviceType;
		isExternal = dev.isExternal;
		isConnected = dev.isConnected;
		deviceId = dev.deviceId;
		deviceSource = dev.deviceSource;
		mDeviceInfo = dev.mDeviceInfo;
		playerOrder = dev.playerOrder;
		state = dev.state;
		connectTime = dev.connectTime;
		isVirtual = dev.isVirtual;
		tag = dev.tag;
	}

	public BTDevice(Bundle bun) {
		if (bun == null) return;
		deviceAddr = bun.getString("deviceAddr");
		deviceName = bun.getString("deviceName");
		deviceType = bun.getInt("deviceType");
		isExternal = bun.getBoolean("isExternal");
		isConnected = bun.getBoolean("isConnected");
		deviceId = bun.getInt("deviceId");
		deviceSource = bun.getInt("deviceSource");
		playerOrder = bun.getInt("playerOrder");
		state = bun.getInt("state", STATE_DISCONNECTED);
		connectTime = bun.getLong("connectTime");
		isVirtual = bun.getBoolean("isVirtual");
		tag = bun.getString("tag");
		Bundle info = bun.getBundle("deviceInfo");
		if (info != null) {
			mDeviceInfo = new ControllerDeviceInfo(info);
		}
	}

	public Bundle getBundle() {
		Bundle bun = new Bundle();
		bun.putString("deviceAddr", deviceAddr);
		bun.putString("deviceName", deviceName);
		bun.putInt("deviceType", deviceType);
		bun.putBoolean("isExternal", isExternal);
		bun.putBoolean("isConnected", isConnected);
		bun.putInt("deviceId", deviceId);
		bun.putInt("deviceSource", deviceSource);
		bun.putInt("playerOrder", playerOrder);
		bun.putInt("state", state);
		bun.putLong("connectTime", connectTime);
		bun.putBoolean("isVirtual", isVirtual);
		bun.putString("tag", tag);
		if (mDeviceInfo != null) {
			bun.putBundle("deviceInfo", mDeviceInfo.getSendBundle());
		}
		return bun;
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public void setDeviceAddr(String deviceAddr) {
		this.deviceAddr = deviceAddr;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getPlayerOrder() {
		return playerOrder;
	}

	public void setPlayerOrder(int playerOrder) {
		this.playerOrder = playerOrder;
	}

	/** 1 connected, 3 disconnected. */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		this.isConnected = state == STATE_CONNECTED;
	}

	public long getConnectTime() {
		return connectTime;
	}

	public void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	public ControllerDeviceInfo getDeviceInfo() {
		return mDeviceInfo;
	}

	public void setDeviceInfo(ControllerDeviceInfo info) {
		this.mDeviceInfo = info;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public int getDeviceSource() {
		return deviceSource;
	}

	public boolean isExternal() {
		return isExternal;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public void setVirtual(boolean isVirtual) {
		this.isVirtual = isVirtual;
	}

	/** A virtual player made for a client on the LAN exchange. */
	public boolean isExchangeVirtualDevice() {
		return isVirtual;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BTDevice)) return false;
		return TextUtils.equals(deviceAddr, ((BTDevice) o).deviceAddr);
	}

	@Override
	public int hashCode() {
		return deviceAddr == null ? 0 : deviceAddr.hashCode();
	}

	@Override
	public String toString() {
		return "BTDevice[" + deviceName + " " + deviceAddr + " player=" + playerOrder + " state=" + state + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(getBundle());
	}

	public static final Parcelable.Creator<BTDevice> CREATOR = new Parcelable.Creator<BTDevice>() {
		public BTDevice createFromParcel(Parcel in) {
			return new BTDevice(in.readBundle(BTDevice.class.getClassLoader()));
		}

		public BTDevice[] newArray(int size) {
			return new BTDevice[size];
		}
	};
}
