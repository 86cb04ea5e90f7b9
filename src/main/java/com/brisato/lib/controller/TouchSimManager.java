/*
 * Turns controller input into simulated touches, key events and cursor moves for the current app
 * package, driven by a touch map loaded from XML. A background load reads the map from a fixed
 * target path, falls back to a per-package game-map file or a bundled asset, and asks the network
 * manager for a newer copy at most every twelve hours. When a load finishes, onTouchKeyMapLoadComp
 * wires up the cursor service and a TouchHandler3, and starts a TouchLooperThread that polls stick
 * and key state every 25 ms. Each poll compares key changes with a 256-entry array, where 0 means
 * pressed and 1 means released. Changed keys go through the config combination, force exit, cursor
 * toggles and then the map's bindings, in that order.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputEvent;

import com.brisato.lib.utils.DownloadFileTask;
import com.brisato.lib.utils.NetworkManager;
import com.brisato.lib.utils.BrisatoConfig;
import com.brisato.lib.utils.OnDownloadTaskListener;
import com.brisato.lib.utils.PreferencesUtil;
import com.brisato.lib.utils.PullParseXmlManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class TouchSimManager implements OnDownloadTaskListener{
	final static private String TAG = "TouchSimManager";
	/**
	 * The loaded map. Non-null means a touch game; it is written by the load thread and read by
	 * the polling thread, which stops once it becomes null.
	 */
	private TouchMapInfo mCurrentTouchMap = null;
	//key state
	private long keyState;
	/**
	 * Outside on/off switch. Polling runs only while this flag, isEnable and a loaded map are all
	 * true.
	 */
	private boolean isEnableTouchGame = true;
	private boolean isEnable = true;
	/**
	 * Last seen state of the config combination, so handleComb acts only on the press edge.
	 */
	private boolean mCombKeyDown = false;
	
	private StateManager mStateManager;
	/**
	 * Combination mask built from controller keys 108 and 96.
	 */
	private CombKeyService.CombKey mConfigComb;
	
	
	private TouchLooperThread mLooperThread;
	private TouchHandler3 mTouchHandler;
	private CursorService mCursorService;

	private ControllerServiceImpl mService;
	
	private PreferencesUtil mPref;
	
	/**
	 * Set when a load finishes while running. A later load that is not running hides the cursor
	 * only if this is set and no device is connected.
	 */
	private boolean hasLoadSucc = false;
	/**
	 * A null controller or an SDK activity leaves the manager disabled with no state manager, so
	 * the polling handlers return early. Otherwise init starts the asynchronous map load.
	 */
	public TouchSimManager(ControllerServiceImpl controller){
		if((controller != null) && (!controller.isSDKActivity())){
			mStateManager = controller.mStateManager;
			mPref = new PreferencesUtil(controller.getContext(), CONFIG_PREF_NAME);
			mConfigComb = new CombKeyService.CombKey("touch-config", 108, 96);
			if(controller != null )init(controller, true);
		} else {
			isEnable = false;
		}
	}
	
	/**
	 * Closes the touch config, stops polling, hides the cursor and detaches the download listener.
	 * Dropping mService last makes later callbacks that check it do nothing. The thread reference
	 * is cleared only when the thread was still alive.
	 */
	public void exit(){
		startTouchConfig(false);
		if(mLooperThread != null){
			if(mLooperThread.isAlive()){
				mLooperThread.close();
				mLooperThread = null;
			}
		}
		if((mCursorService != null) && (mCursorService.isCursorShow())){
			mCursorService.hideCursor();
			mCursorService = null;
		}
		if(mNetworkManager != null) mNetworkManager.removeDownloadTaskListener(this);
		mService = null;
	}
	
	public void sendSysInputEvent(InputEvent ev){
		if(mService != null) mService.sendInputEvent(ev, 0);
	}
	
	public boolean isCursorShow(){
		return ((mCursorService != null) && (mCursorService.isCursorShow()));
	}
	
	public CursorService getCursorService(){
		return (mCursorService == null) ? null : mCursorService;
	}
	
	public void updateCursorLocation(StickEvent event){
		if(mCursorService != null) mCursorService.updateLocation(event);
	}
	
	public boolean isTouchGame(){
		return (mCurrentTouchMap != null);
	}
	
	/**
	 * The asset name is chosen before loading because the fallback in checkGameTouchMap opens
	 * mTouchXmlName.
	 */
	private void init(ControllerServiceImpl service, boolean isForce){
		if((service != null) && (service.getContext() != null) && (!service.isSDKActivity())){
			mService = service;
			if(service.getContext() != null){
				decideTouchfilePath(service.getContext());
				loadCustomTouchMap(service.getContext(), isForce);
			}
		}
	}
	
	/**
	 * Recorded by setEnable(false) so that setEnable(true) can restore a visible cursor.
	 */
	boolean isCursorPreviousShow = false;
	/**
	 * Runs on the load thread after each load attempt. With a map, it gets the cursor service,
	 * creates or re-enables the handler, marks every key released, starts polling and applies
	 * cursor sensitivity. If also running, it publishes SDK mode 1 and turns on the touch game in
	 * the SDK state. When not running, the second block restores the previous SDK mode and reports
	 * the touch game off.
	 */
	void onTouchKeyMapLoadComp(){
		if(isTouchGame() && (mService != null)){
			if(mCursorService == null){
				mCursorService = mService.getCursorService();
				mCursorService.setTouchGameMode(true);
			}
			if(mTouchHandler == null){
				mTouchHandler = new TouchHandler3(TouchSimManager.this);
			}else{
				mTouchHandler.setEnable(true);
			}
			mTouchHandler.setCurrentTouchMapInfo(mCurrentTouchMap);
			// A fresh array on every load drops presses left over from an earlier map. Filling it
			// with 1 marks all 256 keys released.
			mControllerKeyState = new int[256];
			Arrays.fill(mControllerKeyState, 1);
			checkLooperThread();
			// Without a cursor service from the service, sensitivity, the deferred cursor and the
			// SDK state updates are all skipped.
			if(mCursorService == null)return;
			mCursorService.setSensitivity(mCurrentTouchMap.cursorStep, mCurrentTouchMap.cursorSen);
			mConfigComb = new CombKeyService.CombKey("touch-config", 108, 96);
			isEnable = true;//set enable true
			// isReqCursor is set by initCursorState when showCursor failed earlier; it is retried
			// here once the cursor service exists.
			if(isReqCursor && isRunning()){
				isReqCursor = false;
				showCursor();
			}
			if(isRunning()){
				hasLoadSucc = true;
				checkSelectButton();
				mService.mSdkMode = 1;
				GlobalLog.v("TM SET SDK MODE1: " + mService.mSdkMode + " PRE SDK MODE: " + mService.mPreSdkMode);
				mService.mSdkState.setEnableTouchGame(true);
				mService.notifySdkStateChanged(false);
			}
		}
		// This also runs when a map loaded but isEnableTouchGame is false, because isRunning needs
		// both.
		if(!isRunning() && (mService != null)){
			GlobalLog.v("TM RESUME SDK MODE: " + mService.mPreSdkMode);
			mService.setSDKMode(mService.mPreSdkMode);
			if((mService != null) && (!mService.hasDeviceConnected()) && (hasLoadSucc)){
				hideCursor();
				if(mService.getCursorService() != null)mService.getCursorService().hideCursor();
			}
			
			if(mService.mSdkState != null) {
				mService.mSdkState.setEnableTouchGame(false);
				mService.notifySdkStateChanged(false);
			}
			hasLoadSucc = false;
		}
	}
	
	/**
	 * Clears BACK_ADD_SELECT and pushes it to the external service only when the map has an entry
	 * under key 109. Nothing here sets the flag back.
	 */
	void checkSelectButton(){
		if(mCurrentTouchMap != null){
			TouchData data = mCurrentTouchMap.getTouchMap().get(109);
			if(data != null){
				BrisatoConfig.getInstance().BACK_ADD_SELECT = false;
				if((mService != null) && (mService.mExternalService != null)){
					mService.mExternalService.updateBackAddSelect(BrisatoConfig.getInstance().BACK_ADD_SELECT);
				}
			}
		}
	}
	
	public void initCursorState(){
		if(isTouchGame() && (mService != null) && (!mService.isSDKActivity())){
			// If the map asks for the cursor at start and showCursor reports missing services, the
			// request is deferred to onTouchKeyMapLoadComp.
			if(mCurrentTouchMap.isCursorFirstShow)if(!showCursor())isReqCursor = true;
			checkLooperThread();
		}
	}
	
	private boolean isReqCursor = false;
	/**
	 * Returns true whenever the services exist and the service is enabled, even if the inner
	 * checks keep the cursor hidden. It returns false only when those preconditions fail, which is
	 * the signal initCursorState uses to defer.
	 */
	public boolean showCursor(){
		if((mCursorService != null) && (mService != null) && (mService.mContext != null) && mService.isEnable){
			// The cursor is shown only when the custom map file exists at the target path; a map
			// held only in memory is not enough.
			if(isEnable && isEnableTouchGame && isCustomTouchMapExist(mService.mContext)){
				if(!mCursorService.isCursorShow()){
					// Falls back first to the default resource, then to a bitmap decoded from the
					// embedded Base64 image bytes.
					if(!mCursorService.isCursorResReady()){//set default icon
						mCursorService.setDefaultCursorRes();
						if(!mCursorService.isCursorResReady()){//set default
							byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAGgUlEQVRo3tWaXYxVVxXHf3uffc+9MwMMMDBAp61gtQVLoQzQJj4YtYkh4oOaqA8+mBhfqlXTRGsrNGma4EctqSZ+NI1JjYmJsQ+1+mBSBlsqodVaaKHABEpqJ01RpOB8nnP2x1o+zDDAMOHjzgAzK9kP99ycZP/3+v//a+2VY8wP207UB+zHdEh7TaeBhgHhukTxQP8Vv2PnuXxxqstvY6t0Y5h1YTevvoX1Ny/dmMQ/JrDSAOjYmg0AbuyYy3c33c1tNy29xw+WP0+V3jabQNjTQwVrli3mwc13c+Oihff4/uLxGKTL2FmSgajKaalY+8ElPPz5j/Khmzo/EwbKX0vQ5cwCEFYUihh5vyhYt6KTBzbfxbLFCzZVA8VjGuia8QASQtKET5ETwyOsXN7B/Zs3sqxj/heqgeIJonaN6+GMJvQKNWIuczUDQAFPwmuiiJFTRUn3rZ3cu2kdHe1zP1f2Vz+WpB3GzNQMqBBFiCokhMJH+ouKjatu4JufXu+6Oud/2Q9Wv0hRO2aiJpwAXoWgQtJRToQgeE1sWLUU4ww//dOrXzrdPzzcaG/cj2NgJtmrjZLwIuetoMKwT5wcKVh1Swdf+9QaOtrnfLUcqH5E0HZs85ydfhdCCZouWJFEESIDZcm6VUv44sdX0tKof6Uc9D/QSCs6M0A4QagIVCRkIjcM+AABYePapQRNrc/sOvL1/oFC6m3590ydketNJxdVqVTwKohOvhvvR//fsGYZxhp+33P43sGiouHy75BRXU8QNiF4SRddQRNDlWegqlh9+yI++8kPZ3Pa6veV/f5hE3DjmrgOlHJJdXyjIhc/Sl8lggh3fGQxw0Xgzy8eu68Y8tqYlz+CIaFwra3WpTH6hItQ6NwIPpFj6V7XiZfU3vNK39ZyMMRGi9sGRGrmmmbCJaCScFENTIyqitTrGXeu60RU+euevq1llfJGPdtyrWnkkgiVRILIJSl0XibKhKtZbl/bQUDc315598FqJJ1qWLdd82t3l3BiBM/lU2iiJlzNsmrNQi1jtC+//N6WcihSn+O2k42BMFdXFy6oUKZIlIQ0cZkvfSKvW7O6eyE+xgX/fO2/j/qhNJI37K8UIANTN1ctIy6J4hEiemEhu2w6CXndsrK7g5i0df/rJ7cHr22uZh6/QBNmEnpNwYJdMkIpgSiKSvPHVJVQyy23rp9PylLL4X3/ezRWOlCrmafG7xCG0ZHNuSDOPNOmbVTxY52o6tTyHMqEyy0r7mjX6Gnp3XdqWyg1OLFPo2AwkBQd04fBoJmipwQGdQoupJEkgk7DQKuqEi7PzAc2zKFMcdG/Dgw8lgoddnX7h/HTnijqBMRmeyFGC1lC0WlSmvdCLbcs3zAPEV3Ud2jwyRikzTn79KSOZJt3KieqeJm+DJynibqla0MbyciC44eL7ZLEW2t+N6mQp9ROa0KmQQMXaKJIZLll6ZpWTYkF/+4d+YlGHbaZ+eO0NnNxrJHTqzDUjZWQ1a1Zsr5BTGnZ+0eqn6lnyDp6pqPAuTg2lRCuYvWvhCw3LOpukISbTx/1v8HzDZvz3FRBOFGhTGN9kFx6vNN00anAtRgW3pUjRroGj8VfSlBMxnNTBKAkTchlDKrMuX3NFaZLDaQKbA7z7nSqNW4Yfis+gTCEZadpbbqdVgKXBmBqhlQo5XFBKpjK8Nc4Y2gFt9iuSIln9KR8Iu4ObzRvo6pczIBsBlIJw8eUan+C/0hJzjD2Csmk54LA2rlmHsYM6pE0N/Wm5jKgRs/WgElAmBxCCf6oUr0aiS/53byTniI3xzHkGLLx7QmKvSxZKoIhMw3ghA7KIZM3Vx2coITJ3lPAjYrPvwPxTUV2+hf1SHxEk9k1OlWdYoz5tnHG4KYkYr1w2uxAA0ifIe6FuKP6hxxJW7Bmj5muG9fZibFOwYWAiQBqYCJInyUdNKQd5T45GB7Cmj3NntRVu5ExsYlzQAB5O0P2Qnyp3Ctvxm8jZjf5DJxOn/crG21rtS9DDyrpBb9XDsStwIzc/FkAZwSbDPqeRfZD6gkH0sH4EMrz1JixMerktbGLxnGLHjSknf6wvBG+T5rZmx/NQAaIQl9G2meIu3yvvB6+RaBnpm9+FIAC72bIIUN6oeqVvWELiR4czIZPDxxDFnlbic+Ht9KBsIXEs9TOmSLMfACG9PdwNL3mtxF5ltqYp86SDz9cOhB2pD3+SQr9Cy1mlnzicTb+D0vs+vZkOOxXAAAAAElFTkSuQmCC", Base64.DEFAULT);
							mCursorService.setCursorBitmap(FileUtils.Bytes2Bimap(data));
						}
					}
					// Hides the service's current cursor before creating this one.
					mService.getCursorService().hideCursor();
					mCursorService.createCursor();
				}
			}
			return true;
		}else{
			Log.e(TAG, "cursor sevice is null");
			return false;
		}
	}
	
	public void hideCursor(){
		if(mCursorService == null){
			Log.e(TAG, "cursor sevice is null2");
		}else{
			if(mCursorService.isCursorShow()){
				Log.v(TAG, "HIDE CURSOR");
				mCursorService.hideCursor();
			}
		}
	}
	
	/**
	 * Sends command 50 with the package name and enable set to 1 or -1. It then resets controller
	 * state with argument 1 and updates the guide to match.
	 */
	public void startTouchConfig(boolean isShow){
		if((mService != null) && (mService.getContext() != null)){
			CtrlCmd cmd = new CtrlCmd(50);
			cmd.setString("pkg", mService.getContext().getPackageName());
			cmd.setInt("enable", isShow ? 1 : -1);
			Log.v(TAG, "TOUCH REQUEST TOUCH CONFIG: " + isShow);
			mService.sendServiceCmd(cmd);
			if(mService != null){
				mService.resetControllerState(1);
				if(mService.mShowManager != null)mService.mShowManager.updateBrisatoGuide(isShow);
			}
		}
	}
	
	public boolean isRunning(){
		return (isTouchGame() && isEnableTouchGame);
	}
	
	/**
	 * Reloads only when no map is loaded yet or isForce is set. SDK activities are skipped, and a
	 * null service reaches init, which ignores it.
	 */
	public void loadTouchConfig(ControllerServiceImpl service, boolean isForce){
		if(service != null && service.isSDKActivity()){
			GlobalLog.v("Skip sdk activity");
		}else if((service == null) || (!isTouchGame()) || isForce){
			init(service, isForce);
		}
	}
	
	/**
	 * Can be called repeatedly: a new thread starts only when none is alive, and a dead one is
	 * closed first. When the gates fail, an alive thread is closed. close only clears its flag, so
	 * it ends after its current 25 ms sleep.
	 */
	public void checkLooperThread(){
		if(isEnableTouchGame && isEnable && (isTouchGame()) && (mService != null) && (!mService.isSDKActivity())){//Start Thread
			if((mLooperThread == null) || (!mLooperThread.isAlive())){
				if(mLooperThread != null) mLooperThread.close();
				mLooperThread = new TouchLooperThread();
				mLooperThread.start();
			}
		}else{
			if(mLooperThread != null){
				if(mLooperThread.isAlive()){
					mLooperThread.close();
					mLooperThread = null;
				}
			}
		}
	}
	
	private final static String CONFIG_PREF_NAME = "config";
	private final static String LASTCHECKTIME = "last_check_time";
	/**
	 * 1000 × 60 × 60 × 12 = 43,200,000 ms, which is twelve hours.
	 */
	final long CHECK_TIME = 1000L * 60 * 60 * 12;
	private NetworkManager mNetworkManager;
	/**
	 * Registers this manager as a download listener on first use. A download starts when the
	 * stored time is negative or more than twelve hours old; for example, 13 h = 46,800,000 >
	 * 43,200,000 downloads. The time is saved before the request, so a failed download also waits
	 * out the interval. currenttime is the map's timestamp, or -1 when none was parsed.
	 */
	private void checkGamemapFromNet(long currenttime, Context context){
		if(mNetworkManager == null){
			mNetworkManager = NetworkManager.getInstance(mService.mMainHandler, context);
			mNetworkManager.addDownloadTaskListener(TouchSimManager.this);
		}
		long lasttime = mPref.getLongData(LASTCHECKTIME);
		if(lasttime < 0 || ((System.currentTimeMillis() - lasttime) > CHECK_TIME)){
			mPref.saveLongData(LASTCHECKTIME, System.currentTimeMillis());
			mNetworkManager.downloadGameTouchmap(context, currenttime, context.getPackageName());
		}
	}
	
	/**
	 * Used when the target file is missing or unparsable. It prefers "<game map
	 * path><package>.xml" and otherwise the chosen asset, skipping the two excluded host packages.
	 * A parsed map seeds the target path if that is empty, and then the network check runs.
	 */
	private void checkGameTouchMap(Context context){
		if((context != null) && (!context.getPackageName().equals("com.brisato")) && (!context.getPackageName().equals("com.brisato.play"))){
			InputStream input = null;
			File file2 = new File(FileUtils.getGameMapPath(context) + context.getPackageName() + ".xml");//first find from data directory using package name
			if(file2.exists()){
				try {
					input = new FileInputStream(file2);
				} catch (FileNotFoundException e) {
					if(GlobalLog.DEBUG)e.printStackTrace();
				}
			}else{
				AssetManager am = context.getAssets();
				try {
					input = am.open(mTouchXmlName);
				} catch (IOException e) {
					if(GlobalLog.DEBUG)e.printStackTrace();
				}
			}
			if(input != null) mCurrentTouchMap = PullParseXmlManager.parseXMLtoTouchMap(input);
			if((mCurrentTouchMap != null)){//check game touch map
				String path = getTargetPath(context);
				if(path != null){
					File f = new File(path);
					// Always copies from the asset, even when the map was read from the game-map
					// file.
					if(!f.exists())copyFrmoAssetToStorage(context);
				}
				checkGamemapFromNet(mCurrentTouchMap.getTimeStamp(), context);
			}else{
				checkGamemapFromNet(-1, context);
			}
		}
	}
	
	/**
	 * All readers and writers share this path. It uses the external touch-map folder when the SD
	 * card is available, otherwise "<dataDir>/keymap/". It returns null when package info is
	 * unavailable.
	 */
	private String getTargetPath(Context context){
		if(FileUtils.isSDAvailable()){
			return (FileUtils.BRISATO_TOUCHMAPXML + "touch_" + context.getPackageName() + ".xml");
		}else{
			PackageInfo info = BrisatoCheckUtil.getPackageInfo(context);
			if(info != null)return (info.applicationInfo.dataDir + "/keymap/" + "touch_" + context.getPackageName() + ".xml");
		}
		return null;
	}
	
	public boolean isCustomTouchMapExist(Context context){
		boolean isExist = false;
		if(context != null){
			String path = getTargetPath(context);
			if(path != null){
				File file = new File(path);
				isExist = file.exists();
			}
		}
		return isExist;
	}
	
	/**
	 * Parses the target file on a "load-touch" thread. A missing file clears the map before the
	 * fallback. The thread ends with onTouchKeyMapLoadComp, except when the path is null or an
	 * existing file cannot be opened.
	 */
	private void loadCustomTouchMap(final Context context, boolean isForce){
		if((context != null) && (!context.getPackageName().equals("com.brisato")) && (!context.getPackageName().equals("com.brisato.play"))){
			new Thread("load-touch"){
				public void run(){
					File file = null;
					InputStream input = null;
					String path = getTargetPath(context);
					if(path != null){
						file = new File(path);
						if(file.exists()){
							try{
								input = new FileInputStream(file);
							}catch(FileNotFoundException e){
								if(GlobalLog.DEBUG)e.printStackTrace();
							}
							if(input == null) return;
							mCurrentTouchMap = PullParseXmlManager.parseXMLtoTouchMap(input);
						}else{
							mCurrentTouchMap = null;
						}
						if((mCurrentTouchMap == null))checkGameTouchMap(context);
						onTouchKeyMapLoadComp();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Turning the switch off also runs setEnable(false), which hides the cursor and releases
	 * pressed keys, and reports the touch game off to the SDK state.
	 */
	public void setEnableTouchGame(boolean isEnable){
		isEnableTouchGame = isEnable;
		checkLooperThread();
		if(!isEnableTouchGame){
			setEnable(false);
			if((mService != null) && (mService.mSdkState != null)) {
				mService.mSdkState.setEnableTouchGame(false);
				mService.notifySdkStateChanged(false);
			}
		}
	}
	
	/**
	 * Passes the key to the cursor as a ControllerKeyEvent with 0 for down and 1 for up. It always
	 * returns false.
	 */
	public boolean sendTouchMouseEvent(int action, int key){
		if(mCursorService != null){
			ControllerKeyEvent event = null;
			event = new ControllerKeyEvent(action, key, 1);
			mCursorService.handleCursorKeyEvent(event);
		}
		
		return false;
	}
	
	
	/**
	 * Last action for each controller key from 0 to 255, where 0 is pressed and 1 is released. It
	 * is null until the first map load completes.
	 */
	int[] mControllerKeyState;
	/**
	 * Keys outside 0–255 read as released, and setControllerKeyState drops writes to them.
	 */
	int getControllerKeyState(int controllerkey){
		if((controllerkey >= 0) && (controllerkey < 256)){
			return mControllerKeyState[controllerkey];
		}
		return 1;
	}
	
	void setControllerKeyState(int controllerkey, int action){
		if((controllerkey >= 0) && (controllerkey < 256)){
			mControllerKeyState[controllerkey] = action;
		}
	}
	
	/**
	 * Sends a release for each key recorded as pressed, but only when the handler and cursor
	 * service exist. It then marks all keys released and zeroes keyState, so the next poll treats
	 * the whole bitmask as changed.
	 */
	synchronized void resetAllState(){
		if((mControllerKeyState != null) && (mTouchHandler != null) && (mCursorService != null)){
			for(int i=0; i<mControllerKeyState.length; i++){
				if(mControllerKeyState[i] == 0){
					resetKeyState(i);//reset key
				}
			}
		}
		if(mControllerKeyState != null)Arrays.fill(mControllerKeyState, 1);
		keyState = 0;
	}
	
	/**
	 * Sends the release to the touch handler and to the cursor, so both let go of the key.
	 */
	public void resetKeyState(int keycode){
		if(mTouchHandler != null){
			mTouchHandler.handleKeyStateChanged(1, keycode);
			sendTouchMouseEvent(1, keycode);
		}
	}
	
	/**
	 * Checks key 108 first, then 107. A press edge on either toggles the cursor, and a change on
	 * either returns true so handleKeyState stops there. Only if neither changed and the cursor is
	 * visible are 102 and 103 sent to the cursor on each edge. Example: 108 goes down while stored
	 * as 1, so it is stored as 0, the cursor toggles and true is returned. While 108 stays down,
	 * the check falls through to 107.
	 */
	boolean handleCursor(long keycodes){
		boolean isshow = isCursorShow();
		int action;
		boolean isHandle = false;
		if(mStateManager != null){
			if(mStateManager.isKeyDown(keycodes, 108)){
				action = 0;
			}else{
				action = 1;
			}
			if(getControllerKeyState(108) != action){
				setControllerKeyState(108, action);
				if(action == 0){
					if(isshow){
						hideCursor();
					}else{
						showCursor();
					}
				}
				isHandle = true;
			}else{
				if(mStateManager.isKeyDown(keycodes, 107)){
					action = 0;
				}else{
					action = 1;
				}
				if(getControllerKeyState(107) != action){
					setControllerKeyState(107, action);
					if(action == 0){
						if(isshow){
							hideCursor();
						}else{
							showCursor();
						}
					}
					isHandle = true;
				}else if(isshow){
					isHandle = false;
					if(mStateManager.isKeyDown(keycodes, 102)){
						action = 0;
					}else{
						action = 1;
					}
					if(getControllerKeyState(102) != action){
						setControllerKeyState(102, action);
						sendTouchMouseEvent(action, 102);
						isHandle = true;
					}
					if(mStateManager.isKeyDown(keycodes, 103)){
						action = 0;
					}else{
						action = 1;
					}
					if(getControllerKeyState(103) != action){
						setControllerKeyState(103, action);
						sendTouchMouseEvent(action, 103);
						isHandle = true;
					}
				}
			}
		}
		return isHandle;
	}
	
	/**
	 * Down means every mask bit is set in the state. The config toggles only on a false-to-true
	 * edge. It always returns false, so handleKeyState carries on.
	 */
	boolean handleComb(long keystate){
		boolean down = false;
		if(mConfigComb != null){
			if(((mConfigComb.getCombKeyMask() & keystate)) == mConfigComb.getCombKeyMask()){
				down = true;
			}else{
				down = false;
			}
			GlobalLog.v("START+Y: " + down + " state: " + keystate + " mask: " + mConfigComb.getCombKeyMask());
			if((mCombKeyDown != down)){
				if(down){//pressed
					GlobalLog.v("START+Y is pressed");
					mCombKeyDown = down;
					handleTouchConfig();
				}
			}
			mCombKeyDown = down;
		}
		return false;
	}
	
	/**
	 * Each call switches the config session on or off, tracked by isStartConfig, and only while
	 * the service is enabled.
	 */
	public void handleTouchConfig(){
		if(mService != null && mService.isServiceEnable() && !isStartConfig){
			isStartConfig = true;
			startTouchConfig(true);
			GlobalLog.v("start touch config true");
		}else if(mService != null && mService.isServiceEnable() && isStartConfig){
			isStartConfig = false;
			startTouchConfig(false);
			GlobalLog.v("start touch config false");
		}
	}
	
	/**
	 * Active only when SELECT_FORCE_EXIT is set. On a press edge of key 109 with an Activity
	 * context, it posts an exit request to the UI thread and returns true.
	 */
	private boolean checkForceExit(long keycodes) {
		if ((mStateManager == null) || (!BrisatoConfig.getInstance().SELECT_FORCE_EXIT)) {
			return false;
		}
		final int action;
		if (mStateManager.isKeyDown(keycodes, 109)) {
			action = 0;
		} else {
			action = 1;
		}
		// handle exit
		if ((action == 0) && (getControllerKeyState(109) != action)) {
			if ((mService != null) && (mService.getContext() != null) && (mService.getContext() instanceof Activity)) {
				if (mService != null) {
					mService.runOnUiThread(new Runnable() {
						public void run() {
							if (mService != null) {
								ExitManager exit = mService.getExitManager();
								if (exit != null) exit.handleExitReq(109,
										action);
							}
						}
					});// exit app
				}
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Runs only when the polled bitmask differs from the last one. The order of the steps below
	 * decides which handler consumes a change, and each early return skips the map bindings.
	 */
	private void handleKeyState(long keycodes){
		if((mStateManager == null) || !isTouchGame()) return;
		if(keyState == keycodes) return;//do nothing
		int brisato_keycode = 0;
		int google_keycode = 0;
		int controllerkeycode = 0;
		int attach_keycode = 0;
		keyState = keycodes;
		if(handleComb(keyState))return;//deal with touch config
		if(!isEnable)return;//disable touch
		if(checkForceExit(keyState))return;
		if(handleCursor(keyState))return;//deal with cursor
		// While the cursor is visible, map bindings are ignored unless the map sets
		// isRevKeyInCursor.
		if(isCursorShow() && (!mCurrentTouchMap.isRevKeyInCursor))return;//depend on cursor show
		SparseArray<TouchData> list = mCurrentTouchMap.getTouchMap();
		TouchData data;
		int action;
		int key;
		// For each entry with a key above 0 whose controller key changed, the first code is sent
		// as a ControllerKeyEvent if positive. Otherwise a positive google code is sent as a
		// system InputEvent. If neither is positive, the touch handler simulates a touch for the
		// controller key.
		for(int i=0; i<list.size(); i++){
			key = list.keyAt(i);
			data = list.valueAt(i);
			if((key > 0) && (data != null)){
				brisato_keycode = data.getBrisatoKeycode();
				google_keycode = data.getGoogleKeycode();
				controllerkeycode = data.getControllerKey();
				attach_keycode = data.getAttachKeycode();
				if(mStateManager.isKeyDown(keycodes, controllerkeycode)){
					action = 0;
				}else{
					action = 1;
				}
				if(getControllerKeyState(controllerkeycode) != action){
					setControllerKeyState(controllerkeycode, action);
					if((brisato_keycode > 0) || (google_keycode > 0)){
						if(brisato_keycode > 0){
							mService.sendKeyEventFinaly(new ControllerKeyEvent(action, brisato_keycode, 1));
						}else if(google_keycode > 0){
							InputEvent ev = ControllerKeyEvent.getKeyEvent2(action, google_keycode);
							if(mService != null)mService.sendInputEvent(ev, 0);
						}
					}else{
						mTouchHandler.handleKeyStateChanged(action, controllerkeycode);
					}
					// The attached code follows the same path as the main code. If neither main
					// code is positive, it is not sent.
					if(attach_keycode > 0){
						if(brisato_keycode > 0){
							mService.sendKeyEventFinaly(new ControllerKeyEvent(action, attach_keycode, 1));
						}else if(google_keycode > 0){
							InputEvent ev = ControllerKeyEvent.getKeyEvent2(action, attach_keycode);
							if(mService != null)mService.sendInputEvent(ev, 0);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Disabling remembers whether the cursor was visible, hides it and releases keys. Enabling
	 * restores the cursor only if it was visible, a device is connected, the map is running and
	 * the map file exists. Enabling also clears isStartConfig.
	 */
	public void setEnable(boolean isEnable){
		this.isEnable = isEnable;
		if(!isEnable){
			if((mCursorService != null) && mCursorService.isCursorShow()){
				isCursorPreviousShow = true;
				hideCursor();
			}else{
				isCursorPreviousShow = false;
			}
			resetAllState();
		}else{
			if(isTouchGame() && isCursorPreviousShow && (mService != null) && (mService.hasDeviceConnected())){//restore
				if((mService != null) && (isCustomTouchMapExist(mService.mContext)) && isRunning() && (isCustomTouchMapExist(mService.mContext))){
					showCursor();
				}
			}
		}
		if(mTouchHandler != null)mTouchHandler.setEnable(isEnable);
		if(isEnable){
			isStartConfig = false;
		}
		checkLooperThread();
		Log.v(TAG, "TOUCH ENABLE: " + isEnable);
	}
	
	/**
	 * Polls stick and key state about 40 times a second, one poll per 25 ms sleep. It stops when
	 * closed or when the map becomes null, then releases any keys still held.
	 */
	class TouchLooperThread extends Thread{
		private boolean isRun = false;
		

		public void close(){
			isRun = false;
		}
		
		public void run(){
			isRun = true;
			while(isRun && (mCurrentTouchMap != null)){
				if((mTouchHandler != null) && (mStateManager != null)){
					mTouchHandler.handleTouchStateChanged(mStateManager.getStickEvent(1));
					handleKeyState(mStateManager.getKeyState2(1));
				}
				try{
					Thread.sleep(25);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			resetAllState();
		}
	}
	
	private String mTouchXmlName = "touchinput.xml";
	/**
	 * Takes the first root asset, in list order, whose name starts with "touch" and ends with
	 * "xml". It keeps "touchinput.xml" when none match.
	 */
	private void decideTouchfilePath(Context context){
		try {
			String ress[] = context.getAssets().list("");
			if((ress != null) && (ress.length > 0)){
				for(String str : ress){
					if(str.startsWith("touch") && str.endsWith("xml")){
						mTouchXmlName = str;
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Never overwrites: it returns false if the file exists or on any directory, file or IO
	 * failure. New directories and the file are given chmod777, and data is copied in 1024-byte
	 * chunks.
	 */
	private boolean copyFrmoAssetToStorage(Context context){
		if (context == null) {
			return false;
		}
		String targetPath = getTargetPath(context);
		if (targetPath == null){
			return false;
		}

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			File installFile = new File(targetPath);
			File dir = installFile.getParentFile();
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					GlobalLog.e("mkdir failed");
					return false;
				} else {
					FileUtils.chmod777(dir.getParentFile());
					FileUtils.chmod777(dir);
				}
			}
			if (installFile.exists()) {
				return false;
			}
			if (!installFile.createNewFile()) {
				GlobalLog.e("create file failed");
				return false;
			}
			is = context.getAssets().open(mTouchXmlName);
			FileUtils.chmod777(installFile);	
			fos = new FileOutputStream(installFile);
			byte[] temp = new byte[1024];
			int count = 0;
			// read returns -1 at end of stream, which ends the loop.
			while((count = is.read(temp)) > 0){
				fos.write(temp, 0, count);
			}
		} catch (IOException e) {
			if(GlobalLog.DEBUG)e.printStackTrace();
			return false;
		} finally{
			if(fos != null)try {
				fos.close();
			} catch (IOException e) {
				if(GlobalLog.DEBUG)e.printStackTrace();
			}
			if(is != null)try {
				is.close();
			} catch (IOException e) {
				if(GlobalLog.DEBUG)e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Same install steps as the asset copy, but the source is a given file, such as a finished
	 * download.
	 */
	private boolean copyFromFileToStorage(File file){
		if (file == null || !file.exists() || mService == null) {
			return false;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		String targetPath = getTargetPath(mService.getContext());
		if(targetPath == null) return false;

		try {
			File installFile = new File(targetPath);
			File dir = installFile.getParentFile();
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					GlobalLog.e("mkdir failed");
					return false;
				} else {
					FileUtils.chmod777(dir.getParentFile());
					FileUtils.chmod777(dir);
				}
			}
			is = new FileInputStream(file);
			if (installFile.exists()) {
				return false;
			}
			if (!installFile.createNewFile()) {
				GlobalLog.e("create file failed");
				return false;
			}
			FileUtils.chmod777(installFile);	
			fos = new FileOutputStream(installFile);
			byte[] temp = new byte[1024];
			int count = 0;
			while((count = is.read(temp)) > 0){
				fos.write(temp, 0, count);
			}
		} catch (IOException e) {
			if(GlobalLog.DEBUG)e.printStackTrace();
			return false;
		} finally{
			if(fos != null)try {
				fos.close();
			} catch (IOException e) {
				if(GlobalLog.DEBUG)e.printStackTrace();
			}
			if(is != null)try {
				is.close();
			} catch (IOException e) {
				if(GlobalLog.DEBUG)e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void onDownloadTaskStateChanged(int taskId, int state, long copysize, int percent, DownloadFileTask task) {
		if(taskId == 7){
			if(state == 103){
				Log.v(TAG, "Download Game touch Map SUCC!!!");
				String path = getTargetPath(mService.getContext());
				if(path != null){
					File f = new File(path);
					if(!f.exists())copyFromFileToStorage(task.mDownloadFile);
				}
			}else if((state == -2) || (state == -3)){
				Log.v(TAG, "Download Game touch Map FAILED!!!");
			}
		}
	}
	
	private int mode = 0;
	public int getMode(){
		return mode;
	}
	
	/**
	 * Switching to 1 hides the cursor and switching to 0 shows it. Any other value is only stored.
	 */
	public void setMode(int mode){
		if (this.mode != mode) {
			if (mode == 1) {
				hideCursor();
			} else if (mode == 0) {
				showCursor();
			}
			this.mode = mode;
		}
	}
	
	/**
	 * True while a config session requested through handleTouchConfig is open.
	 */
	boolean isStartConfig = false;
}
