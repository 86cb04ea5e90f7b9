package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

/**
 * The on-screen cursor: an overlay window (type 2010) with an image, moved by a stick on a
 * worker thread; A (or the enter key) presses a touch at its tip. Cursor3DServiceImpl draws it
 * once per eye.
 */
class CursorServiceImpl implements CursorService {
	protected static final String TAG = "CursorServiceImpl";

	protected static Handler sBackgroundWorker;
	protected static HandlerThread mBackgroundThread;

	protected ControllerServiceImpl mService;
	protected WindowManager wm;
	protected WindowManager.LayoutParams wmParams;
	protected ImageView cursor;
	protected final Object lock = new Object();

	protected int maxW, maxH;
	protected float den = 1;
	protected boolean isFromTouchSim = false;
	protected int lastResId = 0;
	protected String lastPath;
	protected Bitmap lastBitmap;
	/** Last stick values, -1..1; the move loop repeats while either is non-zero. */
	protected float lastX, lastY;
	/** Delay between moves in ms. */
	protected int sen = 15;
	/** Pixels per move at full push. */
	protected int step = 10;
	protected int originX = -1, originY = -1;
	/** 0 stick-driven cursor. */
	protected int mode = 0;
	protected long lastCreateTime = 0;
	protected int cursorWidth = 48, cursorHeight = 48;
	protected boolean isHide = true;
	protected boolean isContinues = false;
	protected boolean isDisplayAtLastPos = true;
	protected boolean isClose = false;
	protected int lastorientation = -1;
	protected boolean isUnityCursorShow = false;

	public CursorServiceImpl(ControllerServiceImpl service) {
		mService = service;
	}

