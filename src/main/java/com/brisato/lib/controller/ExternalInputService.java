/*
 * Tracks external input devices such as gamepads and keyboards and turns their key and motion
 * events into controller events. Devices are found either by ExternalInputDeviceManager on Android
 * 16 and later or by a polling thread. scanDeviceList asks a remote service or a recommendation
 * service for a key map and adds or removes GeneralDevice entries in the shared
 * ControllerDeviceList. handleExternalInput resolves the device info and player order, then hands
 * off to handleKeyEvent or handleMotionEvent. Those remap codes through the device key map and
 * route by mService.mSdkMode: mode 2 injects system events, mode 3 does both, and other modes post
 * controller events. Per-device hat and trigger state persists between events, and exit() clears
 * mService, which ends the polling loop.
 */
package com.brisato.lib.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brisato.lib.BTDevice;
import com.brisato.lib.BTUtil;
import com.brisato.lib.ControllerDeviceInfo;
import com.brisato.lib.utils.ControllerKeyMapManager;
import com.brisato.lib.utils.BrisatoRecomdService;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class ExternalInputService {
	ControllerServiceImpl mService;
	ControllerDeviceList mControllerDeviceList;

	ExternalInputDeviceManager mInputManager;
	CheckDeviceThread mCheckThread;
	
	/**
	 * Maps a device name to its input device id, filled by scanDeviceList, getDeviceId and
	 * refreshDeviceIdInfo. Two devices with the same name keep only the last id put.
	 */
	Map<String,Integer> mDeviceNameMap = new Hashtable<String,Integer>();
	
	/**
	 * Holds, per device id, the last key sent down for the hat, so a hat change can release the
	 * previous key first. The SparseIntArray default of 0 means no key is held.
	 */
	SparseIntArray mHatKeyMap = null;
	/**
	 * Holds, per device id, a two-element array of the last action sent for L2 in [0] and R2 in
	 * [1]. The values are KeyEvent actions: 0 is down and 1 is up.
	 */
	SparseArray<int[]> mLR2KeyMap = null;

	/**
	 * When set, handleBackButton also emits BUTTON_SELECT alongside the back key.
	 */
	private boolean backAddSelect = false;
	/**
	 * When set, a BACK press is not translated: handleBackButton returns 0 and at most schedules a
	 * delayed SELECT.
	 */
	private boolean isUseBackSelect = false;
	/**
	 * Lets events whose device has no known info still be processed even when the id is outside
	 * 1..65534 or the platform is below 12.
	 */
	private boolean isEnableTrans2BrisatoEvent = false;

	public void updateBackAddSelect(boolean isBackSelect) {
		backAddSelect = isBackSelect;
	}

	public void setUseBackSelect(boolean isBackSelect) {
		isUseBackSelect = isBackSelect;
	}

	/**
	 * Fallback key map, returned by the lookups when no device-specific map is found and
	 * isInternal is false.
	 */
	ControllerDeviceInfo mDefaultControllerInfo= null;
	
	/**
	 * On Android 16 or later, device discovery is left to ExternalInputDeviceManager, which
	 * receives this object; on older versions a CheckDeviceThread is started to poll instead.
	 */
	ExternalInputService(ControllerServiceImpl service) {
		mService = service;
		mControllerDeviceList = ControllerDeviceList.getControllerDeviceList();

		mHatKeyMap = new SparseIntArray();
		mLR2KeyMap = new SparseArray<int[]>();

		mDefaultControllerInfo = ControllerDeviceInfo.getGoogleDeviceInfo();

		if (BTUtil.getAndroidVersion() >= 16) {
			mInputManager = new ExternalInputDeviceManager(service, this);
		} else {
			mCheckThread = new CheckDeviceThread();
			mCheckThread.start();
		}
	}
	
	/**
	 * Copies each positive entry of the default key map into the default info as a pair from index
	 * to keycode. For example, keymap[96] = 99 adds the pair 96->99, while zero or negative
	 * entries are skipped. The result is then published to ControllerDeviceList.
	 */
	void initDefaultControllerInfo() {
		if ( mDefaultControllerInfo == null ) {
			mDefaultControllerInfo = ControllerDeviceInfo.getGoogleDeviceInfo();
		}

		int[] keymap = KeyMapLoader.getDefaultControllerKeyMap(mService.getContext());
		if ( keymap != null ) {
    		for ( int i=0; i<keymap.length; i++ ) {
    			if ( keymap[i] > 0 ) {
        			mDefaultControllerInfo.addKeyPair(i, keymap[i]);
        			GlobalLog.v("add default pair from controller.xml : " + i + "->" + keymap[i]);
    			}
    		}
		}
    	
    	ControllerDeviceList.setDefaultControllerInfo(mDefaultControllerInfo);
	}
	
	/**
	 * Loops while mService is non-null. It sleeps 10 s while the service is disabled, otherwise
	 * scans and sleeps 5 s. An interrupt is only logged, so only exit() clearing mService ends the
	 * loop.
	 */
	class CheckDeviceThread extends Thread {
		public void run() {
			while(mService != null ) {
				if ( !mService.isEnable ) {
					try {
						this.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				scanDeviceList();
				try {
					this.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Skips the scan while the service is disabled or an SDK activity is active. First pass: each
	 * reported id is recorded by name; an already tracked non-default device gets its key map
	 * refreshed, and any other device becomes a GeneralDevice only if a specific key map exists.
	 * Second pass: tracked devices no longer reported and not the default device are removed and
	 * synced as disconnected with state 3.
	 */
	void scanDeviceList() {
		if ( mService != null && (!mService.isEnable || mService.isSDKActivity()) ) {
			return;
		}
		
		int[] ids = InputDevice.getDeviceIds();

		if ( ids == null ) {
			return;
		}
		for ( int id : ids ) {
			InputDevice idev = InputDevice.getDevice(id);
			if ( idev != null ) {
				mDeviceNameMap.put(idev.getName(), idev.getId());
			}
			// An already tracked device must not be added a second time, so it skips the
			// new-device check.
			boolean resup = updatePreviousDevice(id);
			if ( resup ) {
				continue;
			}

			GeneralDevice res = checkGenDevice(id);
			if ( idev != null && res != null ) {
				GlobalLog.v("CHECK DEVICE: " + idev.getName() + " res: " + res);
			}

			if ( res != null ) {
				GlobalLog.e("ADD GEN DEVICE: " + res);
				// A device with a real key map replaces the placeholder default device that
				// handleExternalInput may have created.
				ControllerDeviceList.clearDefaultDevice();
				mControllerDeviceList.addGenDevice(res);
				mService.syncControllerState(res);
			}
		}
		// Removal runs after all additions, so a device added in this scan is still reported and
		// stays in the list.
		List<GeneralDevice> list = mControllerDeviceList.getGenDeviceList();
		for ( GeneralDevice dev:list ) {
			if ( InputDevice.getDevice(dev.getDeviceId()) == null && !ControllerDeviceList.isDefaultDevice(dev) ) {
				mControllerDeviceList.removeGenDevice(dev.getDeviceId());
				dev.setConnected(false);
				dev.setState(3);
				mService.syncControllerState(dev);
			}
		}
	}
	
	/**
	 * Runs the key map load on a new thread, because it may call the remote service; it sets up
	 * the default info first and then scans.
	 */
	public void loadControllerKeyMap() {
		new Thread(new LoadControllerKeyMapRunnable()).start();
	}

	class LoadControllerKeyMapRunnable implements Runnable {
		@Override
		public void run() {
			if ( mService == null || mService.getContext() == null ) {
				return;
			}
			initDefaultControllerInfo();
			scanDeviceList();
		}
	}
	
	/**
	 * Returns true whenever the id belongs to a tracked non-default device, even if no new key map
	 * is found; in that case the old info is kept. When a map is found, the device is re-added
	 * with the new info.
	 */
	public boolean updatePreviousDevice(int id) {
		InputDevice device = InputDevice.getDevice(id);
		if ( device == null ) {
			return false;
		}
		GeneralDevice dev = mControllerDeviceList.getGenDeviceById(id);
		if ( dev != null && !ControllerDeviceList.isDefaultDevice(dev) ) {
			GlobalLog.w("EXIST DEVICE: " + id);
			ControllerDeviceInfo info = getControllerKeyMap(device, true);
			if ( info != null ) {
				dev.setDeviceInfo(info);
				mControllerDeviceList.addGenDevice(dev);
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Passes isInternal = true, so devices without a specific key map yield null instead of the
	 * default. Only mapped devices become a connected GeneralDevice with state 1 and the current
	 * time as connect time.
	 */
	public GeneralDevice checkGenDevice(int id) {
		GeneralDevice res = null;
		InputDevice device = InputDevice.getDevice(id);
		if ( device != null ) {
			ControllerDeviceInfo info = getControllerKeyMap(device, true);
			if ( info == null ) {
				return null;
			}
			
			GeneralDevice dev = new GeneralDevice(device, null);
			dev.setDeviceInfo(info);
			dev.setConnected(true);
			dev.setConnectTime(System.currentTimeMillis());
			dev.setState(1);

			res = dev;
		}
		return res;
	}
	
	/**
	 * Linear search by id; a null list gives false.
	 */
	boolean isEqualsDeviceId(int id, List<ControllerDevice> list) {
		if ( list != null ) {
			for ( ControllerDevice dev : list ) {
				if ( dev.getDeviceId() == id ) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Sends command 27 with the device id and name to the main unit service through
	 * getServiceState2. The first returned bundle is used only if it builds a valid info. A
	 * RemoteException is logged and treated as no result, so the code falls back to null for
	 * internal callers and to the default info otherwise.
	 */
	public ControllerDeviceInfo getControllerKeyMapFromBrisato(InputDevice device, boolean isInternal) {
		ControllerDeviceInfo res = null;
		if( mService != null && mService.mServiceManager != null &&
				mService.mServiceManager.mMainUnit != null &&
				mService.mServiceManager.mMainUnit.service != null
				) {
			Bundle para = new Bundle();
			para.putInt("deviceId", device.getId());
			para.putString("deviceName", device.getName());
			
			Bundle[] keymap = null;
			try {
				keymap = mService.mServiceManager.mMainUnit.service.getServiceState2(27, para);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if ( keymap != null && keymap.length > 0 ) {
				res = new ControllerDeviceInfo(keymap[0]);
				if ( res.isValid ) {
					return res;
				} 
			}
			
			if( isInternal ) {
				return null;
			} else {
				return mDefaultControllerInfo;
			}
		} else {
			if( isInternal ) {
				return null;
			} else {
				return mDefaultControllerInfo;
			}
		}
	}
	
	/**
	 * The lookup order depends on two checks. With no local key map file, the remote service is
	 * asked first. If that gives nothing and the recommendation service is enabled, it is asked by
	 * device name; otherwise the remote service is asked, unless it was already asked. For
	 * example, with a key map file present and the recommendation service enabled, only the
	 * recommendation service is queried. A null or invalid result gives null for internal callers
	 * and the default info otherwise.
	 */
	public ControllerDeviceInfo getControllerKeyMap(InputDevice device, boolean isInternal) {
		if ( device == null ) {
			return null;
		}
		
		ControllerDeviceInfo res = null;
		if ( mService != null ) {
			boolean hasCheckFromBrisato = false;
			if ( mService != null && !ControllerKeyMapManager.isExistKeymapFile(mService.getContext()) ) {
				 res = getControllerKeyMapFromBrisato(device, true);
				 hasCheckFromBrisato = true;
			}
			
			BrisatoRecomdService recomd= null;
			if ( mService != null ) {
				recomd = mService.mRecomd;
			}
			
			if ( res == null && recomd != null && recomd.isServiceEnable() ) {
				res = mService.mRecomd.getControllerInfo(device.getName());
			} else if( !hasCheckFromBrisato ){
				res = getControllerKeyMapFromBrisato(device, true);
			}

			if ( res == null || !res.isValid ) {
				GlobalLog.v("GET KEYMAP: " + device.getName() + " info: " + res);
				if( isInternal ) {
					return null;
				} else {
					return mDefaultControllerInfo;
				}
			}
		} else {
			if( isInternal ) {
				return null;
			} else {
				return mDefaultControllerInfo;
			}
		}
		
		return res;
	}
	
	/**
	 * Each source constant must match in all its bits, so a device reporting only part of a
	 * constant's bits does not count.
	 */
	public static boolean isGamePad(InputDevice device) {
		int sources = device.getSources();
		if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isDpadDevice(InputDevice device) {
		int sources = device.getSources();
		if ((sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isKeyboard(InputDevice device) {
		int sources = device.getSources();
		if ((sources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Counts a device that reports the keyboard source but not gamepad or joystick; a null device
	 * gives false.
	 */
	public static boolean isRemote(InputDevice device) {
		if (device != null ) {
			if ( !isGamePad(device) && isKeyboard(device) ) {
				return true;
			} 
		}
		return false;
	}

	/**
	 * Matches on the device name prefix only; a missing device or an empty name gives false.
	 */
	public boolean isMojing(InputEvent ev) {
		if ( ev != null ) {
			InputDevice device = InputDevice.getDevice(ev.getDeviceId());
			if (device != null
					&& !TextUtils.isEmpty(device.getName())
					&& device.getName().startsWith("Mojing")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false when the event is left unhandled. An event whose meta state is exactly 32768
	 * is rejected at once, as the log marks it as this library's own event.
	 */
	public boolean handleExternalInput(InputEvent event) {
		if (event instanceof KeyEvent) {
			GlobalLog.e("GET EXTERNAL INPUT: " + event);
		}

		int meta = 0;
		if (event instanceof KeyEvent) {
			meta = ((KeyEvent) event).getMetaState();
		} else if (event instanceof MotionEvent) {
			meta = ((MotionEvent) event).getMetaState();
		}
		if (meta == 32768 ) {
			GlobalLog.e("EVENT IS BRISATO EVENT");
			return false;
		}

		// get device info
		GeneralDevice dev = mControllerDeviceList.getGenDeviceById(event.getDeviceId());
		ControllerDeviceInfo info = null;
		int player = 1;
		if (dev != null) {
			info = dev.getDeviceInfo();
			player = dev.getPlayerOrder();
		}

		// For an untracked device, the event is accepted only when its id is in 1..65534 on
		// platform 12 or later, or when the translation flag is set. Gamepad or keyboard devices
		// then get a mapped GeneralDevice, or else a default placeholder. The placeholder is
		// skipped for keys Google-unsupported keys and for BACK. Any other device leaves info
		// null, so the handlers return false.
		if (info == null) {
			if ( (event.getDeviceId() > 0 && event.getDeviceId() < 65535) && (BTUtil.getAndroidVersion() >= 12) ) {
			} else if (isEnableTrans2BrisatoEvent) {
			} else {
				GlobalLog.e("DEVICE ID IS INVALID OR BRISATO EVENT");
				return false;
			}

			// find input device
			InputDevice device = InputDevice.getDevice(event.getDeviceId());
			if (device == null) {
				GlobalLog.e("CANNOT FIND THE INPUT DEVICE");
				return false;
			}

			// if the input device from local brisato device
			if (TextUtils.equals(device.getName(), "Brisato Controller")) {
				GlobalLog.e("EVENT IS BRISATO EVENT2");
				return false;
			}
			
			// add default device for unknown devices
			GlobalLog.w("UNKNOWN DEVICE INPUT: " + device.getName());
			if ( isGamePad(device) || isKeyboard(device) ) { 
				GeneralDevice gdev = checkGenDevice(device.getId());
				if (mService != null && gdev != null) {
					mControllerDeviceList.addGenDevice(gdev);
					info = gdev.getDeviceInfo();
					mService.syncControllerState(gdev);
					GlobalLog.w("ADD GEN DEVICE0: " + device.getName());
				} else if (mService != null && gdev == null ) {
					if (event instanceof KeyEvent) {
						if (!ControllerKeyEvent.isGoogleControllerSupportKeyCode(((KeyEvent) event).getKeyCode())) {
							return false;
						}
						if (((KeyEvent) event).getKeyCode() == KeyEvent.KEYCODE_BACK) {
							return false;
						}
					}
					BTDevice defaultdev = mControllerDeviceList.addDefaultDevice(device.getId());
					if ( defaultdev != null ) {
						mService.syncControllerState(defaultdev);
					}
					if ( mControllerDeviceList.getCurrentDefaultDevice() == null ) {
						info = mDefaultControllerInfo;
					} else {
						info = mControllerDeviceList.getCurrentDefaultDevice().getDeviceInfo();
					}
					GlobalLog.w("ADD DEFAULT GEN DEVICE: " + device.getName());
				}
			}
			// An untracked device always plays as player 1.
			player = 1;
		}

		// Multiple players are kept only when the service is enabled or multi-controller support
		// is on; otherwise every device is player 1.
		if (mService.isServiceEnable() || mService.isSupportMultiController) {
			if (player <= 0) {
				player = 1;
			}
		} else {
			player = 1;
		}

		// A running touch simulator forces SDK mode 1 before dispatch, so the handlers below see
		// mode 1.
		if (mService != null) {
			if (mService.mSdkMode != 1 && mService.mTouchSimManager != null && mService.mTouchSimManager.isRunning()) {
				mService.mSdkMode = 1;
			}
		}
		
		boolean result = false;
		if (event instanceof KeyEvent) {
			result = handleKeyEvent(info, (KeyEvent) event, player);
		} else if (event instanceof MotionEvent) {
			result = handleMotionEvent(info, (MotionEvent) event, player);
		} 
		
		return result;
	}

	/**
	 * Hover actions go to the cursor in mode 2 and otherwise become a MouseEvent. Down, move, up
	 * and cancel go in mode 2 to the cursor, for types 0 and 4096 and for hat input, or else to
	 * the Google-mode path. In other modes they become hat keys, trigger keys and a stick event.
	 * Any other action gives false.
	 */
	@TargetApi(12)
	private boolean handleMotionEvent(ControllerDeviceInfo info, MotionEvent event,
			int playerOrder) {
		if (info == null || event == null || mService == null || mHatKeyMap == null) {
			return false;
		}
		
		// With the service off in mode 2, only cursor handling applies.
		if (!mService.isServiceEnable() && mService.mSdkMode == 2 ) {
			GlobalLog.e("NO HANDLE MOTION EVENT DUO TO GOOGLE MODE AND NO SERVICE");
			return handleCursorEvent(event);
		}
		
		final int action = event.getAction();
		boolean result = true;
		switch (action) {
		case MotionEvent.ACTION_HOVER_ENTER:
		case MotionEvent.ACTION_HOVER_MOVE:
		case MotionEvent.ACTION_HOVER_EXIT:
			if (mService.mSdkMode == 2) {
				result = handleCursorEvent(event);
			} else {
				MouseEvent mouse = new MouseEvent(event);
				mouse.setPlayerOrder(playerOrder);
				sendMouseEvent(mouse);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			final int transFlag = info.getType();
			if (mService.mSdkMode == 2) {
				if (transFlag == 0
						|| transFlag == 4096
						|| StickEvent.isHatMotionEvent(event)) {
					result = handleCursorEvent(event);
				} else {
					StickEvent sevent0 = new StickEvent();
					MotionEvent transevent = sevent0.transMotionEvent(event,
							event.getDeviceId(), transFlag);
					result = handleMotionEventInGoogleMode(transevent,
							transFlag, playerOrder);
				}
			} else {
				StickEvent sevent = new StickEvent(event, playerOrder,
						transFlag);
				// Reads 0 when no hat key is held for this device.
				int lastHatKeyValue = mHatKeyMap.get(event.getDeviceId());
				// Hat values within 0.01 of zero count as centred.
				if ((Math.abs(event.getAxisValue(MotionEvent.AXIS_HAT_X)) > 0.01)
						|| (Math.abs(event
								.getAxisValue(MotionEvent.AXIS_HAT_Y)) > 0.01)) {
					GlobalLog.e("HAT RETURN FALSE");
					int key = getHatKeyCode(event, info);
					if (key > 0) {
						GlobalLog.e("HAT KEY: " + key);
						// When the hat moves from left to up, an UP is sent for LEFT before the
						// DOWN for UP. While the hat is held, DOWN is re-sent on every motion
						// event.
						if (key != lastHatKeyValue) {
							if (lastHatKeyValue > 0) {
								sendKeyEvent(KeyEvent.ACTION_UP,
										lastHatKeyValue, playerOrder,
										event.getDeviceId(), 0);
							}
						}
						sendKeyEvent(KeyEvent.ACTION_DOWN, key, playerOrder, event.getDeviceId(), 0);
						mHatKeyMap.put(event.getDeviceId(), key);
					} 
				} else {
					// A centred hat releases the held key and clears the entry, so the next press
					// starts fresh.
					if (lastHatKeyValue > 0) {
						sendKeyEvent(KeyEvent.ACTION_UP, lastHatKeyValue,
								playerOrder, event.getDeviceId(), 0);
						mHatKeyMap.delete(event.getDeviceId());
					}
				}
				
				// A trigger beyond 0.75 gives code 0 (ACTION_DOWN), otherwise 1 (ACTION_UP), and
				// the code is sent as the action. A key is sent only when a stored state exists
				// and differs, so the first event for a device only records the state. For
				// example, with stored [1,1], brake 0.8 sends L2 down; a later 0.5 sends L2 up.
				int[] lr2 = mLR2KeyMap.get(event.getDeviceId());
				int code = 0;
				float leftTrigger = event.getAxisValue(MotionEvent.AXIS_BRAKE);
				if ( leftTrigger > 0.75 ) {
					code = 0;
				} else {
					code = 1;
				}
				if ( lr2 != null && lr2.length > 1 ) {
					if ( lr2[0] != code ) {
						sendKeyEvent(code, KeyEvent.KEYCODE_BUTTON_L2, playerOrder, event.getDeviceId(), 0);
					}
				} else {
					lr2 = new int[2];
					Arrays.fill(lr2, 1);
				}
				lr2[0] = code;
				
				float rightTrigger = event.getAxisValue(MotionEvent.AXIS_GAS);
				if ( rightTrigger > 0.75 ) {
					code = 0;
				} else {
					code = 1;
				}
				if ( lr2 != null && lr2.length > 1 ) {
					if ( lr2[1] != code ) {
						sendKeyEvent(code, KeyEvent.KEYCODE_BUTTON_R2, playerOrder, event.getDeviceId(), 0);
					}
				} else {
					lr2 = new int[2];
					Arrays.fill(lr2, 1);
				}
				lr2[1] = code;
				mLR2KeyMap.put(event.getDeviceId(), lr2);
				
				// The stick event is always sent, even when the same motion also produced hat or
				// trigger keys.
				result = sendStickEvent(sevent, transFlag);
				
				// Mode 3 also feeds the motion into the system path, but the returned result stays
				// the one from the controller path.
				if (mService.mSdkMode == 3) {
					if (transFlag == 0) {
						result = handleCursorEvent(event);
					} else {
						StickEvent sevent2 = new StickEvent();
						event = sevent2.transMotionEvent(event,
								event.getDeviceId(), transFlag);
						handleMotionEventInGoogleMode(event, transFlag,
								playerOrder);
					}
				}
			}
			break;
		default:
			result = false;
			break;
		}

		return result;
	}
	
	/**
	 * X is checked before Y, so a diagonal such as hatx = -1, haty = -1 gives LEFT. A centred hat
	 * yields -1, which getTransHatKeyCode passes back as -1.
	 */
	@TargetApi(12)
	private int getHatKeyCode(MotionEvent event, ControllerDeviceInfo info) {
		final float hatx = event.getAxisValue(MotionEvent.AXIS_HAT_X);
		final float haty = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

		int resKey = -1;
		if (hatx < 0.0f) {
			resKey = KeyEvent.KEYCODE_DPAD_LEFT;
		} else if (hatx > 0.0f) {
			resKey = KeyEvent.KEYCODE_DPAD_RIGHT;
		} else if (haty < 0.0f) {
			resKey = KeyEvent.KEYCODE_DPAD_UP;
		} else if (haty > 0.0f) {
			resKey = KeyEvent.KEYCODE_DPAD_DOWN;
		}

		return getTransHatKeyCode(resKey, info);
	}

	/**
	 * A positive map entry replaces the key; a zero entry keeps the key unchanged. It gives -1 for
	 * a non-positive key, a null info, or a map that is missing or too short.
	 */
	private int getTransHatKeyCode(int hatKey, ControllerDeviceInfo info) {
		int mappedKey = -1;
		if (hatKey > 0 && info != null) {
			int keycode = hatKey;
			int[] map = info.getKeyMap();
			if (map == null || keycode >= map.length) {
				GlobalLog.e("Controller Key Map is NULL or beyond the length");
			} else {
				if (map[keycode] > 0) {
					mappedKey = map[keycode];
				} else {
					mappedKey = keycode;
				}
			}
		}
		return mappedKey;
	}
	
	/**
	 * Matches devices whose name contains "headset" in any letter case.
	 */
	public boolean isLineControll(InputDevice cdevice) {
		if (cdevice != null
				&& cdevice.getName().toLowerCase().contains("headset")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Raw codes 24 and 25 both become BACK and 79 becomes DPAD_CENTER; any other code passes
	 * through unchanged.
	 */
	private int transHeadsetKeycode(int key) {
		int keycode = key;
		if (key == 25) {
			keycode = KeyEvent.KEYCODE_BACK;
		} else if (key == 24) {
			keycode = KeyEvent.KEYCODE_BACK;
		} else if (key == 79) {
			keycode = KeyEvent.KEYCODE_DPAD_CENTER;
		}
		return keycode;
	}

	/**
	 * Keycode 255 is consumed without sending anything. Headset devices are remapped first, then
	 * the device key map applies in the same way as for hat keys. A keycode beyond the map length
	 * is logged and gives false. Both the mapped and the original code go to sendKeyEvent.
	 */
	private boolean handleKeyEvent(ControllerDeviceInfo info, KeyEvent event,
			int playerOrder) {
		if (info == null || event == null) {
			return false;
		}

		boolean result = false;
		int keycode = event.getKeyCode();
		final int action = event.getAction();

		if (playerOrder <= 0) {
			playerOrder = 1;
		}

		if (keycode == 255) {
			result = true;
		} else {
			InputDevice device = InputDevice.getDevice(event.getDeviceId());
			if (isLineControll(device)) {
				keycode = transHeadsetKeycode(keycode);
			}

			int[] map = info.getKeyMap();

			if (map == null || keycode >= map.length) {
				GlobalLog.e("Controller Key Map is NULL or beyond the length");
			} else {

				int mappedKey;
				if (map[keycode] > 0) {
					mappedKey = map[keycode];
				} else {
					mappedKey = keycode;
				}

				GlobalLog.e("handle key event1: " + keycode + "->" + mappedKey);
				result = sendKeyEvent(action, mappedKey, playerOrder, event.getDeviceId(), keycode);
			}
		}

		return result;
	}
	
	/**
	 * Maps A to X, X to C and Y to A, and getSysKeyCode undoes it, so
	 * getSysKeyCode(getBrisatoKeyCode(k)) == k for A, X and Y. Other keys pass through.
	 */
	public static int getBrisatoKeyCode(int sysKey) {
		switch (sysKey) {
		case KeyEvent.KEYCODE_BUTTON_A:
			sysKey = KeyEvent.KEYCODE_BUTTON_X;
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			sysKey = KeyEvent.KEYCODE_BUTTON_C;
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			sysKey = KeyEvent.KEYCODE_BUTTON_A;
			break;
		}
		return sysKey;
	}

	/**
	 * handleKeyEventInGoogleMode uses this when the game key map gives no replacement.
	 */
	public static int getSysKeyCode(int brisatoKey) {
		switch (brisatoKey) {
		case KeyEvent.KEYCODE_BUTTON_A:
			brisatoKey = KeyEvent.KEYCODE_BUTTON_Y;
			break;
		case KeyEvent.KEYCODE_BUTTON_C:
			brisatoKey = KeyEvent.KEYCODE_BUTTON_X;
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			brisatoKey = KeyEvent.KEYCODE_BUTTON_A;
			break;
		}
		return brisatoKey;
	}

	/**
	 * If the cursor takes the event, nothing else happens. Otherwise the stick is relayed when
	 * relay is enabled, the event is injected as system input, and the stick state is synced. It
	 * always returns true.
	 */
	boolean handleMotionEventInGoogleMode(MotionEvent event, int flag,
			int player) {
		if (mService == null) {
			return false;
		}

		boolean result = true;
		boolean res = handleCursorEvent(event);
		if (res) {

		} else {
			if ((mService.mExchangeService != null && mService.mExchangeService.isEnableRelay)) {
				StickEvent sevent = new StickEvent(event, 1, 0);
				mService.mExchangeService.sendStickEvent(sevent);
			}
			
			mService.sendInputEvent(event, 0);
			syncStickState(event, flag, player);
		}
		return result;
	}

	@SuppressLint("NewApi")
	private boolean handleCursorEvent(MotionEvent event) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= 12) {
			boolean bRightStick = false;
			if (mService.mCursorService != null
					&& mService.mCursorService.isCursorShow()
					&& ((Math.abs(event
							.getAxisValue(MotionEvent.AXIS_Z)) > 0.05) || (Math
							.abs(event.getAxisValue(MotionEvent.AXIS_RZ)) > 0.05))) {
				bRightStick = true;
			}
			if (mService.isAutoMouse || bRightStick) {
				StickEvent sevent = new StickEvent(event, 1, 0);
				sevent.setRightStickState(bRightStick);
				if (mService.handleCursorStickEvent(sevent)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * An original ENTER, DPAD_CENTER or BACK overrides the mapped keycode. The game key map, when
	 * in range and positive, picks the new code; otherwise getSysKeyCode does. For example, the
	 * device maps original A to X, getSysKeyCode(X) is A, equal to the original, so false is
	 * returned and the key is left to the system. Headset devices instead inject the keycode, and
	 * an attach code is still injected.
	 */
	boolean handleKeyEventInGoogleMode(int keycode, int action,
			int orideviceid, int origin_keycode) {
		boolean result = false;
		if (mService == null) {
			return false;
		}

		ControllerKeyEvent kevent = new ControllerKeyEvent(action, keycode, 1);
		if ((mService.mExchangeService != null && mService.mExchangeService.isEnableRelay)) {
			mService.mExchangeService.sendControllerKeyEvent(kevent);
		}
		if (mService.mStateManager != null) {
			mService.mStateManager.updateKeyState(kevent);
		}
		if (mService.checkTouchConfigComb(keycode, 1)) {
			result = true;
		} else {
			if (mService.isAutoMouse && mService.handleCursorKeyEvent(kevent)) {
				result = true;
			} else {
				if (origin_keycode == KeyEvent.KEYCODE_ENTER
						|| origin_keycode == KeyEvent.KEYCODE_DPAD_CENTER
						|| origin_keycode == KeyEvent.KEYCODE_BACK) {
					keycode = origin_keycode;
				}
				int newkeycode = -1;
				int attachcode = -1;
				if (mService.mDeviceManager.mGameKeyMap != null && keycode >= 0
						&& keycode < mService.mDeviceManager.mGameKeyMap.length) {
					int trykeycode = mService.mDeviceManager.mGameKeyMap[keycode];
					if (trykeycode > 0) {
						newkeycode = trykeycode;
					}
					if (mService.mDeviceManager.mAttachKeyMap != null) {
						attachcode = mService.mDeviceManager.mAttachKeyMap[keycode];
					}
				}

				if (newkeycode <= 0) {
					newkeycode = getSysKeyCode(keycode);
				}
				
				if (origin_keycode == newkeycode && origin_keycode != 0) {
					GlobalLog.e("handle key event return false");
					InputDevice device = InputDevice
							.getDevice(orideviceid);
					if (isLineControll(device)) {
						sendKeyEventFinal(action, keycode, orideviceid, 0);
						result = true;
					} else {
						if (attachcode > 0) {
							sendKeyEventFinal(action, attachcode, orideviceid, 0);
						}
					}
				} else {
					GlobalLog.e("handle key event2: " + keycode + "->"
							+ newkeycode);
					sendKeyEventFinal(action, newkeycode, orideviceid, 0);
					if (attachcode > 0) {
						sendKeyEventFinal(action, attachcode, orideviceid, 0);
					}
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Command 29 carries the action, keycode and player, and is sent only while the service is
	 * enabled.
	 */
	void syncKeyState(int action, int keycode, int player) {
		if (mService.isServiceEnable()) {
			CtrlCmd cmd = new CtrlCmd(29);
			cmd.setInt("action", action);
			cmd.setInt("keycode", keycode);
			cmd.setInt("player", player);
			mService.sendServiceCmd(cmd);
		}
	}

	/**
	 * handleBackButton runs first: 1 means consumed, 0 means dropped with false, and -1 means
	 * continue. Mode 2 returns the Google-mode result. Other modes check that the key is
	 * Brisato-supported; mode 3 also drives the Google path and ignores its result. MODE is synced
	 * but never posted, and DPAD_CENTER becomes mService.mEnterKeyCode.
	 */
	boolean sendKeyEvent(int action, int keycode, final int player,
			final int orideviceid, int origin_keycode) {
		if (mService == null) {
			return false;
		}

		boolean result = true;
		
		final int backres = handleBackButton(action, keycode, player, orideviceid);
		if ( backres == 1 ) {
			return result;
		} else if ( backres == 0 ){
			return false;
		}
		
		if (mService.mSdkMode == 2) {
			syncKeyState(action, keycode, player);
			result = handleKeyEventInGoogleMode(keycode, action, orideviceid,
					origin_keycode);
		} else {
			if (mService.mSdkMode == 3) {
				syncKeyState(action, keycode, player);
				handleKeyEventInGoogleMode(keycode, action, orideviceid,
						origin_keycode);
			}
			
			if ( keycode == KeyEvent.KEYCODE_BUTTON_MODE ) {
				keycode = KeyEvent.KEYCODE_BUTTON_MODE;
			}
			
			boolean pass = true;
			if (!ControllerKeyEvent.isBrisatoControllerSupportKeyCode(keycode)) {
				GlobalLog.e("NOT BRISATO SUPPORT KEY CODE: " + keycode);
				pass = false;
				result = false;
			}

			if (pass) {
				if (keycode != KeyEvent.KEYCODE_BUTTON_MODE) {
					if (keycode == KeyEvent.KEYCODE_DPAD_CENTER) {
						keycode = mService.mEnterKeyCode;
					}
					sendControllerKeyEventFinal(action, keycode, player, 0);
				}

				syncKeyState(action, keycode, player);
			}
		}

		return result;
	}
	
	/**
	 * Wraps the key in a single-element array and posts it to the SDK handler after delay.
	 */
	void sendControllerKeyEventFinal(int action, int keycode, int player, int delay ) {
		ControllerKeyEvent keyevent = new ControllerKeyEvent(action, keycode, player);
		GlobalLog.e("PREPARE SEND KEY EVENT: " + keyevent);
		ControllerKeyEvent[] event = new ControllerKeyEvent[1];
		event[0] = keyevent;
		if ( mService != null ) {
			mService.postHandleSDKKeyEvent(true, event, delay);
		}
	}
	
	/**
	 * Builds a system KeyEvent for the given device and injects it after delay.
	 */
	void sendKeyEventFinal(int action, int keycode, int deviceId, int delay ){
		if ( mService != null ) {
			mService.sendInputEvent(ControllerKeyEvent.getKeyEvent2(action, keycode, deviceId), delay);
		}
	}
	
	/**
	 * Posts the stick event and syncs its original motion; it always returns true.
	 */
	boolean sendStickEvent(StickEvent event, int transflag) {
		if (mService != null) {
			StickEvent[] events = new StickEvent[1];
			events[0] = event;
			mService.postHandleSDKStickEvent(true, events);
			syncStickState(event.orginMotionEvent, transflag, event.getPlayerOrder());
		}
		return true;
	}
	
	/**
	 * Command 30 carries the motion, transFlag and player, and is sent only while the service is
	 * enabled.
	 */
	void syncStickState(MotionEvent event, int flag, int player) {
		if (mService.isServiceEnable()) {
			CtrlCmd cmd = new CtrlCmd(30);
			cmd.setInputEvent(event);
			cmd.setInt("transFlag", flag);
			cmd.setInt("player", player);
			mService.sendServiceCmd(cmd);
		}
	}
	
	/**
	 * Returns false only when the service is gone.
	 */
	boolean sendMouseEvent(MouseEvent event) {
		if ( mService == null ) {
			return false;
		}
		
		mService.sendMouseEvent(event);
		return true;
	}

	/**
	 * Clearing mService also makes the polling thread leave its loop at its next check.
	 */
	public void exit() {
		if (mInputManager != null) {
			mInputManager.exit();
			mInputManager = null;
		}
		mService = null;
	}

	public List<GeneralDevice> getDeviceList() {
		return mControllerDeviceList.getGenDeviceList();
	}

	/**
	 * Only addresses starting with "gen" name general devices; any other address, or no match,
	 * gives false.
	 */
	public boolean updatePlayerOrder(String addr, int neworder) {
		if (addr == null || !addr.startsWith("gen")) {
			return false;
		}

		boolean result = false;
		GeneralDevice dev = getGenDeviceByAddr(addr);
		if (dev != null) {
			dev.setPlayerOrder(neworder);
			result = true;
		}

		return result;
	}

	/**
	 * Gives null whenever the lookup does not return a GeneralDevice, including when nothing is
	 * found.
	 */
	public GeneralDevice getGenDeviceByAddr(String addr) {
		BTDevice dev = mControllerDeviceList.getDeviceByAddr(addr);
		if (dev instanceof GeneralDevice) {
			dev = (GeneralDevice) dev;
		} else {
			GlobalLog.e("why find gen device but get a btdevice");
			dev = null;
		}

		return (GeneralDevice) dev;
	}
	
	public void printCurrentDeviceList() {
		List<GeneralDevice> list = mControllerDeviceList.getGenDeviceList();
		if ( list != null ) {
			for ( GeneralDevice dev: list ) {
				GlobalLog.v("TEST PRINT EX GEN DEVICE: " + dev);
			}
		}
	}
	
	/**
	 * Checks the cache first and falls back to BaseEvent.getDeviceId. Only positive ids are
	 * cached; any other value is returned uncached.
	 */
	public int getDeviceId(String name) {
		Integer id1 = mDeviceNameMap.get(name);
		int id = -1;
		if ( id1 != null ) {
			id = id1;
		} else {
			id = BaseEvent.getDeviceId(name);
			if ( id > 0 ) {
				mDeviceNameMap.put(name, id);
			}
		}
		return id;
	}
	
	/**
	 * The new map is built first, then swapped in while holding the map's monitor. This keeps
	 * Hashtable's own synchronized methods waiting between clear and putAll, so readers never see
	 * a half-filled map.
	 */
	public void refreshDeviceIdInfo() {
		Map<String,Integer> map = new Hashtable<String,Integer>();
		synchronized(mDeviceNameMap) {
			int[] ids = InputDevice.getDeviceIds();
			for ( int id: ids ) {
				InputDevice dev = InputDevice.getDevice(id);
				if ( dev != null ) {
					map.put(dev.getName(), id);
				}
			}
			mDeviceNameMap.clear();
			mDeviceNameMap.putAll(map);
		}
	}
	
	/**
	 * Returns -1 for keys other than BACK and SELECT, or when there is no service. BACK with
	 * isUseBackSelect returns 0 and may schedule SELECT after 100 ms. SELECT presses and other
	 * BACK presses are re-sent as mBackBtn, plus SELECT when backAddSelect is set, and return 1.
	 * If the second key equals the first it becomes BACK: with mBackBtn = SELECT, SELECT is sent
	 * and then BACK 150 ms later.
	 */
	public int handleBackButton( final int action, final int keycode, final int player, final int deviceId ) {
		int result = 0;
		if ( mService != null && (keycode == KeyEvent.KEYCODE_BACK
				|| keycode == KeyEvent.KEYCODE_BUTTON_SELECT) ) {
			if (keycode == KeyEvent.KEYCODE_BACK && isUseBackSelect) {
				if ( backAddSelect ) {
					mService.runOnWorkThread(new Runnable(){
						@Override
						public void run() {
							if(mService.mSdkMode == 1){
								
								sendControllerKeyEventFinal(action, KeyEvent.KEYCODE_BUTTON_SELECT, player,0);
							}else {
								sendKeyEventFinal(action, KeyEvent.KEYCODE_BUTTON_SELECT, deviceId,150);
							}
						}
					}, 100);
				}
			} else {
				int firstkey = mService.mBackBtn;
				int secondkey = -1;
				if (backAddSelect) {
					secondkey = KeyEvent.KEYCODE_BUTTON_SELECT;
				}
				
				if ( secondkey == firstkey ) {
					secondkey = KeyEvent.KEYCODE_BACK;
				}
				
				// In mode 1, non-BACK keys go as controller events and BACK as a system event; in
				// other modes both go as system events.
				if(mService.mSdkMode == 1){
					if(firstkey != KeyEvent.KEYCODE_BACK){
						sendControllerKeyEventFinal(action, firstkey, player,0);
					} else {
						sendKeyEventFinal(action, firstkey, deviceId, 0);
					}

					if(secondkey > 0 &&  secondkey != firstkey){
						if(secondkey != KeyEvent.KEYCODE_BACK){
							sendControllerKeyEventFinal(action, secondkey, player,0);
						} else {
							sendKeyEventFinal(action, secondkey, deviceId, 150);
						}
					}
				} else {
					sendKeyEventFinal(action, firstkey, deviceId, 0);
					if(secondkey > 0 &&  secondkey != firstkey){
						sendKeyEventFinal(action, secondkey, deviceId, 150);
					}
				}

				result = 1;
			}
		} else {
			result = -1;
		}
		
		return result;
	}
	
	public void setEnableTranslate2BrisatoEvent(boolean isEnable) {
		isEnableTrans2BrisatoEvent = isEnable;
	}
}
