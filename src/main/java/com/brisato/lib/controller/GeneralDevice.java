/*
 * Device record built from an Android InputDevice plus optional configuration info, with an
 * address of the form gen:name:id. Without configuration info the device counts as default and
 * reports no cursor support.
 */
package com.brisato.lib.controller;

import android.annotation.SuppressLint;
import android.view.InputDevice;

import com.brisato.lib.BTDevice;
import com.brisato.lib.ControllerDeviceInfo;

/**
 * 通用手柄，通过{@link InputDevice}以及
 * {@link ControllerDeviceInfo}组合而成
 */
public class GeneralDevice extends BTDevice {
	private static final long serialVersionUID = -8985242889422580842L;

	@SuppressLint("NewApi")
	public GeneralDevice(InputDevice inputDevice, ControllerDeviceInfo info) {
		// With a null InputDevice no field is set here, and info is ignored as well.
		if (inputDevice != null) {
			this.deviceAddr = getGeneralDeviceId(inputDevice.getName(),
					inputDevice.getId());
			this.deviceName = inputDevice.getName();
			this.deviceType = 512;
			this.isExternal = false;
			this.isConnected = false;
			this.deviceId = inputDevice.getId();
			if (info != null) {
				mDeviceInfo = info;
				this.deviceSource = info.getSource();
			}
		}
	}

	public GeneralDevice(GeneralDevice res) {
		super(res);
		if (res.mDeviceInfo != null) {
			mDeviceInfo = res.mDeviceInfo;
			this.deviceSource = res.getDeviceSource();
		}
	}

	public static String getGeneralDeviceId(String deviceName, int id) {
		// Example: name "Pad" and id 7 give "gen:Pad:7", so two devices with the same name still
		// get different addresses.
		return "gen:" + deviceName + ":" + id;
	}

	/**
	 * 是否有缺少对应配置信息
	 */
	public boolean isDefault() {
		return mDeviceInfo == null;
	}

	/**
	 * Scans the configured key map and returns true at the first entry equal to 171. It returns
	 * false when there is no info, no key map, or no match.
	 */
	public boolean isSupportCurosr() {
		if (mDeviceInfo != null) {
			int[] keyMap = mDeviceInfo.getKeyMap();
			if (keyMap != null) {
				for (int i : keyMap) {
					if (i == 171)
						return true;
				}
			}

		}
		return false;
	}

}
