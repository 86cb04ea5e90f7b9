/*
 * Produces a device identifier in three steps. It uses Build.SERIAL when it passes sanity checks,
 * then ANDROID_ID, and finally a UUID built from build property lengths and the serial.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUuidFactory {
	
    public static String getDeviceId(Context context) {
    	
    	String code = getPureDeviceId(context);
    	
        return code;
    }
    
    private static String getPureDeviceId(Context context)
    {
    	String m_szDevIDShort = null;
    	
    	try {
    		
    		synchronized(DeviceUuidFactory.class)
    		{
				m_szDevIDShort = Build.SERIAL;
                
				// fall back to ANDROID_ID, then to a pseudo id, when the serial looks invalid
				if (m_szDevIDShort == null || TextUtils.isEmpty(m_szDevIDShort) || 
						TextUtils.equals(Build.UNKNOWN, m_szDevIDShort) || 
						TextUtils.equals("null", m_szDevIDShort) ||
						m_szDevIDShort.length() <= 7 || m_szDevIDShort.startsWith("12345678"))
				{
					// ANDROID_ID is used unless it is null, shorter than five characters, starts
					// with 12345678 or equals one specific rejected value.
					m_szDevIDShort = Settings.Secure.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					
					if (m_szDevIDShort == null || "9774d56d682e549c".equals(m_szDevIDShort) || 
							m_szDevIDShort.length() < 5 || m_szDevIDShort.startsWith("12345678")) {
						m_szDevIDShort = getUniquePsuedoID();
					}
				}
    		
    		}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	
		// If an exception is thrown, the last value assigned is returned, which may be the
		// rejected serial or null.
		return m_szDevIDShort;
    }

    /**
     * Each of the seven digits after the "35" prefix is a property length mod 10; for example, a
     * seven-character BOARD gives 7. The prefix's hashCode forms the high 64 bits of the UUID and
     * the serial's hashCode the low 64 bits. If the reflective read fails, the literal "serial" is
     * hashed instead.
     */
    public static String getUniquePsuedoID() {
        // id built from the lengths of build properties combined with the serial
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);
        	try {
        		String serial = android.os.Build.class.getField("SERIAL").get(null).toString();
        		return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        	} catch (Exception e) {
        		return new UUID(m_szDevIDShort.hashCode(), "serial".hashCode()).toString();
        	}
    }

}
