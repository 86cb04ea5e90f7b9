/*
 * Shows a short tip text twice, side by side, once in each half of the screen, then closes itself
 * after a delay or when a chosen key is pressed. onCreate builds the two-pane view, reads the
 * text, delay and close key from the launching Intent, registers with the controller service and
 * schedules the timeout message. Both dispatch methods offer input to the service first. A close
 * by key cancels the pending timeout and returns result 101, while the timeout just finishes. The
 * service is enabled in onResume, disabled in onPause and released in onDestroy.
 */
package com.brisato.lib.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VRTipActivity extends Activity {
    ControllerService mController;
    Button left_button;
    Button right_button;
    TextView left_text;
    TextView right_text;
    /**
     * Multiplied by horizontal dots-per-inch times density in buildContentView to size the gap
     * between the two halves.
     */
    float midSpan = 0.005f;
    /**
     * Key code that closes the tip early. It stays -1 unless the Intent supplies one, and
     * dispatchKeyEvent acts on it only when it is positive.
     */
    int closeKey = -1;
    
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Message 0 is the timeout posted at the end of onCreate.
            if(msg.what == 0){
                finish();
            }
            removeMessages(msg.what);
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        buildContentView();
        
        Intent data = getIntent();
        int resId = data.getIntExtra("textResId", -1);
        String textStr = data.getStringExtra("textStr");
        // The delay extra is an int in milliseconds, widened to long. Values below 1500, negatives
        // included, are raised to 1500 below.
        long delay =  data.getIntExtra("delay", 1500);
        closeKey = data.getIntExtra("closeKey", -1);
        // A positive resource id wins over a plain string. With neither, both views stay empty.
        if(resId>0){
            left_text.setText(resId);
            right_text.setText(resId);
        }else if(textStr!=null){
            left_text.setText(textStr);
            right_text.setText(textStr);
        }
        
        if(delay<1500){
            delay = 1500;
        }
        
        mController = Controller.getControllerService(this);
        mController.setEnableFullScreenMode(true);
        mController.setAutoDriverCheck(false);
        mController.setAutoGameGuide(false);
        mController.setKeyListener(new OnKeyListener() {
            @Override
            public void onControllerKeyUp(int playerOrder, int keycode, ControllerKeyEvent event) {
                
            }
            
            @Override
            public void onControllerKeyDown(int playerOrder, int keycode, ControllerKeyEvent event) {
                if(keycode == closeKey){
                    Log.w("app", "brisato kill app");
                    // Drops the pending timeout message before closing with result 101.
                    handler.removeMessages(0);
                    setResult(101);
                    finish();
                }
                
            }
        });
        
        // If registration fails the error is only printed. The tip still shows and the timeout
        // still closes it.
        try {
            mController.register(this);
        } catch (ControllerServiceException e) {
            e.printStackTrace();
        }
        
        handler.sendEmptyMessageDelayed(0, delay);
        
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean retval = true;
        if (mController != null && mController.handleExternalInput(event))
            return retval;
        
        // Back or the close key closes the tip on key down only when a positive close key was
        // given. Otherwise the event goes to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == closeKey) && event.getAction() == KeyEvent.ACTION_DOWN && closeKey>0) {
            Log.w("app", "brisato kill app");
            handler.removeMessages(0);
            setResult(101);
            finish();
            return true;
        }
        
        retval = super.dispatchKeyEvent(event);
        return retval;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (mController != null && mController.handleExternalInput(ev)) {
            return true;
        } else {
            return super.dispatchGenericMotionEvent(ev);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(mController!=null){
            mController.setEnable(true);
            mController.handleFullScreenMode();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(mController!=null)
            mController.setEnable(false);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mController!=null){
            // Nulling the service makes both dispatch methods and onResume/onPause skip it
            // afterwards.
            mController.unregister();
            mController = null;
        }
    }

    private void buildContentView(){
        LinearLayout mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params0 =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params0.gravity = Gravity.CENTER_VERTICAL;
        mLinearLayout.setLayoutParams(params0);
        
        RelativeLayout leftPart = new RelativeLayout(this);
        // Weight 1 on both halves splits the width evenly. This one params object is reused for
        // the right half, and params_text is reused for both text views.
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
        leftPart.setLayoutParams(params);
        
        left_text = new TextView(this);
        RelativeLayout.LayoutParams params_text =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Centered in its half, then shifted by a 200 pixel top margin.
        params_text.setMargins(0, 200, 0, 0);
        params_text.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        left_text.setLayoutParams(params_text);
        left_text.setTextColor(Color.WHITE);
        left_text.setTextSize(14);
        left_text.setBackgroundColor(Color.BLACK);
        left_text.setPadding(15, 10, 15, 10);
        
        leftPart.addView(left_text);
        mLinearLayout.addView(leftPart);
        
        RelativeLayout rightPart = new RelativeLayout(this);
        rightPart.setLayoutParams(params);
        
        right_text = new TextView(this);
        right_text.setLayoutParams(params_text);
        right_text.setTextColor(Color.WHITE);
        right_text.setBackgroundColor(Color.BLACK);
        right_text.setTextSize(14);
        right_text.setPadding(15, 10, 15, 10);
        rightPart.addView(right_text);
        
        mLinearLayout.addView(rightPart);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftPart.getLayoutParams();
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightPart.getLayoutParams();
        // leftParams and rightParams are the same shared object, so each half gets both margins.
        // Example: xdpi 320 and density 2 give 640 * 0.005 = 3.2, and adding 0.5 before the int
        // cast rounds it to 3 pixels.
        leftParams.rightMargin = (int)((dm.xdpi*dm.density)*midSpan+0.5f);
        rightParams.leftMargin = (int)((dm.xdpi*dm.density)*midSpan+0.5f);
        setContentView(mLinearLayout);
    }
    
   
}
