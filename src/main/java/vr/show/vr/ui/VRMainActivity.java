/*
 * A full-screen VR activity that hosts a World view in its layout container and passes touch, back
 * and lifecycle events on to it. onCreate adds a checker extra to the intent, writes default
 * Cardboard device params if none exist, injects views, and creates and registers the World. It
 * then reads the launch intent: type 1 plays the single "url" extra, and type 2 plays the "urls"
 * array with its "duration" array. Both types use the "currentMode" extra as the format.
 */
package vr.show.vr.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.vrtoolkit.cardboard.CardboardDeviceParams;
import com.brisato.lib.vr.NVRUtils;
import com.brisato.lib.vr.BrisatoVRActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import vr.show.R;
import vr.show.data.VideoEntity;

@ContentView(R.layout.activity_vr_main)
public class VRMainActivity extends BrisatoVRActivity {

    private World mWorld;

    private List<VideoEntity> mDataList = new ArrayList<VideoEntity>();
    
    @ViewInject(R.id.container)
    private LinearLayout mContainer;
   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Put on the intent before super.onCreate, so the extra is already present while the base
    	// class's onCreate runs.
    	getIntent().putExtra("brisato_vr_sdk", NVRUtils.getChecker(this));
        super.onCreate(savedInstanceState);
        

        // Writes the params only when the file is absent, so an existing file is left alone; a
        // FileNotFoundException, such as one from a missing Cardboard directory, is printed and
        // creation continues.
        writeCardBoradParam();

        // Injection must run before mContainer is used on the next lines, since the field is only
        // filled in here.
        x.view().inject(this);

        handleFullScreenMode();

        mWorld = new World(this);
        mContainer.addView(mWorld);
        // Lets the base activity hand remote config and head resets to the view.
        setNVRView(mWorld);

        Intent intent = getIntent();
        if(intent!=null){
        	// A missing extra falls back to type 1 and format 1001.
        	int type = intent.getIntExtra("type", 1);
            int format = intent.getIntExtra("currentMode", 1001);
            if(type==1){
            	String path = intent.getStringExtra("url");
            	// A null or empty url plays nothing and leaves the World idle.
            	if(path!=null && !path.equals("")){
            		mWorld.isFromExternal = true;
            		mWorld.setType(1);
            		mWorld.playVideo(path ,format);
            	}
            	
            } else if(type==2){
            	// The arrays are passed to the World exactly as read, including null when an extra
            	// is absent.
            	String[] urls = intent.getStringArrayExtra("urls");
            	int[] duration = intent.getIntArrayExtra("duration");
            	mWorld.isFromExternal = true;
            	mWorld.setType(2);
            	mWorld.playVideo(urls, duration, format);
            }                   	
        }
        	
    }



    private void writeCardBoradParam() {
        CardboardDeviceParams param = new CardboardDeviceParams();
        param.setVerticalAlignment(CardboardDeviceParams.VerticalAlignmentType.CENTER);
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/Cardboard" + "/current_device_params");
            if (!file.exists()) {
                param.writeToOutputStream(new FileOutputStream(file));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("InlinedApi")
    public void handleFullScreenMode() {
        if (Build.VERSION.SDK_INT >= 19) {
            // The flags are ORed with the current visibility, so flags that are already set stay
            // set.
            int target = 0x1706;
            int checkUI = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(target | checkUI);
        }

    }


    /**
     * Changes the system brightness setting, where a failure such as a refused write is only
     * printed, and also sets this window's brightness as a fraction of 255; for example, 128 gives
     * about 0.502.
     */
    public void setScreenBrightness(int brightness) {
        try {
            Settings.System.putInt(getContentResolver(),
                    "screen_brightness", brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        float temp = brightness / 255.0f;
        layoutParams.screenBrightness = temp;
        getWindow().setAttributes(layoutParams);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN triggers a confirm; the method returns true for every event, so the
        // activity consumes all touches.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null != mWorld) {
                    mWorld.onConfirm();
                }
                break;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        if (null != mWorld) {
            mWorld.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWorld) {
            mWorld.onDestory();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (null != mWorld) {
            mWorld.onResume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (null != mWorld) {
            mWorld.onPause();
        }
    }

}
