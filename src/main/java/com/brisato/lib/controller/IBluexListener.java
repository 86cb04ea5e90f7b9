package com.brisato.lib.controller;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.brisato.lib.BTDevice;

/**
 * Callback the vendor driver service calls with input events and state changes.
 * Hand-written in place of the aidl output (the build has no aidl step). The Stub serves callers in
 * the same process through attachInterface/queryLocalInterface; no Proxy is kept, so asInterface
 * returns null for a binder from another process.
 */
public interface IBluexListener extends IInterface {

    public static abstract class Stub extends Binder implements IBluexListener {
        private static final String DESCRIPTOR = "com.brisato.lib.controller.IBluexListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluexListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBluexListener) {
                return (IBluexListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    public void onKeyEvent(ControllerKeyEvent[] events) throws RemoteException;
    public void onStickEvent(StickEvent[] stickEvent) throws RemoteException;
    public void onControllerStateChange(int playerOrder, int state, BTDevice device) throws RemoteException;
    public void onBluetoothStateChange(int state) throws RemoteException;
    public void onErrorReportReady(int type, String filePath) throws RemoteException;
    public void onError(String error) throws RemoteException;
    public int isEnable() throws RemoteException;
    public int isIME() throws RemoteException;
    public String getPackageName() throws RemoteException;
    public void onAccEvent(AccEvent[] events) throws RemoteException;
    public void onGyroEvent(GyroEvent[] events) throws RemoteException;
    public void onKeyStateUpdate(int keyType, int[] keyState) throws RemoteException;
    public void onInputViewResult(String str, int resCode) throws RemoteException;
    public void onVirtualServiceState(int state) throws RemoteException;
    public void onExternalDeviceUpdate(BTDevice[] devices) throws RemoteException;
    public void setCursorModeForce(boolean isForce) throws RemoteException;
    public String getToken() throws RemoteException;
    public boolean isCursorReady() throws RemoteException;
    public boolean isEnableLR2() throws RemoteException;
    public void onCursorSpeedChanged(int step, int deltime) throws RemoteException;
    public int[] getCurrentCursorState() throws RemoteException;
    public boolean isCursorShow() throws RemoteException;
    public int getEnterKeyCode() throws RemoteException;
    public void onMotionSenseDataChanged(Bundle data) throws RemoteException;
    public Bundle getState() throws RemoteException;
    public void onRevCtrlCmd(Bundle serviceState) throws RemoteException;
    public void onTouchEvent(Bundle event) throws RemoteException;
    public void onMouseEvent(Bundle event) throws RemoteException;
    public Bundle[] getBundleData(Bundle bundle) throws RemoteException;
    public void onSpecicalEvent(Bundle bundle) throws RemoteException;
    public void onPoseEvent(Bundle event) throws RemoteException;
    public void onVoiceResult(Bundle bun) throws RemoteException;
    public void onBodyEvent(Bundle bun) throws RemoteException;
    public void onSkeletonHand(Bundle bun) throws RemoteException;
}
