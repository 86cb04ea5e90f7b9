package stubs.driver;

import android.os.Bundle;
import android.os.RemoteException;

import com.brisato.lib.BTDevice;
import com.brisato.lib.controller.AccEvent;
import com.brisato.lib.controller.BrisatoInputEvent;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerServiceState;
import com.brisato.lib.controller.GyroEvent;
import com.brisato.lib.controller.IBluexListener;
import com.brisato.lib.controller.IBluexService;
import com.brisato.lib.controller.StickEvent;
import com.brisato.lib.controller.VoiceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor controller driver app (service actions com.brisato.service etc.), which
 * owns the Bluetooth pads and is not rebuilt here. It keeps the SDK's listener, answers the SDK
 * level and the device list, and lets a caller (a test or a start program) push key, stick and
 * connection events through that listener, as the driver does when a pad is used. Register it
 * with Robolectric's bind hooks (ShadowApplication.setComponentNameAndServiceForBindServiceForIntent
 * plus a ShadowPackageManager service entry for the action).
 */
public class DriverServiceStub extends IBluexService.Stub {
    IBluexListener mListener;
    final List<BTDevice> mDevices = new ArrayList<BTDevice>();
    /** Control commands the SDK sent, newest last. */
    public final List<Bundle> commands = new ArrayList<Bundle>();
    /** The SDK state the SDK last reported. */
    public Bundle lastSdkState;
    /** How often the SDK asked for voice input. */
    public int voiceRequests;

    public IBluexListener getListener() {
        return mListener;
    }

    /** A pad connects as player: it joins the device list and the SDK is told. */
    public void connect(String addr, String name, int player) throws RemoteException {
        BTDevice dev = new BTDevice();
        dev.setDeviceAddr(addr);
        dev.setDeviceName(name);
        dev.setPlayerOrder(player);
        dev.setState(1);
        dev.setConnectTime(System.currentTimeMillis());
        mDevices.add(dev);
        if (mListener != null) mListener.onControllerStateChange(player, 1, dev);
    }

    /** A pad disconnects. */
    public void disconnect(String addr) throws RemoteException {
        for (BTDevice dev : new ArrayList<BTDevice>(mDevices)) {
            if (addr.equals(dev.getDeviceAddr())) {
                mDevices.remove(dev);
                dev.setState(3);
                if (mListener != null) mListener.onControllerStateChange(dev.getPlayerOrder(), 3, dev);
            }
        }
    }

    /** A key of player's pad goes down (action 0) or up (1). */
    public void key(int action, int keyCode, int player) throws RemoteException {
        if (mListener != null) {
            mListener.onKeyEvent(new ControllerKeyEvent[] { new ControllerKeyEvent(action, keyCode, player) });
        }
    }

    /** Player's sticks move to the eight axis values (LX, LY, RX, RY, HAT_X, HAT_Y, L2, R2). */
    public void stick(float[] values, int player) throws RemoteException {
        if (mListener != null) {
            mListener.onStickEvent(new StickEvent[] { new StickEvent(values, player) });
        }
    }

    /** A voice request finished. */
    public void voiceResult(int state, String error, String text) throws RemoteException {
        if (mListener != null) mListener.onVoiceResult(new VoiceResult(state, error, text).getBundle());
    }

    @Override
    public void registerListener(IBluexListener listener) throws RemoteException {
        mListener = listener;
    }

    @Override
    public void unregisterListener(IBluexListener listener) throws RemoteException {
        if (mListener == listener) mListener = null;
    }

    @Override
    public boolean connectController(BTDevice mDevice) throws RemoteException {
        return false;
    }

    @Override
    public boolean disconnectController(BTDevice mDevice) throws RemoteException {
        return false;
    }

    @Override
    public BTDevice[] getDeviceList() throws RemoteException {
        return mDevices.toArray(new BTDevice[mDevices.size()]);
    }

    @Override
    public BTDevice getDeviceByPlayerOrder(int order) throws RemoteException {
        for (BTDevice d : mDevices) {
            if (d.getPlayerOrder() == order) return d;
        }
        return null;
    }

    @Override
    public void requestErrorReport(int logType) throws RemoteException {

    }

    @Override
    public void setPlayerOrder(int playerOrder, int newOrderId) throws RemoteException {

    }

    @Override
    public void resetCurrentApp() throws RemoteException {

    }

    @Override
    public void configure(int config) throws RemoteException {

    }

    @Override
    public int[] getDeviceKeyMap(int playerId) throws RemoteException {
        return null;
    }

    @Override
    public void updateDeviceInfo(BTDevice device) throws RemoteException {

    }

    @Override
    public void deleteDevice(String address) throws RemoteException {

    }

    @Override
    public ControllerServiceState getServiceState() throws RemoteException {
        ControllerServiceState state = new ControllerServiceState();
        state.setBrisatoSupport(true);
        return state;
    }

    @Override
    public void setBrisatoPlayer(boolean isBrisatoPlayer) throws RemoteException {

    }

