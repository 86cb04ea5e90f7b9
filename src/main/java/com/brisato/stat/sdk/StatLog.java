/*
 * Wraps android.util.Log with one fixed tag, writing at any level only while the static DEBUG flag
 * is true; IStatSDK.enableLog sets it.
 */
package com.brisato.stat.sdk;

public class StatLog {
	/**
	 * False by default, so the SDK stays silent until logging is enabled.
	 */
	public static boolean DEBUG = false;
	public static final String TAG = "Proto SDK";

    public static void v(String content){
        if(DEBUG){
        	android.util.Log.v(TAG, content);
        }
    }

    public static void d(String content){
        if(DEBUG){
        	android.util.Log.d(TAG, content);
        }
    }

    public static void i(String content){
        if(DEBUG){
    		android.util.Log.i(TAG, content);
        }
    }


    public static void e(String content){
        if(DEBUG){
    		android.util.Log.e(TAG, content);
        }
    }
    public static void w(String content){
        if(DEBUG){
    		android.util.Log.w(TAG, content);
        }
    }

   

}
