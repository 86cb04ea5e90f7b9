package com.brisato.lib.controller;

/**
 * The controller service with the switches the SDK's own screens use.
 */
public interface IControllerInternalService extends ControllerService {

    void enableManageFullScreenMode(boolean isEnable);

    void setEnableL2R2(boolean isEnable);

    void setEnablePush(boolean isEnable);

    void setEnableTouchGame(boolean isEnable);
}