    @Override
    public void controllMotor(int playerOrder, int ms, int strength) throws RemoteException {

    }

    @Override
    public void setSystemCursorMode(boolean systemCursorMode) throws RemoteException {

    }

    @Override
    public int[] getKeyStateMap(int playerOrder) throws RemoteException {
        return null;
    }

    @Override
    public int getKeyState(int playerOrder, int keyCode) throws RemoteException {
        return 0;
    }

    @Override
    public float getStickState(int playerOrder, int keyCode) throws RemoteException {
        return 0f;
    }

    @Override
    public StickEvent getStickState2(int playerOrder) throws RemoteException {
        return null;
    }

    @Override
    public int getServiceVersion() throws RemoteException {
        return 270;
    }

    @Override
    public boolean sendInputEvent(BrisatoInputEvent event) throws RemoteException {
        return false;
    }

    @Override
    public boolean enableGlobalControll(boolean isEnabled, String packageName) throws RemoteException {
        return false;
    }

    @Override
    public void switchMod(int mod, int playerOrder) throws RemoteException {

    }

    @Override
    public boolean startInputView(String packageName, String description, int showType, int actionType) throws RemoteException {
        return false;
    }

    @Override
    public void hideInputView() throws RemoteException {

    }

    @Override
    public int getKeyState2(int playerOrder) throws RemoteException {
        return 0;
    }

    @Override
    public GyroEvent getGyroEvent(int playerOrder) throws RemoteException {
        return null;
    }

    @Override
    public AccEvent getAccEvent(int playerOrder) throws RemoteException {
        return null;
    }

    @Override
    public void setMouseSpeed(int speedLevel) throws RemoteException {

    }

    @Override
    public int getMouseSpeed() throws RemoteException {
        return 0;
    }

    @Override
    public boolean isSupportInput() throws RemoteException {
        return false;
    }

    @Override
    public int getClassVersion() throws RemoteException {
        return 1;
    }

    @Override
    public boolean sendVirtualData(byte[] data) throws RemoteException {
        return false;
    }

    @Override
    public void startVirtualService(int keyType) throws RemoteException {

    }

    @Override
    public void stopVietualService(int keyType) throws RemoteException {

    }

    @Override
    public void connectVirutalService(String deviceAddress, int keyType) throws RemoteException {

    }

    @Override
    public void disconnectVirtualService(int keyType) throws RemoteException {

    }

    @Override
    public boolean isInputViewShow() throws RemoteException {
        return false;
    }

    @Override
    public String getServiceToken() throws RemoteException {
        return "driver-stand-in";
    }

    @Override
    public int openDeviceManagerUI(Bundle sdkState) throws RemoteException {
        return 0;
    }

    @Override
    public boolean handleExternalInput(BrisatoInputEvent event, String token, int eventsource, int tag) throws RemoteException {
        return false;
    }

    @Override
    public void setCursorState(String token, boolean flag, int state) throws RemoteException {

    }

    @Override
    public boolean controllMotor2(int playerOrder, int ms, int strength, long token) throws RemoteException {
        return true;
    }

    @Override
    public void setBrisatoIMEShow(boolean isShow) throws RemoteException {

    }

    @Override
    public void notifyBrisatoInput(String value, int resp) throws RemoteException {

    }

    @Override
    public byte[] getDeviceDescriptor(int playerOrder) throws RemoteException {
        return null;
    }

    @Override
    public boolean isSDKClient(String packageName) throws RemoteException {
        return false;
    }

    @Override
    public void sendCtrlCmd(Bundle ctrlCmd) throws RemoteException {
        if (ctrlCmd != null) commands.add(ctrlCmd);
    }

    @Override
    public void updateSdkState(Bundle sdkState) throws RemoteException {
        lastSdkState = sdkState;
    }

    @Override
    public Bundle[] getServiceState2(int playerId, Bundle param) throws RemoteException {
        // 37: all devices, 38: connected ones, 45: the device list again (newer SDK levels).
        List<Bundle> list = new ArrayList<Bundle>();
        for (BTDevice d : mDevices) {
            if (playerId == 38 && d.getState() != 1) continue;
            list.add(d.getBundle());
        }
        return list.toArray(new Bundle[list.size()]);
    }

    @Override
    public int isSupportExternalEvent() throws RemoteException {
        return 0;
    }

    @Override
    public boolean handleExternalInput2(Bundle event, Bundle sdkState) throws RemoteException {
        return false;
    }

    @Override
    public int hasDeviceConnected() throws RemoteException {
        return mDevices.isEmpty() ? 0 : 1;
    }

    @Override
    public int isSupportSdk(int version) throws RemoteException {
        return 100;
    }

    @Override
    public void startVoice(boolean isCancel) throws RemoteException {
        voiceRequests++;
    }

    @Override
    public void stopVoice() throws RemoteException {

    }

    @Override
    public boolean isVoicing() throws RemoteException {
        return false;
    }

    @Override
    public void setVoiceParam(int para1, int para2) throws RemoteException {

    }
}
