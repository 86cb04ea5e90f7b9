/*
 * Shows one language-specific guide image from the assets, centred over a partly transparent black
 * backdrop, and closes the host activity on a click, controller key, key event or touch. initViews
 * loads the bitmap through getBitmapFromAssets and either installs the layout or finishes at once
 * when loading fails. The three input handlers share the isClose flag, so they request finish at
 * most once, and onDestory clears the image view and recycles the loaded bitmap.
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
import android.widget.RelativeLayout;

import com.brisato.lib.BTUtil;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.utils.BrisatoRecomdService;

import java.io.IOException;
import java.io.InputStream;

public class GuideInfoView implements IView {
	private static final String TAG = "GuideInfoView";
	
	Activity mActivity;
	
	ImageView view = null;
	ControllerService mControl;
	
	boolean isClose = false;
	
	public GuideInfoView(Activity activity) {
		mActivity = activity;
	}

	Bitmap bitmap = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void initViews() {
		RelativeLayout parent = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		parent.setLayoutParams(para);
		parent.setBackgroundColor(Color.parseColor("#AF000000"));
		
		this.view = new ImageView(mActivity);
		RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		para3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		view.setLayoutParams(para3);
		// FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		
		bitmap = getBitmapFromAssets(mActivity, "brisato_guide");
		if(bitmap != null) 
		{
			view.setImageBitmap(bitmap);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This click path calls finish directly and neither reads nor sets isClose.
					GuideInfoView.this.mActivity.finish();
				}
			});
			parent.addView(view);
			mActivity.setContentView(parent);
		} 
		else 
		{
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
		// The event is left unconsumed (false) even after it closes the activity.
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
			// brisato_guide with langType 1 resolves to brisato_guide_zh.png, and any other
			// language type gives brisato_guide_en.png.
			String fileName = picName + (langType==1?"_zh.png":"_en.png");
			
			in = context.getAssets().open(fileName);
			pic = decodeSampledBitmapFromStreame(in, 1);
		}
		catch(Exception ex)
		{
			// Errors opening the asset are printed and swallowed, so the method returns null and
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
    	Bitmap bitmap = null;
    	try {
    		// A decode exception is printed and null is returned; BitmapFactory also returns null
    		// for data it cannot decode.
    		bitmap = BitmapFactory.decodeStream(stream);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	return bitmap;
    }

	@SuppressWarnings("deprecation")
	@Override
	public void onDestory() {
		if(bitmap != null)
		{
			if(view != null)
			{
				view.setImageBitmap(null);
			}
			
			// The image view lets go of the bitmap before it is recycled, so the bitmap is not
			// drawn afterwards; setting the field to null makes repeated calls do nothing.
			bitmap.recycle();
			bitmap = null;
		}
	}
}
