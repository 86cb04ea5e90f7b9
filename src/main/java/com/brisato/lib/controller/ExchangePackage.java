/*
 * Frames and unframes byte messages exchanged between controller endpoints. Each frame starts with
 * a three-byte header chosen by an integer flag, followed by fields written through ByteBuilder
 * and read back through ByteParser. The getSendPackage overloads build outgoing frames from a flag
 * and a content array. getPackage reads the layout of the statePort overload (header, 8-byte time,
 * 4-byte statePort, 4-byte length, content) and keeps the content with its own parser for callers.
 */
package com.brisato.lib.controller;

import android.util.Log;

import com.brisato.lib.utils.ByteBuilder;
import com.brisato.lib.utils.ByteParser;

import java.util.Arrays;

public class ExchangePackage {
	
	/**
	 * Flags run from 0 to 11 in declaration order. getHeadFlag decodes only INPUT through PKG (0
	 * to 6), so the SEND_ flags map to header bytes for sending but are never returned when
	 * parsing.
	 */
	public static final int INPUT = 0;
	public static final int SPEC = INPUT + 1;
	public static final int FEEDBACK = SPEC + 1;
	public static final int FEEDBACK_EVENT = FEEDBACK + 1;
	public static final int FEEDBACK_MOTOR = FEEDBACK_EVENT + 1;
	public static final int CUSTOM = FEEDBACK_MOTOR + 1;
	public static final int PKG = CUSTOM + 1;
	public static final int SEND_SYNC_STATE = PKG + 1;
	public static final int SEND_APP_LIST = SEND_SYNC_STATE + 1 ;
	public static final int SEND_CONN_DEVICE = SEND_APP_LIST + 1;
	public static final int SEND_CONN_WIFI = SEND_CONN_DEVICE+1;
	public static final int SEND_DISCONN_DEVICE = SEND_CONN_WIFI+1;
	
	/**
	 * Every header here has the form 0, x, -1 and differs only in the middle byte. customHeader
	 * and sendAppListHeader hold the same bytes, so a received frame with those bytes decodes as
	 * CUSTOM.
	 */
	static final byte[] inputHeader = {0, -2, -1};
	static final byte[] specHeader = {0, -1, -1};
	static final byte[] feedbackHeader = {0, -3, -1};
	static final byte[] feedbackEventHeader = {0, -4, -1};
	static final byte[] motorHeader = {0, -5, -1};
	static final byte[] customHeader = {0, -22, -1};
	static final byte[] pkgHeader = {0, -6, -1};
	static final byte[] sensorHeader = {0, -16, -1};
	
	static final byte[] setFeedbackHeader = {0, -24, -1};
	static final byte[] PCDeviceHeader = {0, -23, -1};
	static final byte[] appStateHeader = {0, -32, -1};
	
	
	static final byte[] sendSyncHeader = {0, -29, -1};
	static final byte[] receiveSyncHeader = {0, -31, -1};
	
	static final byte[] appListHeader = {0, -28, -1};
	static final byte[] connectDeviceHeader = {0, -27, -1};
	static final byte[] connectWifiHeader = {0, -26, -1};
	static final byte[] disconnectDeviceHeader = {0, -25, -1};
	
	static final byte[] sendAppListHeader = {0, -22, -1};
	static final byte[] sendConnDeviceHeader = {0, -21, -1};
	static final byte[] sendConnWifiHeader = {0, -20, -1};
	
	public long time;
	public int length;
	public int player;
	public int statePort;
	public int head;
	private byte[] content;
	ByteParser parser;
	
	/**
	 * Returns the shared static array itself, not a copy. It returns null for any flag without a
	 * case, including SEND_DISCONN_DEVICE.
	 */
	public static byte[] getHeadBytes(int head) {
		switch (head) {
		case INPUT: return inputHeader;
		case SPEC: return specHeader;
		case FEEDBACK: return feedbackHeader;
		case FEEDBACK_EVENT: return feedbackEventHeader;
		case FEEDBACK_MOTOR: return motorHeader;
		case CUSTOM: return customHeader;
		case PKG: return pkgHeader;
		case SEND_SYNC_STATE: return sendSyncHeader;
		
		case SEND_APP_LIST: return sendAppListHeader;
		case SEND_CONN_DEVICE: return sendConnDeviceHeader;
		case SEND_CONN_WIFI: return sendConnWifiHeader;
		}
		return null;
	}
	
