package com.brisato.lib.controller;

import android.os.Bundle;

/**
 * Motion-sense data of a controller as the driver service sends it: the values stay in the bundle.
 */
public class MotionSenseEvent extends BaseEvent {

	public MotionSenseEvent(Bundle bun) {
		super(bun);
	}

	@Override
	public String getUnityMessage() {
		return data.toString() + " " + playerOrder;
	}
}
