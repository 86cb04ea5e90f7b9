/*
 * Adapts the SkeletonService calls to an IDeviceDriver by forwarding each call unchanged. A null
 * driver makes every method a no-op, so callers need no null checks.
 */
package com.brisato.lib.controller;

import com.brisato.lib.external.IDeviceDriver;

public class ExtremeMotionServiceImpl implements SkeletonService {

	/**
	 * Fixed at construction; no method replaces it.
	 */
	IDeviceDriver mDeviceDriver;
	
	public ExtremeMotionServiceImpl(IDeviceDriver deviceDriver) {
		this.mDeviceDriver = deviceDriver;
	}
	
	@Override
	public void initSkeleton(boolean isShow) {
		if (mDeviceDriver != null) {
			mDeviceDriver.initSkeleton(isShow);
		}
	}
	

	@Override
	public void onSkeletonResume() {
		if (mDeviceDriver != null) {
			mDeviceDriver.onSkeletonResume();
		}
	}

	@Override
	public void onSkeletonPause() {
		if (mDeviceDriver != null) {
			mDeviceDriver.onSkeletonPause();
		}
	}

	@Override
	public void onSkeletonDestroy() {
		if (mDeviceDriver != null) {
			mDeviceDriver.onSkeletonDestroy();
		}
	}

	@Override
	public void setSkeletonListener(OnSkeletonEventListener listener) {
		if (mDeviceDriver != null) {
			mDeviceDriver.setSkeletonListener(listener);
		}
	}

}
