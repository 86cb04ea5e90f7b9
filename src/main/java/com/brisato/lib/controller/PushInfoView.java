/*
 * Shows a picture read from a file path as a centered overlay window and reports to the controller
 * how the user dismissed it. displayPushPic decodes the bitmap at once on the caller's thread,
 * then after 200 ms, on the handler, builds an ImageView, attaches touch and key listeners and
 * adds it through the WindowManager. destoryPushPic posts the removal of the view and the
 * recycling of its bitmap to the same handler. A touch, a key on the view, or a key passed to
 * handleKey removes the overlay and then posts handlePushViewRes with 1 for certain key codes and
 * 0 otherwise, tagged with the current pushId. gameGuideIv being non-null is what marks the
 * overlay as shown.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class PushInfoView {
	private Context mContext = null;
	private Handler mHandler = null;
	private ControllerServiceImpl mController = null;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	/**
	 * The overlay view; non-null from when the delayed task adds it until a posted destroy task
	 * clears it, and isPushShow reads only this.
	 */
	private ImageView gameGuideIv = null;
	private Bitmap content = null;
	/**
	 * Id of the latest display call; result tasks read it when they run, so a newer display call
	 * made before then changes the id they report.
	 */
	private int pushId = -1;

	public PushInfoView(Context context, Handler handler, ControllerServiceImpl controller) {
		mContext = context;
		mHandler = handler;
		mController = controller;
	}

	/**
	 * 显示游戏消息
	 * 
	 * @param pushId
	 * @param picName
	 * @return true成功 false失败
	 */
	public boolean displayPushPic(int pushId, String picName) {
		// A missing context, application context or handler fails with false before anything is
		// loaded.
		if (mContext != null && mContext.getApplicationContext() != null && mHandler != null) {
			wm = (WindowManager) mContext.getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);

			if (wm == null) {
				return false;
			} else {
				// The old overlay's removal is posted with no delay, so it reaches the handler
				// before the 200 ms add task posted below.
				if (gameGuideIv != null) {
					destoryPushPic();
				}
				this.pushId = pushId;
				// A missing file or undecodable data yields null here and the call returns false,
				// though pushId has already been replaced.
				content = getBitmapSdCard(picName);
				if (content == null) {
					return false;
				} else {
					// True only means the bitmap loaded and this task was queued; the view appears
					// on the handler thread 200 ms later.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (gameGuideIv != null) {
								wm.removeView(gameGuideIv);
							}
							wmParams = new WindowManager.LayoutParams();
							// A system window type puts the overlay above other windows; width and
							// height wrap the bitmap and gravity centers it.
							wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
							wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
									| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
									| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							wmParams.gravity = Gravity.CENTER;
							wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
							wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
							wmParams.format = PixelFormat.TRANSLUCENT;

							gameGuideIv = new ImageView(mContext, null);
							gameGuideIv.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									// A touch always reports result 0.
									if (event.getAction() == KeyEvent.ACTION_DOWN) {
										destoryPushPic();
										if (mHandler != null) {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													mController.handlePushViewRes(0, PushInfoView.this.pushId);
												}
											});
										}
									}
									// Returning false leaves the event unconsumed.
									return false;
								}
							});

							gameGuideIv.setOnKeyListener(new OnKeyListener() {

								@Override
								public boolean onKey(View v, int keyCode, KeyEvent event) {
									if (event.getAction() == KeyEvent.ACTION_DOWN) {
										destoryPushPic();
										if (mHandler != null) {
											// Key codes 99, 66 and 23 report 1; any other key
											// reports 0.
											switch (keyCode) {
											case 99:
											case 66:
											case 23:
												mHandler.post(new Runnable() {

													@Override
													public void run() {
														if (mController != null) {
															mController.handlePushViewRes(1, PushInfoView.this.pushId);
														}
													}
												});
												break;
											default:
												mHandler.post(new Runnable() {

													@Override
													public void run() {
														if (mController != null) {
															mController.handlePushViewRes(0, PushInfoView.this.pushId);
														}
													}
												});
												break;
											}
										}
									}
									return false;
								}
							});
							gameGuideIv.setImageBitmap(content);
							wm.addView(gameGuideIv, wmParams);
						}
					}, 200);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing when the context, application context or handler is missing; otherwise the
	 * removal runs later on the handler.
	 */
	public void destoryPushPic() {
		if (mContext != null && mContext.getApplicationContext() != null && mHandler != null) {
			wm = (WindowManager) mContext.getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			if (wm != null) {
				// the bitmap on screen now; a newer one may be loaded before this runs
				final Bitmap shown = content;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Acts only if a view is attached when the task runs; content is cleared
						// only if no newer bitmap replaced the captured one meanwhile.
						if (wm != null && gameGuideIv != null) {
							gameGuideIv.setImageBitmap(null);
							wm.removeView(gameGuideIv);
							if (shown != null && !shown.isRecycled()) {
								shown.recycle();
								if (content == shown) {
									content = null;
								}
							}
							// From here isPushShow returns false.
							gameGuideIv = null;
						}
					}

				});
			}
		}
	}

	public boolean isPushShow() {
		return gameGuideIv != null;
	}

	/**
	 * Returns null when the path does not exist, decoding fails or any exception is thrown; the
	 * stream is closed in every case.
	 */
	private Bitmap getBitmapSdCard(String picName) {
		InputStream is = null;
		try {
			Bitmap mBimap = null;
			final String sdcard_path = picName;
			File folders = new File(sdcard_path);
			if (!folders.exists()) {
				return null;
			}
			is = new FileInputStream(folders);
			mBimap = decodeSampledBitmapFromStreame(is, 1);
			return mBimap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the whole stream at full size; BitmapFactory returns null for data it cannot decode.
	 */
	public static Bitmap decodeSampledBitmapFromStreame(InputStream is, int sampleSize) {
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * 处理按键
	 * 
	 * @param controllerKeyEvent
	 * @return false表示消息未被消费， true消息被消费 （当有游戏消息显示时，如果有按键事件发送过来，则true）
	 */
	public boolean handleKey(ControllerKeyEvent controllerKeyEvent) {
		// Only action 0 while the overlay is shown is consumed: the overlay is removed and key
		// code 97 reports 1, any other code 0. Since removal is posted, isPushShow stays true
		// until it runs.
		if (controllerKeyEvent.getAction() == 0 && isPushShow()) {
			destoryPushPic();
			if (mHandler != null) {
				if (controllerKeyEvent.getKeyCode() == 97) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mController != null) {
								mController.handlePushViewRes(1, pushId);
							}
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mController != null) {
								mController.handlePushViewRes(0, pushId);
							}
						}
					});
				}
			}
			return true;
		}
		return false;
	}
}
