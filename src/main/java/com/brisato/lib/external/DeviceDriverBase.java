/*
 * Gives every IDeviceDriver method an empty default, so a concrete driver subclass overrides only
 * what its device supports. The class itself only keeps the manager passed to its constructor, for
 * subclasses to use.
 */
package com.brisato.lib.external;

import com.brisato.lib.BTDevice;
import com.brisato.lib.controller.OnAccListener;
import com.brisato.lib.controller.OnGyroListener;
import com.brisato.lib.controller.OnKeyListener;
import com.brisato.lib.controller.OnPoseEventListener;
import com.brisato.lib.controller.OnSkeletonEventListener;
import com.brisato.lib.controller.OnSpecEventListener;
import com.brisato.lib.controller.OnStateListener;
import com.brisato.lib.controller.OnStickListener;
import com.brisato.lib.controller.SpecKeyMapInfo;

public abstract class DeviceDriverBase implements IDeviceDriver {
	public static String TAG = "DeviceDriverBase";
	
	/**
	 * Set once by the constructor; no method in this class reads it.
	 */
	protected IDeviceManager mManager;

	/**
	 * Stores the manager as given; a null manager is not rejected here.
	 */
	public DeviceDriverBase(IDeviceManager manager) {
		this.mManager = manager;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public int getDriverType() {
		// -1 matches neither DRIVER_TYPE_NOD (0) nor DRIVER_TYPE_EXTREMEMOTION (1), so a driver
		// keeping this default reports no known type.
		return -1;
	}

	@Override
	public BTDevice getDevice() {
		// By default no device is bound, so callers must handle null.
		return null;
	}

	@Override
	public void connectDevice(BTDevice dev) {
	}

	@Override
	public void disconnDevice(BTDevice dev) {
	}

	@Override
	public boolean checkDevice(BTDevice device) {
		// By default every device is refused, so a subclass must override this to claim any
		// device.
		return false;
	}

	@Override
	public void updateSpecKeyMapInfo(SpecKeyMapInfo info) {
	}

	@Override
	public void checkActive() {
	}

	/**
	 * This setter and the other listener setters drop the listener they get, so no events reach it
	 * unless a subclass stores it.
	 */
	@Override
	public void setGyroListener(OnGyroListener listener) {
	}

	@Override
	public void setAccListener(OnAccListener listener) {
	}

	@Override
	public void setSkeletonListener(OnSkeletonEventListener listener) {
	}

	@Override
	public void initSkeleton(boolean show_skeleton) {

	}

	@Override
	public void onSkeletonResume() {
	}

	@Override
	public void onSkeletonPause() {
	}

	@Override
	public void onSkeletonDestroy() {
	}

	@Override
	public void setKeyListener(OnKeyListener listener) {
	}

	@Override
	public void setStickListener(OnStickListener listener) {
	}

	@Override
	public void setSpecListener(OnSpecEventListener listener) {
	}

	@Override
	public void setPoseListener(OnPoseEventListener listener) {
	}

	@Override
	public void setStateListener(OnStateListener listener) {
	}
}
