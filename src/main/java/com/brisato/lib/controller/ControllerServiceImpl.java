package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;

import com.brisato.lib.BTDevice;
import com.brisato.lib.BTUtil;
import com.brisato.lib.feedback.FeedbackService;
import com.brisato.lib.feedback.FeedbackServiceImpl;
import com.brisato.lib.spec.BlinkEvent;
import com.brisato.lib.spec.BrainEvent;
import com.brisato.lib.spec.GestureEvent;
import com.brisato.lib.spec.ShoeEvent;
import com.brisato.lib.spec.SpecEvent;
import com.brisato.lib.utils.BrisatoConfig;
import com.brisato.lib.utils.BrisatoRecomd;
import com.brisato.lib.utils.BrisatoRecomdService;
import com.brisato.lib.utils.PushData;
import com.brisato.lib.utils.ShowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller service behind Controller.getControllerService. It binds the vendor driver
 * service (ServiceManager), takes Android gamepad input (ExternalInputService) and LAN exchange
 * input (ExchangeDataReceiver), keeps each player's state (StateManager) and hands every event to
 * the game's listeners on the listener handler's thread.
 */
public class ControllerServiceImpl implements IControllerInternalService {
	private static final String TAG = "ControllerServiceImpl";

	/** Level of the SDK/driver protocol, as sent to the driver's isSupportSdk. */
	public static final int SDK_LEVEL = 270;

	/** When an InfoActivity was last started; set by InfoActivity. */
	public static long lastStartInfoTime = 0;
	/** Take the driver's device list as it is instead of merging it with the HID devices. */
	public static boolean isDriverFirst = false;

	Context mContext;
	boolean isEnable = false;
	boolean isBrisato = false;
	boolean isService = false;
	boolean isVRMode = false;
	boolean isUnityPlugin = false;
	boolean isAutoMouse = false;
	boolean isUseBtnStart = false;
	boolean isEnableTouchGame = true;
	boolean isUseThumbR = false;
	boolean isLockPlayerOrder = false;
	boolean isSupportMultiController = true;
	boolean hasNotifyDeviceConn = false;
	boolean isTouch = false;
	boolean isNVRSdk = false;
	boolean isEnablePush = true;
	boolean isManageFullScreen = true;
	boolean isClosed = false;

	int mBackBtn = KeyEvent.KEYCODE_BUTTON_SELECT;
	int mEnterKeyCode = KeyEvent.KEYCODE_BUTTON_A;
	int mSdkMode = 1;
	int mPreSdkMode = 1;
	int mServiceSDKLev = 0;
	int mScreenMode = 0;

	SdkState mSdkState;
	ServiceManager.BluexServiceHandler mServiceHandler;
	ServiceManager mServiceManager;
	ShowManager mShowManager;
	StateManager mStateManager;
	TouchSimManager mTouchSimManager;
	CursorServiceImpl mCursorService;
	ControllerDeviceManager mDeviceManager;
	ExchangeServiceImpl mExchangeService;
	ExternalInputService mExternalService;
	Handler mMainHandler;
	BrisatoRecomdService mRecomd;
	FeedbackServiceImpl mFeedbackService;
	ExitManager mExitManager;
	GameGuideView mGameGuideView;
	InstrumentThread mInstrumentThread;
	KeyUpDispatch mKeyUpDispatch;

	Handler mHandler;
	Handler mWorkHandler;
	HandlerThread mWorkThread;

	IBluexListenerStubV2 mListenerStub = new IBluexListenerStubV2();

	OnKeyListener mKeyListener;
	OnSimpleStickListener mSimpleStickListener;
	OnStickListener mStickListener;
	OnControllerSeviceListener mServiceListener;
	OnSdkStateListener mSdkStateListener;
	OnSpecEventListener mSpecListener;
	OnAccListener mAccListener;
	OnGyroListener mGyroListener;
	OnMouseListener mMouseListener;
	OnStateListener mStateListener;
	OnPoseEventListener mPoseListener;
	OnBodyEventListener mBodyListener;
	OnVoiceListener mVoiceListener;
	OnSkeletonHandListener mHandListener;
	OnHeadSensorListener mHeadSensorListener;
	OnConfigListener mConfigListener;

	StickSimTranslator mStickSimTranslator;
	StickSimServiceImpl mStickSimService = new StickSimServiceImpl();
	DpadServiceImpl mDpadService = new DpadServiceImpl();
	ContinusKeyServiceImpl mContinusKeyService = new ContinusKeyServiceImpl();
	HeadSensorHandler mHeadSensorHandler;

	public ControllerServiceImpl(Context context) {
		this(false, false, context);
	}

	public ControllerServiceImpl(boolean isService, Context context) {
		this(isService, false, context);
	}

