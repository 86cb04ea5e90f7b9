/*
 * Opens a full-screen web page in a WebView, with a centred text label laid over it until the page
 * reports full progress. It closes the host activity on the back key or on controller key code
 * 109. initViews builds the layout, picks the address, configures the WebView and only then loads
 * the page, so the settings are in place before loading starts. Touch input is never handled here.
 */
package com.brisato.lib.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.utils.BrisatoRecomdService;
import com.brisato.lib.utils.BrisatoResources;

public class MoreGameView implements IView{
	Activity mActivity;
	private WebView mWebView;
	private TextView mTextView;
	/**
	 * Default address, kept unless the launching intent supplies a network URL in its url extra.
	 */
	String url = "http://games-host.example:8080/BrisatoPropell/moregames/index.html";
	
	public MoreGameView(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void initViews() {
		if(mActivity != null)
		{
			// The FrameLayout stacks its children, so the label added after the WebView is drawn
			// on top of it.
			FrameLayout layout = new FrameLayout(mActivity);
			FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(para);
			mWebView = new WebView(mActivity);
			FrameLayout.LayoutParams para2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mWebView.setLayoutParams(para2);
			layout.addView(mWebView);
			
			mTextView = new TextView(mActivity);
			FrameLayout.LayoutParams para3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			para3.gravity = Gravity.CENTER;
			mTextView.setLayoutParams(para3);
			mTextView.setTextColor(Color.GRAY);
			mTextView.setText(BrisatoResources.getString(mActivity, 6));
			mTextView.setTextSize(16);
			layout.addView(mTextView);
			
			mActivity.setContentView(layout);
			
			String urlFromIntent = mActivity.getIntent().getStringExtra("url");
			// Only an http or https extra replaces the default; a missing, empty or file: value
			// leaves the default in place.
			if(urlFromIntent != null && URLUtil.isNetworkUrl(urlFromIntent)){
				url = urlFromIntent;
			}
			
			// A wide viewport makes the WebView honour the page's viewport meta tag, and
			// JavaScript is switched on before the page loads.
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// hide the loading text once the page has fully loaded
					if(newProgress == 100){
						if(mTextView!=null){
							mTextView.setVisibility(View.GONE);
						}
					}
				};
			});
			mWebView.loadUrl(url);
		}
	}

	@Override
	public boolean handleBrisatoControllerInput(ControllerKeyEvent event) {
		boolean ret = false;
		// Controller key 109 closes the page and is reported as consumed; any other controller key
		// returns false.
		if(event.getKeyCode() == 109) {
			mActivity.finish();
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean handleGoogleInput(KeyEvent event) {
		boolean ret = false;
		// The back key closes the activity rather than navigating back inside the WebView's
		// history.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			mActivity.finish();
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean handleTouchInput(MotionEvent event) {
		// Returns false for every touch, leaving it unhandled here.
		return false;
	}

	@Override
	public void setControllerService(ControllerService service) {
		if(service != null){
			// A null service is ignored; otherwise d-pad mode 0 is started on the service's d-pad
			// service.
			service.getDpadService().startDpadMode(0);
		}
	}

	@Override
	public void setRecomdService(BrisatoRecomdService service) {}

	@Override
	public void onDestory() { }
}