	/** Reads the display size into maxW/maxH and reports it in the SDK state. */
	public void updateWindowPara() {
		if (mService == null || wm == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		den = dm.density;
		maxW = dm.widthPixels;
		maxH = dm.heightPixels;
		if (mService.mSdkState != null) {
			mService.mSdkState.setDensity(den);
			mService.mSdkState.setMaxH(maxH);
			mService.mSdkState.setMaxW(maxW);
		}
	}

	@Override
	public void createCursor() {
		createCursor(lastResId, lastPath);
	}

	@Override
	public void createCursor(int resId) {
		createCursor(resId, null);
	}

	/**
	 * Shows the cursor (image resId, else the file at path, else the last bitmap) at the screen
	 * centre or at its last position. Hands over to touch simulation while that runs.
	 */
	protected void createCursor(final int resId, String path) {
		if (mService == null || mService.mContext == null || !mService.isEnable
				|| !(mService.mContext instanceof Activity) || mService.isSDKActivity()) {
			return;
		}
		if (mService.isUnityPlugin && mService.mTouchSimManager != null
				&& !mService.mTouchSimManager.isRunning()) {
			isUnityCursorShow = true;
			mService.notifyCursorShow(true, mode);
			return;
		}
		if (lastCreateTime > 0 && (System.currentTimeMillis() - lastCreateTime) < 1000) {
			Log.w(TAG, "TOO FREQUENT TO CREATE CURSOR!");
			return;
		}
		lastCreateTime = System.currentTimeMillis();
		if (!isFromTouchSim && mService.mTouchSimManager != null && mService.mTouchSimManager.isRunning()) {
			mService.mTouchSimManager.showCursor();
			return;
		}
		final Context context = mService.getContext();
		if (wm == null) {
			wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		}
		lastResId = resId;
		lastPath = path;
		if (isCursorShow()) hideCursor();
		startWorker();
		sBackgroundWorker.post(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					if (wm == null || mService == null || !mService.isEnable) return;
					cursor = new ImageView(context);
					if (lastBitmap != null) {
						cursor.setImageBitmap(lastBitmap);
					} else if (lastResId > 0) {
						cursor.setImageResource(lastResId);
					} else if (lastPath != null) {
						File f = new File(lastPath);
						if (!f.exists()) {
							cursor = null;
							return;
						}
						cursor.setImageBitmap(decodeSampledBitmapFromResource(f, cursorWidth, cursorHeight));
					}
					cursor.setScaleType(ImageView.ScaleType.FIT_XY);
					wmParams = new WindowManager.LayoutParams();
					wmParams.type = 2010;
					wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
					wmParams.gravity = Gravity.LEFT | Gravity.TOP;
					updateWindowPara();
					if (originX >= 0 && originY >= 0) {
						wmParams.x = originX;
						wmParams.y = originY;
					} else {
						wmParams.x = maxW / 2;
						wmParams.y = maxH / 2;
					}
					wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					wmParams.format = PixelFormat.RGBA_8888;
					isHide = false;
					try {
						wm.addView(cursor, wmParams);
					} catch (Exception ex) {
						ex.printStackTrace();
						cursor = null;
					}
					if (mService != null && !mService.isClose()) {
						mService.notifyCursorShow(isCursorShow(), mode);
					}
				}
			}
		});
	}

	/** The worker thread running the move loop (message 0) and hiding (255). */
	void startWorker() {
		if (mBackgroundThread == null || !mBackgroundThread.isAlive() || sBackgroundWorker == null) {
			mBackgroundThread = new HandlerThread("window-cursor");
			mBackgroundThread.start();
			sBackgroundWorker = new Handler(mBackgroundThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					removeMessages(msg.what);
					if (msg.what == 0) {
						if ((lastX != 0 || lastY != 0) && moveBy(lastX, lastY)) {
							sendEmptyMessageDelayed(0, sen);
						}
					} else if (msg.what == 255) {
						hideCursor();
					}
				}
			};
		}
	}

	/** One move step; false at the screen edge or without a cursor. */
	boolean moveBy(float x, float y) {
		synchronized (lock) {
			if (wmParams == null || cursor == null || wm == null) return false;
			int tx = Math.max(0, Math.min(maxW, wmParams.x + (int) (step * x)));
			int ty = Math.max(0, Math.min(maxH, wmParams.y + (int) (step * y)));
			boolean moved = tx != wmParams.x || ty != wmParams.y;
			wmParams.x = tx;
			wmParams.y = ty;
			try {
				wm.updateViewLayout(cursor, wmParams);
			} catch (Exception e) {
				return false;
			}
			handleContinuesMove();
			if (mService != null && mService.mSdkState != null) {
				mService.mSdkState.setCurrentX(tx);
				mService.mSdkState.setCurrentY(ty);
			}
			return moved;
		}
	}

	@Override
	public void hideCursor() {
		if (mService == null || mService.getContext() == null) return;
		if (!isFromTouchSim && mService.mTouchSimManager != null && mService.mTouchSimManager.isRunning()) {
			mService.mTouchSimManager.hideCursor();
			return;
		}
		isUnityCursorShow = false;
		synchronized (lock) {
			if (wm != null && cursor != null) {
				disableDpad();
				isContinues = false;
				try {
					wm.removeView(cursor);
				} catch (Exception ex) {
				}
				cursor = null;
				if (wmParams != null && isDisplayAtLastPos) {
					originX = wmParams.x;
					originY = wmParams.y;
				}
			}
			isHide = true;
		}
		if (sBackgroundWorker != null) sBackgroundWorker.removeMessages(0);
		if (!mService.isClose()) {
			mService.notifyCursorShow(false, mode);
		} else {
			exit();
		}
	}

	@Override
	public boolean isCursorShow() {
		if (mService != null && mService.isUnityPlugin && mService.mTouchSimManager != null
				&& !mService.mTouchSimManager.isRunning()) {
			return isUnityCursorShow;
		}
		synchronized (lock) {
			return cursor != null;
		}
	}

	@Override
	public void setCursorResource(int resId) {
		lastResId = resId;
		lastBitmap = null;
		if (isCursorShow()) {
			final int id = resId;
			if (sBackgroundWorker != null) sBackgroundWorker.post(new Runnable() {
				@Override
				public void run() {
					synchronized (lock) {
						if (cursor != null) cursor.setImageResource(id);
					}
				}
			});
		}
	}

	/** Starts (or stops, when centred) the move loop with the stick's values. */
	@Override
	public void updateLocation(StickEvent event) {
		if (event == null) return;
		float[] v = event.getAxisValues();
		float x = event.isRightStick() ? v[2] : v[0];
		float y = event.isRightStick() ? v[3] : v[1];
		lastX = Math.abs(x) > 0.05f ? x : 0;
		lastY = Math.abs(y) > 0.05f ? y : 0;
		if (sBackgroundWorker != null) {
			if (lastX != 0 || lastY != 0) {
				sBackgroundWorker.sendEmptyMessage(0);
			} else {
				sBackgroundWorker.removeMessages(0);
			}
		}
	}

	@Override
	public void setTouchGameMode(boolean isTouchGame) {
		isFromTouchSim = isTouchGame;
	}

	@Override
	public void setSensitivity(int step, int sen) {
		if (step > 0) this.step = step;
		if (sen > 0) this.sen = sen;
	}

	@Override
	public boolean isCursorResReady() {
		return lastResId > 0 || lastBitmap != null || (lastPath != null && new File(lastPath).exists());
	}

	/** The app's launcher icon as the cursor image. */
	@Override
	public void setDefaultCursorRes() {
		if (mService != null && mService.getContext() != null) {
			int icon = mService.getContext().getApplicationInfo().icon;
			if (icon > 0) lastResId = icon;
		}
	}

	@Override
	public void setCursorBitmap(Bitmap bitmap) {
		lastBitmap = bitmap;
	}

	/**
	 * A (or DPAD_CENTER) presses and lifts a touch at the cursor; true when the key was used.
	 */
	@Override
	public boolean handleCursorKeyEvent(ControllerKeyEvent event) {
		if (event == null || !isCursorShow() || wmParams == null) return false;
		int key = event.getKeyCode();
		if (key != KeyEvent.KEYCODE_BUTTON_A && key != KeyEvent.KEYCODE_DPAD_CENTER) return false;
		int action = event.getAction() == KeyEvent.ACTION_DOWN ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, wmParams.x, wmParams.y, 0);
		mService.sendInputEvent(ev, 0);
		return true;
	}

	@Override
	public void resetOriginPosition() {
		originX = originY = -1;
		synchronized (lock) {
			if (wmParams != null && cursor != null && wm != null) {
				wmParams.x = maxW / 2;
				wmParams.y = maxH / 2;
				wm.updateViewLayout(cursor, wmParams);
			}
		}
	}

	public static Bitmap decodeSampledBitmapFromResource(File file, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/** Keeps the cursor inside the screen after a size change. */
	protected void autoAdjustPos(Context context) {
		synchronized (lock) {
			if (wmParams == null || cursor == null || wm == null) return;
			updateWindowPara();
			wmParams.x = Math.max(0, Math.min(maxW, wmParams.x));
			wmParams.y = Math.max(0, Math.min(maxH, wmParams.y));
			wm.updateViewLayout(cursor, wmParams);
		}
	}

	/** Leaves d-pad focus mode while the cursor is in use. */
	protected void disableDpad() {
		if (mService != null && mService.mSdkState != null && mService.mSdkState.isDpadStart()) {
			mService.mSdkState.setDpadStart(false);
		}
	}

	/** Marks a continuous move, so the SDK state tells the driver the cursor moves. */
	protected void handleContinuesMove() {
		isContinues = true;
	}

	public void exit() {
		isClose = true;
		if (mBackgroundThread != null) {
			mBackgroundThread.quit();
			mBackgroundThread = null;
			sBackgroundWorker = null;
		}
	}
}