	public ControllerServiceImpl(boolean isService, boolean isTouch, Context context) {
		this.isService = isService;
		this.isTouch = isTouch;
		this.mContext = context;
		mMainHandler = new Handler(Looper.getMainLooper());
		mHandler = mMainHandler;
		mWorkThread = new HandlerThread("controller-work");
		mWorkThread.start();
		mWorkHandler = new Handler(mWorkThread.getLooper());
		mSdkState = new SdkState();
		mStateManager = new StateManager();
		mDeviceManager = new ControllerDeviceManager(this);
		mExternalService = new ExternalInputService(this);
		mExchangeService = new ExchangeServiceImpl(this);
		mKeyUpDispatch = new KeyUpDispatch(this);
		mInstrumentThread = new InstrumentThread(this);
		mInstrumentThread.updateContext(context);
		if (Controller.isNVR) {
			isVRMode = true;
			mCursorService = new Cursor3DServiceImpl(this, 0);
		} else {
			mCursorService = new CursorServiceImpl(this);
		}
		if (context != null) {
			mSdkState.setPackageName(context.getPackageName());
			mSdkState.setAppVersionCode(BTUtil.getVerCode(context));
			mSdkState.setAppVersionName(BrisatoCheckUtil.getAppVersionName(context));
			mSdkState.setAppName(BrisatoCheckUtil.getAppName(context));
			mSdkState.setSdkVersion(SDK_LEVEL);
			mSdkState.setSdkMode(mSdkMode);
			mSdkState.setEnterCode(mEnterKeyCode);
			if (context instanceof Activity) {
				mSdkState.setActivityName(context.getClass().getName());
				mExitManager = new ExitManager(this, (Activity) context);
			}
			BrisatoConfig config = BrisatoConfig.getInstance();
			config.loadingConfiguration(context);
			mSdkMode = mPreSdkMode = config.SDK_MODE;
			mBackBtn = config.BACK_BUTTON;
			mEnterKeyCode = config.ENTER_KEY;
			isAutoMouse = config.AUTO_LOAD_MOUSE;
			isUseThumbR = config.USE_THUMBR;
			isUseBtnStart = config.USE_BTN_START;
			isLockPlayerOrder = config.LOCK_PLAYER_ORDER;
			isSupportMultiController = config.SUPPORT_MULITPLAYER;
			isEnableTouchGame = config.TOUCH_GAME;
			mSdkState.setSdkMode(mSdkMode);
			mSdkState.setEnterCode(mEnterKeyCode);
			mSdkState.setFullScreenMode(config.SUPPORT_FULL_SCREEN_MODE);
		}
	}

	/* ------------------------------------------------------------------ lifecycle */

	@Override
	public void register() throws ControllerServiceException {
		register(mContext);
	}

