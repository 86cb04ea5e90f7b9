/*
 * Holds an event's key/value data in an Android Bundle so it can be sent as-is; subclasses such as
 * BaseEvent and BodyEvent mirror each field they set into it through the typed setters. The
 * setters share this object's monitor, and getSendBundle hands out a copy while getBundleData
 * exposes the live bundle.
 */
package com.brisato.lib.controller;

import android.os.Bundle;
import android.view.InputEvent;

/**
 * 数据封装
 */
public class BundleData {
	protected Bundle data = new Bundle();
	public boolean isValid = true;//默认有效
	
	public BundleData(){
		
	}
	
	public BundleData(Bundle bun){
		if (bun==null) {
			// A null source keeps the empty default bundle, so every getter returns its type
			// default while isValid reports false.
			isValid = false;
		} else {
			data = new Bundle(bun);
		}
	}
	
	
	/**
	 * Synchronized like the setters, so a copy never interleaves with a put; putAll copies only
	 * the top-level entries, and a null source gives an empty bundle.
	 */
	synchronized Bundle copyBundle(Bundle data) {
		Bundle bun = new Bundle();
		if (data!= null) {
			bun.putAll(data);
		}
		return bun;
	}
	
	/**
	 * 获取可之间发送的Bundle类型的数据
	 * @return
	 */
	public Bundle getSendBundle() {
		return copyBundle(data);
	}
	
	/**
	 * Returns the live bundle rather than a copy, so writes made through it show up in this
	 * object.
	 */
	public Bundle getBundleData() {
		return this.data;
	}
	
	public synchronized void setString(String key, String value) {
		data.putString(key, value);
	}
	public synchronized void setInt(String key, int value) {
		data.putInt(key, value);
	}
	public synchronized void setDouble(String key, double value) {
		data.putDouble(key, value);
	}
	public synchronized void setFloat(String key, float value) {
		data.putFloat(key, value);
	}
	public synchronized void setFloatArray(String key,float[] vals){
		data.putFloatArray(key, vals);
	}
	public synchronized void setLong(String key, long value) {
		data.putLong(key, value);
	}
	public synchronized void setBoolean(String key, boolean value) {
		data.putBoolean(key, value);
	}
	public String getString(String key) {
		return data.getString(key);
	}
	public int getInt(String key) {
		return data.getInt(key);
	}
	public double getDouble(String key) {
		return data.getDouble(key);
	}
	public long getLong(String key) {
		return data.getLong(key);
	}
	public boolean getBoolean(String key) {
		return data.getBoolean(key);
	}
	
	public synchronized void setInputEvent(InputEvent event) {
		data.putParcelable("input", event);
	}
	
	/**
	 * 获取附带的InputEvent事件
	 * @return
	 */
	public InputEvent getInputEvent() {
		// Returns null when no "input" entry was stored.
		return (InputEvent) data.getParcelable("input");
	}

}
