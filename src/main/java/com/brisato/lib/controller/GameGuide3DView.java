/*
 * Shows the controller guide image as two side-by-side overlay windows, one on each half of the
 * screen, reusing the asset loading, throttling and window parameters of GameGuideView. The
 * constructor reads the display size once into maxW and maxH. displayGameGuide loads one bitmap
 * into the shared content field and posts a UI-thread task that adds both views with that same
 * image, each pushed outward from the centre by mMidSpan of the screen width. destoryGameGuideIv
 * removes both views and recycles the shared bitmap. setMidSpan rebuilds the pair when the gap
 * changes while the guide is visible.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

@SuppressWarnings("deprecation")
class GameGuide3DView extends GameGuideView implements VRComponent {

    private final static String TAG = "GameGuideManager2";

    private WindowManager.LayoutParams wmParams2 = null;

    private ImageView gameGuideIv2 = null;

    /**
     * Fraction of the screen width by which each half is pushed away from the centre; the
     * constructor and setMidSpan keep it strictly between 0 and 0.5.
     */
    float mMidSpan = 0.004f;

    float lastSpan = 0.004f;

    public GameGuide3DView(Context context, ControllerServiceImpl service, float midSpan) {
        super(context, service);
        wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        maxW = dm.widthPixels;
        maxH = dm.heightPixels;

        // Out-of-range values, including 0 and negatives, leave the 0.004 default in place.
        if (midSpan > 0 && midSpan < 0.5) {
            mMidSpan = midSpan;
        }
    }

    @Override
    public boolean displayGameGuide(final String picName) {
        if (mContext == null || mContext.getApplicationContext() == null || mService == null) {
            return false;
        }

        wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }

        // A repeat call within one second returns true without changing anything, so callers see
        // success even though no new views are added.
        if (lastDisplayTime > 0 && System.currentTimeMillis() - lastDisplayTime < 1000) {
            // To avoid multiple request together
            Log.w(TAG, "TOO FREQUENT TO DISPLAY GUIDE!");
            return true;
        }
        lastDisplayTime = System.currentTimeMillis();

        if (gameGuideIv != null || gameGuideIv2 != null) {
            // Removal is posted to the UI thread and captures the current bitmap before it
            // returns, so replacing content on the next lines cannot make that task recycle the
            // new image.
            destoryGameGuideIv();
        }

        content = getBitmapFromAssets(mContext, picName);

        if (content == null) {
            return false;
        }

        mService.runOnUiThread(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {

                wmParams = getWMParameters();
                // Each half is half the screen wide; for example, maxW 1920 gives 960.
                wmParams.width = maxW / 2;

                gameGuideIv = new ImageView(mContext, null);
                gameGuideIv.setImageBitmap(content);

                // A touch on either half removes both halves; returning false leaves the event
                // unconsumed.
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

                // These flags replace the ones set by getWMParameters; FLAG_LAYOUT_NO_LIMITS lets
                // the negative x below place the window partly off screen.
                wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                wmParams.gravity = Gravity.LEFT | Gravity.TOP; // Do calculate in the top-left corner.
                // Worked example with maxW 1920 and mMidSpan 0.004: 1920 * 0.004 = 7.68, so x =
                // (int)(-8.18) = -8, which shifts the left half 8 px past the left edge.
                wmParams.x = (int) (0 - maxW * mMidSpan - 0.5f);
                wmParams.y = 0;

                wm.addView(gameGuideIv, wmParams);

                /*Right View*/
                gameGuideIv2 = new ImageView(mContext, null);
                gameGuideIv2.setImageBitmap(content);
                gameGuideIv2.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        destoryGameGuideIv();
                        return false;
                    }
                });

                gameGuideIv2.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        destoryGameGuideIv();
                        return false;
                    }
                });
                wmParams2 = getWMParameters();
                wmParams2.width = maxW / 2;
                wmParams2.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                wmParams2.gravity = Gravity.LEFT | Gravity.TOP; // Do calculate in the top-left corner.
                // Same example: 960 + 7.68 + 0.5 = 968.18, so x = 968. The left half ends at 952,
                // leaving a 16 px gap split evenly around the centre at 960.
                wmParams2.x = (int) ((float) maxW / 2.0 + (float) maxW * mMidSpan + 0.5);
                wmParams2.y = 0;
                wm.addView(gameGuideIv2, wmParams2);

                lastSpan = mMidSpan;
            }
        });

        return true;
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
        // Captured now so the posted task recycles the bitmap that was current at call time, not
        // one that a later display has already stored in content.
        final Bitmap oldContent = content;
        mService.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (wm != null && gameGuideIv != null) {
                    gameGuideIv.setImageBitmap(null);
                    wm.removeView(gameGuideIv);
                    // Both views share one bitmap, so the isRecycled check stops the second block
                    // from recycling it again; content is cleared only if it still points at that
                    // bitmap.
                    if (oldContent != null && !oldContent.isRecycled()) {
                        oldContent.recycle();
                        if (content == oldContent) {
                            content = null;
                        }
                    }

                    gameGuideIv = null;
                }

                if (wm != null && gameGuideIv2 != null) {
                    gameGuideIv2.setImageBitmap(null);
                    wm.removeView(gameGuideIv2);
                    if (oldContent != null && !oldContent.isRecycled()) {
                        oldContent.recycle();
                        if (content == oldContent) {
                            content = null;
                        }
                    }

                    gameGuideIv2 = null;
                }
            }
        });
    }

    @Override
    public boolean isOperationShow() {
        // True while either half exists; it becomes false only after the posted removal has
        // actually run.
        return gameGuideIv != null || gameGuideIv2 != null;
    }

    @Override
    public void setMidSpan(float midSpan) {
        // Values outside (0, 0.5) are ignored, as are changes within 0.000001 of the current gap,
        // so repeated identical calls do not rebuild the views.
        if (midSpan > 0 && midSpan < 0.5) {
            if (Math.abs(midSpan - mMidSpan) <= 0.000001) {
                return;
            }
            mMidSpan = midSpan;
            // When the guide is visible, it is removed and shown again with the default asset; the
            // redisplay passes through the same one-second throttle as any other displayGameGuide
            // call.
            if (isOperationShow()) {
                destoryGameGuideIv();
                displayGameGuide();
            }
        }
    }

    @Override
    public float getMidSpan() {
        return mMidSpan;
    }

}
