/*
 * Initializes the NVR library once with the application instance when the process starts.
 */
package demo;

import android.app.Application;

import com.brisato.adx.NVR;

public class NVRApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		NVR.init(this);
	}
}
