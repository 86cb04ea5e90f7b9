/*
 * Holds values as text in a Hashtable, keeping Parcelable extras such as an InputEvent in a
 * separate "attach" bundle. getBundle flattens the map into a Bundle of string entries and nests
 * attach under "attach". The Bundle constructor reverses this by taking each value's toString, so
 * typed getters parse the text back and fall back to defaults.
 */
package com.brisato.lib.controller;

import android.os.Bundle;
import android.view.InputEvent;

import java.util.Hashtable;
import java.util.Map;

/**
 * 数据封装
 */
public class BundleData2 {
	protected Bundle   	   attach  = new Bundle();
	protected Map<String, String> data = new Hashtable<String, String>();
	public boolean isValid = true;//默认有效
	
	public BundleData2(){
		
	}
	
	/**
	 * 从Bundle构造数据，值以字符串形式保存，附加数据保存在"attach"中
	 * @param bun
	 */
	public BundleData2(Bundle bun){
		if (bun==null) {
			isValid = false;
		} else {
			data.putAll(getMap(bun));
			// Replaces the empty default with the bundle's "attach" entry, keeping the default when that
			// key is absent.
			Bundle bunAttach = bun.getBundle("attach");
			if (bunAttach != null) attach = bunAttach;
		}
	}
	
	
	/**
	 * Skips null keys and null values and stores toString of the rest; an int 5 becomes "5", while
	 * a nested bundle becomes its descriptive text.
	 */
	Map<String, String> getMap(Bundle bun) {
		Map<String, String> map = new Hashtable<String, String>();
		if (bun == null ) return map;
		for (String key : bun.keySet()) {
			if (key != null && bun.get(key) != null) {
				map.put(key, bun.get(key).toString());
			}
		}
		return map;
	}
	
	
	Bundle getBundle(){
		Bundle bun = new Bundle();
		if (data == null) return bun;
		for (String key : data.keySet()) {
			if (key != null && data.get(key) != null) {
				bun.putString(key, data.get(key));
			}
		}
		// Put last so the attach bundle replaces any string that the constructor copied under the
		// "attach" key.
		bun.putBundle("attach", attach);
		return bun;
	}
	
	/**
	 * 获取可之间发送的Bundle类型的数据
	 * @return
	 */
	public Bundle getSendBundle() {
		return getBundle();
	}
	
	public synchronized void setString(String key, String value) {
		// A null value is ignored, leaving any earlier value for the key in place.
		if (value != null) {
			data.put(key, value);
		}
	}
	public synchronized void setInt(String key, int value) {
		// Stores decimal text; setInt("k", -3) stores "-3", which getInt parses back to -3.
		data.put(key, value+"");
	}
	public synchronized void setDouble(String key, double value) {
		data.put(key, value+"");
	}
	public synchronized void setFloat(String key, float value) {
		data.put(key, value+"");
	}
	public synchronized void setLong(String key, long value) {
		data.put(key, value+"");
	}
	public synchronized void setBoolean(String key, boolean value) {
		data.put(key, value+"");
	}
	public String getString(String key) {
		return data.get(key);
	}
	public int getInt(String key) {
		// A missing key or text that fails to parse, such as "1.5" written by setFloat, gives 0
		// because the exception is swallowed.
		try{
			String data = this.data.get(key);
			if (data != null) return Integer.parseInt(data);
		}catch(Exception e){
			
		}
		return 0;
	}
	public double getDouble(String key) {
		try{
			String data = this.data.get(key);
			if (data != null) return Double.parseDouble(data);
		}catch(Exception e){
			
		}
		return 0.0D;
	}
	
	public float getFloat(String key){
		try{
			String data = this.data.get(key);
			if (data != null) return Float.parseFloat(data);
		}catch(Exception e){
			
		}
		return 0.0F;
	}
	
	public long getLong(String key) {
		try{
			String data = this.data.get(key);
			if (data != null) return Long.parseLong(data);
		}catch(Exception e){
			
		}
		return 0;
	}
	public boolean getBoolean(String key) {
		try{
			String data = this.data.get(key);
			// parseBoolean is true only for "true" in any letter case; any other stored text gives
			// false.
			if (data != null) return Boolean.parseBoolean(data);
		}catch(Exception e){
			
		}
		return false;
	}
	/**
	 * The default applies only when the key is absent; a stored value that is not "true" still
	 * gives false.
	 */
	public boolean getBoolean(String key, boolean defaultvalue) {
		try{
			String data = this.data.get(key);
			if (data != null) return Boolean.parseBoolean(data);
		}catch(Exception e){
			
		}
		return defaultvalue;
	}
	
	public synchronized void setInputEvent(InputEvent event) {
		attach.putParcelable("input", event);
	}
	
	/**
	 * 获取附带的InputEvent事件
	 * @return
	 */
	public InputEvent getInputEvent() {
		// Returns null when attach has no "input" entry.
		return (InputEvent) attach.getParcelable("input");
	}

}
