/*
 * Provides a static hub that binds the remote VR service once for all started clients and routes
 * service data to the most recently started one. Clients join a shared stack in onStart and leave
 * it in onStop, and only the top entry receives config, tracker-reset and FPS calls. On connect,
 * the service's config, tagged with its channel, goes to the top client, and a single listener is
 * registered so the service can call back. When the last client stops, the listener is
 * unregistered and the binding released, so the next onStart binds again. loadParam overrides the
 * left-eye field of view from a key=value file.
 */
package com.brisato.lib.vr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brisato.lib.controller.BrisatoCheckUtil;
import com.brisato.vrconfig.INVRListener;
import com.brisato.vrconfig.INVRService;
import com.brisato.vrconfig.NVRConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

public class BrisatoVRManager {

    private static final String TAG = "BrisatoVRManager";

    /**
     * Null until onServiceConnected runs and again after a disconnect.
     */
    private static INVRService mService = null;

    /**
     * The forwarding callbacks act on the client at the top of clientStack and do nothing when it
     * is empty; the remaining callbacks are no-ops.
     */
    static class INVRListenerStub extends INVRListener.Stub {
	@Override
	public void resetTracker() throws RemoteException {
	    NVRLog.v("REV RESET TRACKER");
	    if (!clientStack.isEmpty()) {
		BrisatoVRClient client = clientStack.peek();
		if (client != null)
		    client.onResetHeadTracker();
	    }
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setDistortionStat(int isEnable) throws RemoteException {
	}
	
	@Override
	public String getPackageName() throws RemoteException {
	    // With no clients this returns an empty string, while a null top entry returns null.
	    if (clientStack.isEmpty()) 
		return "";
	    BrisatoVRClient client = clientStack.peek();
		if (client != null)
		    return client.getClientPackageName();
	    return null;
	}

	@Override
	public void setFPS(boolean isEnable) throws RemoteException {
	    NVRLog.v("REV SET FPS: " + isEnable);
	    if (!clientStack.isEmpty()) {
		BrisatoVRClient client = clientStack.peek();
		if (client != null)
		    client.onFPSEnable(isEnable);
	    }
	}

	@Override
	public void setDebug(boolean isDebug) throws RemoteException {
        }

	@Override
	public void setLogLev(int level) throws RemoteException {

	}

	@Override
	public void setLowPowerMode(boolean enable) throws RemoteException {
	}

	@Override
	public int getSdkVersion() throws RemoteException {
	    return 120;
	}
    }


    private static INVRListenerStub mListener = null;

    /**
     * Ordered by start, so peek gives the most recently started client still running. onStart
     * skips duplicates, so a client appears at most once.
     */
    private static Stack<BrisatoVRClient> clientStack = new Stack<BrisatoVRClient>();

    private static class NVRServiceConnection implements ServiceConnection {

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    mService = INVRService.Stub.asInterface(service);
	    if (mService != null)
	    {
		try {
		    // With no clients it returns early, which means no config is delivered, no listener is
		    // registered and the connect logs are skipped.
		    if (clientStack.isEmpty())
		    {
			return;
		    }
		    BrisatoVRClient client = clientStack.peek();
		    if (client != null)
		    {
			NVRConfig config = mService.getNVRConfig();
			if (config != null)
			{
			    // The channel is copied onto the config before delivery so the client receives
			    // both together.
			    config.setChannel(mService.getChannel());
			}
			client.onVRConfigLoaded(config);
		    }
		    // Only one listener exists per binding; it is cleared on disconnect and on the final
		    // stop so a new binding registers again.
		    if (mListener == null)
		    {
			mListener = new INVRListenerStub();
			mService.registerListener(mListener);
		    }
		} catch (RemoteException e) {
		    e.printStackTrace();
		}
		Log.e(TAG, "================== VR CONN");
		NVRLog.v("service is connected");
	    }
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	    // Clearing serviceConnection lets the next onStart bind again.
	    mService = null;
	    mListener = null;
	    serviceConnection = null;
	    NVRLog.v("service is not connected");
	    Log.e(TAG, "================== VR DISCONN");
	}
    }

    static NVRServiceConnection serviceConnection = null;

