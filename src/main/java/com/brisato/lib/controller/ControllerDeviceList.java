/*
 * Holds a process-wide registry of controller devices in static collections. Devices are held in
 * three places: a map keyed by address, a SparseArray keyed by device ID for general devices whose
 * address starts with "gen" (except "gen:exsdk"), and virtual devices keyed by player order. When
 * nothing is attached, a synthetic default device can stand in, and per-ID flags route chosen
 * device IDs to it. Lookups merge these collections and fall back to the default device. Writers
 * are synchronized on the singleton, readers are not.
 */
package com.brisato.lib.controller;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.brisato.lib.BTDevice;
import com.brisato.lib.ControllerDeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ControllerDeviceList是所有手柄的管理类，里面有设备手柄列表
 * */

public class ControllerDeviceList {

	/**
	 * Keyed by device address; a second device with the same address replaces the first.
	 */
	private static Map<String, BTDevice> mBrisatoDeviceList = new Hashtable<String, BTDevice>(); //所有nibiru蓝牙设备map
	/**
	 * Keyed by device ID.
	 */
	private static SparseArray<GeneralDevice> mGenDeviceMap = new SparseArray<GeneralDevice>();
	/**
	 * Keyed by player order; appending an order already present replaces the earlier device.
	 */
	private static SparseArray<BTDevice> mVirtualDeviceList = new SparseArray<BTDevice>();
	
	
	
	
	//按设备ID标记对应默认设备的设备（1为默认设备）
	private static int[] mDefaultDeviceList = new int[0x1000];
	private static GeneralDevice mDefaultDevice = null;
	private static ControllerDeviceInfo mDefaultDeviceInfo = null;
	
	static {
		Arrays.fill(mDefaultDeviceList, 0);
	}
	
	private static ControllerDeviceList self = null;
	private ControllerDeviceList() {
	}

	/**
	 * Lazily created singleton; all data lives in static fields, not in the instance.
	 */
	public static synchronized ControllerDeviceList getControllerDeviceList() {
		if ( self == null )
			self = new ControllerDeviceList();
		return self;
	}

	/**
	 * Rebuilds both maps from scratch. Addresses starting with "gen" go to the general map, except
	 * "gen:exsdk" ones, which go to the Brisato map with all others.
	 */
	public synchronized void refreshDeviceListAll(List<BTDevice> devicelist) {
		GlobalLog.v( "REFRESH DEVICE LIST ALL: " + devicelist.size() + " PRE: " + (mBrisatoDeviceList.size() + mGenDeviceMap.size() ) );
		// Also holds the Hashtable's own monitor, so its synchronized operations wait until the
		// clear-and-refill finishes.
		synchronized(mBrisatoDeviceList) {
			mBrisatoDeviceList.clear();
			mGenDeviceMap.clear();
			for (BTDevice dev : devicelist) {
				
				// Example: a GeneralDevice at "gen:pad" goes to the ID map; a "gen:exsdk:x" device
				// goes to addBrisatoDevice. A non-GeneralDevice with a plain "gen" address also
				// goes there and is then rejected.
				if( dev instanceof GeneralDevice 
						&& null != dev
						&& null != dev.getDeviceAddr() 
						&& dev.getDeviceAddr().startsWith( "gen" )
						&& !dev.getDeviceAddr().startsWith( "gen:exsdk" ) ) {
					addGenDevice( (GeneralDevice)dev );
				} else {
					addBrisatoDevice( dev );
				}
				
			}
		}
	}

	public synchronized void addBrisatoDevice(BTDevice dev) {
		// Rejects plain "gen" addresses and the synthetic default device.
		if ( null == dev 
				|| (dev.getDeviceAddr().startsWith("gen") && !dev.getDeviceAddr().startsWith( "gen:exsdk" ))
				|| isDefaultDevice(dev))
			return;
		mDefaultDevice = null;
		mBrisatoDeviceList.put( dev.getDeviceAddr(), dev );
	}

	public synchronized void removeBrisatoDevice(String addr) {
		if ( addr != null )
			mBrisatoDeviceList.remove(addr);
	}
	
