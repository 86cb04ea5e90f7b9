/*
 * Holds one shared set of SDK settings: fields start from their initializers, then
 * loadingConfiguration(Context) overwrites them from the key=value asset "nibirusdk.config", which
 * the private static loader parses into a map. Debug is read before the timing keys because their
 * lower bounds are skipped in debug, and AUTO_LOAD_MOUSE is adjusted only after USE_BTN_START is
 * known. Other code reads the public mutable fields directly from the singleton. Static helpers
 * also find the launch activity class of the app's package and test whether a Context is that
 * activity.
 */
package com.brisato.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.brisato.lib.controller.GlobalLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Map;

public class BrisatoConfig {
	
	private final static String TAG = "BrisatoConfig";
	
	public static final String DEFAULT_CHANNEL = "N0000";
	
	/**
	 * Milliseconds in one minute (60,000); every time field below is a count of minutes times
	 * this.
	 */
	public static final long ONE_MIN = 60 * 1000;
	
	public boolean DEBUG = false;
	
	public boolean TEST_SERVER = false;
	
	public boolean HOST_MODE = false;
	
	public boolean SUPPORT_LR2 = false;
	
	public boolean FACTORY_TEST = false;
	
	public boolean REMOTE_GAME = false;
	
	public boolean VR_MODE = false;
	
	public boolean SUPPORT_FULL_SCREEN_MODE = true;
	
	public boolean CHECK_DRIVER = true;
	
	public boolean AUTO_CONN_GUIDE = false;
	
	public boolean AUTO_GAME_GUIDE = true;
	
	// 锁定玩家
	public boolean LOCK_PLAYER_ORDER = false;
	
	// Aoto Load Mouese
	public boolean AUTO_LOAD_MOUSE = false;
	
	// 支持多人
	public boolean SUPPORT_MULITPLAYER = false;
	
	public boolean IS_SHOW_ONLY_IN_LAUNCHER = false;
	
	public boolean SELECT_FORCE_EXIT = false;
	
	public boolean TOUCH_GAME = false;
	
	public boolean USE_BTN_START = false;
	
	public boolean BACK_ADD_SELECT = true;
	
	public boolean IS_DRIVER = false;
	
	public boolean OVERSEA = false;
	
	public boolean IS_TV = false;
	
	public boolean USE_BACK_SELECT = false;
	
	public boolean KEEP_SCREEN_ON = true;
	
	public boolean ENABLE_BRISATO_MENU = true;

	public boolean USE_THUMBR = false;
	
	public int BACK_BUTTON = KeyEvent.KEYCODE_BUTTON_SELECT;
	
	public int ENTER_KEY = 99;
	
	public int SDK_MODE = 1;
	
	public long INTERVAL_TIME = 30 * ONE_MIN;
	
	/**
	 * Starts at one tenth of INTERVAL_TIME, 1,800,000 / 10 = 180,000 ms; loadingConfiguration
	 * recomputes it whenever "checktime" is present, so the ratio holds.
	 */
	public long FORCE_CHECK_TIME = INTERVAL_TIME / 10;
	
	public long UPDATE_TIP_TIME = 720 * ONE_MIN;
	
	public long CHECK_SHOW_TIME = 60 * ONE_MIN;
	
	public String CHANNEL_CODE = DEFAULT_CHANNEL;
	
	public int BRISATO_CODE = 1;
	
	public String UNITY_OBJ = "BrisatoObj";
	
	public String PACKAGE_NAME = "";
	
	
	private static BrisatoConfig self;
	
	/**
	 * Lazily creates one instance; synchronized so two threads calling first cannot create two,
	 * though the public fields themselves are read and written without locking.
	 */
	public static synchronized BrisatoConfig getInstance() {
		if (self == null) {
			self = new BrisatoConfig();
		}
		return self;
	}
	
