/*
 * Supplies drivers with an Android Context and finds drivers by type code.
 */
package com.brisato.lib.external;

import android.content.Context;

public interface IDeviceManager {
	public Context getContext();

	public IDeviceDriver getDriverByType(int type);
}
