package com.brisato.lib.controller;

import android.util.SparseArray;

/**
 * A game's touch map: for each controller key the screen point (or stick area) it touches, plus
 * the cursor settings of the game.
 */
public class TouchMapInfo extends MapInfo {
	public boolean isCursorFirstShow = false;
	public boolean isRevKeyInCursor = false;
	public int cursorStep = 10;
	public int cursorSen = 10;

	private long timeStamp = 0;
	private int type = 0;
	private SparseArray<TouchData> mTouchMap = new SparseArray<TouchData>();

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** Keyed by the data's controller key; a later entry for the same key replaces the earlier. */
	public void addTouchData(TouchData data) {
		if (data != null) {
			mTouchMap.put(data.getControllerKey(), data);
			setExistTouch(true);
		}
	}

	public SparseArray<TouchData> getTouchMap() {
		return mTouchMap;
	}
}
