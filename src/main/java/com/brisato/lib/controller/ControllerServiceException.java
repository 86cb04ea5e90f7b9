package com.brisato.lib.controller;

/**
 * Thrown when the controller service cannot be used (not registered, no driver).
 */
public class ControllerServiceException extends Exception {
	private static final long serialVersionUID = 5069186254357386426L;

	public ControllerServiceException(String msg) {
		super(msg);
	}
}
