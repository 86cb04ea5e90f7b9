/*
 * Wraps an Android Bundle as a command message. The integer command code is kept both in a field
 * and under KEY_CMD in the bundle, and a payload goes under one of the typed DATA_* keys or under
 * arbitrary keys. The constructor taking only a Bundle wraps that bundle without copying, so
 * writes through this object show up in the caller's bundle; the copy constructor copies the data
 * into a new Bundle. Setters do nothing when there is no bundle, and getters then return fallback
 * values.
 */
package com.brisato.lib.utils;

import android.os.Bundle;

public class ControlCmd
{
	public static final int CMD_EXTERNAL_SERVICE_ENABLE = 0;
	public static final int CMD_EXTERNAL_SERVICE_DATA_ENABLE = 1;
	public static final int CMD_NBK_ADD_TASK = 2;
	public static final int CMD_NBK_REMOVE_TASK = 3;
	public static final int CMD_NBK_GET_TASKS = 4;
	public static final int CMD_SWITCH_LR = 5;
	public static final int CMD_AUTO_RECONNECT = 6;
	public static final int CMD_UNKNOWN = -1;
	public static final String KEY_ENABLE = "enable";
	public static final String KEY_CMD = "cmd";

	public static final String DATA_BOOLEAN = "data_boolean";
	public static final String DATA_STRING = "data_string";
	public static final String DATA_BUNDLE = "data_bundle";
	public static final String DATA_INT = "data_int";
	public static final String DATA_DOUBLE = "data_double";
	
	public static final String ENABLE_KEY_MG = "enable_key";
	
	public static final int CMD_EX_CLIENT_SCAN_START = 10;
	public static final int CMD_EX_CLIENT_SCAN_STOP = 11;
	public static final int CMD_EX_CLIENT_SET_DEFUALT = 12;
	public static final int CMD_EX_CLIENT_SEND_DATA = 13;
	public static final int CMD_EX_CLIENT_CONN = 14;
	public static final int CMD_EX_CLIENT_DISCON = 15;
	public static final int CMD_EX_CLIENT_VIRTUAL_GAMEPAD_START = 16;
	public static final int CMD_EX_CLIENT_VIRTUAL_GAMEPAD_STOP = 17;
	public static final int CMD_EX_CLIENT_GET_CLIENT = 18;
	public static final int CMD_EX_CLIENT_IS_VIRTUAL_RUN = 19;
	public static final int CMD_EX_CLIENT_STATE_CHANGED = 20;
	public static final int CMD_EX_CLIENT_VIRTUAL_PLAYER = 21;
	public static final int CMD_EX_CLIENT_REV_DATA = 22;
	public static final int CMD_EX_CLIENT_SCAN_STATE_CHANGED = 23;
	public static final int CMD_EX_CLIENT_GET_SCAN = 24;
	public static final int CMD_EX_CLIENT_CUSTOM_CMD = 25;
	public static final int CMD_EX_CLIENT_DISCON_ALL = 26;
	public static final int CMD_EX_CLIENT_EXCLUDE = 27;
	public static final int CMD_EX_CLIENT_CONN_WITH_PING_RES = 28;
	public static final int CMD_EX_CLIENT_CONN_LAST_SERVER = 29;
	
	public static final int CMD_EX_SERVER_START = 30;
	public static final int CMD_EX_SERVER_STOP = 31;
	public static final int CMD_EX_SERVER_VIRTUAL_STATE = 32;
	public static final int CMD_EX_SERVER_GET_CLIENT = 33;
	public static final int CMD_EX_SERVER_VIRTUAL_START = 34;
	public static final int CMD_EX_SERVER_VIRTUAL_STOP = 35;
	public static final int CMD_EX_SERVER_CLIENT_STATE = 36;
	public static final int CMD_EX_SERVER_IS_RUNNING = 37;
	public static final int CMD_EX_SERVER_STATE = 38;
	public static final int CMD_EX_SERVER_REV_DATA = 39;
	public static final int CMD_EX_SERVER_SEND_DATA = 40;
	public static final int CMD_EX_SERVER_CUSTOM_CMD = 41;
	public static final int CMD_EX_SERVER_DEFAULT = 42;
	
	public static final int CMD_MG_GET_RATE_UPDATE = 43;

	public static final int CMD_MG_GET_RATE = 44;
	public static final int CMD_EX_SERVER_GET_CLIENT_BY_SERVER = 45;
	
	public static final int CMD_EX_SERVER_START_REVERSE = 46;
	
	public static final int CMD_EX_CLIENT_SET_REVERSE = 47;
	public static final int CMD_EX_CLIENT_CONN_REVERSE = 48;
	public static final int CMD_EX_GAMEPAD_STATE = 49;
	public static final int CMD_EX_GAMEPAD_DATA = 50;
	public static final int CMD_EX_GAMEPAD_REQ_START = 51;
	public static final int CMD_EX_GAMEPAD_REQ_STOP = 52;
	public static final int CMD_EX_GAMEPAD_NOTIFY_RES = 53;
	public static final int CMD_EX_SERVER_BROADCAST_REVERSE = 54;
	/**
	 * cmd mirrors KEY_CMD in data; setCmd updates both, but putInt(KEY_CMD, ...) changes only the
	 * bundle.
	 */
	private int cmd;
	public Bundle data;

