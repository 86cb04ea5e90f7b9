/*
 * Stores and reads typed values in one named SharedPreferences file chosen at construction. Each
 * save edits one key and applies it, and each getter falls back to a default: null for strings, -1
 * for int, float and long, false for boolean, or the caller's value in the two-argument forms.
 * When the constructor receives a null context, mPreferences stays null, so every save does
 * nothing and every read returns its default.
 */
package com.brisato.vr.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

@SuppressLint("NewApi")
public class PreferencesUtil {
	protected SharedPreferences mPreferences;
	protected Context mContext;
	protected String mPrefName = "pref_base";

	/**
	 * With a null context the name argument is ignored and no preferences are opened.
	 */
	public PreferencesUtil(Context context,String prefName) {
		if (context != null) {
			this.mContext = context;
			mPrefName = prefName;
			mPreferences = getProperSharedPreferences();
		}
	}

	/**
	 * 为不同版本分配中权限
	 * 
	 * @return
	 */
	protected SharedPreferences getProperSharedPreferences() {
		SharedPreferences preferences;
		// On API level 11 and later the file is opened with MODE_MULTI_PROCESS, so a later fetch
		// reloads changes that other processes wrote; older versions use MODE_PRIVATE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			preferences = mContext.getSharedPreferences(mPrefName,
					Activity.MODE_MULTI_PROCESS);
		} else {
			preferences = mContext.getSharedPreferences(mPrefName,
					Activity.MODE_PRIVATE);
		}
		return preferences;
	}

	public void saveStringData(String key, String data) {
		if (mPreferences != null) {
			// apply updates the in-memory values at once and writes to disk in the background, so
			// a read right after a save in this process sees the new value.
			Editor ed = mPreferences.edit();
			ed.putString(key, data);
			ed.apply();
			ed.apply();
		}
	}

	public String getStringData(String key) {
		if (mPreferences != null) {
			return mPreferences.getString(key, null);
		} else {
			return null;
		}
	}
	public String getStringData(String key,String defaultvalue) {
		if (mPreferences != null) {
			return mPreferences.getString(key, defaultvalue);
		} else {
			return defaultvalue;
		}
	}
	public void saveIntData(String key, int data) {
		if (mPreferences != null) {
			Editor ed = mPreferences.edit();
			ed.putInt(key, data);
			ed.apply();
		}
	}

	public int getIntData(String key) {
		if (mPreferences != null) {
			// A stored -1 reads the same as a missing key; the two-argument form tells them apart.
			return mPreferences.getInt(key, -1);
		} else {
			return -1;
		}
	}
	public int getIntData(String key,int defaultValue) {
		if (mPreferences != null) {
			return mPreferences.getInt(key, defaultValue);
		} else {
			return defaultValue;
		}
	}
	public void saveFloatData(String key, float data) {
		if (mPreferences != null) {
			Editor ed = mPreferences.edit();
			ed.putFloat(key, data);
			ed.apply();
		}
	}

	public float getFloatData(String key) {
		if (mPreferences != null) {
			return mPreferences.getFloat(key, -1);
		} else {
			return -1;
		}
	}

	public float getFloatData(String key,float defaultValue) {
		if (mPreferences != null) {
			return mPreferences.getFloat(key, defaultValue);
		} else {
			return defaultValue;
		}
	}

	public void saveLongData(String key, long data){
		if(mPreferences != null){
			Editor ed = mPreferences.edit();
			ed.putLong(key, data);
			ed.apply();
		}
	}

	public boolean getBooleanData(String key){
		if(mPreferences != null){
			return mPreferences.getBoolean(key, false);
		}
		return false;
	}
	
	public void saveBooleanData(String key,boolean data){
		if(mPreferences != null){
			Editor ed = mPreferences.edit();
			ed.putBoolean(key, data);
			ed.apply();
		}
	}
	
	public long getLongData(String key){
		if(mPreferences != null){
			return mPreferences.getLong(key, -1);
		}
		return -1;
	}
	
	/**
	 * Removes every key in this file, including keys written by other code that uses the same
	 * name.
	 */
	public void clearAll(){
		if(mPreferences == null){
			return;
		}
		Editor ed = mPreferences.edit();
		ed.clear();
		ed.apply();
		ed.apply();
	}
}
