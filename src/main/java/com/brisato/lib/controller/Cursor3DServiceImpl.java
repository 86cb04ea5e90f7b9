/*
 * Draws a mouse-style cursor twice, once in each half of a split screen, as two overlay ImageViews
 * added through the WindowManager. createCursor posts the view setup to a lazily started
 * background HandlerThread, and hideCursor posts the teardown to it. That same Handler then runs
 * the moves, resizes and repositioning through message codes. The two views share one y, and the
 * right view's x is always derived from the left view's x plus half the screen width and the mid
 * span, so changing either position means updating both LayoutParams. Access to the view pair is
 * guarded by lock.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

class Cursor3DServiceImpl extends CursorServiceImpl implements CursorService,VRComponent{
	protected static final String TAG = "CursorServiceImpl";
	
	/**
	 * Layout and view for the right-half copy of the cursor; cursor and wmParams from the
	 * superclass hold the left-half copy.
	 */
	private WindowManager.LayoutParams wmParams2 = null;
	private ImageView cursor2 = null;

	/**
	 * Fraction of the half-width used to push the two copies apart. lastSpan records the span that
	 * refreshSize last laid out with, so recreateCursor can tell when it is stale.
	 */
	private float mMidSpan = 4e-3f;
	float lastSpan = 4e-3f;

	/**
	 * A span outside the open range (0, 0.5) is ignored and the 4e-3 default kept.
	 */
	public Cursor3DServiceImpl(ControllerServiceImpl service,float span) {
		super(service);
		if(span > 0 && span < 0.5){
			mMidSpan = span;
		}
	}
	/**
	 * 更新窗口参数
	 */
	@Override
	public void updateWindowPara(){
		if(mService == null || wm == null){
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		den = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		// Each copy lives in its own half of the screen, so all x limits and centring use half the
		// physical width. For a 1080-pixel-wide display, maxW is 540.
		maxW = (int) dm.widthPixels / 2; // 分屏后宽度
		maxH = (int) dm.heightPixels;
		if(mService != null && mService.mSdkState != null){
			mService.mSdkState.setDensity(den);
			mService.mSdkState.setMaxH(maxH);
			mService.mSdkState.setMaxW(maxW);
		}

	}
	/**
	 * Rebuilds the cursor from the last resource id only when the span has changed since the last
	 * layout.
	 */
	public void recreateCursor(){
		if(lastSpan != getMidSpan()){
			hideCursor();
			createCursor(lastResId);
		}
	}
	@Override
	protected void createCursor(final int resId,String path) {
		if (mService != null 
				&& mService.mContext != null 
				&& mService.isEnable
				&& (mService.mContext instanceof Activity) 
				&& !mService.isSDKActivity() ){
			if(mService.isUnityPlugin && mService.mTouchSimManager != null
 					&& !mService.mTouchSimManager.isRunning()){
				mService.notifyCursorShow(true, mode);
				return;
			}
			// Creation is throttled to once per second. setMidSpan clears lastCreateTime to bypass
			// this.
			if(lastCreateTime > 0 && (System.currentTimeMillis() - lastCreateTime) < 1000){
                Log.w(TAG, "TOO FREQUENT TO CREATE CURSOR!");
				return;
			}
            lastCreateTime = System.currentTimeMillis();
			
			// While touch simulation is running, it draws its own cursor, unless this call came
			// from it.
			if(!isFromTouchSim && mService != null && mService.mTouchSimManager != null
					&& mService.mTouchSimManager.isRunning()){
				mService.mTouchSimManager.showCursor();
				return;
			}
			
			final Context context = mService.getContext();
			if (context != null && context instanceof Activity) {

				if(wm == null){
					wm = (WindowManager) context.getApplicationContext().getSystemService("window");
				}
				lastResId = resId;
				lastPath = path;
				if(isCursorShow()) hideCursor();
				// The worker thread is started once and reused. Each message code selects a job: 0
				// steps the joystick move loop, 1 refreshes size, 255 hides, 256 auto-adjusts the
				// position, and 1024 applies an external position.
				if(mBackgroundThread == null || !mBackgroundThread.isAlive()){
					mBackgroundThread = new HandlerThread("window-cursor");
					mBackgroundThread.start();
					sBackgroundWorker = new Handler(mBackgroundThread.getLooper()){
						@Override
						public void handleMessage(Message msg) {
							if(msg != null){
								// Drops queued duplicates of the same code, so a burst of moves or
								// resizes collapses into one.
								removeMessages(msg.what);
								if(cursor == null || cursor2 == null){
									return;
								}
								if(msg.what == 0){
									// Code 0 re-sends itself every sen milliseconds while the
									// stick is off centre and updateLocationInternal reports the
									// loop should continue.
									if(lastX != 0 || lastY != 0){
										if(updateLocationInternal(lastX, lastY)){
											sendEmptyMessageDelayed(0, sen);
										}
									}
								}else if(msg.what == 1){
									refreshSize();
								}else if(msg.what == 255){
									hideCursor();
								}else if(msg.what == 256){
									if(mService != null)autoAdjustPos(mService.getContext());
								}else if(msg.what == 1024){
									updateLocationExternal(msg.arg1,msg.arg2,(Boolean)msg.obj);
								}
							}
						}
					};
				}

				// View setup runs on the worker after 100 ms, under lock, so it cannot interleave
				// with a posted hide. Any old views are removed first.
				sBackgroundWorker.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(wm == null) return;
						synchronized(lock){
							if (mService != null && mService.getContext() != null  && mService.isEnable) {
								if (cursor != null) {
									try {
										if(wm != null){
											wm.removeView(cursor);
											cursor = null;
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}

								}
								if (cursor2 != null) {
									try {
										if(wm != null){
											wm.removeView(cursor2);
											cursor2 = null;
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								cursor = new ImageView(mService.getContext());
								cursor2= new ImageView(mService.getContext());
								// Image source priority is a cached bitmap, then a resource id,
								// then a file path. A path to a missing file abandons creation
								// with both views left null.
								if(lastBitmap != null){
									cursor.setImageBitmap(lastBitmap);
									cursor2.setImageBitmap(lastBitmap);
								}else if(lastResId > 0){
									cursor.setImageResource(lastResId);
									cursor2.setImageResource(lastResId);
								}else if(lastPath != null){
									File f = new File(lastPath);
									if(!f.exists()){
										cursor = null;
										cursor2 = null;
										return;
									}
									cursor.setImageBitmap(decodeSampledBitmapFromResource(f, cursorWidth, cursorHeight));
									cursor2.setImageBitmap(decodeSampledBitmapFromResource(f, cursorWidth, cursorHeight));
								}
								cursor.setScaleType(ImageView.ScaleType.FIT_XY);

								cursor2.setScaleType(ImageView.ScaleType.FIT_XY);
								wmParams = new WindowManager.LayoutParams();                        

								wmParams.type = 2010;
								wmParams.flags = 8 // WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
										| 128 // WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
										| 512 // WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
										| 16;  //WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

								wmParams.gravity = Gravity.LEFT | Gravity.TOP;  
								updateWindowPara();
								// A saved origin (both values at least 0) is reused. Otherwise
								// each copy is centred in its own half by translation.
								if(originX >= 0 && originY >= 0){
									wmParams.x = originX;
									wmParams.y = originY;
								}else{
									translation(maxW,maxH,0,wmParams,mMidSpan);
								}
								wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
								wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
								wmParams.format = PixelFormat.RGBA_8888;

								isHide = false;
								try{
									GlobalLog.e("ADD VIEW: "+cursor);
									wm.addView(cursor, wmParams);
								}catch(Exception ex)
								{
									ex.printStackTrace();
									// If adding a view fails, that reference is cleared, so
									// isCursorShow reflects only views actually attached.
									cursor = null;
								}

								wmParams2 = new WindowManager.LayoutParams();

								wmParams2.type = 2010;
								wmParams2.flags = 8 // WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
										| 128 // WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
										| 512 // WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
										| 16;  //WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
								wmParams2.gravity = Gravity.LEFT | Gravity.TOP;  
								updateWindowPara();
								if(originX >= 0 && originY >= 0){
									// With a saved origin, the right copy is offset from the left
									// one by maxW*(1+4*span). For maxW 540 and span 0.004, that is
									// 548 pixels.
									wmParams2.x = (int) (wmParams.x + maxW * (1 + 4*mMidSpan));
									wmParams2.y = originY;
								}else{
									translation(maxW,maxH,1,wmParams2,mMidSpan);
								}
								wmParams2.width = WindowManager.LayoutParams.WRAP_CONTENT;
								wmParams2.height = WindowManager.LayoutParams.WRAP_CONTENT;
								wmParams2.format = PixelFormat.RGBA_8888;
								try{
									GlobalLog.e("ADD VIEW2: "+cursor2);
									wm.addView(cursor2, wmParams2);
								}catch(Exception ex)
								{
									ex.printStackTrace();
									cursor2 = null;
								}
								
								// Lays the views out for the current orientation. The 256 message
								// then runs autoAdjustPos half a second later.
								refreshSize();
								if(sBackgroundWorker != null){
									sBackgroundWorker.sendEmptyMessageDelayed(256, 500);
								}
								
								mService.notifyCursorShow(isCursorShow(),mode);
								if(mService != null && !mService.isClose()){
									mService.notifyCursorShow(isCursorShow(),mode);
								}
							}
						}
					
					}
				}, 100);
			}

		}
	}
	@Override
	public void hideCursor() {
		// Removal is posted to the worker so it runs in order after any pending creation. The
		// cursor's last position is saved as the origin when isDisplayAtLastPos is set.
		GlobalLog.e("PREPARE CURSOR2");
		if(mService != null && mService.getContext() != null){
			if(!isFromTouchSim && mService != null && mService.mTouchSimManager != null
					&& mService.mTouchSimManager.isRunning()){
				mService.mTouchSimManager.hideCursor();
				return;
			}
			if(wm == null) return;
			if(cursor == null && cursor2 == null){
				GlobalLog.e("CURSOR is null");
				cursor = null;
				cursor2 = null;
			}else {
				disableDpad();
				isContinues = false;
				sBackgroundWorker.removeMessages(0); 
				if(sBackgroundWorker != null){
					sBackgroundWorker.post(new Runnable() {
						@Override
						public void run() {
							synchronized(lock){
								if (wm != null && cursor != null) {
									GlobalLog.d("REMOVE CURSOR1: "+cursor);
									try {
										wm.removeView(cursor);
									} catch (Exception ex) {
									}
									cursor = null;
								}
								if (wm != null && cursor2 != null) {
									GlobalLog.d("REMOVE CURSOR2: "+cursor2);
									try {
										wm.removeView(cursor2);
									} catch (Exception ex) {
									}
									cursor2 = null;
								}

								sBackgroundWorker.removeMessages(0);
								sBackgroundWorker.removeMessages(255);
								if(wmParams != null && isDisplayAtLastPos){
									originX = wmParams.x;
									originY = wmParams.y;
								}
							
								if(mService != null && !mService.isClose()){
									mService.notifyCursorShow(isCursorShow(),mode);
								}
								// When the service is closing, exit runs on the UI thread only
								// after both views are gone.
								if(mService != null && (isClose || mService.isClose())){
									mService.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											exit();
										}
									});
								}

							}
						}
					});
				}
			}
		}

	}
	
	/**
	 * Re-centres both copies only when the display orientation differs from the one last laid out.
	 * updateWindowPara runs first so maxW and maxH match the new orientation.
	 */
	private void refreshSize() {
		if(wm == null || mService.isClose()){
			return;
		}
		Display display = wm.getDefaultDisplay();
		int orientation = display.getOrientation();
		updateWindowPara();
		if (orientation != lastorientation) {
			if (wmParams != null && cursor != null) {
				translation(maxW,
						maxH, 0, wmParams,mMidSpan);
				if(wm != null && cursor != null && wmParams != null){
					wm.updateViewLayout(cursor, wmParams);
				}
			}
			if (wmParams2 != null && cursor2 != null) {
				
				translation(maxW,maxH,1,wmParams2,mMidSpan);
				if(wm != null && cursor2 != null && wmParams2 != null){
					wm.updateViewLayout(cursor2, wmParams2);
				}
			}
			lastSpan = mMidSpan;
			lastorientation = orientation;			
		}
	}

	/**
	 * Handles message 1024. arg1 and arg2 are either a delta added to the current left position or
	 * an absolute position. Either way, the right copy follows at the fixed offset and the new
	 * left position is published to mSdkState.
	 */
	private void updateLocationExternal(int currentX, int currentY,boolean isRelative) {
		if(sBackgroundWorker == null){
			return;
		}
		if (wmParams != null && cursor != null && wm != null) {
			int tx = wmParams.x,ty = wmParams.y;
			if(isRelative){
				tx += currentX;
				ty += currentY;
			}else{
				tx = currentX; ty = currentY;
			}
			
			wmParams.x = tx;
			wmParams.y = ty;
			
			wmParams2.x = (int) (tx + maxW * (1 + 4*mMidSpan));
			wmParams2.y = ty;
			if(wm != null && cursor != null && wmParams != null){
				wm.updateViewLayout(cursor, wmParams);
				handleContinuesMove();
			}

			if(wm != null && cursor2 != null && wmParams2 != null){
				wm.updateViewLayout(cursor2, wmParams2);
			}
			if(mService != null && mService.mSdkState != null){
				mService.mSdkState.setCurrentX(tx);
				mService.mSdkState.setCurrentY(ty);
			}
		}else{
			// With no cursor attached, further queued external moves are discarded.
			if(sBackgroundWorker != null){
				sBackgroundWorker.removeMessages(1024);
			}
		}
	}

	/***
	 * @brief: 内部计算xy值, 注意xy的值范围目前是-1~1
	 * @param x
	 * @param y
	 * @return true: still in move loop
	 */
	private boolean updateLocationInternal(final float x, final float y) {
		if (wmParams != null && cursor != null && wm != null) {
			if(sBackgroundWorker == null){
				return true;
			}
			// Stick values past ±0.65 are snapped to full deflection. For example, x = 0.8 moves
			// by the whole step, while x = 0.3 moves by 0.3 of it.
			float outerX = x,outerY = y,threshold = 0.65f;
			if(x < -threshold){
				outerX = -1;
			}
			if(x > threshold){
				outerX = 1;
			}
			if(y < -threshold){
				outerY = -1;
			}
			if(y > threshold){
				outerY = 1;
			}
			int xoffset = (int)(step * outerX);
			int yoffset = (int)(step * outerY);
			int tx = wmParams.x;
			int ty = wmParams.y;
			tx += xoffset;
			ty += yoffset;
			boolean isremove = false;
			// beyond the edge: clamp only when still moving outwards, and stop the loop
			if(tx < 0){
				tx = 0;
				sBackgroundWorker.removeMessages(0);
			}else if(tx > maxW + 15*den){
				if(xoffset > 0) tx = maxW+(int)(15*den);
				sBackgroundWorker.removeMessages(0);
				isremove = true;
			}
			
			if(ty < 0){
				ty = 0;
				sBackgroundWorker.removeMessages(0);
			}else if(ty > maxH + 15*den){
				if(yoffset > 0) ty = maxH+(int)(15*den);
				sBackgroundWorker.removeMessages(0);
				isremove = true;
			}
			wmParams.x = tx;
			wmParams.y = ty;
			
			wmParams2.x = (int) ((tx + maxW * (1 + 4*mMidSpan)));
			wmParams2.y = ty;
			if(wm != null && cursor != null && wmParams != null){
				wm.updateViewLayout(cursor, wmParams);
				handleContinuesMove();
			}

			if(wm != null && cursor2 != null && wmParams2 != null){
				wm.updateViewLayout(cursor2, wmParams2);
			}
			if(mService != null && mService.mSdkState != null){
				mService.mSdkState.setCurrentX(tx);
				mService.mSdkState.setCurrentY(ty);
			}
			return !isremove;
		}
		if(sBackgroundWorker != null){
			sBackgroundWorker.removeMessages(0);
		}
		return true;
	}

	@Override
	public void resetOriginPosition() {
		// Forgetting the origin makes the next creation, and this call, centre both copies in
		// their halves.
		originX = originY = -1;
		if(wmParams != null && cursor != null && wm != null){
			translation(maxW, maxH, 0, wmParams,mMidSpan);
			if(wm != null && cursor != null && wmParams != null){
				wm.updateViewLayout(cursor, wmParams);
			}
		}
		if(wmParams2 != null && cursor2 != null && wm != null){
			translation(maxW, maxH, 1, wmParams2,mMidSpan);
			if(wm != null && cursor2 != null && wmParams2 != null){
				wm.updateViewLayout(cursor2, wmParams2);
			}
		}
	}


	/**
	 * Sets params to the centre of one half, pulled towards the screen middle by 2*span*MaxW. With
	 * MaxW 540 and span 0.004, position 0 gives x = 270-4.32 → 265 and position 1 gives x =
	 * 810+4.32 → 814. Any other position id leaves params unchanged.
	 */
	public void translation(int MaxW, int MaxH, int positionid,
			WindowManager.LayoutParams params,double span){
		if(positionid == 0) {
			params.x = (int) ((float) MaxW / 2.0 - MaxW * span * 2.0);
			params.y = (int) ((float) MaxH / 2.0);
			
		}				
		else if(positionid == 1) {
			params.x = (int) ((float) MaxW / 2.0 * 3.0 + MaxW * span * 2.0);
			params.y = (int) ((float) MaxH / 2.0);
			
		}
	}

	/**
	 * Returns the two centred x values that translation would set, as {left, right}, without y.
	 */
	public int[] translations(int MaxW, double span){
		int[] position ={(int) ((float) MaxW / 2.0 - MaxW * span * 2.0),(int) ((float) MaxW / 2.0 * 3.0 + MaxW * span * 2.0)};
		
		return position;
	}
	
	/**
	 * Maps a full-width x to an x in each half. With MaxW 540, span 0.004 and currentX 540, the
	 * left value is 270-4.32 → 265 and the right value is (2.004*540+540)/2 → 811.
	 */
	public int[] location(int MaxW, double span, int currentX){
		int[] location = {(int) ((float) currentX / 2.0 - MaxW * span * 2.0),(int) (((float) (2 + span) * MaxW + currentX) / 2.0F)};
		return location;
	}

	@Override
	public boolean isCursorShow() {
		boolean ret = false;
		// In Unity plugin mode without touch simulation, the views are not used and a flag kept
		// elsewhere decides.
		if(mService != null && mService.isUnityPlugin && mService.mTouchSimManager != null
				&& !mService.mTouchSimManager.isRunning()){//XXX ONLY FOR UNITY
			ret = isUnityCursorShow;
		}else if(wm != null){
			synchronized(lock){
				if( cursor != null || cursor2 != null) {
					ret = true;
				}
			}
		}
		return ret;
	}
	@Override
	public void setMidSpan(float span){
		// Same range rule as the constructor. Changes smaller than 1e-6 are ignored. A visible
		// cursor is torn down and rebuilt at once with the new span.
		if(span > 0 && span < 0.5){
			if(Math.abs(span - mMidSpan) > 1e-6){
				mMidSpan = span;
				if(isCursorShow()){
					hideCursor();
					lastCreateTime = 0;
					createCursor();
				}
			}
		}
	}
	@Override
	public float getMidSpan(){
		return mMidSpan;
	}
}