	public synchronized void addGenDevice(GeneralDevice dev) {
		if ( null != dev && dev.getDeviceAddr().startsWith( "gen" ) && !isDefaultDevice( dev ) ) {
			mDefaultDevice = null;
			int deviceid = dev.getDeviceId();
			// Clears the default flag for IDs 1 to 4095, so this ID no longer falls back to the
			// default device.
			if ( deviceid > 0 && deviceid < mDefaultDeviceList.length )
				mDefaultDeviceList[deviceid] = 0;
			// An ID already present is replaced.
			mGenDeviceMap.append(dev.getDeviceId(), dev);
		}
	}

	/**
	 * GeneralDeviceID从手机手柄设备列表中移除设备具体ID对应的设备
	 * */
	public synchronized void removeGenDevice(int devId) {
		if ( devId > 0 ) {
			mGenDeviceMap.remove(devId);
			removeDefaultDevice(devId);
		}
	}
	
	public synchronized void removeDefaultDevice(int deviceid) {
		if ( deviceid > 0 && deviceid < mDefaultDeviceList.length )
			mDefaultDeviceList[deviceid] = 0;
	}
	
	/**
	 * 返回可用的手机手柄设备列表，除去了默认的设备
	 * */
	public List<GeneralDevice> getGenDeviceList() {
		List<GeneralDevice> list = new ArrayList<GeneralDevice>();
		for ( int i = 0; i < mGenDeviceMap.size(); ++i ) {
			GeneralDevice dev = mGenDeviceMap.valueAt(i);
			// Skips entries that match isDefaultDevice.
			if ( null != dev && !isDefaultDevice( dev ) )
				list.add(dev);
		}
		return list;
	}
	
	/**
	 * 返回蓝牙手柄列表，不包括手机虚拟手柄
	 * */
	public List<BTDevice> getBrisatoDeviceList() {
		List<BTDevice> list = new ArrayList<BTDevice>();
		list.addAll( mBrisatoDeviceList.values() );
		
		// The default device is reported only when the address map is empty.
		if ( list.size() == 0 && null != mDefaultDevice ) {
			list.add(mDefaultDevice);
		}
		
		return list;
	}
	
	/**
	 * 返回所有设备列表，并且进行了排序
	 * */
	public List<BTDevice> getDeviceListAll() {
		List<BTDevice> list = new ArrayList<BTDevice>();
		list.addAll( getGenDeviceList() );
		list.addAll( getBrisatoDeviceList() );
		
		if ( list.size() == 0 && null != mDefaultDevice ) {
			list.add(mDefaultDevice);
		}
		
		// Returns a new sorted list on each call.
		ControllerSorter.sortBTDevice(list);
		return list;
	}
	
	/**
	 * getDeviceCount
	 * @return 返回可用的手柄数
	 * */
	public int getDeviceCount() {
		Log.v( "brisato-device", "device count: " + mGenDeviceMap.size() + ":" + mBrisatoDeviceList.size() + ":" + (mDefaultDevice != null) );
		// Counts virtual devices too, unlike getDeviceListAll. The default device counts as one
		// only when all three collections are empty.
		int size = mGenDeviceMap.size() + mBrisatoDeviceList.size() + mVirtualDeviceList.size();
		if ( size == 0 && null != mDefaultDevice )
			return 1;
		return size;
	}
	
	public boolean isContainsDefaultDevice() {
		return mDefaultDevice != null;
	}
	
	/**
	 * @param player 序号，1开始
	 * @return 返回相应序号玩家的手柄设备
	 * */
	public BTDevice getDeviceByPlayerOrder(int player) {
		// Search order: real devices, then the virtual device at this order, then the default
		// device.
		List<BTDevice> list = getDeviceListAll();
		if ( list != null && list.size() > 0 ) {
			for ( BTDevice dev : list ) {
				if ( dev.getPlayerOrder() == player )
					return dev;
			}
		}
		// in vir
		BTDevice vir = mVirtualDeviceList.get(player);
		if ( vir != null ) {
			return vir;
		}
		// in def
		if ( list.size() == 0 && null != mDefaultDevice )
			return mDefaultDevice;
		return null;
	}
	
