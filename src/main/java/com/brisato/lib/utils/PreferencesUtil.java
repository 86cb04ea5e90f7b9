package com.brisato.lib.utils;

import android.content.Context;

/**
 * The SDK's preferences file access; the same as com.brisato.vr.utils.PreferencesUtil.
 */
public class PreferencesUtil extends com.brisato.vr.utils.PreferencesUtil {

	public PreferencesUtil(Context context, String prefName) {
		super(context, prefName);
	}
}
