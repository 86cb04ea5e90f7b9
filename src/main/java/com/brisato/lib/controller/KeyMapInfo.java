/*
 * Maps controller key codes to game key codes in a 512-entry array, with per-key flags in flagMap
 * and a map-wide value in flag, both inherited from MapInfo. The mode tests check bits 1, 2 and 4,
 * either of the map-wide flag or of one key's entry. The stick methods read eight entries starting
 * at index 290 or 300 and spread them over a 256-entry array indexed through
 * StickSimServiceHandler2.keyIndex.
 */
package com.brisato.lib.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyMapInfo extends MapInfo {
	private int[] keyMap = new int[512];// 用于标志普通按键键值

	public KeyMapInfo() {
		Arrays.fill(keyMap, 0);// 将默认键值填写设为0
	}

	public int[] getKeyMap() {
		return keyMap;
	}

	public void setKeyMap(int[] keyMap) {
		// The array is stored as given, not copied, and may be shorter than 512. A null array is
		// replaced by a new one only on the next addKeyMap.
		this.keyMap = keyMap;
	}

	/**
	 * @param controllerKey
	 *            手柄控制按键
	 * @param gameKey
	 *            游戏对应按键
	 * @param flag
	 *            按键配置信息
	 */
	public void addKeyMap(int controllerKey, int gameKey, int flag) {
		if (keyMap == null) {
			keyMap = new int[512];
		}
		// A negative key counts back from the end: with length 512, -1 becomes index 511. Keys at
		// or above the length, or below minus the length, throw ArrayIndexOutOfBoundsException.
		if (controllerKey < 0) {
			controllerKey += keyMap.length;
		}
		keyMap[controllerKey] = gameKey;// 将该索引键值加入键值对
		addKeyFlag(controllerKey, flag);
	}

	/**
	 * Unlike the three-argument form, a negative key is not wrapped and throws, and the key's flag
	 * is recorded as 0.
	 */
	public void addKeyMap(int controllerKey, int gameKey) {
		if (keyMap == null) {
			keyMap = new int[512];
		}
		keyMap[controllerKey] = gameKey;
		addKeyFlag(controllerKey, 0);
	}

	public int getGameKey(int controllerKey) {
		return keyMap[controllerKey];
	}

	@Override
	public boolean isSDK() {
		return isSDK;
	}

	@Override
	public void setSDK(boolean isSDK) {
		this.isSDK = isSDK;
	}

	public boolean isOnlyDirectionMode() {
		return (flag & 1) > 0;
	}

	public boolean isContinuesMode() {
		return (flag & 2) > 0;
	}

	public boolean isJoystickMode() {
		return (flag & 4) > 0;
	}

	public boolean isEnableStickSim() {
		// Inverted test: the result is true while bit 8 is clear, so a flag of 0 returns true.
		return (flag & 8) <= 0;
	}

	public boolean isEMU() {
		return (flag & 0x80) > 0;
	}

	public boolean isOnlyDirectionMode(int key) {
		// Keys without an entry read as flag 0, so every per-key test is false for them.
		int flag = flagMap.get(key, 0);
		return (flag & 1) > 0;
	}

	public boolean isContinuesMode(int key) {
		int flag = flagMap.get(key, 0);
		return (flag & 2) > 0;
	}

	public boolean isJoystickMode(int key) {
		int flag = flagMap.get(key, 0);
		return (flag & 4) > 0;
	}

	public boolean isRightStickMap() {
		return (flag & 0x20) > 0;
	}

	public boolean isLeftStickMap() {
		return (flag & 0x10) > 0;
	}

	/**
	 * 用于进行模式标识，对其中如连击键，在模拟过程中需要特殊处理
	 * 
	 * @param keycode
	 * @param flag
	 */
	public void addKeyFlag(int keycode, int flag) {
		flagMap.append(keycode, flag);
	}

	/**
	 * Walks every key in flagMap in index order and collects those whose flag has bit 2 set.
	 * Returns an empty array when none do.
	 */
	public Integer[] getContinuesKeys() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < flagMap.size(); i++) {
			int key = flagMap.keyAt(i);
			if (isContinuesMode(key)) {
				list.add(key);
			}
		}
		return list.toArray(new Integer[list.size()]);
	}

	/**
	 * 获取左遥感对应按键动作
	 * 
	 * @return 按方向索引的按键映射
	 */
	public int[] getLeftStickTransKey() {
		// Example: for i = 0, keyMap[290] is written to
		// transKey[StickSimServiceHandler2.keyIndex[0]]. Indexes not listed in keyIndex stay 0.
		int[] transKey = new int[256];
		for (int i = 0; i < 8; i++) {
			transKey[StickSimServiceHandler2.keyIndex[i]] = keyMap[i
					+ 290];
		}
		return transKey;
	}

	/**
	 * 获取右遥感对应按键动作
	 * 
	 * @return 按方向索引的按键映射
	 */
	public int[] getRightStickTransKey() {
		// Same layout as the left stick, but reads keyMap[300] to keyMap[307].
		int[] transKey = new int[256];
		for (int i = 0; i < 8; i++) {
			transKey[StickSimServiceHandler2.keyIndex[i]] = keyMap[i
					+ 300];
		}
		return transKey;
	}

	/**
	 * 是否为M游戏
	 */
	public boolean isMGame() {
		return gameType == 6;
	}

	/**
	 * 是否为系统支持的游戏
	 */
	public boolean isSysSupportGame() {
		return gameType == 5;
	}

	@Override
	public String toString() {
		return "KeyMapInfo [keyMap=" + Arrays.toString(keyMap)
				+ ", toString()=" + super.toString() + "]";
	}

}
