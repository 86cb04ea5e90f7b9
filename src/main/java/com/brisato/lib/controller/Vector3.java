package com.brisato.lib.controller;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A point or direction (x, y, z) of the hand skeleton.
 */
public class Vector3 {
	public float x, y, z;

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** A null bundle gives (0, 0, 0). */
	public Vector3(Bundle b) {
		if (b != null) {
			x = b.getFloat("x");
			y = b.getFloat("y");
			z = b.getFloat("z");
		}
	}

	public Bundle getBundle() {
		Bundle b = new Bundle();
		b.putFloat("x", x);
		b.putFloat("y", y);
		b.putFloat("z", z);
		return b;
	}

	/** [x, y, z] */
	public JSONArray getJSONArray() throws JSONException {
		JSONArray a = new JSONArray();
		a.put((double) x);
		a.put((double) y);
		a.put((double) z);
		return a;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
