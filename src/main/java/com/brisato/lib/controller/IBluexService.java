package com.brisato.lib.controller;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.brisato.lib.BTDevice;

/**
 * Binder contract of the vendor controller driver service (actions com.brisato.service, com.oppo.service,
 * com.brisato.telecom.service).
 * Hand-written in place of the aidl output (the build has no aidl step). The Stub serves callers in
 * the same process through attachInterface/queryLocalInterface; no Proxy is kept, so asInterface
 * returns null for a binder from another process.
 */
public interface IBluexService extends IInterface {

    public static abstract class Stub extends Binder implements IBluexService {
        private static final String DESCRIPTOR = "com.brisato.lib.controller.IBluexService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluexService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBluexService) {
                return (IBluexService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    public void registerListener(IBluexListener listener) throws RemoteException;
    public void unregisterListener(IBluexListener listener) throws RemoteException;
    public boolean connectController(BTDevice mDevice) throws RemoteException;
    public boolean disconnectController(BTDevice mDevice) throws RemoteException;
    public BTDevice[] getDeviceList() throws RemoteException;
    public BTDevice getDeviceByPlayerOrder(int order) throws RemoteException;
    public void requestErrorReport(int logType) throws RemoteException;
    public void setPlayerOrder(int playerOrder, int newOrderId) throws RemoteException;
    public void resetCurrentApp() throws RemoteException;
    public void configure(int config) throws RemoteException;
    public int[] getDeviceKeyMap(int playerId) throws RemoteException;
    public void updateDeviceInfo(BTDevice device) throws RemoteException;
    public void deleteDevice(String address) throws RemoteException;
    public ControllerServiceState getServiceState() throws RemoteException;
    public void setBrisatoPlayer(boolean isBrisatoPlayer) throws RemoteException;
    public void controllMotor(int playerOrder, int ms, int strength) throws RemoteException;
    public void setSystemCursorMode(boolean systemCursorMode) throws RemoteException;
    public int[] getKeyStateMap(int playerOrder) throws RemoteException;
    public int getKeyState(int playerOrder, int keyCode) throws RemoteException;
    public float getStickState(int playerOrder, int keyCode) throws RemoteException;
    public StickEvent getStickState2(int playerOrder) throws RemoteException;
    public int getServiceVersion() throws RemoteException;
    public boolean sendInputEvent(BrisatoInputEvent event) throws RemoteException;
    public boolean enableGlobalControll(boolean isEnabled, String packageName) throws RemoteException;
    public void switchMod(int mod, int playerOrder) throws RemoteException;
    public boolean startInputView(String packageName, String description, int showType, int actionType) throws RemoteException;
    public void hideInputView() throws RemoteException;
    public int getKeyState2(int playerOrder) throws RemoteException;
    public GyroEvent getGyroEvent(int playerOrder) throws RemoteException;
    public AccEvent getAccEvent(int playerOrder) throws RemoteException;
    public void setMouseSpeed(int speedLevel) throws RemoteException;
    public int getMouseSpeed() throws RemoteException;
    public boolean isSupportInput() throws RemoteException;
    public int getClassVersion() throws RemoteException;
    public boolean sendVirtualData(byte[] data) throws RemoteException;
    public void startVirtualService(int keyType) throws RemoteException;
    public void stopVietualService(int keyType) throws RemoteException;
    public void connectVirutalService(String deviceAddress, int keyType) throws RemoteException;
    public void disconnectVirtualService(int keyType) throws RemoteException;
    public boolean isInputViewShow() throws RemoteException;
    public String getServiceToken() throws RemoteException;
    public int openDeviceManagerUI(Bundle sdkState) throws RemoteException;
    public boolean handleExternalInput(BrisatoInputEvent event, String token, int eventsource, int tag) throws RemoteException;
    public void setCursorState(String token, boolean flag, int state) throws RemoteException;
    public boolean controllMotor2(int playerOrder, int ms, int strength, long token) throws RemoteException;
    public void setBrisatoIMEShow(boolean isShow) throws RemoteException;
    public void notifyBrisatoInput(String value, int resp) throws RemoteException;
    public byte[] getDeviceDescriptor(int playerOrder) throws RemoteException;
    public boolean isSDKClient(String packageName) throws RemoteException;
    public void sendCtrlCmd(Bundle ctrlCmd) throws RemoteException;
    public void updateSdkState(Bundle sdkState) throws RemoteException;
    public Bundle[] getServiceState2(int playerId, Bundle param) throws RemoteException;
    public int isSupportExternalEvent() throws RemoteException;
    public boolean handleExternalInput2(Bundle event, Bundle sdkState) throws RemoteException;
    public int hasDeviceConnected() throws RemoteException;
    public int isSupportSdk(int version) throws RemoteException;
    public void startVoice(boolean isCancel) throws RemoteException;
    public void stopVoice() throws RemoteException;
    public boolean isVoicing() throws RemoteException;
    public void setVoiceParam(int para1, int para2) throws RemoteException;
}