	/**
	 * 在没有设备接入的情况下构建默认手柄设备
	 * @param deviceid 标记为默认设备的设备ID
	 * @return 返回生成的默认设备，或者是已经存在的默认设备
	 * */
	public BTDevice addDefaultDevice(int deviceid) {
		// Creates the default device only when none exists and both maps are empty. Otherwise the
		// existing value, possibly null, is returned: with one general device present,
		// addDefaultDevice(5) returns null.
		if ( mDefaultDevice == null
				&& mGenDeviceMap.size() == 0
				&& mBrisatoDeviceList.size() == 0 )
			mDefaultDevice = generateDefaultDevice();
		
		// Flags the ID even when no default device exists, so getGenDeviceById(5) can later
		// resolve to one.
		if (deviceid > 0 && deviceid < mDefaultDeviceList.length )
			if ( mDefaultDeviceList[ deviceid ] != 1 )
				mDefaultDeviceList[deviceid] = 1;	
		
		return mDefaultDevice;
	}
	
	/**
	 * 返回当前缺省的设备
	 * */
	public BTDevice getCurrentDefaultDevice() {
		return mDefaultDevice;
	}
	
	public static boolean isDefaultDevice(BTDevice dev) {
		// Recognizes the synthetic device by ID 2048 (0x800, as set in generateDefaultDevice) plus
		// its name prefix.
		return ( dev.getDeviceId() == 2048 && dev.getDeviceName().startsWith("Brisato Device") );
	}
	
	public static GeneralDevice generateDefaultDevice() {
		// Marked connected as player 1 at "gen:default", with the info stored by the last
		// setDefaultControllerInfo call.
		GeneralDevice device = new GeneralDevice(null, null);
		
		device.setConnected(true);
		device.setPlayerOrder(1);
		device.setDeviceId( 0x800 );
		device.setDeviceName( "Brisato Device" );
		device.setDeviceAddr("gen:default");
		device.setState(1);
		device.setDeviceInfo( mDefaultDeviceInfo );
		
		return device;
	}

	public BTDevice getDeviceByAddr(String addr) {
		// Looks in the address map first, then among non-default general devices by address, and
		// finally checks the default device's address.
		BTDevice brisatoDev = mBrisatoDeviceList.get( addr );
		if ( null == brisatoDev ) {
			List<GeneralDevice> genlist = getGenDeviceList();
			if ( genlist != null && genlist.size() > 0 ) {
				for ( GeneralDevice genDev : genlist ) {
					if ( TextUtils.equals( genDev.getDeviceAddr(), addr ) )
						return genDev;
				}
			}
		}
		
		if ( mDefaultDevice != null && addr.equals( mDefaultDevice.getDeviceAddr() ) ) {
			return mDefaultDevice;
		}
		
		return brisatoDev;
	}
	
	public GeneralDevice getGenDeviceById(int id) {
		GeneralDevice dev = mGenDeviceMap.get( id );
		// An unknown ID resolves to the default device only if addDefaultDevice flagged it.
		if ( dev == null && id > 0 && id < mDefaultDeviceList.length && mDefaultDeviceList[id] == 1 )
			dev = mDefaultDevice;
		
		return dev;
	}
	
	public static void clearDefaultDevice() {
		mDefaultDevice = null;
	}
	
	public static void setDefaultControllerInfo(ControllerDeviceInfo mDefaultControllerInfo) {
		// Updates the current default device and keeps the info for default devices generated
		// later.
		if ( null != mDefaultDevice )
			mDefaultDevice.setDeviceInfo( mDefaultControllerInfo );
		ControllerDeviceList.mDefaultDeviceInfo = mDefaultControllerInfo;
	}
	
	public void addVirtualDevice(BTDevice dev) {
		if ( mVirtualDeviceList != null ) {
			mVirtualDeviceList.append(dev.getPlayerOrder(), dev);
		}
	}
	
	
	public List<BTDevice> getVirtualList() {
		List<BTDevice> list = new ArrayList<BTDevice>();
			
		for (int i = 0; i < mVirtualDeviceList.size(); i++) {
			if (mVirtualDeviceList.valueAt(i) != null) {
				list.add(mVirtualDeviceList.valueAt(i));
			}
		}
		return list;
	}

	public void removeVirtualDevice(BTDevice dev) {
		List<BTDevice> list = getVirtualList();
		
		// Matches by address and removes by each match's player order, so every entry sharing the
		// address is removed.
		for (BTDevice checkdev : list) {
			if (TextUtils.equals(dev.getDeviceAddr(), checkdev.getDeviceAddr())) {
				mVirtualDeviceList.remove(checkdev.getPlayerOrder());
			}
		}
	}
	
}
