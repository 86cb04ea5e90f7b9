/*
 * Produces a device identifier string by falling through three sources in order: the build serial
 * if it passes sanity checks, then the secure Android ID setting, then a UUID derived from build
 * property lengths and the serial.
 */
package com.brisato.vr.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUuidFactory {

	public static String getDeviceId(Context context)
	{
		String sId = getPureDeviceId(context);
		return sId;
	}

	private static String getPureDeviceId(Context context){
		String m_szDevIDShort = "error";
		try {
			synchronized(DeviceUuidFactory.class) {
				m_szDevIDShort = Build.SERIAL;
		        
		        // Serials that are empty, "unknown", "null", seven characters or shorter, or
		        // starting with 12345678 are rejected, and the next source is tried.
		        if (m_szDevIDShort == null || TextUtils.isEmpty(m_szDevIDShort)
		        		|| TextUtils.equals("unknown", m_szDevIDShort)
		        		|| TextUtils.equals("null", m_szDevIDShort)
		        		|| m_szDevIDShort.length() <= 7
		        		|| m_szDevIDShort.startsWith("12345678")) {
					m_szDevIDShort = android.provider.Settings.Secure.getString(
							context.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
					// The Android ID is rejected if it is null, equals the listed constant, is
					// shorter than five characters or starts with 12345678.
					if (m_szDevIDShort == null
							|| "9774d56d682e549c".equals(m_szDevIDShort)
							|| m_szDevIDShort.length() < 5
							|| m_szDevIDShort.startsWith("12345678")) {
						m_szDevIDShort = getUniquePsuedoID();
					}
				}
			}
		} catch (Exception ex) {
			// On any exception the method returns the last value assigned: "error" if the serial
			// was never read, otherwise the rejected serial or Android ID.
			ex.printStackTrace();
		}
		return m_szDevIDShort;
	}

	public static String getUniquePsuedoID() {
		// ID built from the lengths of the device's build properties;
		// different devices may produce the same value.
		String m_szDevIDShort = "35"
				+ (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
		String serial = "";
		try {
			// SERIAL is read through reflection; if that throws, the constant "serial" is hashed
			// instead, so the low half of the UUID no longer varies by device.
			serial = Build.class.getField("SERIAL").get(null).toString();
			// The high 64 bits come from the hash of the nine-character prefix string and the low
			// 64 bits from the hash of the serial.
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
					.toString();
		} catch (Exception e) {
			serial = "serial";
		}
		// Combine the values into an identifier using the UUID class
		return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
				.toString();
	}
}
