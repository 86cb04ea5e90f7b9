/*
 * Injection thread that uses only Instrumentation and needs no Context. Events are queued on a
 * HandlerThread; unless the service sends them at system level, only key events and events posted
 * through postMouseEvent are delivered. Other motion events are dropped. Posting starts the thread
 * when no handler has been created yet.
 */
package com.brisato.lib.controller;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

class InstrumentThreadLV implements InstrumentInterface {
	public static final String TAG = "InstrumentThread";
	private Handler mHandler;
	private HandlerThread mBackgroundThread;
	private ControllerServiceImpl mService;
	private Instrumentation in = new Instrumentation();

	public InstrumentThreadLV(ControllerServiceImpl service) {
		mService = service;
	}

	/**
	 * There is no InputManager to obtain here, so the Context is not used.
	 */
	@Override
	public void updateContext(Context context) {

	}

	/**
	 * 启动事件发送线程
	 */
	@Override
	public void startThread() {
		stopThread();// 停止上次事件处理
		mBackgroundThread = new HandlerThread("insturment-thread");
		mBackgroundThread.start();
		mHandler = new Handler(mBackgroundThread.getLooper());
	}

	/**
	 * 向当前应用发送一个通用行为对象
	 * 
	 * @param event
	 * @param isTouch
	 *            是否为触摸事件
	 * @param delay
	 */
	public void postInputEvent(InputEvent event, boolean isTouch, int delay) {
		if (mHandler == null) {
			startThread();
		}
		if (mHandler != null) {
			if (delay == 0) {
				mHandler.post(new InputEventRunnable(event, isTouch));
			} else {
				mHandler.postDelayed(new InputEventRunnable(event, isTouch),
						delay);
			}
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
		// Events posted this way are never marked as mouse events, so a motion event sent here is
		// dropped by the runnable unless the service handles it.
		postInputEvent(event, false, delay);
	}

	@Override
	public void postString(String text) {
		if (mHandler == null) {
			startThread();
		}
		if (mHandler != null)
			mHandler.post(new TextRunnable(text));
	}

	/**
	 * 停止当前执行线程
	 */
	@Override
	public void stopThread() {
		if (mBackgroundThread != null) {
			mBackgroundThread.quit();
			mBackgroundThread = null;
		}
	}

	class InputEventRunnable implements Runnable {
		private InputEvent event;
		/**
		 * False by default, and only postMouseEvent sets it, through setMouse.
		 */
		private boolean isMouse = false;

		public InputEventRunnable(InputEvent event, boolean isTouch) {
			this.event = event;
		}

		public void setMouse(boolean isMouse) {
			this.isMouse = isMouse;
		}

		@Override
		public void run() {
			try {
				// OID设备的事件优先由服务进行系统级发送
				if (mService == null || !mService.isSupport()
						|| event.getDeviceId() != 65535
						|| !mService.sendSysEvent(event)) {
					// Stays 0 for a skipped event, the same value sendInputEvent returns after
					// sending.
					int res = 0;
					if (event instanceof KeyEvent || isMouse) {// 仅发送按键及鼠标事件
						GlobalLog.e("SEND GTD LV INPUT EVENT: " + event);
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
					// Runs on the background thread, since sendStringSync waits until the text has
					// been handled.
					in.sendStringSync(text);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns 0 for every input; types other than KeyEvent and MotionEvent are ignored.
	 */
	public int sendInputEvent(InputEvent event) {
		if (event instanceof KeyEvent) {
			in.sendKeySync((KeyEvent) event);
		} else if (event instanceof MotionEvent) {
			in.sendPointerSync((MotionEvent) event);
		}
		return 0;
	}

	@Override
	public void postMouseEvent(InputEvent ev) {
		if (mHandler == null) {
			startThread();
		}
		// Builds the runnable directly, not through postInputEvent, so it can set the mouse flag
		// that lets a motion event pass the filter in run.
		InputEventRunnable irun = new InputEventRunnable(ev, false);
		irun.setMouse(true);
		if (mHandler != null)
			mHandler.post(irun);
	}
}
