/*
 * Shows a single full-screen overlay image that explains the controller, loaded from an assets PNG
 * whose suffix follows the device language, and removes it on touch, key or handleKey.
 * displayGameGuide checks the context and service, throttles repeat calls, decodes the bitmap on
 * the calling thread and posts window creation to the service's UI thread. destoryGameGuideIv
 * posts the removal and recycles the bitmap. The fields are protected so that GameGuide3DView can
 * reuse the same state and lifecycle with two windows.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * This class manages the display of controller's guideline.
 */
@SuppressWarnings("deprecation")
public class GameGuideView {

	protected static final String TAG = "GameGuideManager";

	protected WindowManager wm = null;

	protected WindowManager.LayoutParams wmParams = null;

	protected ImageView gameGuideIv = null;

	protected Context mContext;

	protected ControllerServiceImpl mService;

	protected int maxW=0;

	protected int maxH=0;

	/**
	 * Time of the last accepted display request; 0 means none yet, which disables the one-second
	 * throttle.
	 */
	protected long lastDisplayTime = 0;

	/**
	 * Bitmap currently on screen; it is recycled and cleared when the guide is removed.
	 */
	protected Bitmap content;

	public GameGuideView(Context context, ControllerServiceImpl service) {
		mContext = context;
		mService = service;

	}

	/**
	 * Display a picture guiding usage of controller.
	 */
	public boolean displayGameGuide() {
		return displayGameGuide("brisato_guide");
	}

	/**
	 * Display a picture guiding usage of controller.
	 * 
	 * @param picName
	 *            The filename (in assets dir)of guide image
	 */
	public boolean displayGameGuide(final String picName) {
		if (mContext == null || mContext.getApplicationContext() == null || mService == null) {
			return false;
		}
		
		wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return false;
		}

		// lastDisplayTime is set only after this check passes, so a burst of calls is measured
		// from the first accepted one.
		if (lastDisplayTime > 0 && System.currentTimeMillis() - lastDisplayTime < 1000) {
            // To avoid multiple request together
            Log.w(TAG, "TOO FREQUENT TO DISPLAY GUIDE!");
            return true;
        }
		lastDisplayTime = System.currentTimeMillis();

		if (gameGuideIv != null) {
			destoryGameGuideIv();
		}

        // Decoded before posting, so a missing or undecodable asset can be reported to the caller
        // as false.
        final Bitmap bitmap = getBitmapFromAssets(mContext, picName);

        if(bitmap == null) {
            return false;
        }

		mService.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				wmParams = getWMParameters();

				gameGuideIv = new ImageView(mContext, null);
				
				gameGuideIv.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						destoryGameGuideIv();
						return false;
					}
				});
				
				gameGuideIv.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						destoryGameGuideIv();
						return false;
					}
				});
				
				// content is replaced only here, on the UI thread, because the removal task
				// recycles whatever content holds when it runs.
				content = bitmap;
				gameGuideIv.setImageBitmap(content);
				wm.addView(gameGuideIv, wmParams);
			}
			
		});
		
		return true;
	}

	/**
	 * Returns fresh parameters on each call, so callers can change width, flags or position
	 * without affecting another window. The defaults describe a centred, translucent,
	 * screen-filling overlay of the system-error window type.
	 */
	protected WindowManager.LayoutParams getWMParameters() {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		wmParams.gravity = Gravity.CENTER;

		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.format = PixelFormat.TRANSLUCENT;

		return wmParams;
	}

	/**
	 * Destroy current image.
	 */
	public void destoryGameGuideIv() {
		if (mContext == null || mContext.getApplicationContext() == null || mService == null) {
			return;
		}
		wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    if (wm == null) {
	    	return;
	    }

		mService.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Skipped once the view is gone, so a second removal from touch, key or handleKey
				// does nothing.
				if (wm != null && gameGuideIv != null) {
					gameGuideIv.setImageBitmap(null);
					wm.removeView(gameGuideIv);
					if (content != null && !content.isRecycled()) {
						content.recycle();
						content = null;
					}

					gameGuideIv = null;
				}
			}
		});
	}

	public boolean isOperationShow() {
		return gameGuideIv != null;
	}

	/**
	 * @return 1:Chinese 3:other language
	 */
	 public static int getCurrentLangType(Context context, boolean hasResource) {
	
	 // The language code decides: a locale such as zh_TW gives 1 and en_US gives 3. Without
	 // resources, the country check in isChina decides instead.
	 if (hasResource) {
	 Locale l = context.getResources().getConfiguration().locale;
	 String language = l.getLanguage();
	
	 if (language == null || !language.startsWith("zh")) {
	 return 3;
	 } else
	 return 1;
	
	 } else {
	
	 if (!isChina(context)) {
	 return 3;
	 } else
	 return 1;
	 }
	
	 }

	/**
	 * Returns true for a null context; otherwise it returns true only when the locale's ISO3
	 * country code starts with CHN or CN.
	 */
	static boolean isChina(Context mContext) {
		if (mContext != null) {
			String cc = "";
			Locale l = mContext.getResources().getConfiguration().locale;
			cc = l.getISO3Country();
			if (cc.startsWith("CHN") || cc.startsWith("CN")) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	protected static boolean isBitmapExist(Context context, String picName) {
		if (context == null)
			return false;

		InputStream is = null;
		int langType = getCurrentLangType(context, true);
		// Language type 1 picks the _zh.png asset and any other value the _en.png one; for
		// example, brisato_guide becomes brisato_guide_en.png on an English locale.
		String path = picName + ((langType == 1) ? "_zh.png" : "_en.png");
		// Opening the asset is only a presence check; any failure, including a missing file,
		// yields false.
		try {
			is = context.getAssets().open(path);
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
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

	protected static Bitmap getBitmapFromAssets(Context context, String picName) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			// Any exception, including a missing asset or a null context reaching getResources, is
			// caught and turns into a null result.
			int langType = getCurrentLangType(context, true);
			String path = picName + ((langType == 1) ? "_zh.png" : "_en.png");
			is = context.getAssets().open(path);
			bitmap = decodeSampledBitmapFromStreame(is, 1);
			return bitmap;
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

	public static Bitmap decodeSampledBitmapFromStreame(InputStream fd, int sampleSize) {
		// Decodes the whole stream with default options; the result is null when the data is not a
		// decodable image.
		Bitmap bitmap = BitmapFactory.decodeStream(fd);
		return bitmap;
	}

	public boolean handleKey(ControllerKeyEvent keyEvent) {
		// Only an action-down event dismisses the guide, and that event is consumed; other events,
		// or any event while nothing is shown, return false for the caller to handle.
		if (keyEvent.getAction() == MotionEvent.ACTION_DOWN && isOperationShow()) {
			destoryGameGuideIv();
			return true;
		}

		return false;
	}

	/**
	 * Checks only that the default guide asset exists for the current language, without decoding
	 * it.
	 */
	public static boolean isGameGuideReady(Context context) {
		return isBitmapExist(context, "brisato_guide");
	}

}
