/*
 * Sends key, motion and text input from a HandlerThread. Each queued event is first offered to the
 * service's system-level send, but only when the service supports it and the event's device id is
 * 65535. Otherwise the event is injected through InputManager.injectInputEvent, found by
 * reflection. When that returns a negative code, the event goes through Instrumentation instead.
 * updateContext must supply a Context before the reflective injection can work, and posting starts
 * the thread when no handler has been created yet.
 */
package com.brisato.lib.controller;

import android.annotation.TargetApi;
import android.app.Instrumentation;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class InstrumentThread implements InstrumentInterface {
	public static final String TAG = "InstrumentThread";
	private Handler mHandler;
	private HandlerThread mBackgroundThread;
	private ControllerServiceImpl mService;
	private InputManager mInputManager;
	private Instrumentation in = new Instrumentation();
	/**
	 * Looked up once, when the class is loaded; null when the lookup throws, in which case
	 * injectInput always returns -1.
	 */
	private static final Method _injectInput = getMethod(InputManager.class,
			"injectInputEvent", new Class[] { InputEvent.class, int.class });

	public InstrumentThread(ControllerServiceImpl service) {
		mService = service;
	}

	@Override
	public void updateContext(Context context) {
		if (context != null)
			mInputManager = (InputManager) context
					.getSystemService(Context.INPUT_SERVICE);
	}

	/**
	 * 启动事件发送线程
	 */
	@Override
	public void startThread() {
		stopThread();// 停止上次事件处理
		mBackgroundThread = new HandlerThread("insturment-thread");
		mBackgroundThread.start();
		// With a null looper the handler is bound to the calling thread's looper, so events then
		// run on that thread.
		if (mBackgroundThread.getLooper() == null) {// 线程无法启动
			mHandler = new Handler();
		} else {
			mHandler = new Handler(mBackgroundThread.getLooper());
		}
	}

	/**
	 * 向当前应用发送一个通用行为对象
	 * 
	 * @param event
	 * @param delay
	 */
	@Override
	public void postInputEvent(InputEvent event, int delay) {
		if (mHandler == null) {
			startThread();
		}
		// A delay of 0 posts at once; any other value is a delay in milliseconds.
		if (delay == 0) {
			mHandler.post(new InputEventRunnable(event));
		} else {
			mHandler.postDelayed(new InputEventRunnable(event), delay);
		}
	}

	@Override
	public void postString(String text) {
		if (mHandler == null) {
			startThread();
		}
		mHandler.post(new TextRunnable(text));
	}

	/**
	 * 停止当前执行线程
	 */
	@Override
	public void stopThread() {
		if (mBackgroundThread != null) {
			mBackgroundThread.quit();
		}
	}

	class InputEventRunnable implements Runnable {

		private InputEvent event;

		public InputEventRunnable(InputEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			try {
				// OID设备的事件优先由服务进行系统级发送，失败时再注入
				if (mService == null || !mService.isSupport()
						|| event.getDeviceId() != 65535
						|| !mService.sendSysEvent(event)) {
					int res = injectInput(event, 2);
					// Only a negative result triggers the Instrumentation fallback: no
					// InputManager, no method, or an exception inside the call. A refused
					// injection (1) is logged but not sent again.
					if (res < 0) {
						res = sendInputEvent(event);
					}
					GlobalLog.v("SEND EVENT: " + event + "\n" + "RES: " + res);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	class TextRunnable implements Runnable {

		private String text;

		public TextRunnable(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			try {
				if (in != null) {
					// Runs on the background thread because sendStringSync blocks until the text
					// has been handled, and Instrumentation does not allow it on the main thread.
					in.sendStringSync(text);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns null instead of throwing, so an absent method is detected when injection is
	 * attempted.
	 */
	private static Method getMethod(Class<?> target, String methodName,
			Class<?>[] param) {
		Method m = null;
		try {
			m = target.getMethod(methodName, param);
		} catch (Exception e) {

		}
		return m;
	}

	/**
	 * 
	 * @param event
	 * @return 0 发送成功 1 注入被拒绝 -1发送失败
	 * @throws Exception
	 */
	public int injectInput(InputEvent event, int mode) throws Exception {
		// Returns -1 until updateContext has set an InputManager.
		if (mInputManager == null) {
			return -1;
		}
		if (_injectInput == null) {
			Log.e(TAG, "NO INJECT METHOD");
			return -1;
		}
		try {
			boolean b = (Boolean) _injectInput.invoke(mInputManager,
					new Object[] { event, mode });
			return b ? 0 : 1;
		} catch (InvocationTargetException ex) {
			return -1;
		}
	}

	/**
	 * 发送KEY消息和TOUCH消息
	 * 
	 * @param event
	 * @return
	 */
	public int sendInputEvent(InputEvent event) {
		// Other InputEvent types are skipped, and the result is 0 whether or not anything was
		// sent.
		if (event instanceof KeyEvent) {
			GlobalLog.v("SEND KEY: " + ((KeyEvent) event).getKeyCode());
			in.sendKeySync((KeyEvent) event);
		} else if (event instanceof MotionEvent) {
			in.sendPointerSync((MotionEvent) event);
		}
		return 0;
	}

	@Override
	public void postMouseEvent(InputEvent ev) {
		// Mouse events use the same queue and path as other events, with no delay.
		postInputEvent(ev, 0);
	}

}
