/*
 * Holds the Android Context passed at construction and does nothing else.
 */
package com.brisato.lib.utils;

import android.content.Context;

public class ClassLoader {
	Context mContext;
	public ClassLoader(Context context) {
		mContext = context;
	}
}
