/*
 * Groups the special-key mappings for one game and device, stored by int key in a SparseArray next
 * to the game and device names and type.
 */
package com.brisato.lib.controller;

import android.util.SparseArray;

public class SpecKeyMapInfo {
	private String game_name;			// 游戏名字
	private String game_package;		// 游戏包名
	private String device_name;			// 设备名字
	private int device_type;			// 设备类型
	/**
	 * Created empty with the object, so addSpecKey and getSpecKey need no setup.
	 */
	private SparseArray<SpecKey> speckey_list= new SparseArray<SpecKey>();
	
	public void addSpecKey(int key, SpecKey value) {
		// append is fastest for keys added in increasing order, and adding an existing key
		// replaces its entry.
		speckey_list.append(key, value);
	}
	
	/**
	 * Returns null when nothing was added under key.
	 */
	public SpecKey getSpecKey(int key) {
		return speckey_list.get(key);
	}
	
	public String getGameName() {
		return game_name;
	}
	public void setGameName(String game_name) {
		this.game_name = game_name;
	}
	public String getGamePackage() {
		return game_package;
	}
	public void setGamePackage(String game_package) {
		this.game_package = game_package;
	}
	public String getDeviceName() {
		return device_name;
	}
	public void setDeviceName(String device_name) {
		this.device_name = device_name;
	}
	public int getDeviceType() {
		return device_type;
	}
	public void setDeviceType(int device_type) {
		this.device_type = device_type;
	}
	
	@Override
	public String toString() {
		return "SpecKeyMapInfo [game_name=" + game_name + ", game_package="
				+ game_package + ", device_name=" + device_name
				+ ", device_type=" + device_type + ", speckey_list="
				+ speckey_list + "]";
	}
	
	
}