	public void setCmd(int cmd)
	{
		this.cmd = cmd;
		// Without a bundle only the field changes, so getCmd and the bundle can disagree.
		if(data != null)data.putInt(KEY_CMD, cmd);
	}
	
	public int getCmd()
	{
		return cmd;
	}
	
	public ControlCmd(Bundle bun)
	{
		if (bun == null)
		{
			this.cmd = CMD_UNKNOWN;
			data = null;
		} else
		{
			// Bundle.getInt returns 0 for a missing key, so a bundle without KEY_CMD reads as
			// CMD_EXTERNAL_SERVICE_ENABLE, not CMD_UNKNOWN.
			this.cmd = bun.getInt(KEY_CMD);
			data = bun;
		}
	}

	public ControlCmd(ControlCmd copy)
	{
		// A null copy leaves cmd at 0 and data null, not CMD_UNKNOWN.
		if (copy != null)
		{
			this.cmd = copy.cmd;
			this.data = copy.data != null ? new Bundle(copy.data) : null;
		}
	}

	public ControlCmd(int cmd)
	{
		this.cmd = cmd;
		data = new Bundle();
		data.putInt(KEY_CMD, cmd);
	}

	public ControlCmd(int cmd, String value0, int value1)
	{
		this.cmd = cmd;
		data = new Bundle();
		data.putInt(KEY_CMD, cmd);
		// A null string is skipped, which leaves DATA_STRING absent; getDataString returns null
		// either way.
		if (value0 != null)
			setData(value0);
		setData(value1);
	}
	
	public ControlCmd(int cmd, String value)
	{
		this.cmd = cmd;
		data = new Bundle();
		data.putInt(KEY_CMD, cmd);
		if (value != null)
			setData(value);
	}

	public ControlCmd(int cmd, int value)
	{
		this.cmd = cmd;
		data = new Bundle();
		data.putInt(KEY_CMD, cmd);
		setData(value);
	}

	public ControlCmd(int cmd, Bundle value)
	{
		this.cmd = cmd;
		data = new Bundle();
		data.putInt(KEY_CMD, cmd);
		setData(value);
	}
	
	public boolean getDataBoolean(){
		return data != null?data.getBoolean(DATA_BOOLEAN,false):false;
	}
	
	public void setData(boolean value){
		if(data != null)data.putBoolean(DATA_BOOLEAN, value);
	}
	
	public String getDataString(){
		return data != null ? data.getString(DATA_STRING) : null;
	}

	public void setData(String value)
	{
		if (data != null)
			data.putString(DATA_STRING, value);
	}

	public int getDataInt()
	{
		// -255 signals a missing bundle; an absent DATA_INT in an existing bundle reads as 0.
		return data != null ? data.getInt(DATA_INT) : -255;
	}

	public void setData(int value)
	{
		if (data != null)
			data.putInt(DATA_INT, value);
	}

	public Bundle getDataBundle()
	{
		return data != null ? data.getBundle(DATA_BUNDLE) : null;
	}

	public void setData(Bundle value)
	{
		if (data != null)
			data.putBundle(DATA_BUNDLE, value);
	}

	public double getDataDouble()
	{
		// As with getDataInt, -255 means no bundle, while an absent DATA_DOUBLE reads as 0.0.
		return data != null ? data.getDouble(DATA_DOUBLE) : -255;
	}

	public void setData(double value)
	{
		if (data != null)
			data.putDouble(DATA_DOUBLE, value);
	}
	
	
	/**
	 * The flag is stored under KEY_ENABLE, not DATA_BOOLEAN, so it is read back by
	 * isExternalServiceEnable and isExternalServiceDataEnable rather than by getDataBoolean.
	 */
	public ControlCmd(int cmd,boolean enable){
		this.cmd = cmd;
		if(data == null){
			data = new Bundle();
		}
		data.putInt(KEY_CMD, cmd);
		if(data != null){
			data.putBoolean(KEY_ENABLE, enable);
		}
	}
	
	public boolean isExternalServiceEnable(){
		// Any other command code yields false, so a disabling command and an unrelated command
		// look the same to callers.
		return cmd == CMD_EXTERNAL_SERVICE_ENABLE?data.getBoolean(KEY_ENABLE,false):false;
	}
	
	public boolean isExternalServiceDataEnable(){
		return cmd == CMD_EXTERNAL_SERVICE_DATA_ENABLE?data.getBoolean(KEY_ENABLE,false):false;
	}
	
	public void putString(String key,String value){
		if(data != null){
			data.putString(key, value);
		}
	}
	
	public void putBoolean(String key,boolean value){
		if(data != null){
			data.putBoolean(key, value);
		}
	}
	
	public void putLong(String key,long value){
		if(data != null){
			data.putLong(key, value);
		}
	}
	
	public void putInt(String key,int value){
		if(data != null){
			data.putInt(key, value);
		}
	}
	
	public int getInt(String key){
		// -3 means no bundle and -2 means the key is absent, so the two cases can be told apart
		// from each other.
		return data != null?data.getInt(key,-2):-3;
	}
	
	public String getString(String key){
		return data != null?data.getString(key):null;
	}
	
	public long getLong(String key){
		// An absent key yields Bundle's own defaults, 0 here and false in getBoolean; -1 only
		// signals a missing bundle.
		return data != null?data.getLong(key):-1;
	}
	
	public boolean getBoolean(String key){
		return data != null?data.getBoolean(key):false;
	}
}
