package com.brisato.lib;

/**
 * A driver entry of the controller key map: input source, driver type and device name.
 */
public class DriverDef {
	public int source;
	public int type;
	public String name;

	public DriverDef(int source, int type, String name) {
		this.source = source;
		this.type = type;
		this.name = name;
	}
}
