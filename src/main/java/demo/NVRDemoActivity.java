/*
 * Shows the VR view from the layout and switches the window to immersive full screen. It forwards
 * resume and pause to that view and starts a test image download into a folder on external
 * storage; the download's callbacks only log. The view is looked up in onCreate because onResume
 * and onPause dereference it.
 */
package demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.brisato.adx.util.NLogUtil;
import com.brisato.lib.BTUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

import vr.show.R;

public class NVRDemoActivity extends Activity {
	
	private NVRDemoWorld world;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nvr_demo);
		// The cast requires the layout element with this id to be an NVRDemoWorld; any other view
		// type throws ClassCastException here.
		world = (NVRDemoWorld) findViewById(R.id.text1);
		world.setOptMode(false);
		handleFullScreenMode();
		String saveDir = Environment.getExternalStorageDirectory()+"/aaaa";
		// mkdir creates only the last path level, and its boolean result is ignored.
		new File(saveDir).mkdir();
		RequestParams params = new RequestParams("http://img1.imgtn.bdimg.com/it/u=2265492090,3706655015&fm=21&gp=0.jpg");
		params.setSaveFilePath(saveDir+"/222221.jpg");
		params.setCancelFast(true);
		// Runs asynchronously; results arrive through downloadCallback below.
		x.http().get(params, downloadCallback);
	}
	
	@SuppressLint("InlinedApi") public void handleFullScreenMode() {
		// The immersive sticky flag exists only from API 19 (KitKat), hence both the version gate
		// and the InlinedApi suppression.
		if (BTUtil.getAndroidVersion() >= Build.VERSION_CODES.KITKAT) {
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
	
	        // OR-ing keeps any visibility flags already set on the decor view instead of replacing
	        // them.
	        newUiOptions |= uiOptions;
	
	        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		world.onResume();
	}

	@Override
	protected void onPause() {
		// The view is paused before the activity's own pause completes, the reverse of the resume
		// order.
		world.onPause();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Ends the whole process, not just this activity.
		System.exit(0);
	}
	
	private ProgressCallback<File> downloadCallback = new ProgressCallback<File>() {
		@Override
		public void onSuccess(File result) {
			NLogUtil.d("onSuccess");
		}
		
		@Override
		public void onFinished() {
			NLogUtil.d("onFinished");
		}
		
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			NLogUtil.d("onError");
		}
		
		@Override
		public void onCancelled(CancelledException cex) {
			NLogUtil.d("onCancelled");
		}
		
		@Override
		public void onWaiting() {
			NLogUtil.d("onWaiting");
		}
		
		@Override
		public void onStarted() {
			NLogUtil.d("onStarted");
		}
		
		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			// Logs bytes received so far against the total, e.g. "onLoading 2048/8192".
			NLogUtil.d("onLoading "+current+"/"+total);
		}
	};
}