	public static ExchangePackage getPackage(byte[] data) {
		// header: 3 head bytes, 8 bytes time, 4 bytes statePort, 4 bytes length
		if(data==null || data.length<(3+8+4*2)) return null;
		
		ByteParser p = new ByteParser(data);
		ExchangePackage result = new ExchangePackage();
		byte[] checkhead = new byte[3];
		p.nextByteArray(checkhead);
		result.head = getHeadFlag(checkhead);
		// getHeadFlag returns -1 for any unrecognized header, so unknown frames are logged and
		// dropped before any further field is read.
		if(result.head<0) {
			Log.e("exchange", "unknown package: "+Arrays.toString(checkhead));
			return null;
		}

		result.time = p.nextLong();
		result.statePort = p.nextInt();
		result.length = p.nextInt();
		p.close();
		
		// The declared length is checked before anything is copied; a negative value or one over
		// 2048 rejects the frame.
		if(result.length<0 || result.length>2048){
			Log.w("exchange", "invalid package, may use old version");
			return null;
		}
		// For every head except CUSTOM, the first content byte (offset 19) is also stored as
		// player. The cast sign-extends it, so a byte of 0xFF gives -1.
		if(result.head!=CUSTOM && data.length>3+8+4*2) result.player = data[3+8+4*2];
		
		// Copies offsets 19 through 19+length-1, so length 5 takes offsets 19 to 23. If data is
		// shorter than that, Arrays.copyOfRange pads the tail with zero bytes.
		result.content = Arrays.copyOfRange(data, 3+8+4*2, result.length+3+8+4*2);
		// Each package gets its own parser over the copied content, so reads through getParser do
		// not depend on the input array.
		result.parser = new ByteParser(result.content);
		
		return result;
	}
	
	static int getHeadFlag(byte[] check) {
		if(check==null) return -1;
		if(Arrays.equals(inputHeader, check))		return INPUT;
		if(Arrays.equals(specHeader, check))		return SPEC;
		if(Arrays.equals(feedbackHeader, check))	return FEEDBACK;
		if(Arrays.equals(feedbackEventHeader, check))	return FEEDBACK_EVENT;
		if(Arrays.equals(motorHeader, check))		return FEEDBACK_MOTOR;
		if(Arrays.equals(customHeader, check))		return CUSTOM;
		if(Arrays.equals(pkgHeader, check))			return PKG;
		return -1;
	}

	/**
	 * Writes the header, time and length with no statePort field, so its frames are four bytes
	 * shorter than the layout getPackage reads.
	 */
	public static byte[] getSendPackage(int headflag, byte[] content, long time) {
		if(content==null) return null;
		
		byte[] head = getHeadBytes(headflag);
		
		ByteBuilder builder = new ByteBuilder();
		builder.writeByteArray(head);
		
		builder.writeLong(time);
		builder.writeInt(content.length);
		
		builder.writeByteArray(content);

		byte[] result = builder.build();
		builder.close();
		return result;
	}
	
	/**
	 * Writes the layout that getPackage parses and stamps it with the current wall-clock time;
	 * null content yields null.
	 */
	public static byte[] getSendPackage(int headflag, int statePort, byte[] content) {
		if(content==null) return null;
		
		byte[] head = getHeadBytes(headflag);
		
		ByteBuilder builder = new ByteBuilder();
		builder.writeByteArray(head);
		
		builder.writeLong(System.currentTimeMillis());
		builder.writeInt(statePort);
		builder.writeInt(content.length);
		
		builder.writeByteArray(content);

		byte[] result = builder.build();
		builder.close();
		return result;
	}

	public byte[] getContent() {
		return content;
	}
	
	public ByteParser getParser() {
		return parser;
	}
}
