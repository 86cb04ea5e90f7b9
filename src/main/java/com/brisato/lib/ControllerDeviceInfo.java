package com.brisato.lib;

import android.os.Bundle;

import com.brisato.lib.controller.BundleData;

/**
 * The key map and driver description of one kind of controller. Every setter mirrors its value
 * into the bundle, so getSendBundle and the Bundle constructor round-trip it.
 */
public class ControllerDeviceInfo extends BundleData {
	/** Size of the key map: one slot per Android key code. */
	public static final int KEYMAP_SIZE = 256;

	int[] keyMap;
	int keyMapId;
	int source;
	int type;
	int driverType;
	String deviceName;
	String deviceAddr;

	public ControllerDeviceInfo() {
	}

	public ControllerDeviceInfo(Bundle bun) {
		super(bun);
		if (bun == null) return;
		keyMap = bun.getIntArray("keyMap");
		keyMapId = bun.getInt("keyMapId");
		source = bun.getInt("source");
		type = bun.getInt("type");
		driverType = bun.getInt("driverType");
		deviceName = bun.getString("deviceName");
		deviceAddr = bun.getString("deviceAddr");
	}

	/**
	 * The info of a standard Android gamepad: every key maps to itself.
	 */
	public static ControllerDeviceInfo getGoogleDeviceInfo() {
		ControllerDeviceInfo info = new ControllerDeviceInfo();
		int[] map = new int[KEYMAP_SIZE];
		for (int i = 0; i < map.length; i++) {
			map[i] = i;
		}
		info.setKeyMap(map);
		info.setDeviceName("Google Device");
		return info;
	}

	/** Maps source key code src to dst. */
	public void addKeyPair(int src, int dst) {
		if (keyMap == null) {
			keyMap = new int[KEYMAP_SIZE];
		}
		if (src < 0 || src >= keyMap.length) return;
		keyMap[src] = dst;
		synchronized (this) {
			data.putIntArray("keyMap", keyMap);
		}
	}

	public int[] getKeyMap() {
		return keyMap;
	}

	public synchronized void setKeyMap(int[] keyMap) {
		this.keyMap = keyMap;
		data.putIntArray("keyMap", keyMap);
	}

	public int getKeyMapId() {
		return keyMapId;
	}

	public void setKeyMapId(int keyMapId) {
		this.keyMapId = keyMapId;
		setInt("keyMapId", keyMapId);
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
		setInt("source", source);
	}

	/** Translation flag: 0 and 4096 drive the cursor. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		setInt("type", type);
	}

	/** 4 means the entry is matched by device name. */
	public int getDriverType() {
		return driverType;
	}

	public void setDriverType(int driverType) {
		this.driverType = driverType;
		setInt("driverType", driverType);
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		setString("deviceName", deviceName);
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public void setDeviceAddr(String deviceAddr) {
		this.deviceAddr = deviceAddr;
		setString("deviceAddr", deviceAddr);
	}
}
