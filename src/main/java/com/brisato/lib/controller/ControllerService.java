package com.brisato.lib.controller;

import android.content.Context;
import android.os.Handler;
import android.view.InputEvent;

import com.brisato.lib.feedback.FeedbackService;

/**
 * The controller service a game uses: get it from Controller.getControllerService(context), set
 * the listeners, then register(). Events arrive on the listeners; unregister() when done.
 */
public interface ControllerService {

    /** Told whether the service found and connected a controller driver. */
    public interface OnControllerSeviceListener {
        void onControllerServiceReady(boolean isSucc);
    }

    /** Told when the SDK configuration has been loaded. */
    public interface OnConfigListener {
        void onConfigLoaded();
    }

    void register() throws ControllerServiceException;

    void register(Context context) throws ControllerServiceException;

    void unregister();

    boolean isServiceEnable();

    void setEnable(boolean isEnable);

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    /** Hands a key or motion event of an Android input device to the SDK; true when consumed. */
    boolean handleExternalInput(InputEvent event);

    void handleFullScreenMode();

    void showGameGuide(boolean isCreateView);

    boolean hasDeviceConnected();

    /** Whether a controller driver app is installed. */
    boolean checkBrisatoInstall(Context context, boolean isShowTip);

    Context getContext();

    CursorService getCursorService();

    ContinusKeyService getContinusKeyService();

    StickSimService getStickSimService();

    DpadService getDpadService();

    ExitManager getExitManager();

    FeedbackService getFeedbackService();

    /** The exchange client: sends this game's input and data to a host game on the LAN. */
    ExchangeService getExchangeService();

    void setKeyListener(OnKeyListener listener);

    void setSimpleStickListener(OnSimpleStickListener listener);

    void setStickListener(OnStickListener listener);

    void setControllerServiceListener(OnControllerSeviceListener listener);

    void setSdkStateListener(OnSdkStateListener listener);

    void setSpecEventListener(OnSpecEventListener listener);

    void setAccListener(OnAccListener listener);

    void setGyroListener(OnGyroListener listener);

    void setMouseListener(OnMouseListener listener);

    void setStateListener(OnStateListener listener);

    void setPoseEventListener(OnPoseEventListener listener);

    void setBodyEventListener(OnBodyEventListener listener);

    void setVoiceListener(OnVoiceListener listener);

    void setSkeletonHandListener(OnSkeletonHandListener listener);

    void setHeadSensorListener(OnHeadSensorListener listener);

    void setConfigListener(OnConfigListener listener);

    /** Listener callbacks run on this handler's thread. */
    void setHandler(Handler handler);

    /** 1 listeners, 2 inject Android events through the game key map, 3 both. */
    void setSDKMode(int mode);

    void setAutoDriverCheck(boolean isAuto);

    void setAutoGameGuide(boolean isAuto);

    void setEnableFullScreenMode(boolean isEnable);

    boolean isVRMode();

    void setVRMode(boolean isVRMode);

    void setNVRSdk(boolean isNVRSdk);

    void setUseBtnStart(boolean isUseBtnStart);

    void setScreenMode(int mode);

    void enableTranslate2BrisatoEvent(boolean isEnable);

    boolean startVoice(OnVoiceListener listener);

    void setVoiceParam(int vadBos, int rmsThreshold);
}
