/*
 * Declares what a driver for one kind of external controller must do. That covers start and stop,
 * matching, connecting and disconnecting a BTDevice, key-map updates, and setting one listener per
 * input stream. It also covers a skeleton lifecycle of init, resume, pause and destroy.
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

public interface IDeviceDriver {
	/**
	 * Type codes for getDriverType; IDeviceManager.getDriverByType takes the same int.
	 */
	public final static int DRIVER_TYPE_NOD = 0;
	public final static int DRIVER_TYPE_EXTREMEMOTION = 1;

	public void start();

	public void stop();

	public int getDriverType();

	public BTDevice getDevice();

	public void connectDevice(BTDevice dev);

	public void disconnDevice(BTDevice dev);

	/**
	 * Reports whether this driver accepts the given device; the base class default is false.
	 */
	public boolean checkDevice(BTDevice device);

	public void updateSpecKeyMapInfo(SpecKeyMapInfo info);

	public void checkActive();
	
	/**
	 * Each setter takes one listener of its own type.
	 */
	public void setKeyListener(OnKeyListener listener);

	public void setStickListener(OnStickListener listener);

	public void setAccListener(OnAccListener listener);

	public void setGyroListener(OnGyroListener listener);

	public void setSpecListener(OnSpecEventListener listener);

	public void setPoseListener(OnPoseEventListener listener);

	public void setStateListener(OnStateListener listener);
	
	public void setSkeletonListener(OnSkeletonEventListener listener);
	
	/**
	 * Comes before the three skeleton lifecycle calls that follow it.
	 */
	public void initSkeleton(boolean show_skeleton);

	public void onSkeletonResume();

	public void onSkeletonPause();

	public void onSkeletonDestroy();
}
