package com.brisato.lib.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.utils.BrisatoRecomdService;
import com.brisato.lib.utils.BrisatoResources;
import com.brisato.lib.utils.ShowManager;

/**
 * Shows a pushed picture (extra push_path) full screen with a tip. The confirm keys (X, ENTER,
 * DPAD_CENTER) accept it; any other key or a touch declines. The answer goes back to its source
 * (1 the push service through the recommendation service, 2 the ad show manager), then the
 * activity finishes.
 */
public class ShowInfoView implements IView {
	private static final String TAG = "ShowInfoView";

	Activity mActivity;
	ControllerService mControl;
	BrisatoRecomdService mRecomd;
	ImageView view;
	Bitmap bitmap;
	String mPath;
	int mPushId;
	int mSource;
	boolean isClose = false;

	public ShowInfoView(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void initViews() {
		mPath = mActivity.getIntent().getStringExtra("push_path");
		mPushId = mActivity.getIntent().getIntExtra("push_id", -1);
		mSource = mActivity.getIntent().getIntExtra("source", 0);
		if (mPath != null) {
			bitmap = BitmapFactory.decodeFile(mPath);
		}
		if (bitmap == null) {
			Log.e(TAG, "show bitmap is null finish now");
			mActivity.finish();
			return;
		}
		RelativeLayout parent = new RelativeLayout(mActivity);
		parent.setBackgroundColor(Color.parseColor("#AF000000"));
		view = new ImageView(mActivity);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(para);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setImageBitmap(bitmap);
		parent.addView(view);

		TextView tip = new TextView(mActivity);
		tip.setText(BrisatoResources.getString(mActivity, 7));
		tip.setTextColor(Color.WHITE);
		tip.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		para2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		tip.setLayoutParams(para2);
		parent.addView(tip);
		mActivity.setContentView(parent);
	}

	static boolean isConfirmKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BUTTON_X || keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
	}

	/** Sends the answer to the source once and finishes. */
	void close(boolean confirmed) {
		if (isClose || mActivity == null) return;
		isClose = true;
		if (mSource == 1) {
			if (mRecomd != null) {
				mRecomd.handlePushData(mPushId, confirmed);
			}
		} else if (mSource == 2 && ShowManager.getInstance() != null) {
			ShowManager.getInstance().handleShowRes(confirmed, mPath);
		}
		mActivity.finish();
	}

	@Override
	public boolean handleBrisatoControllerInput(ControllerKeyEvent event) {
		close(isConfirmKey(event.getKeyCode()));
		return true;
	}

	@Override
	public boolean handleGoogleInput(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
		close(isConfirmKey(event.getKeyCode()));
		return true;
	}

	@Override
	public boolean handleTouchInput(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			close(false);
		}
		return true;
	}

	@Override
	public void setControllerService(ControllerService service) {
		mControl = service;
	}

	@Override
	public void setRecomdService(BrisatoRecomdService service) {
		mRecomd = service;
	}

	@Override
	public void onDestory() {
		if (bitmap != null) {
			if (view != null) {
				view.setImageBitmap(null);
			}
			bitmap.recycle();
			bitmap = null;
		}
	}
}
