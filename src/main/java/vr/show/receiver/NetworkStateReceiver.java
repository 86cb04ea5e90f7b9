/*
 * Relays connectivity changes to listeners registered on this instance. On each
 * CONNECTIVITY_ACTION broadcast it calls every listener in registration order. Listeners get the
 * active network's type and true when a network is available, or 1024 and false otherwise.
 */
package vr.show.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态广播
 */

public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * The list is per instance, so only listeners registered on the receiver that got the
     * broadcast are called.
     */
    private List<OnNetStateChangeListener> netStateChangeListeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) { // 网络发生变化
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network and an unavailable one are both reported as disconnected.
            if (netInfo != null && netInfo.isAvailable()) {
                for (OnNetStateChangeListener listener : netStateChangeListeners) {
                    listener.onNetStateChanged(netInfo.getType(), true);
                }
            } else {
                // 网络断开
                for (OnNetStateChangeListener listener : netStateChangeListeners) {
                    listener.onNetStateChanged(1024, false);
                }
            }

        }
    }

    public void registerNetStateListener(OnNetStateChangeListener listener) {
        // Null and duplicate listeners (by equals) are ignored, so each listener is called at most
        // once per broadcast.
        if (null != listener && !netStateChangeListeners.contains(listener)) {
            netStateChangeListeners.add(listener);
        }
    }

    public void unregisterNetStateListener(OnNetStateChangeListener listener) {
        // Removing null or a listener that was never added does nothing.
        if (null != listener && netStateChangeListeners.contains(listener)) {
            netStateChangeListeners.remove(listener);
        }
    }

    public interface OnNetStateChangeListener {
        /**
         * @param netType 网络类型，断网时为 1024
         * @param result  true 有网络，false 没网络
         */
        void onNetStateChanged(int netType, boolean result);
    }

}
