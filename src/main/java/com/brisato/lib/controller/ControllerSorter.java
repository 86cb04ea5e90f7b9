/*
 * Reorders the given lists in place with Collections.sort: PushData by ascending id, BTDevice
 * either by state then by player order or newest connection, or by earliest connection with
 * unconnected devices last.
 */
package com.brisato.lib.controller;

import com.brisato.lib.BTDevice;
import com.brisato.lib.utils.PushData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ControllerSorter {
	public static void sortPushData(List<PushData> pushDatas) {
		Collections.sort(pushDatas, new Comparator<PushData>() {
			@Override
			public int compare(PushData lhs, PushData rhs) {
				return (int) (lhs.id - rhs.id);
			}
		});
	}

	public static void sortBTDevice(List<BTDevice> devices) {
		Collections.sort(devices, new Comparator<BTDevice>() {
			@Override
			public int compare(BTDevice lhs, BTDevice rhs) {
				if (lhs.getState() != rhs.getState())
					return lhs.getState() - rhs.getState();
				else {
					// When states are equal, connected devices go by ascending player order and
					// the rest newest connect time first: times 100 and 200 give 200 - 100 = 100,
					// so 200 sorts ahead.
					if (lhs.isConnected()) {
						return lhs.getPlayerOrder() - rhs.getPlayerOrder();
					} else
						return (int) (rhs.getConnectTime() - lhs
								.getConnectTime());
				}
			}
		});
	}

	public static void sortBTDevicePlayerOrder(List<BTDevice> devices) {
		Collections.sort(devices, new Comparator<BTDevice>() {

			@Override
			public int compare(BTDevice lhs, BTDevice rhs) {
				// && binds tighter than ||, so a lhs named with the memsart prefix and an address
				// starting with gen also sorts last.
				if ((lhs.getConnectTime() <= 0 && rhs.getConnectTime() > 0)
						|| lhs.getDeviceName().toLowerCase()
								.startsWith("memsart")
						&& lhs.getDeviceAddr().startsWith("gen")) {
					return 1;
				} else if (lhs.getConnectTime() > 0
						&& rhs.getConnectTime() <= 0) {
					return -1;
				}
				// Otherwise the earlier connect time sorts first.
				return (int) (lhs.getConnectTime() - rhs.getConnectTime());
			}
		});
	}
}