	/**
	 * Returns false, leaving fields as they were, when context is null or the asset is missing or
	 * has no usable entries; PACKAGE_NAME is set in the second case. Absent numeric and string
	 * keys keep current values, but absent boolean keys are reset to false or to the given
	 * default.
	 */
	public boolean loadingConfiguration(Context context) {
		if (context == null) {
			return false;
		}
		
		PACKAGE_NAME = context.getPackageName();
		
		Map<String, String> config = loadingConfiguration(context, "nibirusdk.config");
		// The loader returns an empty map, never null, for a missing asset, so the size check is
		// what catches that case.
		if (config == null || config.size() == 0) {
			return false;
		}
		
		// Debug must be read first, because the "checktime" and "brisato_check_time" limits below
		// only apply when DEBUG is false.
		String value = config.get("debug");
		if (value != null && value.trim().equals("1")) {
			GlobalLog.DEBUG = true;
			DEBUG = GlobalLog.DEBUG;
			Log.v(TAG, "enable dubug mode: " + GlobalLog.DEBUG);
		} else {
			GlobalLog.DEBUG = false;
			DEBUG = GlobalLog.DEBUG;
			Log.v(TAG, "enable dubug mode: " + GlobalLog.DEBUG);
		}
		
		value = config.get("checktime");
		if (value != null) {
			long inter = 30;
			try {
				inter = Long.parseLong(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A parse failure keeps 30; outside debug anything below 10, negatives included,
			// becomes 30. Example: checktime=5 gives INTERVAL_TIME 1,800,000 and FORCE_CHECK_TIME
			// 180,000; with debug=1 it stays 5, giving 300,000 and 30,000.
			if (inter < 10 && !DEBUG) {
				inter = 30;
			}
			INTERVAL_TIME = inter * ONE_MIN;
			FORCE_CHECK_TIME = INTERVAL_TIME / 10;
			GlobalLog.v("set interval time: " + inter + " min");
		}
		
		value = config.get("brisato_check_time");
		if (value != null) {
			long showTime = 60;
			try {
				showTime = Long.parseLong(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Same scheme with a floor of 1: brisato_check_time=0 becomes 60, so CHECK_SHOW_TIME
			// is 3,600,000 ms unless debug.
			if (showTime < 1 && !DEBUG) {
				showTime = 60;
			}
			CHECK_SHOW_TIME = showTime * ONE_MIN;
			GlobalLog.v("set brisato check interval time: " + showTime + " min");
		}
		
		value = config.get("update_time");
		if (value != null) {
			long time = 720;
			try {
				time = Long.parseLong(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// No lower bound here, so 0 or a negative value is stored as is.
			UPDATE_TIP_TIME = time * ONE_MIN;
			GlobalLog.v("set update display time: " + time + " min");
		}

		value = config.get("class_version");
		if (value != null) {
			int version = 1;
			try {
				version = Integer.parseInt(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			BRISATO_CODE = version;
			GlobalLog.v("set class version: " + version);
		} else {
			GlobalLog.v("set class version failed");
		}
		
		value = config.get("channel_code");
		if (value != null) {
			CHANNEL_CODE = value;
			GlobalLog.v("set channel version: " + value);
		} else {
			GlobalLog.v("set channel version failed");
		}
		
		value = config.get("test_server");
		// The one-argument getBooleanValue turns an absent key into false, so
		// SUPPORT_FULL_SCREEN_MODE, CHECK_DRIVER and AUTO_GAME_GUIDE, whose fields start true, end
		// up false unless the file sets them to "1".
		TEST_SERVER = getBooleanValue(value);
		
		value = config.get("enter_key");
		if (value != null) {
			int key = 99;
			try {
				key = Integer.parseInt(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ENTER_KEY = key;
			GlobalLog.v("set enter key: " + ENTER_KEY);
		}

		value = config.get("unity_obj");
		if (value != null) {
			UNITY_OBJ = value;
		}
		
		value = config.get("host_mode");
		HOST_MODE = getBooleanValue(value);
		
		value = config.get("support_lr2");
		SUPPORT_LR2 = getBooleanValue(value);
		
		value = config.get("factory");
		FACTORY_TEST = getBooleanValue(value);
		
		value = config.get("remote_game");
		REMOTE_GAME = getBooleanValue(value);
		
		value = config.get("vr_mode");
		VR_MODE = getBooleanValue(value);

		value = config.get("full_screen_mode");
		SUPPORT_FULL_SCREEN_MODE = getBooleanValue(value);
		
		value = config.get("auto_check_driver");
		CHECK_DRIVER = getBooleanValue(value);
		
		value = config.get("auto_check_conn");
		AUTO_CONN_GUIDE = getBooleanValue(value);
		
		value = config.get("auto_show_guide");
		AUTO_GAME_GUIDE = getBooleanValue(value);
		
		value = config.get("lock_player");
		LOCK_PLAYER_ORDER = getBooleanValue(value);
		
		value = config.get("auto_load_mouse");
		AUTO_LOAD_MOUSE = getBooleanValue(value, false);
		
		value = config.get("support_moreplayer");
		SUPPORT_MULITPLAYER = getBooleanValue(value, false);
		
		value = config.get("show_only_launcher");
		IS_SHOW_ONLY_IN_LAUNCHER = getBooleanValue(value, false);
		
		value = config.get("select_force_exit");
		SELECT_FORCE_EXIT = getBooleanValue(value, false);
		
		value = config.get("touch_game");
		TOUCH_GAME = getBooleanValue(value, false);
		
		value = config.get("use_btn_start");
		USE_BTN_START = getBooleanValue(value, false);
		
		value = config.get("back_add_select");
		BACK_ADD_SELECT = getBooleanValue(value, true);
		
		value = config.get("is_driver");
		IS_DRIVER = getBooleanValue(value, false);
		
		value = config.get("oversea");
		OVERSEA = getBooleanValue(value, false);
		
		value = config.get("is_tv");
		IS_TV = getBooleanValue(value, false);
		
		value = config.get("use_back_select");
		USE_BACK_SELECT = getBooleanValue(value, false);
		
		value = config.get("keep_screen_on");
		KEEP_SCREEN_ON = getBooleanValue(value, true);
		
		value = config.get("enable_brisato_menu");
		ENABLE_BRISATO_MENU = getBooleanValue(value, true);
		
		value = config.get("use_thumbr");
		USE_THUMBR = getBooleanValue(value, false);
		
		// Runs after both flags are read and overrides the file, so auto_load_mouse only takes
		// effect when use_btn_start=1; moving it above the reads would let the file value win.
		if (!USE_BTN_START) {
			AUTO_LOAD_MOUSE = true;
		}
		
		// Exact, case-sensitive match on the trimmed value: "google" gives 2, "brisato_google"
		// gives 3, absent or anything else gives 1.
		value = config.get("sdk");
		if (value == null) {
			SDK_MODE = 1;
		} else if (value.equals("google")) {
			SDK_MODE = 2;
		} else if (value.equals("brisato_google")) {
			SDK_MODE = 3;
		} else {
			SDK_MODE = 1;
		}
		
		// An unrecognised value such as "menu" matches no branch and leaves BACK_BUTTON unchanged,
		// whereas an absent key resets it to the select button.
		value = config.get("back_btn");
		if (value == null) {
			BACK_BUTTON =  KeyEvent.KEYCODE_BUTTON_SELECT;
		} else if (TextUtils.equals(value, "back")) {
			BACK_BUTTON =  KeyEvent.KEYCODE_BACK;
		} else if (TextUtils.equals(value, "select")) {
			BACK_BUTTON = KeyEvent.KEYCODE_BUTTON_SELECT;
		}

		GlobalLog.d(" ========== SDK CONFIG ============ ");
		GlobalLog.d(this.toString());
		GlobalLog.d(" ========== SDK CONFIG ============ ");
		
		return true;
	}
	
	private boolean getBooleanValue(String value) {
		boolean ret = false;
		if (value != null) {
			if ("1".equals(value.trim())) {
				ret = true;
			} else if ("0".equals(value.trim())) {
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * After trimming, "1" gives true and "0" false; null or other text such as "true" returns
	 * defaultValue. The one-argument form above behaves like this with false.
	 */
	private boolean getBooleanValue(String value, boolean defaultValue) {
		boolean ret = defaultValue;
		if (value != null) {
			if ("1".equals(value.trim())) {
				ret = true;
			} else if ("0".equals(value.trim())) {
				ret = false;
			}
		}
		
		return ret;
	}

	/**
	 * ENTER_KEY, UNITY_OBJ, BACK_BUTTON and the flags read from lock_player onward do not appear
	 * in this dump.
	 */
	@Override
	public String toString() {
		return "BrisatoConfig [DEBUG=" + DEBUG + ", TEST_SERVER="
				+ TEST_SERVER + ", HOST_MODE=" + HOST_MODE
				+ ", SUPPORT_LR2=" + SUPPORT_LR2 + ", FACTORY_TEST="
				+ FACTORY_TEST + ", REMOTE_GAME=" + REMOTE_GAME
				+ ", VR_MODE=" + VR_MODE + ", SUPPORT_FULL_SCREEN_MODE="
				+ SUPPORT_FULL_SCREEN_MODE + ", CHECK_DRIVER=" + CHECK_DRIVER
				+ ", AUTO_CONN_GUIDE=" + AUTO_CONN_GUIDE + ", AUTO_GAME_GUIDE="
				+ AUTO_GAME_GUIDE + ", SDK_MODE="
				+ SDK_MODE + ", INTERVAL_TIME=" + INTERVAL_TIME
				+ ", FORCE_CHECK_TIME=" + FORCE_CHECK_TIME
				+ ", UPDATE_TIP_TIME=" + UPDATE_TIP_TIME + ", CHANNEL_CODE="
				+ CHANNEL_CODE + ", BRISATO_CODE=" + BRISATO_CODE
				+ ", CHECK_SHOW_TIME=" + CHECK_SHOW_TIME
				+ ", PACKAGE_NAME=" + PACKAGE_NAME + "]";
	}


	/**
	 * Returns a Hashtable of trimmed pairs; a read error keeps the pairs read so far, and a
	 * repeated key replaces the earlier value.
	 */
	private static Map<String, String> loadingConfiguration(Context context, String name) {
		Map<String, String> config = new Hashtable<String, String>();
		
		InputStream ip;
		try {
			AssetManager am = context.getAssets();
			ip = am.open(name);
			if (ip == null) {
				return config;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return config;
		}
		
		BufferedReader br = new BufferedReader(new InputStreamReader(ip));
		
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				// split("=") cuts at every "=" and drops trailing empty pieces: "channel_code = A1
				// " gives key "channel_code" and value "A1", "url=a=b" keeps only "a", and "key="
				// yields one piece and fails the length check.
				String[] sp = line.split("=");
				if (sp.length >= 2) {
					String key = sp[0].trim();
					String val = sp[1].trim();
					//如果value为空，或者是以#开头，则跳过
					if(val.length() == 0 || key.startsWith("#")){
						continue;
					}
					config.put(key, val);
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return config;
	}
	
	/**
	 * True only when the Context's runtime class name equals the launch activity's name exactly;
	 * an Application context, a subclass, or an app with no launcher entry gives false.
	 */
	public static boolean isLauncherActivity(Context context) {
		if (context == null) {
			return false;
		}
		String launcherActivity = getLauncherActivity(context);
		if (launcherActivity == null 
				|| !TextUtils.equals(context.getClass().getName(), launcherActivity)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the component class of the app's own launch intent, or null when no launcher entry
	 * exists or the package lookup throws NameNotFoundException.
	 */
	public static String getLauncherActivity(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			String packagename = pInfo.applicationInfo.packageName;

			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packagename);
			if(intent != null ) {
				ComponentName cn = intent.getComponent();
				String className = cn.getClassName();
				return className;
			}
				
			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		return null;
	}
}
