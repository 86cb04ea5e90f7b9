package com.brisato.lib.controller;

import com.brisato.lib.BTDevice;

/**
 * The view of a connected controller handed to games in state callbacks.
 */
public class ControllerDevice extends BTDevice {
	private static final long serialVersionUID = 7364482733461947121L;

	public ControllerDevice(BTDevice dev) {
		super(dev);
	}
}
