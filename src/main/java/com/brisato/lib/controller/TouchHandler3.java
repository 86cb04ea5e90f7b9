package com.brisato.lib.controller;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Turns controller keys and sticks into touches by the current touch map: a held key keeps a
 * finger on its point (touchX, touchY as fractions of the screen), a pushed stick moves a finger
 * within its circle (radius as a fraction of the screen width). Stick entries keyed by THUMBR
 * (107) follow the right stick, other stick entries the left one. The events go out through
 * TouchSimManager.sendSysInputEvent.
 */
public class TouchHandler3 {
	static final float STICK_DEAD_ZONE = 0.1f;

	TouchSimManager mManager;
	TouchMapInfo mTouchMap;
	boolean isEnable = true;

	/** Fingers down: pointer id -> [x ratio, y ratio]; ids are 1.. in the order put down. */
	final SparseArray<float[]> mPointers = new SparseArray<float[]>();
	/** Controller key (or stick key) -> pointer id. */
	final SparseArray<Integer> mKeyPointer = new SparseArray<Integer>();

	public TouchHandler3(TouchSimManager manager) {
		mManager = manager;
	}

	public synchronized void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
		if (!isEnable) {
			for (int i = mKeyPointer.size() - 1; i >= 0; i--) {
				release(mKeyPointer.keyAt(i));
			}
		}
	}

	public synchronized void setCurrentTouchMapInfo(TouchMapInfo info) {
		mTouchMap = info;
	}

	/** action 0 presses the key's point, 1 lifts it. */
	public synchronized void handleKeyStateChanged(int action, int key) {
		if (!isEnable || mTouchMap == null) return;
		TouchData data = mTouchMap.getTouchMap().get(key);
		if (data == null || data.getType() != TouchData.TYPE_TOUCH) return;
		if (action == KeyEvent.ACTION_DOWN) {
			if (mKeyPointer.get(key) == null) {
				press(key, data.getTouchX(), data.getTouchY());
			}
		} else if (action == KeyEvent.ACTION_UP) {
			release(key);
		}
	}

	/** Moves (or puts down, or lifts) the finger of each stick entry of the map. */
	public synchronized void handleTouchStateChanged(StickEvent event) {
		if (!isEnable || mTouchMap == null || event == null) return;
		SparseArray<TouchData> map = mTouchMap.getTouchMap();
		float[] v = event.getAxisValues();
		for (int i = 0; i < map.size(); i++) {
			TouchData data = map.valueAt(i);
			if (data.getType() != TouchData.TYPE_STICK) continue;
			int key = map.keyAt(i);
			boolean right = key == KeyEvent.KEYCODE_BUTTON_THUMBR;
			float x = right ? v[2] : v[0];
			float y = right ? v[3] : v[1];
			boolean pushed = Math.abs(x) > STICK_DEAD_ZONE || Math.abs(y) > STICK_DEAD_ZONE;
			if (!pushed) {
				release(key);
				continue;
			}
			float ratio = screenRatio();
			float tx = data.getTouchX() + x * data.getRadius();
			float ty = data.getTouchY() + y * data.getRadius() * ratio;
			Integer id = mKeyPointer.get(key);
			if (id == null) {
				press(key, data.getTouchX(), data.getTouchY());
				id = mKeyPointer.get(key);
			}
			mPointers.put(id, new float[] { tx, ty });
			send(TouchEvent.ACTION_MOVE, id);
		}
	}

	/** Screen width / height, so a stick circle is round on screen. */
	float screenRatio() {
		int[] size = getScreenSize();
		return size[1] > 0 ? (float) size[0] / size[1] : 1f;
	}

	private void press(int key, float x, float y) {
		int id = 1;
		while (mPointers.get(id) != null) id++;
		mPointers.put(id, new float[] { x, y });
		mKeyPointer.put(key, id);
		send(mPointers.size() == 1 ? TouchEvent.ACTION_DOWN : TouchEvent.ACTION_POINT_DOWN, id);
	}

	private void release(int key) {
		Integer id = mKeyPointer.get(key);
		if (id == null) return;
		send(mPointers.size() == 1 ? TouchEvent.ACTION_UP : TouchEvent.ACTION_POINT_UP, id);
		mPointers.remove(id);
		mKeyPointer.remove(key);
	}

	/** Sends one event holding every finger down. */
	private void send(int action, int actionId) {
		int n = mPointers.size();
		int[] ids = new int[n];
		float[] xs = new float[n];
		float[] ys = new float[n];
		int index = 0;
		for (int i = 0; i < n; i++) {
			ids[i] = mPointers.keyAt(i);
			xs[i] = mPointers.valueAt(i)[0];
			ys[i] = mPointers.valueAt(i)[1];
			if (ids[i] == actionId) index = i;
		}
		int a = action;
		if (action == TouchEvent.ACTION_POINT_DOWN) {
			a = (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_DOWN;
		} else if (action == TouchEvent.ACTION_POINT_UP) {
			a = (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_UP;
		}
		int[] size = getScreenSize();
		TouchEvent ev = new TouchEvent(1, a, 0, ids, xs, ys, size[0], size[1]);
		MotionEvent me = ev.getMotionEvent();
		if (me != null && mManager != null) {
			mManager.sendSysInputEvent(me);
		}
	}

	int[] getScreenSize() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
