/*
 * Shows a picture read from a file path inside a full-screen translucent overlay and reports to
 * the controller how the user dismissed it. The bitmap is stretched into a fixed 600×375 box
 * centered on screen, with a bold white TextView strip across the bottom of the box.
 * displayPushPic decodes the file on the caller's thread and, 200 ms later on the handler, builds
 * the layout tree and adds its outer RelativeLayout as the window. destoryPushPic posts the
 * removal, recycles the captured bitmap and acts only if the view it captured is still current.
 * Touch, view keys and handleKey each remove the overlay and post handlePushViewRes with 1 for
 * certain key codes, else 0.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class PushInfoView2 {
	private Context mContext = null;
	private Handler mHandler = null;
	private ControllerServiceImpl mController = null;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	/**
	 * The image inside the layout tree, not the view given to the WindowManager; removal reaches
	 * the added root through getRootView.
	 */
	private ImageView gameGuideIv = null;
	private Bitmap content = null;
	private int pushId = -1;

	public PushInfoView2(Context context, Handler handler,
			ControllerServiceImpl controller) {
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
		if (mContext != null && mContext.getApplicationContext() != null
				&& mHandler != null) {
			wm = (WindowManager) mContext.getApplicationContext()
					.getSystemService(
							Context.WINDOW_SERVICE);

			if (wm == null) {
				return false;
			} else {
				// The old overlay's removal is posted with no delay, so it runs before the 200 ms
				// add task below.
				if (gameGuideIv != null) {
					destoryPushPic();
				}
				this.pushId = pushId;
				// A missing file or undecodable data yields null and false, though pushId has
				// already been replaced.
				content = getBitmapSdCard(picName);
				if (content == null) {
					return false;
				} else {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (gameGuideIv != null) {
								// The window was added with the outer RelativeLayout, so its root
								// is removed, not the ImageView itself.
								wm.removeView(gameGuideIv.getRootView());
							}
							wmParams = new WindowManager.LayoutParams();
							wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
							wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
									| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
									| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							wmParams.gravity = Gravity.CENTER;
							// The window covers the whole screen; with a translucent format and no
							// background set on these layouts, whatever lies behind shows around
							// the box.
							wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
							wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
							wmParams.format = PixelFormat.TRANSLUCENT;

							RelativeLayout rl = new RelativeLayout(mContext);
							RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							rl.setLayoutParams(rlp);
							RelativeLayout bl = new RelativeLayout(mContext);
							// RelativeLayout.LayoutParams takes pixels, so the box is 600 by 375
							// pixels whatever the screen density, centered in the full-screen
							// layout.
							RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(
									600, 375);
							blp.addRule(RelativeLayout.CENTER_IN_PARENT,
									RelativeLayout.TRUE);
							bl.setLayoutParams(blp);
							gameGuideIv = new ImageView(mContext);
							RelativeLayout.LayoutParams glp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							gameGuideIv.setLayoutParams(glp);
							// FIT_XY stretches the bitmap to fill the box, ignoring its aspect
							// ratio.
							gameGuideIv.setScaleType(ScaleType.FIT_XY);
							bl.addView(gameGuideIv);
							LinearLayout linearLayout = new LinearLayout(
									mContext);
							RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							// The strip sits at the bottom of the box and overlaps the image,
							// since both are children of the same RelativeLayout.
							llp.addRule(
									RelativeLayout.ALIGN_PARENT_BOTTOM,
									RelativeLayout.TRUE);
							linearLayout.setLayoutParams(llp);
							// No text is set on this view here; setTextSize(22) is in sp, and the
							// padding gives 5 px above and below and 10 px on the right, with text
							// right-aligned.
							TextView tv = new TextView(mContext);
							LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							tv.setLayoutParams(tlp);
							tv.setPadding(0, 5, 10, 5);
							tv.setTextSize(22);
							tv.setTextColor(Color.WHITE);
							tv.getPaint().setFakeBoldText(true);
							tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
							linearLayout.addView(tv);
							bl.addView(linearLayout);
							// Final tree: rl holds bl, which holds the image and the strip; rl is
							// what the WindowManager receives.
							rl.addView(bl);
							gameGuideIv
									.setOnTouchListener(new OnTouchListener() {

										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											// A touch always reports result 0; returning false
											// leaves the event unconsumed.
											if (event.getAction() == KeyEvent.ACTION_DOWN) {
												destoryPushPic();
												if (mHandler != null) {
													mHandler.post(new Runnable() {
														@Override
														public void run() {
															mController
																	.handlePushViewRes(
																			0,
																			PushInfoView2.this.pushId);
														}
													});
												}
											}
											return false;
										}
									});

							gameGuideIv
									.setOnKeyListener(new OnKeyListener() {

										@Override
										public boolean onKey(View v,
												int keyCode, KeyEvent event) {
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
																	mController
																			.handlePushViewRes(
																					1,
																					PushInfoView2.this.pushId);
																}
															}
														});
														break;
													default:
														mHandler.post(new Runnable() {

															@Override
															public void run() {
																if (mController != null) {
																	mController
																			.handlePushViewRes(
																					0,
																					PushInfoView2.this.pushId);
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
							wm.addView(rl, wmParams);
						}
					}, 200);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	public void destoryPushPic() {
		if (mContext != null && mContext.getApplicationContext() != null
				&& mHandler != null) {
			wm = (WindowManager) mContext.getApplicationContext()
					.getSystemService(
							Context.WINDOW_SERVICE);
			if (wm != null) {
				// Captured now so the task can tell whether this overlay is still current.
				// Example: display B calls destroy while A is shown; content becomes B's bitmap
				// before the task runs, so the task removes A's view and recycles A's bitmap but
				// leaves content pointing at B's.
				final ImageView iv = gameGuideIv;
				final Bitmap bmp = content;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A task captured for a view that has since been replaced or already
						// removed does nothing.
						if (wm != null && iv != null && gameGuideIv == iv) {
							iv.setImageBitmap(null);
							// getRootView walks up to rl, the view registered with the
							// WindowManager.
							wm.removeView(iv.getRootView());
							if (bmp != null && !bmp.isRecycled()) {
								bmp.recycle();
							}
							if (content == bmp) {
								content = null;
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
	public static Bitmap decodeSampledBitmapFromStreame(InputStream is,
			int sampleSize) {
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * 处理按键
	 * 
	 * @param controllerKeyEvent
	 * @return false表示消息未被消费， true消息被消费 （当有游戏消息显示时，
	 *         如果有按键事件发送过来，则true）
	 */
	public boolean handleKey(ControllerKeyEvent controllerKeyEvent) {
		// Only action 0 while the overlay is shown is consumed; isPushShow stays true until the
		// posted removal runs.
		if (controllerKeyEvent.getAction() == 0
				&& isPushShow()) {
			destoryPushPic();
			// Without braces this if governs the whole if/else below; the key is reported as
			// consumed even when there is no handler to post the result.
			if (mHandler != null)
				if (controllerKeyEvent.getKeyCode() == 97) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mController != null){
								mController.handlePushViewRes(1, pushId);
							}
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mController != null){
								mController.handlePushViewRes(0, pushId);
							}
						}
					});
				}
			return true;
		}
		return false;

	}
}
