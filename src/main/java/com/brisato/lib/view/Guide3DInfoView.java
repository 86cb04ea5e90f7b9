/*
 * Shows a language-specific guide image from the app's assets twice, side by side, over a partly
 * transparent black backdrop. It closes the host activity on the first click, controller key, key
 * event or touch. initViews must run first: it loads the bitmap through getBitmapFromAssets and
 * either installs the layout or finishes the activity when no image could be loaded. Every close
 * path shares the isClose flag, so finish is requested at most once from them, and onDestory
 * detaches and recycles the bitmap that initViews loaded.
 */
package com.brisato.lib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brisato.lib.BTUtil;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.utils.BrisatoRecomdService;

import java.io.IOException;
import java.io.InputStream;

public class Guide3DInfoView implements IView, View.OnClickListener{
	
	private static final String TAG = "Guide3DInfoView";
	
	Activity mActivity;
	
	ControllerService mControl;
	/**
	 * Set by the first close path that fires, so later input skips calling finish again.
	 */
	boolean isClose = false;
	
	public Guide3DInfoView(Activity activity) {
		mActivity = activity;
	}

	ImageView viewLeft = null;
	ImageView viewRight = null;
	/**
	 * One bitmap shared by both image views; it is loaded in initViews and recycled in onDestory.
	 */
	Bitmap bitmap = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void initViews() {
		RelativeLayout parent = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		parent.setLayoutParams(para);
		parent.setBackgroundColor(Color.parseColor("#AF000000"));
		
		LinearLayout center = new LinearLayout(mActivity);
		RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		para3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		center.setLayoutParams(para3);
		
		bitmap = getBitmapFromAssets(mActivity, "brisato_guide");
		if(bitmap != null) 
		{
			viewLeft = new ImageView(mActivity);
			// Width 0 with weight 1 on both halves splits the row's width equally between the two
			// copies; height -1 is MATCH_PARENT.
			LinearLayout.LayoutParams paraLeft = new LinearLayout.LayoutParams(0, -1);
			paraLeft.weight = 1.0f;
			viewLeft.setImageBitmap(bitmap);
			viewLeft.setLayoutParams(paraLeft);
			// A padding of 3 on each inner edge leaves a 6-pixel gap between the two copies.
			viewLeft.setPadding(0, 0, 3, 0);
			viewLeft.setOnClickListener(this);
			center.addView(viewLeft);
			
			viewRight = new ImageView(mActivity);
			LinearLayout.LayoutParams paraRight = new LinearLayout.LayoutParams(0, -1);
			paraRight.weight = 1.0f;
			viewRight.setImageBitmap(bitmap);
			viewRight.setLayoutParams(paraRight);
			viewRight.setPadding(3, 0, 0, 0);
			viewRight.setOnClickListener(this);
			center.addView(viewRight);
			
			parent.addView(center);
			
			mActivity.setContentView(parent);
		} 
		else 
		{
			// Without an image there is nothing to show, so the activity closes instead of leaving
			// an empty backdrop on screen.
			Log.e(TAG, "guide bitmap is null finish now");
			mActivity.finish();
		}
	}

	@Override
	public boolean handleBrisatoControllerInput(ControllerKeyEvent event) {
		if(mActivity != null && !isClose){
			isClose = true;
			mActivity.finish();
		}
		// Returning false reports the event as not consumed, even though it triggered the close.
		return false;
	}

	@Override
	public boolean handleGoogleInput(KeyEvent event) {
		if(mActivity != null && !isClose){
			isClose = true;
			mActivity.finish();
		}
		return false;
	}

	@Override
	public boolean handleTouchInput(MotionEvent event) {
		if(mActivity != null && !isClose){
			isClose = true;
			mActivity.finish();
		}
		return false;
	}
	
	@Override
	public void setControllerService(ControllerService service) {
		mControl = service;
	}
	
	@Override
	public void setRecomdService(BrisatoRecomdService service) {}
	
	
	protected static Bitmap getBitmapFromAssets(Context context,String picName)
	{
		Bitmap pic = null;
		InputStream in = null;
		try
		{
			// language type 1 selects the Chinese asset, anything else the English one
			int langType = BTUtil.getCurrentLangType(context,true);
			// For picName brisato_guide, langType 1 gives brisato_guide_zh.png and any other value
			// gives brisato_guide_en.png.
			String fileName = picName + (langType==1?"_zh.png":"_en.png");
			
			in = context.getAssets().open(fileName);
			pic = decodeSampledBitmapFromStreame(in, 1);
		}
		catch(Exception ex)
		{
			// Any failure, such as a missing asset, is only printed, which leaves pic null so that
			// initViews finishes the activity.
			ex.printStackTrace();
		}
		finally
		{
			if(in != null)
			{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return pic;
	}
	
    public static Bitmap decodeSampledBitmapFromStreame(InputStream stream, int scale) {
    	Bitmap bitmap = BitmapFactory.decodeStream(stream);
    	return bitmap;
    }

	@Override
	public void onClick(View arg0) {
		if(mActivity != null && !isClose)
		{
			isClose = true;
			mActivity.finish();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestory() {
		if(bitmap != null)
		{
			if(viewLeft != null)
			{
				viewLeft.setImageBitmap(null);
			}
			if(viewRight != null)
			{
				viewRight.setImageBitmap(null);
			}
			
			// The views are cleared first so neither draws the bitmap after it is recycled;
			// nulling the field makes a second call do nothing.
			bitmap.recycle();
			bitmap = null;
		}
	}
}