	/**
	 * Binds the driver service and starts HID and exchange input. Without a driver the ready
	 * callback reports false, while HID gamepads and the exchange still work.
	 */
	@Override
	public void register(Context context) throws ControllerServiceException {
		if (context == null) {
			throw new ControllerServiceException("Context is null");
		}
		mContext = context;
		try {
			ServiceManager.validateActivity(context);
			ServiceManager.validateService(context);
		} catch (IllegalArgumentException e) {
			throw new ControllerServiceException(e.getMessage());
		}
		isEnable = true;
		isClosed = false;
		mSdkState.setEnable(true);
		if (mConfigListener != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mConfigListener != null) mConfigListener.onConfigLoaded();
				}
			});
		}
		mInstrumentThread.startThread();
		mKeyUpDispatch.start();

		mServiceManager = new ServiceManager(context, mListenerStub, this);
		mServiceHandler = mServiceManager.getBluexHandler();
		mServiceManager.registerBrisatoService(null);

		mExternalService.loadControllerKeyMap();
		mDeviceManager.loadGameKeyMap();

		mShowManager = ShowManager.register(this);
		getExchangeHost();
		if (isEnablePush && mRecomd == null) {
			mRecomd = BrisatoRecomd.getBrisatoRecomdService(context);
			mRecomd.initialize();
		}
		if (isTouch && context instanceof Activity) {
			mTouchSimManager = new TouchSimManager(this);
		}
	}

	@Override
	public void unregister() {
		isEnable = false;
		isClosed = true;
		synchronized (mControllerServiceMapLock()) {
			if (mContext != null) {
				Controller.mControllerServiceMap.remove(mContext.toString());
			}
		}
		setHeadSensorListener(null);
		if (mCursorService != null) {
			// A shown cursor ends its service once hidden; the worker is static, so the next
			// screen's cursor starts its own.
			if (mCursorService.isCursorShow()) mCursorService.hideCursor();
			else mCursorService.exit();
		}
		if (mTouchSimManager != null) {
			mTouchSimManager.exit();
		}
		if (mServiceManager != null) {
			mServiceManager.exit();
		}
		mServiceHandler = null;
		mExternalService.exit();
		mExchangeService.destroyService();
		ExchangeDataReceiver.getExchangeDataReceiver(null).removeUI(this);
		if (mFeedbackService != null) {
			mFeedbackService.unregisterService();
		}
		if (mContext != null) {
			ShowManager.unregister(mContext);
		}
		if (mRecomd != null) {
			mRecomd.exit();
			mRecomd = null;
		}
		mKeyUpDispatch.close();
		mInstrumentThread.stopThread();
		mWorkThread.quit();
	}

	private static Object mControllerServiceMapLock() {
		return Controller.mControllerServiceMap;
	}

	@Override
	public boolean isServiceEnable() {
		return isEnable && mServiceManager != null && mServiceManager.mMainUnit != null
				&& mServiceManager.mMainUnit.service != null;
	}

	@Override
	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
		mSdkState.setEnable(isEnable);
		ExchangeDataReceiver.getExchangeDataReceiver(null).setEnable(this, isEnable);
		notifySdkStateChanged(false);
	}

	@Override
	public void onPause() {
		setEnable(false);
		if (mTouchSimManager != null) mTouchSimManager.setEnable(false);
		if (mCursorService != null && mCursorService.isCursorShow()) mCursorService.hideCursor();
		if (mHeadSensorHandler != null) mHeadSensorHandler.stop();
	}

	@Override
	public void onResume() {
		setEnable(true);
		mDeviceManager.refreshDeviceList(true, null);
		if (mTouchSimManager != null) mTouchSimManager.setEnable(true);
		if (mHeadSensorHandler != null) mHeadSensorHandler.start();
		if (mShowManager != null && isEnablePush && mContext instanceof Activity) {
			mShowManager.requestStartShow(BrisatoConfig.isLauncherActivity(mContext));
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	public boolean isClose() {
		return isClosed;
	}

	/* ------------------------------------------------------------------ queries */

	@Override
	public Context getContext() {
		return mContext;
	}

	/** Whether the context is one of the SDK's own screens, where games' input handling is off. */
	public boolean isSDKActivity() {
		return mContext instanceof InfoActivity || mContext instanceof VRTipActivity;
	}

	/** Whether the driver service can inject system input. */
	public boolean isSupport() {
		return isServiceEnable() && mServiceSDKLev >= 100;
	}

	@Override
	public boolean hasDeviceConnected() {
		return mDeviceManager.hasDeviceConnected();
	}

	@Override
	public boolean checkBrisatoInstall(Context context, boolean isShowTip) {
		return ServiceManager.hasBrisatoInstall(context);
	}

	@Override
	public CursorService getCursorService() {
		return mCursorService;
	}

	@Override
	public ContinusKeyService getContinusKeyService() {
		return mContinusKeyService;
	}

	@Override
	public StickSimService getStickSimService() {
		return mStickSimService;
	}

	@Override
	public DpadService getDpadService() {
		return mDpadService;
	}

	@Override
	public ExitManager getExitManager() {
		return mExitManager;
	}

	/** The feedback client, made on first use and joined to the exchange's feedback mirror. */
	@Override
	public synchronized FeedbackService getFeedbackService() {
		if (mFeedbackService == null && mContext != null) {
			mFeedbackService = new FeedbackServiceImpl(mContext);
			mFeedbackService.setExchangeFeedbackService(getExchangeHost().getExchangeFeedbackService());
			mFeedbackService.registerService();
		}
		return mFeedbackService;
	}

	@Override
	public ExchangeService getExchangeService() {
		return mExchangeService;
	}

	public ExchangeDataReceiver getExchangeHost() {
		return ExchangeDataReceiver.getExchangeDataReceiver(this);
	}

	public List<BTDevice> getVirtualDeviceList() {
		return mDeviceManager.getVirtualDeviceList();
	}

	/* ------------------------------------------------------------------ threads */

	public void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mMainHandler.post(r);
		}
	}

	public void runOnWorkThread(Runnable r) {
		mWorkHandler.post(r);
	}

	public void runOnWorkThread(Runnable r, long delay) {
		mWorkHandler.postDelayed(r, delay);
	}

	public void removeWorkRunnable(Runnable r) {
		mWorkHandler.removeCallbacks(r);
	}

	/** Runs r on the game's listener handler. */
	void postListener(Runnable r) {
		Handler h = mHandler != null ? mHandler : mMainHandler;
		if (h.getLooper() == Looper.myLooper()) {
			r.run();
		} else {
			h.post(r);
		}
	}

	/* ------------------------------------------------------------------ key events */

	/**
	 * Delivers key events; local ones (from this phone) are also relayed to the exchange host.
	 * A delay in ms defers them on the work thread.
	 */
	public void postHandleSDKKeyEvent(final boolean isLocal, final ControllerKeyEvent[] events, int delay) {
		if (events == null) return;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				for (ControllerKeyEvent e : events) {
					if (e == null) continue;
					if (isLocal && mExchangeService != null && mExchangeService.isEnableRelay) {
						mExchangeService.sendControllerKeyEvent(e);
					}
					handleKeyEventInternal(e);
				}
			}
		};
		if (delay > 0) {
			runOnWorkThread(r, delay);
		} else {
			r.run();
		}
	}

	/** Key-ups gathered by KeyUpDispatch. */
	public void sendKeyUpEvents(ControllerKeyEvent[] events) {
		postHandleSDKKeyEvent(false, events, 0);
	}

	/**
	 * Updates the key state, lets the exit manager, cursor and touch config take the key, and
	 * hands the rest to the key listener.
	 */
	public void handleKeyEventInternal(final ControllerKeyEvent event) {
		if (!isEnable || event == null) return;
		mStateManager.updateKeyState(event);
		final int key = event.getKeyCode();
		final int action = event.getAction();
		if (key == mBackBtn && mExitManager != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mExitManager != null) mExitManager.handleExitReq(key, action);
				}
			});
		}
		if (mGameGuideView != null && mGameGuideView.isOperationShow()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mGameGuideView != null) mGameGuideView.handleKey(event);
				}
			});
			return;
		}
		if (checkTouchConfigComb(key, event.getPlayerOrder())) {
			return;
		}
		if (isAutoMouse && handleCursorKeyEvent(event)) {
			return;
		}
		sendKeyEventFinaly(event);
	}

	/** Hands the key to the game's key listener. */
	public void sendKeyEventFinaly(final ControllerKeyEvent event) {
		postListener(new Runnable() {
			@Override
			public void run() {
				if (mKeyListener == null) return;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					mKeyListener.onControllerKeyDown(event.getPlayerOrder(), event.getKeyCode(), event);
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					mKeyListener.onControllerKeyUp(event.getPlayerOrder(), event.getKeyCode(), event);
				}
			}
		});
	}

	/** START + A while touch simulation runs opens the touch configuration. */
	public boolean checkTouchConfigComb(int keycode, int player) {
		if (mTouchSimManager == null || !mTouchSimManager.isRunning()) return false;
		long state = mStateManager.getKeyState2(player);
		return mTouchSimManager.handleComb(state);
	}

	public boolean handleCursorKeyEvent(ControllerKeyEvent event) {
		return mCursorService != null && mCursorService.isCursorShow()
				&& mCursorService.handleCursorKeyEvent(event);
	}

	/* ------------------------------------------------------------------ sticks and sensors */

	public void postHandleSDKStickEvent(final boolean isLocal, final StickEvent[] events) {
		if (events == null || !isEnable) return;
		for (final StickEvent e : events) {
			if (e == null) continue;
			mStateManager.updateStickState(e.getPlayerOrder(), e);
			if (isLocal && mExchangeService != null && mExchangeService.isEnableRelay) {
				mExchangeService.sendStickEvent(e);
			}
			if (mStickSimTranslator != null) {
				KeyEvent[] keys = mStickSimTranslator.getKeyEvent(e);
				if (keys != null) {
					for (KeyEvent k : keys) {
						sendInputEvent(k, 0);
					}
				}
				continue;
			}
			// A shown cursor takes the stick.
			if (handleCursorStickEvent(e)) {
				continue;
			}
			postListener(new Runnable() {
				@Override
				public void run() {
					int player = e.getPlayerOrder();
					if (mStickListener != null) {
						mStickListener.onControllerStickEvent(player, e);
					}
					if (mSimpleStickListener != null) {
						float[] v = e.getAxisValues();
						mSimpleStickListener.onLeftStickChanged(player, getAngle(v[0], v[1]), getDeep(v[0], v[1]));
						mSimpleStickListener.onRightStickChanged(player, getAngle(v[2], v[3]), getDeep(v[2], v[3]));
					}
				}
			});
		}
	}

	/** Stick direction in degrees, 0 to the right, counter-clockwise (y grows downwards). */
	static float getAngle(float x, float y) {
		double a = Math.toDegrees(Math.atan2(-y, x));
		return (float) (a < 0 ? a + 360 : a);
	}

	/** How far the stick is pushed, 0 to 1. */
	static float getDeep(float x, float y) {
		return (float) Math.min(1.0, Math.sqrt(x * x + y * y));
	}

	public boolean handleCursorStickEvent(StickEvent event) {
		if (mCursorService == null || !mCursorService.isCursorShow()) return false;
		mCursorService.updateLocation(event);
		return true;
	}

	public void handleAccEvent(final AccEvent[] events) {
		if (events == null || !isEnable) return;
		for (final AccEvent e : events) {
			mStateManager.updateAccEvent(e.getPlayerOrder(), e);
			postListener(new Runnable() {
				@Override
				public void run() {
					if (mAccListener != null) mAccListener.onControllerAccEvent(e.getPlayerOrder(), e);
				}
			});
		}
	}

	public void handleGyroEvent(final GyroEvent[] events) {
		if (events == null || !isEnable) return;
		for (final GyroEvent e : events) {
			mStateManager.updateGyroEvent(e.getPlayerOrder(), e);
			postListener(new Runnable() {
				@Override
				public void run() {
					if (mGyroListener != null) mGyroListener.onControllerGyroEvent(e.getPlayerOrder(), e);
				}
			});
		}
	}

	public void handlePoseEvent(final PoseEvent event) {
		if (event == null || !isEnable) return;
		mStateManager.updatePoseEvent(event.getPlayerOrder(), event);
		postListener(new Runnable() {
			@Override
			public void run() {
				if (mPoseListener != null) mPoseListener.onPoseEvent(event.getPlayerOrder(), event);
			}
		});
	}

	void handleBodyEvent(final BodyEvent event) {
		if (event == null || !isEnable) return;
		mStateManager.updateBodyEvent(event.getPlayerOrder(), event);
		postListener(new Runnable() {
			@Override
			public void run() {
				if (mBodyListener != null) mBodyListener.onBodyEvent(event.getPlayerOrder(), event);
			}
		});
	}

	/** Rebuilds a spec event from its bundle by event type and hands it to the spec listener. */
	public void handleSpecEventListener(Bundle bun) {
		if (bun == null || !isEnable) return;
		SpecEvent event = null;
		switch (bun.getInt("event_type")) {
		case SpecEvent.SPEC_EVENT_BRAIN:
			event = new BrainEvent(bun);
			mStateManager.updateBrainEvent(event.getPlayerOrder(), (BrainEvent) event);
			break;
		case SpecEvent.SPEC_EVENT_GESTURE:
			event = new GestureEvent(bun);
			break;
		case SpecEvent.SPEC_EVENT_SHOE:
			event = new ShoeEvent(bun);
			break;
		case SpecEvent.SPEC_EVENT_BLINK:
			event = new BlinkEvent(bun);
			break;
		default:
			break;
		}
		if (event == null) return;
		final SpecEvent e = event;
		postListener(new Runnable() {
			@Override
			public void run() {
				if (mSpecListener != null) mSpecListener.onRevSpecEvent(e);
			}
		});
	}

	public void sendMouseEvent(final MouseEvent event) {
		if (event == null) return;
		postListener(new Runnable() {
			@Override
			public void run() {
				if (mMouseListener != null) mMouseListener.onControllerMouseEvent(event.getPlayerOrder(), event);
			}
		});
	}

	/* ------------------------------------------------------------------ Android input */

	@Override
	public boolean handleExternalInput(InputEvent event) {
		if (!isEnable || event == null) return false;
		return mExternalService.handleExternalInput(event);
	}

	/** Injects an Android input event into the app, after delay ms. */
	public void sendInputEvent(InputEvent event, int delay) {
		if (event != null) mInstrumentThread.postInputEvent(event, delay);
	}

	/** Lets the driver inject the event system-wide; false when it cannot. */
	public boolean sendSysEvent(InputEvent event) {
		if (!isServiceEnable()) return false;
		try {
			return mServiceHandler.sendInputEvent(new BrisatoInputEvent(event));
		} catch (RemoteException e) {
			return false;
		}
	}

	/* ------------------------------------------------------------------ devices */

	public void onDeviceFirstConn() {
		hasNotifyDeviceConn = true;
		if (BrisatoConfig.getInstance().AUTO_GAME_GUIDE && mSdkState.isAutoGameGuide()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showGameGuide(true);
				}
			});
		}
	}

	public void setScreenState(boolean isOn) {
		if (mContext instanceof Activity) {
			final Activity a = (Activity) mContext;
			final boolean on = isOn;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (on) {
						a.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} else {
						a.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			});
		}
	}

	/** Releases every key the player holds. */
	public void resetControllerState(int player) {
		long state = mStateManager.getKeyState2(player);
		List<ControllerKeyEvent> ups = new ArrayList<ControllerKeyEvent>();
		for (int i = 0; i < StateManager.KEYCODE_MASK_INDEX.size(); i++) {
			int key = StateManager.KEYCODE_MASK_INDEX.keyAt(i);
			if (mStateManager.isKeyDown(state, key)) {
				ups.add(new ControllerKeyEvent(KeyEvent.ACTION_UP, key, player));
			}
		}
		postHandleSDKKeyEvent(false, ups.toArray(new ControllerKeyEvent[ups.size()]), 0);
	}

	public void sendServiceCmd(CtrlCmd cmd) {
		if (!isServiceEnable() || cmd == null) return;
		try {
			mServiceHandler.sendCtrlCmd(cmd.getSendBundle());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** A HID device came or went: tells the driver and refreshes the list, which notifies the game. */
	public void syncControllerState(BTDevice dev) {
		if (dev == null) return;
		if (dev.getState() == 1) {
			mDeviceManager.notifyGeneralDeviceConn(dev);
		} else {
			mDeviceManager.notifyGeneralDeviceDisconn(dev);
		}
		mDeviceManager.refreshDeviceList(true, dev);
	}

	/**
	 * A client on the exchange plays as player: a virtual device (tag = the client's id) joins
	 * the device list when that player has none yet.
	 */
	public void checkExchangeDevice(int player, ExchangeUnit unit, boolean isDriver) {
		if (unit == null || player <= 0) return;
		for (BTDevice dev : getVirtualDeviceList()) {
			if (dev.getPlayerOrder() == player) return;
		}
		BTDevice dev = new BTDevice();
		dev.setDeviceAddr("exchange:" + unit.getId() + ":" + player);
		dev.setDeviceName(unit.getId());
		dev.setPlayerOrder(player);
		dev.setVirtual(true);
		dev.setConnected(true);
		dev.setState(1);
		dev.setConnectTime(System.currentTimeMillis());
		dev.tag = unit.getId();
		mDeviceManager.addVirtualDevice(dev);
		runOnWorkThread(new ControllerStateChangeRunnable(player, 1, dev));
	}

	/** Drops the player's virtual device and releases its keys. */
	public void removePlayer(int player) {
		for (BTDevice dev : getVirtualDeviceList()) {
			if (dev.getPlayerOrder() == player) {
				mDeviceManager.removeVirtualDevice(dev);
				dev.setState(3);
				runOnWorkThread(new ControllerStateChangeRunnable(player, 3, dev));
			}
		}
		resetControllerState(player);
		mStateManager.removePlayerOrder(player);
	}

	/** Tells the game's state listener about a device. */
	class ControllerStateChangeRunnable implements Runnable {
		int player;
		int state;
		BTDevice device;

		ControllerStateChangeRunnable(int player, int state, BTDevice device) {
			this.player = player;
			this.state = state;
			this.device = device;
		}

		@Override
		public void run() {
			if (state == 3) {
				resetControllerState(player);
			}
			postListener(new Runnable() {
				@Override
				public void run() {
					if (mStateListener != null) {
						mStateListener.onControllerStateChanged(player, state,
								device != null ? new ControllerDevice(device) : null);
					}
				}
			});
		}
	}

	/* ------------------------------------------------------------------ SDK state, cursor */

	public void notifySdkStateChanged(boolean isForce) {
		mSdkState.setSdkMode(mSdkMode);
		if (mCursorService != null) mSdkState.setMouseShow(mCursorService.isCursorShow());
		if (!isServiceEnable()) return;
		try {
			mServiceHandler.updateSdkState(mSdkState.getSendBundle());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void notifyCursorShow(boolean isShow, int mode) {
		mSdkState.setMouseShow(isShow);
		mSdkState.setMouseCtrlMode(mode);
		notifySdkStateChanged(false);
	}

	/* ------------------------------------------------------------------ push */

	public void handlePushViewRes(int res, int pushId) {
		if (mRecomd != null) {
			mRecomd.handlePushData(pushId, res == 1);
		}
	}

	public void addStatItem(long id, int type) {
		if (mRecomd != null) mRecomd.addStatItem(id, type);
	}

	public void startDownload(PushData data) {
		if (mRecomd != null) mRecomd.startDownload(data);
	}

	public void stopDownload(PushData data) {
		if (mRecomd != null) mRecomd.stopDownload(data);
	}

	/* ------------------------------------------------------------------ UI */

	@Override
	public void handleFullScreenMode() {
		if (!isManageFullScreen || !mSdkState.isFullScreenMode() || !(mContext instanceof Activity)) return;
		final Activity a = (Activity) mContext;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				a.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		});
	}

	@Override
	public void showGameGuide(boolean isCreateView) {
		if (mContext == null || !isCreateView) return;
		if (mGameGuideView == null) {
			mGameGuideView = isVRMode ? new GameGuide3DView(mContext, this, 0) : new GameGuideView(mContext, this);
		}
		mGameGuideView.displayGameGuide();
	}

	/* ------------------------------------------------------------------ listeners and settings */

	@Override
	public void setKeyListener(OnKeyListener listener) {
		mKeyListener = listener;
	}

	@Override
	public void setSimpleStickListener(OnSimpleStickListener listener) {
		mSimpleStickListener = listener;
	}

	@Override
	public void setStickListener(OnStickListener listener) {
		mStickListener = listener;
	}

	@Override
	public void setControllerServiceListener(OnControllerSeviceListener listener) {
		mServiceListener = listener;
	}

	@Override
	public void setSdkStateListener(OnSdkStateListener listener) {
		mSdkStateListener = listener;
	}

	@Override
	public void setSpecEventListener(OnSpecEventListener listener) {
		mSpecListener = listener;
	}

	@Override
	public void setAccListener(OnAccListener listener) {
		mAccListener = listener;
	}

	@Override
	public void setGyroListener(OnGyroListener listener) {
		mGyroListener = listener;
	}

	@Override
	public void setMouseListener(OnMouseListener listener) {
		mMouseListener = listener;
	}

	@Override
	public void setStateListener(OnStateListener listener) {
		mStateListener = listener;
	}

	@Override
	public void setPoseEventListener(OnPoseEventListener listener) {
		mPoseListener = listener;
	}

	@Override
	public void setBodyEventListener(OnBodyEventListener listener) {
		mBodyListener = listener;
	}

	@Override
	public void setVoiceListener(OnVoiceListener listener) {
		mVoiceListener = listener;
	}

	@Override
	public void setSkeletonHandListener(OnSkeletonHandListener listener) {
		mHandListener = listener;
	}

	@Override
	public void setConfigListener(OnConfigListener listener) {
		mConfigListener = listener;
	}

	/** Phone sensor data (accelerometer, gyroscope, magnetic field, gravity); null stops it. */
	@Override
	public void setHeadSensorListener(OnHeadSensorListener listener) {
		mHeadSensorListener = listener;
		if (listener == null) {
			if (mHeadSensorHandler != null) mHeadSensorHandler.stop();
			mHeadSensorHandler = null;
		} else if (mContext != null) {
			if (mHeadSensorHandler == null) mHeadSensorHandler = new HeadSensorHandler();
			mHeadSensorHandler.start();
		}
	}

	@Override
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void setSDKMode(int mode) {
		mPreSdkMode = mSdkMode;
		mSdkMode = mode;
		mSdkState.setSDKHandleGoogleMode(mode != 1);
		notifySdkStateChanged(false);
	}

	@Override
	public void setAutoDriverCheck(boolean isAuto) {
		mSdkState.setHostControl(isAuto);
	}

	@Override
	public void setAutoGameGuide(boolean isAuto) {
		mSdkState.setAutoGameGuide(isAuto);
	}

	@Override
	public void setEnableFullScreenMode(boolean isEnable) {
		mSdkState.setFullScreenMode(isEnable);
	}

	@Override
	public boolean isVRMode() {
		return isVRMode;
	}

	@Override
	public void setVRMode(boolean isVRMode) {
		this.isVRMode = isVRMode;
	}

	@Override
	public void setNVRSdk(boolean isNVRSdk) {
		this.isNVRSdk = isNVRSdk;
	}

	@Override
	public void setUseBtnStart(boolean isUseBtnStart) {
		this.isUseBtnStart = isUseBtnStart;
	}

	@Override
	public void setScreenMode(int mode) {
		mScreenMode = mode;
	}

	@Override
	public void enableTranslate2BrisatoEvent(boolean isEnable) {
		mExternalService.setEnableTranslate2BrisatoEvent(isEnable);
	}

	@Override
	public void enableManageFullScreenMode(boolean isEnable) {
		isManageFullScreen = isEnable;
	}

	@Override
	public void setEnableL2R2(boolean isEnable) {
		mSdkState.setEnableLR2(isEnable);
		notifySdkStateChanged(false);
	}

	@Override
	public void setEnablePush(boolean isEnable) {
		isEnablePush = isEnable;
	}

	@Override
	public void setEnableTouchGame(boolean isEnable) {
		isEnableTouchGame = isEnable;
		if (mTouchSimManager != null) mTouchSimManager.setEnableTouchGame(isEnable);
	}

	/** Asks the driver to listen; the result comes to listener.onVoiceResult. */
	@Override
	public boolean startVoice(OnVoiceListener listener) {
		mVoiceListener = listener;
		if (!isServiceEnable()) return false;
		try {
			mServiceHandler.startVoice(false);
			return true;
		} catch (RemoteException e) {
			return false;
		}
	}

	@Override
	public void setVoiceParam(int vadBos, int rmsThreshold) {
		if (!isServiceEnable()) return;
		try {
			mServiceHandler.setVoiceParam(vadBos, rmsThreshold);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/* ------------------------------------------------------------------ services */

	class StickSimServiceImpl implements StickSimService {
		@Override
		public void startStickSim() {
			startStickSim(new StickSimConfig(0, 1));
		}

		@Override
		public void startStickSim(StickSimConfig config) {
			mStickSimTranslator = new StickSimTranslator(config.dirNum, config.mode, config.stickPos,
					config.intervalTime, config.playerOrder);
			mSdkState.setStickSimStart(true);
			notifySdkStateChanged(false);
		}

		@Override
		public void stopStickSim() {
			mStickSimTranslator = null;
			mSdkState.setStickSimStart(false);
			notifySdkStateChanged(false);
		}
	}

	class DpadServiceImpl implements DpadService {
		@Override
		public void startDpadMode(int mode) {
			mSdkState.setDpadStart(mode == 1);
			notifySdkStateChanged(false);
		}
	}

	class ContinusKeyServiceImpl implements ContinusKeyService {
		@Override
		public void registerContinuesDirectionKey() {
			mSdkState.setContinuesStart(true);
			notifySdkStateChanged(false);
		}

		@Override
		public void unregisterContinuesDirectionKey() {
			mSdkState.setContinuesStart(false);
			notifySdkStateChanged(false);
		}
	}

	/** Feeds the phone's sensors to the head sensor listener. */
	class HeadSensorHandler implements SensorEventListener {
		SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		final int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
				Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY };

		void start() {
			if (sm == null) return;
			for (int t : types) {
				Sensor s = sm.getDefaultSensor(t);
				if (s != null) sm.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
			}
		}

		void stop() {
			if (sm != null) sm.unregisterListener(this);
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			OnHeadSensorListener l = mHeadSensorListener;
			if (l == null || event == null || event.sensor == null) return;
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				l.onHeadAccDataChanged(event.values, event.timestamp, event.accuracy);
				break;
			case Sensor.TYPE_GYROSCOPE:
				l.onHeadGyroDataChanged(event.values, event.timestamp, event.accuracy);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				l.onHeadMagneticDataChanged(event.values, event.timestamp, event.accuracy);
				break;
			case Sensor.TYPE_GRAVITY:
				l.onHeadGravityDataChanged(event.values, event.timestamp, event.accuracy);
				break;
			default:
				break;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	/* ------------------------------------------------------------------ driver callbacks */

	/**
	 * What the driver service calls back through ServiceManager, plus the binding outcome.
	 */
	class IBluexListenerStubV2 extends IBluexListener.Stub {

		/** No driver app is installed. */
		public void onNoMatchService() {
			notifyServiceReady(false);
		}

		/** Binding finished: 1 connected, 0 failed. */
		public void onServiceConnResult(int res, List<ServiceUnit> units) {
			if (res == 1 && mServiceManager != null && mServiceManager.mMainUnit != null) {
				isBrisato = mServiceManager.mMainUnit.isOfficalService;
				try {
					mServiceSDKLev = mServiceHandler.isSupportSdk(SDK_LEVEL);
				} catch (RemoteException e) {
					mServiceSDKLev = 0;
				}
				mSdkState.setBrisato(isBrisato);
				notifySdkStateChanged(true);
				runOnWorkThread(new Runnable() {
					@Override
					public void run() {
						mDeviceManager.refreshDeviceList(true, null);
					}
				});
				notifyServiceReady(true);
			} else {
				notifyServiceReady(false);
			}
		}

		void notifyServiceReady(final boolean ok) {
			postListener(new Runnable() {
				@Override
				public void run() {
					if (mServiceListener != null) mServiceListener.onControllerServiceReady(ok);
				}
			});
		}

		@Override
		public void onKeyEvent(ControllerKeyEvent[] events) throws RemoteException {
			postHandleSDKKeyEvent(true, events, 0);
		}

		@Override
		public void onStickEvent(StickEvent[] stickEvent) throws RemoteException {
			postHandleSDKStickEvent(true, stickEvent);
		}

		@Override
		public void onControllerStateChange(int playerOrder, int state, BTDevice device) throws RemoteException {
			if (device != null) {
				device.setPlayerOrder(playerOrder);
				device.setState(state);
			}
			mDeviceManager.refreshDeviceList(false, device);
		}

		@Override
		public void onBluetoothStateChange(final int state) throws RemoteException {
			postListener(new Runnable() {
				@Override
				public void run() {
					if (mStateListener != null) mStateListener.onBluetoothStateChanged(state);
				}
			});
		}

		@Override
		public void onErrorReportReady(int type, String filePath) throws RemoteException {
			GlobalLog.w("error report " + type + ": " + filePath);
		}

		@Override
		public void onError(String error) throws RemoteException {
			Log.e(TAG, "driver error: " + error);
		}

		@Override
		public int isEnable() throws RemoteException {
			return isEnable ? 1 : 0;
		}

		@Override
		public int isIME() throws RemoteException {
			return mSdkState.isIME() ? 1 : 0;
		}

		@Override
		public String getPackageName() throws RemoteException {
			return mContext != null ? mContext.getPackageName() : null;
		}

		@Override
		public void onAccEvent(AccEvent[] events) throws RemoteException {
			handleAccEvent(events);
		}

		@Override
		public void onGyroEvent(GyroEvent[] events) throws RemoteException {
			handleGyroEvent(events);
		}

		@Override
		public void onKeyStateUpdate(int keyType, int[] keyState) throws RemoteException {
		}

		@Override
		public void onInputViewResult(String str, int resCode) throws RemoteException {
		}

		@Override
		public void onVirtualServiceState(int state) throws RemoteException {
		}

		@Override
		public void onExternalDeviceUpdate(BTDevice[] devices) throws RemoteException {
			mDeviceManager.refreshDeviceList(false, null);
		}

		@Override
		public void setCursorModeForce(boolean isForce) throws RemoteException {
			isAutoMouse = isForce;
		}

		@Override
		public String getToken() throws RemoteException {
			return mSdkState.getToken();
		}

		@Override
		public boolean isCursorReady() throws RemoteException {
			return mCursorService != null && mCursorService.isCursorResReady();
		}

		@Override
		public boolean isEnableLR2() throws RemoteException {
			return mSdkState.isEnableLR2();
		}

		@Override
		public void onCursorSpeedChanged(int step, int deltime) throws RemoteException {
			if (mCursorService != null) mCursorService.setSensitivity(step, deltime);
		}

		@Override
		public int[] getCurrentCursorState() throws RemoteException {
			return new int[] { mSdkState.getCurrentX(), mSdkState.getCurrentY() };
		}

		@Override
		public boolean isCursorShow() throws RemoteException {
			return mCursorService != null && mCursorService.isCursorShow();
		}

		@Override
		public int getEnterKeyCode() throws RemoteException {
			return mEnterKeyCode;
		}

		@Override
		public void onMotionSenseDataChanged(Bundle data) throws RemoteException {
		}

		@Override
		public Bundle getState() throws RemoteException {
			return mSdkState.getSendBundle();
		}

		@Override
		public void onRevCtrlCmd(Bundle serviceState) throws RemoteException {
			if (serviceState == null) return;
			final ServiceStateChangeEvent e = new ServiceStateChangeEvent(serviceState);
			postListener(new Runnable() {
				@Override
				public void run() {
					if (mSdkStateListener != null) mSdkStateListener.onSdkStateChanged(e);
				}
			});
		}

		@Override
		public void onTouchEvent(Bundle event) throws RemoteException {
		}

		@Override
		public void onMouseEvent(Bundle event) throws RemoteException {
			if (event != null) sendMouseEvent(new MouseEvent(event));
		}

		@Override
		public Bundle[] getBundleData(Bundle bundle) throws RemoteException {
			return null;
		}

		@Override
		public void onSpecicalEvent(Bundle bundle) throws RemoteException {
			handleSpecEventListener(bundle);
		}

		@Override
		public void onPoseEvent(Bundle event) throws RemoteException {
			if (event != null) handlePoseEvent(new PoseEvent(event));
		}

		@Override
		public void onVoiceResult(Bundle bun) throws RemoteException {
			if (bun == null) return;
			final VoiceResult r = new VoiceResult(bun);
			postListener(new Runnable() {
				@Override
				public void run() {
					if (mVoiceListener != null) mVoiceListener.onVoiceResult(r.getState(), r.getErrinfo(), r.getResult());
				}
			});
		}

		@Override
		public void onBodyEvent(Bundle bun) throws RemoteException {
			if (bun != null) handleBodyEvent(new BodyEvent(bun));
		}

		@Override
		public void onSkeletonHand(Bundle bun) throws RemoteException {
			if (bun == null) return;
			final SkeletonHand hand = new SkeletonHand(bun);
			final int type = bun.getInt("handType");
			postListener(new Runnable() {
				@Override
				public void run() {
					if (mHandListener != null) mHandListener.onSkeletonHandChanged(type, hand);
				}
			});
		}
	}
}