    public static void onStart(Context context, BrisatoVRClient client) {
	if (context != null) {
	    // The application context is used for both bind and unbind so the binding isn't tied to
	    // one activity's context.
	    Context ctx = context.getApplicationContext();
	    // Restarting a client that is already listed doesn't move it to the top.
	    if (client != null && !clientStack.contains(client)) {
		clientStack.push(client);
	    }

	    // Binding happens once; clients started while already bound receive no config here.
	    if (serviceConnection == null) {
		serviceConnection = new NVRServiceConnection();
		Intent serviceIntent = new Intent(NVRService.VR_SERVICE_NAME);
		// A null result leaves ret false, so nothing is bound.
		serviceIntent = BrisatoCheckUtil.createExplicitFromImplicitIntent(ctx, serviceIntent, false);
		boolean ret = false;
		if (serviceIntent != null) {
		    ret = ctx.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		NVRLog.v("bind service res: " + ret);
		// After a failed bind the field is cleared so the next onStart tries again.
		if (!ret) {
		    serviceConnection = null;
		}
	    }
	}
    }

    public static void onStop(Context context, BrisatoVRClient client) {
	if (context != null) {
	    Context ctx = context.getApplicationContext();
	    if (client != null && clientStack != null)
		clientStack.remove(client);
	    // The binding is released when the last client stops. The next onStart
	    // binds again.
	    if (serviceConnection != null && clientStack.isEmpty()) {
		// The listener is unregistered only while connected, and mListener is cleared in finally
		// even if the remote call throws.
		if (mService != null && mListener != null) {
		    try {
			mService.unregisterListener(mListener);
		    } catch (RemoteException e) {
			e.printStackTrace();
		    } finally {
			mListener = null;
		    }

		}
		ctx.unbindService(serviceConnection);
		serviceConnection = null;
	    }
	}
    }

    /**
     * Reads a key=value file at a fixed path under external storage, parses the four fov entries,
     * writes them into a config fetched from the service and delivers it to the top client. A
     * missing file does nothing.
     */
    public static void loadParam(Context context) {
	String mVRConfigPath = "/usr/data/com.brisato/vr_config";
	String mappedPath = Environment.getExternalStorageDirectory() + mVRConfigPath;

	Map<String, String> param = loadingConfiguration(context, mappedPath);

	if (param != null) {
	    try {

		// A missing key means parseInt(null), which throws; for example "left_fov=50" gives 50.
		// Any exception, including an unconnected mService, is swallowed below, so no config is
		// delivered.
		int leftfov = Integer.parseInt(param.get("left_fov"));
		int topfov = Integer.parseInt(param.get("top_fov"));
		int rightfov = Integer.parseInt(param.get("right_fov"));
		int bottomfov = Integer.parseInt(param.get("bottom_fov"));

		int paramLeftfov = leftfov;
		int paramTopfov = topfov;
		int paramRightfov = rightfov;
		int paramBottomfov = bottomfov;


		NVRConfig config = mService.getNVRConfig();

		if (config != null) {

		    config.setChannel(mService.getChannel());
		    // Only the left-eye fields are overwritten; the right-eye values stay as the service
		    // returned them.
		    config.setLeft_eye_fov_left(paramLeftfov);
		    config.setLeft_eye_fov_right(paramRightfov);
		    config.setLeft_eye_fov_top(paramTopfov);
		    config.setLeft_eye_fov_bottom(paramBottomfov);
		    if (!clientStack.isEmpty()) {
			BrisatoVRClient client = clientStack.peek();
			if (client != null) {
			    client.onVRConfigLoaded(config);
			}
		    }
		}

	    } catch (Exception e) {
	    }
	}

    }

    /**
     * Returns null only when the file doesn't exist; a read error returns the pairs parsed so far.
     * Each line is split on "=" and only the first two pieces count, so "a=b=c" stores a→b. Lines
     * without "=", lines with empty values and keys starting with "#" are skipped, and a repeated
     * key keeps its last value.
     */
    private static Map<String, String> loadingConfiguration(Context context, String path) {
	Map<String, String> param = new Hashtable<String, String>();
	File fileConfiguration = new File(path);
	if (!fileConfiguration.exists()) {
	    return null;
	}
	BufferedReader reader = null;
	String line = null;
	try {
	    reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileConfiguration)));
	    while ((line = reader.readLine()) != null) {
		String[] sp = line.split("=");
		if (sp.length >= 2) {
		    String key = sp[0].trim();
		    String value = sp[1].trim();
		    if (value.length() == 0) {
			continue;
		    }

		    if (key.startsWith("#")) {
			continue;
		    }
		    param.put(key, value);
		}

	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (reader != null) {
		try {
		    reader.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }

	}

	return param;

    }

}
