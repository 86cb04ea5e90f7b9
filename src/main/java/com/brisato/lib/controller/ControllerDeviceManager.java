/*
 * Keeps the SDK's local controller list in step with the device list that a bound remote service
 * reports. refreshDeviceList is the central path: it pulls the service's devices through
 * getDeviceListFromService and merges them with the local list in combineDeviceList, or takes the
 * service list as it is when isDriverFirst is set. It then repairs player numbers, stores the
 * result in the shared ControllerDeviceList, can push the list back to the service, and posts a
 * state-change notice. Query methods such as getDeviceList and getDeviceListAll run a refresh
 * first, so they work on freshly merged data. Key maps are filled on a background thread under a
 * static lock.
 */
package com.brisato.lib.controller;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.InputDevice;

import com.brisato.lib.BTDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControllerDeviceManager {
	
	/**
	 * Owning service: it supplies the remote handler, the enable flags, the worker thread and the
	 * screen and cursor hooks used throughout.
	 */
	ControllerServiceImpl mService = null;
	ControllerDeviceList mDeviceList = null;
	/**
	 * Static, so it guards key map updates across every instance, not just this one.
	 */
	static final Object lock = new Object();
	/**
	 * 256-entry tables where -1 means unmapped; they stay null until LoadGameKeyMapRunnable has
	 * run once.
	 */
	int[] mGameKeyMap = null;
	int[] mAttachKeyMap = null;
	
	public ControllerDeviceManager(ControllerServiceImpl service) {
		mService = service;
		mDeviceList = ControllerDeviceList.getControllerDeviceList();
	}
	
	/**
	 * Matching is by address only, through the null-tolerant TextUtils.equals; state and player
	 * order are ignored.
	 */
	public boolean isServiceContainsDevice(BTDevice device) {
		if (device == null) return false;
		BTDevice[] list = getDeviceListFromService();
		if (list == null || list.length == 0) return false;
		for (BTDevice dev : list) {
			if (dev == null) {
				continue;
			}
			if (TextUtils.equals(device.getDeviceAddr(), dev.getDeviceAddr())) {
				return true;
			}
		}
		return false;
	}
	
	public void addVirtualDevice(BTDevice dev) {
		dev.setVirtual(true);
		if (mDeviceList != null)
			mDeviceList.addVirtualDevice(dev);
	}
	
	/**
	 * Returns null only when the service or its handler is missing. Otherwise the result is
	 * non-null and is empty when the service is disabled or the remote call fails. Null Bundles
	 * from request 37 leave null slots, which every caller here skips.
	 */
	public BTDevice[] getDeviceListFromService() {
		if (mService == null || mService.mServiceHandler == null) return null;
		
		BTDevice[] devicelist = null;
		ServiceManager.BluexServiceHandler mServiceHandler = mService.mServiceHandler;
		if (mService.isServiceEnable()) {
			try {
				Bundle[] list = mServiceHandler.getServiceState2(37, null);
				if (list != null && list.length > 0) {
					devicelist = new BTDevice[list.length];
					for (int i = 0; i < list.length; i++) {
						if (list[i] != null) {
							devicelist[i] = new BTDevice(list[i]);
						}
					}
				}
				
				// Falls back to the plain device-list call when request 37 yields nothing.
				if (devicelist == null) {
					devicelist = mServiceHandler.getDeviceList();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (devicelist == null) 
			devicelist = new BTDevice[0];
		
		return devicelist;
	}
	
	public void refreshDeviceList(boolean isSyncbackService, BTDevice effect) {
		// A disabled service or an SDK activity skips the whole refresh, so the local list keeps
		// its last contents.
		if (mService != null && (!mService.isEnable || mService.isSDKActivity()))
			return;
		
		BTDevice[] servicelist = null;
		List<BTDevice> prelist = mDeviceList.getDeviceListAll();
		if (mService.isServiceEnable()) {
			servicelist = getDeviceListFromService();
		} else {
			// With the remote side disabled there is nothing to sync back to.
			isSyncbackService = false;
		}
		
		CombResult combresult = new CombResult();
		List<BTDevice> postlist = new ArrayList<BTDevice>();
		
		// Driver-first mode takes the service list as it is, minus nulls, with no merge or
		// renumbering, so combresult stays false.
		if (ControllerServiceImpl.isDriverFirst) {
			if (servicelist != null) {
				for (BTDevice dev : servicelist) {
					if (dev == null) {
						continue;
					}
					postlist.add(dev);
				}
			}
		} else {
			postlist = combineDeviceList(servicelist, prelist, combresult);
		}
		
		ControllerSorter.sortBTDevice(postlist);
		
		GlobalLog.v("REFRESH LIST: " + prelist.size() + ":" + postlist.size() + " haschanged: " + combresult.hasListChanged);
		
		if (postlist.size() > 0 && mService != null && !mService.hasNotifyDeviceConn) {
			mService.onDeviceFirstConn();
		}
		
		// The default placeholder is dropped only when another device is present, so a list
		// holding just the placeholder keeps it. Removal depends on the freshly generated default
		// device being equal to the stored one.
		if (prelist.size() > 1 && isExistDefaultDevice(prelist)) {
			prelist.remove(ControllerDeviceList.generateDefaultDevice());
		}
		if (postlist.size() > 1 && isExistDefaultDevice(postlist)) {
			postlist.remove(ControllerDeviceList.generateDefaultDevice());
		}
		mDeviceList.refreshDeviceListAll(postlist);
		
		// Screen state follows whether any device is left after the placeholder has been removed.
		if (mDeviceList.getDeviceCount() > 0) {
			mService.setScreenState(true);
		} else {
			mService.setScreenState(false);
		}
		
		// Syncing happens after the list is stored, so the service receives the final player
		// orders.
		if (isSyncbackService) {
			syncControllerState2Service();
		}
		
		notifyDeviceStateChanged(effect);
		
		if (mDeviceList.getDeviceCount() == 0) {
			if (mService != null && mService.mTouchSimManager != null && mService.mTouchSimManager.isRunning()) {
				mService.mTouchSimManager.hideCursor();
			}
		}
	}
	
	/**
	 * Picks the device whose change should be reported. When the sizes match, it returns the first
	 * new entry whose type or player order differs from the old entry with the same address. When
	 * the sizes differ, it returns the first new entry, or the first old one if the new list is
	 * empty. For example, old [A] and new [A,B] yields A, not the added B.
	 */
	private BTDevice checkEffectDevice(List<BTDevice> prelist, List<BTDevice> postlist) {
		BTDevice dev = null;
		if (prelist == null && postlist == null) {
			return dev;
		}
		if (prelist.size() == 0 && postlist.size() == 0) {
			return dev;
		}
		if (prelist.size() == postlist.size()) {
			for (BTDevice post : postlist) {
				for (BTDevice pre : prelist) {
					if (TextUtils.equals(post.getDeviceAddr(), pre.getDeviceAddr())) {
						if (post.getDeviceType() != pre.getDeviceType() ||post.getPlayerOrder() != pre.getPlayerOrder()) {
							return post;
						}
					}
				}
			}
		} else {
			if (postlist.size() > 0) {
				return postlist.get(0);
			} else if (prelist.size() > 0) {
				return prelist.get(0);
			}
		}
		return dev;
	}
	
	/**
	 * Sends command 47 with a "devicelist" bundle that holds each device's bundle keyed by its
	 * address, plus "device_len" and an "addr" array in list order. Default devices are skipped,
	 * so their slot in addr stays null while device_len still counts them.
	 */
	void syncControllerState2Service() {
		if (mService != null) {
			ServiceManager.BluexServiceHandler mServiceHandler = mService.mServiceHandler;
			if (mService.isServiceEnable()) {
				CtrlCmd cmd = new CtrlCmd(47);
				Bundle bun = new Bundle();
				List<BTDevice> templist = mDeviceList.getDeviceListAll();
				String[] addrarray = new String[templist.size()];
				for (int i = 0; i < templist.size(); i++) {
					if (ControllerDeviceList.isDefaultDevice(templist.get(i))) {
						continue;
					}
					addrarray[i] = templist.get(i).getDeviceAddr();
					bun.putBundle(templist.get(i).getDeviceAddr(), templist.get(i).getBundle());
					GlobalLog.v("TEST SYNC TO SERVICE: " + templist.get(i).getDeviceName() + " " + templist.get(i).getPlayerOrder());
				}
				bun.putInt("device_len", templist.size());
				bun.putStringArray("addr", addrarray);
				cmd.getBundleData().putBundle("devicelist", bun);
				try {
					mServiceHandler.sendCtrlCmd(cmd.getSendBundle());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Replaces the given device with the local entry that has the same address, so the notice
	 * carries the merged player order. State 1 counts as connected. A connected device that is
	 * missing locally is logged and dropped, while a disconnected one still notifies using the
	 * object that was passed in.
	 */
	public void notifyDeviceStateChanged(BTDevice effect) {
		GlobalLog.v("NOTIFY DEVICE STATE CHANGED: " + effect);
		if (effect != null) {
			List<BTDevice> list = mDeviceList.getDeviceListAll();
			boolean isConn = effect.getState() == 1;
			boolean isFound = false;
			for (BTDevice dev : list) {
				if (dev == null) {
					continue;
				}
				if (TextUtils.equals(dev.getDeviceAddr(), effect.getDeviceAddr())) {
					// There is no break, so if an address appears twice the last match wins.
					effect = dev;
					isFound = true;
				}
			}
			if (isConn && !isFound) {
				GlobalLog.w("STRANGE: conn device not in the list");
				return;
			}
			mService.runOnWorkThread(mService.new ControllerStateChangeRunnable(effect.getPlayerOrder(), effect.getState(), effect));
		}
	}
	
	/**
	 * Returns the first entry with the same address; entries are dereferenced without a null
	 * check.
	 */
	private BTDevice getDeviceFromList(List<BTDevice> list, String searchAddr) {
		if (list == null || list.size() == 0) return null;
		for (BTDevice dev : list) {
			if (TextUtils.equals(dev.getDeviceAddr(), searchAddr)) {
				return dev;
			}
		}
		return null;
	}
	
	protected boolean isExistDeviceInList(String addr, List<BTDevice> list) {
		boolean result = false;
		if (list == null || list.size() == 0) {
			return result;
		}
		for (BTDevice dev : list) {
			if (TextUtils.equals(dev.getDeviceAddr(), addr)) {
				return true;
			}
		}
		return result;
	}
	
	/**
	 * True only when address, state and player order all match a single entry.
	 */
	protected boolean isSameDeviceInList(BTDevice device, List<BTDevice> list) {
		boolean result = false;
		if (list == null || list.size() == 0 || device == null) {
			return result;
		}
		for (BTDevice dev : list) {
			if (TextUtils.equals(dev.getDeviceAddr(), device.getDeviceAddr()) && dev.getState() == device.getState() 
					&& dev.getPlayerOrder() == device.getPlayerOrder()) {
				return true;
			}
		}
		return result;
	}
	
	public BTDevice getDevice(String addr) {
		return mDeviceList.getDeviceByAddr(addr);
	}
	
	class CombResult {
		public boolean hasListChanged = false;
	}
	
	/**
	 * Merges the service list into the local (SDK) list. Devices known only to the service are
	 * added, or routed to the virtual list, and count as a change. Local devices survive only
	 * while the service still reports them, except generic "gen" devices that are not from exsdk,
	 * which stay as long as their InputDevice exists. Local copies take on the service's connect
	 * time and player order.
	 */
	private List<BTDevice> combineDeviceList(BTDevice[] servicelist, List<BTDevice> sdkdevicelist, CombResult result) {
		List<BTDevice> devicelist = new ArrayList<BTDevice>();
		if (servicelist != null) {
			GlobalLog.d("TEST COMBINE SERVICE SIZE: " + servicelist.length);
			for (BTDevice dev : servicelist) {
				if (dev == null) {
					continue;
				}
				GlobalLog.d("TEST COMBINE SERVICE: " + dev.getDeviceName() + " order: " + dev.getPlayerOrder() + " time: " + dev.getConnectTime());
			}
		}
		if (sdkdevicelist != null) {
			GlobalLog.w("TEST COMBINE SDK SIZE: " + sdkdevicelist.size());
			for (BTDevice dev : sdkdevicelist) {
				GlobalLog.w("TEST COMBINE SDK: " + dev.getDeviceName() + " order: " + dev.getPlayerOrder() + " time: " + dev.getConnectTime());
			}
		}
		boolean isChanged = false;
		// Collects each service device that passes the filter and serves as the lookup table for
		// the second loop.
		List<BTDevice> serlist = new ArrayList<BTDevice>();
		if (servicelist != null && servicelist.length > 0) {
			for (BTDevice dev : servicelist) {
				if (dev == null) {
					continue;
				}
				// generic devices not coming from the external SDK are kept only while their input device exists
				if (dev != null && dev.getDeviceAddr() != null && dev.getDeviceAddr().startsWith("gen")
						&& !dev.getDeviceAddr().startsWith("gen:exsdk")) {
					InputDevice inputdev = InputDevice.getDevice(dev.getDeviceId());
					if (inputdev == null) {
						continue;
					}
				}
				// A device in both lists is not added here; the second loop adds the local object
				// instead, so each address appears once.
				BTDevice sdkdev = getDeviceFromList(sdkdevicelist, dev.getDeviceAddr());
				if (sdkdev == null) {
					// Exchange-virtual devices go to the virtual list instead of the result, but
					// still count as a change.
					if (dev.isExchangeVirtualDevice()) {
						addVirtualDevice(dev);
					} else {
						devicelist.add(dev);
					}
					isChanged = true;
				}
				serlist.add(dev);
			}
		}
		
		if (sdkdevicelist != null && sdkdevicelist.size() > 0) {
			for (BTDevice dev : sdkdevicelist) {
				BTDevice serdev = getDeviceFromList(serlist, dev.getDeviceAddr());
				// A non-generic or exsdk local device that the service no longer reports is
				// dropped and flagged as a change. Generic devices skip this service check
				// entirely.
				if (dev != null && (!dev.getDeviceAddr().startsWith("gen") || dev.getDeviceAddr().startsWith("gen:exsdk"))) {
					if (serdev == null) {
						isChanged = true;
						continue;
					}
				} else if (dev != null) {
					InputDevice inputdev = InputDevice.getDevice(dev.getDeviceId());
					if (inputdev == null) {
						continue;
					}
				}
				if (serdev != null && dev != null) {
					// A change is flagged only when both connect time and player order differ; if
					// only one differs, it is copied over silently.
					if (dev.getConnectTime() != serdev.getConnectTime() && dev.getPlayerOrder() != serdev.getPlayerOrder()) {
						isChanged = true;
					}
					dev.setConnectTime(serdev.getConnectTime());
					dev.setPlayerOrder(serdev.getPlayerOrder());
					GlobalLog.v("set device connect time: " + dev.getDeviceName() + " connect time: " + dev.getConnectTime());
				}
				if (dev.isExchangeVirtualDevice()) {
					addVirtualDevice(dev);
					continue;
				}
				devicelist.add(dev);
			}
		}
		
		// With isLockPlayerOrder set, existing numbers stay and only unnumbered connected devices
		// get a free slot; otherwise the whole list is renumbered from 1.
		if (isNeedReallocatePlayerOrder(devicelist) || isChanged) {
			if (mService.isLockPlayerOrder) {
				allocatePlayer2FirstPos(devicelist);
			} else {
				reallocatePlayerOrder(devicelist, false);
			}
		}
		
		GlobalLog.e("TEST DEVICE LIST CHANGED: " + isChanged);
		for (BTDevice dev : devicelist) {
			GlobalLog.e("TEST COMB POST ALLOC: " + dev.getDeviceName() + " ORDER: " + dev.getPlayerOrder() + " TIME: " + dev.getConnectTime());
		}
		
		if (result != null) result.hasListChanged = isChanged;
		return devicelist;
	}
	
	/**
	 * True when any order is 0 or less, when two devices share an order from 1 to 15, or, when
	 * orders are unlocked, when 1..n has a gap. For example, orders [1,3] in an unlocked list
	 * leave flag[2] at 0, which gives true, while [1,2] gives false. Orders of 16 or more are not
	 * checked for duplicates.
	 */
	boolean isNeedReallocatePlayerOrder(List<BTDevice> list) {
		if (list == null || list.size() == 0 || mService == null) return false;
		
		int[] flag = new int[16];
		Arrays.fill(flag, 0);
		
		for (BTDevice dev : list) {
			if (dev.getPlayerOrder() <= 0) {
				return true;
			}
			
			int player = dev.getPlayerOrder();
			if (player > 0 && player < flag.length) {
				if (flag[player] > 0) {
					return true;
				} else {
					flag[player] = 1;
				}
			}
		}
		
		if (!mService.isLockPlayerOrder) {
			int total = list.size();
			for (int i = 1; i <= total; i++) {
				if (flag[i] == 0) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Sorts by current player order, then numbers the devices 1..n in that sequence, so orders
	 * [3,5,9] become [1,2,3].
	 */
	public void reallocatePlayerOrder(List<BTDevice> list, boolean isNotifyService) {
		if (list == null) return;
		
		GlobalLog.e("RE-ALLOCATE PLAYER ORDER");
		
		int player = 1;
		ControllerSorter.sortBTDevicePlayerOrder(list);
		for (BTDevice dev : list) {
			dev.setPlayerOrder(player);
			player++;
		}
		if (isNotifyService) {
			syncControllerState2Service();
		}
	}
	
	/**
	 * Keeps positive orders. Each connected device (state 1) with an order of 0 or less gets the
	 * lowest free number, computed against the list as already updated. Orders [0,0,2] on two
	 * connected devices therefore become 1 and then 3.
	 */
	public void allocatePlayer2FirstPos(List<BTDevice> deviceList) {
		if (deviceList == null) return;
		
		GlobalLog.e("RE-ALLOCATE PLAYER ORDER 2 FIRST POS");
		
		ControllerSorter.sortBTDevicePlayerOrder(deviceList);
		for (BTDevice dev : deviceList) {
			if (dev.getPlayerOrder() <= 0 && dev.getState() == 1) {
				int order = findAvailablePlayerOrder(deviceList);
				GlobalLog.v("ALLOC: " + dev.getDeviceName() + " ORDER: " + order + " List size: " + deviceList.size());
				dev.setPlayerOrder(order);
			} else {
				GlobalLog.v("NO ALLOC: " + dev.getDeviceName() + " ORDER: " + dev.getPlayerOrder() + " List size: " + deviceList.size());
			}
		}
	}
	
	/**
	 * Returns the lowest positive order not in use, scanning up to 127, and returns 1 for an empty
	 * list or when every slot is taken.
	 */
	int findAvailablePlayerOrder(List<BTDevice> list) {
		if (list == null || list.size() == 0) return 1;
		
		int[] player = new int[128];
		Arrays.fill(player, 0);
		for (BTDevice dev : list) {
			if (dev.getPlayerOrder() > 0) {
				player[dev.getPlayerOrder()] = 1;
			}
		}
		
		for (int i = 1; i < player.length; i++) {
			if (player[i] <= 0) {
				return i;
			}
		}
		
		return 1;
	}
	
	/**
	 * Command 28 carries the device id and the full device bundle. Nothing is sent while the
	 * service is disabled.
	 */
	public void notifyGeneralDeviceConn(BTDevice device) {
		if (mService != null && mService.isServiceEnable()) {
			CtrlCmd cmd = new CtrlCmd(28);
			cmd.setInt("deviceId", device.getDeviceId());
			cmd.getBundleData().putBundle("gendevice", device.getBundle());
			mService.sendServiceCmd(cmd);
		}
	}
	
	public void notifyGeneralDeviceDisconn(BTDevice device) {
		if (mService != null && mService.isServiceEnable()) {
			// Command 34 identifies the device by player order and address only.
			CtrlCmd cmd = new CtrlCmd(34);
			cmd.setInt("player", device.getPlayerOrder());
			cmd.setString("addr", device.getDeviceAddr());
			mService.sendServiceCmd(cmd);
		}
	}
	
	public int getDeviceCount() {
		return mDeviceList.getDeviceCount();
	}
	
	/**
	 * After a syncing refresh, an enabled service's own list from request 45 is returned instead
	 * of the local one. If that list is empty, the local default device is returned when one is
	 * present. A RemoteException leaves whatever was collected so far.
	 */
	public List<BTDevice> getDeviceListAll() {
		List<BTDevice> devicelist = new ArrayList<BTDevice>();
		refreshDeviceList(true, null);
		
		if (mService.isServiceEnable() && mService.mServiceHandler != null) {
			try {
				Bundle[] list = mService.mServiceHandler.getServiceState2(45, null);
				if (list != null) {
					for (int i = 0; i < list.length; i++) {
						BTDevice dev = new BTDevice(list[i]);
						ControllerDeviceList.isDefaultDevice(dev);
						devicelist.add(dev);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (devicelist.size() == 0) {
				if (mDeviceList != null && mDeviceList.isContainsDefaultDevice()) {
					devicelist.add(mDeviceList.getCurrentDefaultDevice());
				}
			}
		} else {
			// With the service disabled, a copy of the local list is returned.
			devicelist.addAll(mDeviceList.getDeviceListAll());
		}
		
		return devicelist;
	}
	
	/**
	 * After a syncing refresh, this returns real devices first, then virtual devices whose player
	 * order no real device holds. Real devices at 1 and virtual devices at 1 and 2 give three
	 * entries, with only the virtual one at 2 added. Player orders index a 32-slot table.
	 */
	public List<ControllerDevice> getDeviceList() throws ControllerServiceException {
		refreshDeviceList(true, null);
		List<BTDevice> btlist = mDeviceList.getDeviceListAll();
		List<BTDevice> vrlist = mDeviceList.getVirtualList();
		int[] player = new int[32];
		Arrays.fill(player, 0);
		
		List<ControllerDevice> list = new ArrayList<ControllerDevice>();
		
		for (BTDevice d : btlist) {
			if (d == null) {
				continue;
			}
			player[d.getPlayerOrder()] = 1;
			ControllerDevice dev = new ControllerDevice(d);
			list.add(dev);
		}
		if (vrlist != null) {
			for (BTDevice vr : vrlist) {
				if (vr == null) continue;
				if (player[vr.getPlayerOrder()] == 0) {
					list.add(new ControllerDevice(vr));
				}
			}
		}
		
		return list;
	}
	
	public ControllerDevice getDeviceByPlayerOrder(int playerOrder) throws ControllerServiceException {
		BTDevice device = null;
		if (mService != null && mService.isServiceEnable()) {
			try {
				// Service level 270 and above answers request 38 with a "player" parameter; older
				// levels use the dedicated handler call.
				if (mService.mServiceSDKLev >= 270) {
					Bundle para = new Bundle();
					para.putInt("player", playerOrder);
					Bundle[] bun = mService.mServiceHandler.getServiceState2(38, para);
					if (bun != null && bun.length > 0) {
						device = new BTDevice(bun[0]);
					}
				} else {
					device = mService.mServiceHandler.getDeviceByPlayerOrder(playerOrder);
				}
				// When the service knows no device at that order, the local list is consulted
				// instead.
				if (device == null) {
					device = mDeviceList.getDeviceByPlayerOrder(playerOrder);
					return device != null ? new ControllerDevice(device) : null;
				} else {
					return new ControllerDevice(device);
				}
			} catch (RemoteException e) {
				// Remote failures surface as ControllerServiceException instead of a null result.
				throw new ControllerServiceException(e.getMessage());
			}
		} else {
			device = mDeviceList.getDeviceByPlayerOrder(playerOrder);
		}
		return device != null ? new ControllerDevice(device) : null;
	}
	
	public boolean isExistDevice(String addr) {
		return getDevice(addr) != null;
	}
	
	public boolean isExistDefaultDevice(List<BTDevice> list) {
		if (list != null && list.size() > 0) {
			for (BTDevice dev : list) {
				if (ControllerDeviceList.isDefaultDevice(dev)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Resets controller state by player order for each connected device in the local list.
	 */
	void resetControllerStateAll() {
		List<BTDevice> mCurrentDeviceList = mDeviceList.getDeviceListAll();
		if (mCurrentDeviceList != null && mCurrentDeviceList.size() > 0) {
			for (BTDevice device : mCurrentDeviceList) {
				if (device != null && device.isConnected()) {
					mService.resetControllerState(device.getPlayerOrder());
				}
			}
		}
	}
	
	/**
	 * Swaps two player orders: the device at originalOrder takes targetOrder and any device at
	 * targetOrder takes the old number. Each change is applied to the refreshed local objects, the
	 * stored entries and mExternalService. The refresh skips syncing, and the sync runs only after
	 * the swap. Service levels below 270 are also told directly.
	 */
	public void setPlayerOrder(int originalOrder, int targetOrder) {
		if (mService.mServiceHandler != null) {
			refreshDeviceList(false, null);
			BTDevice orginDev = null;
			BTDevice targetDev = null;
			List<BTDevice> mCurrentDeviceList = mDeviceList.getDeviceListAll();
			for (BTDevice device : mCurrentDeviceList) {
				if (device.getPlayerOrder() == originalOrder) {
					orginDev = device;
				} else if (device.getPlayerOrder() == targetOrder) {
					targetDev = device;
				}
			}
			
			// If no device holds originalOrder, nothing changes locally, but the list is still
			// printed and synced.
			if (orginDev != null) {
				int preorder = orginDev.getPlayerOrder();
				
				orginDev.setPlayerOrder(targetOrder);
				boolean res = mService.mExternalService.updatePlayerOrder(orginDev.getDeviceAddr(), targetOrder);
				BTDevice dev = mDeviceList.getDeviceByAddr(orginDev.getDeviceAddr());
				if (dev != null) {
					dev.setPlayerOrder(targetOrder);
				}
				GlobalLog.v("TEST ORIGIN UPDATE " + orginDev.getDeviceName() + " RES: " + res);
				if (targetDev != null) {
					targetDev.setPlayerOrder(preorder);
					res = mService.mExternalService.updatePlayerOrder(targetDev.getDeviceAddr(), preorder);
					GlobalLog.v("TEST TARGET UPDATE " + targetDev.getDeviceName() + " RES: " + res);
					dev = mDeviceList.getDeviceByAddr(targetDev.getDeviceAddr());
					if (dev != null) {
						dev.setPlayerOrder(preorder);
					}
				}
			}
			mService.mExternalService.printCurrentDeviceList();
			syncControllerState2Service();
			if (mService.mServiceSDKLev < 270) {
				try { 
					GlobalLog.e("Set player order: " + originalOrder + " " + targetOrder);
					mService.mServiceHandler.setPlayerOrder(originalOrder, targetOrder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean hasDeviceConnected() {
		return mDeviceList.getDeviceCount() > 0 ? true : false;
	}
	
	/**
	 * Loading runs on a fresh thread, so the maps can still be null right after this returns.
	 */
	public void loadGameKeyMap() {
		new Thread(new LoadGameKeyMapRunnable()).start();
	}
	
	class LoadGameKeyMapRunnable implements Runnable {

		@Override
		public void run() {
			// Nothing is merged when the loader returns null.
			int[] keymap = KeyMapLoader.getControllerKeyMap(mService.getContext());
			if (keymap != null) {
				synchronized (lock) {
					int[] akeymap = KeyMapLoader.attachKeyMap;
					// The tables are created once with 256 entries of -1. Later loads fill only
					// slots that are still -1, so values that were set first are kept.
					if (mGameKeyMap == null) {
						mGameKeyMap = new int[256];
						Arrays.fill(mGameKeyMap, -1);
					}
					if (mAttachKeyMap == null) {
						mAttachKeyMap = new int[256];
						Arrays.fill(mAttachKeyMap, -1);
					}
					for (int i = 0; i < mGameKeyMap.length; i++) {
						if (mGameKeyMap[i] < 0 && keymap[i] >= 0) {
							mGameKeyMap[i] = keymap[i];
							GlobalLog.i("ADD STD KEYMAP: " + i + "->" + mGameKeyMap[i]);
						}
						// The attach map is filled from KeyMapLoader.attachKeyMap at the same
						// index, under the same -1 rule.
						if (mAttachKeyMap != null &&  i < mAttachKeyMap.length && mAttachKeyMap[i] < 0 && akeymap[i] >= 0) {
							mAttachKeyMap[i] = akeymap[i];
							GlobalLog.i("ADD ATTACH KEYMAP: " + i + "->" + mAttachKeyMap[i]);
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Null is ignored; otherwise removal is left to the shared list.
	 */
	public void removeVirtualDevice(BTDevice device) {
		if (device != null) {
			mDeviceList.removeVirtualDevice(device);
		}
	}
	
	public List<BTDevice> getVirtualDeviceList() {
		return mDeviceList.getVirtualList();
	}
	
}
