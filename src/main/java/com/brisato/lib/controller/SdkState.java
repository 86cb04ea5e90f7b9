/*
 * Holds one game's SDK and controller settings as typed fields that are mirrored in a key/value
 * bundle managed by BundleData2. The bundle constructor copies each stored key into its field and
 * marks the object valid. Every setter except setGid and setServerSupportMultiPlayer updates its
 * field and writes the value back under the key the constructor reads. gid,
 * isServerSupportMultiPlayer and isValid live only in the object. isSupportMultiPlayerInServie
 * combines the SDK's own multiplayer flag with the version-dependent server flag.
 */
package com.brisato.lib.controller;

import android.os.Bundle;
import android.text.TextUtils;

public class SdkState extends BundleData2 {
    /**
     * Set only by the constructors: true when built from a non-null bundle, false for the
     * no-argument constructor or a null bundle. No setter changes it, and it is never written to
     * the bundle.
     */
    public boolean isValid = false;

    /**
     * These initial values hold only for the no-argument constructor or a null bundle. With a
     * non-null bundle, the constructor replaces them with whatever the single-argument getters
     * return for each key, so they do not act as fallbacks for missing keys.
     */
    private boolean isIME = false;
    private boolean isBrisato = false;
    private boolean isGameGuideShow = false;
    private boolean isEnableSysKey = false;
    private boolean isGameGuideReady = false;
    private boolean isRemoteGame = false; // 该游戏是否为远程控制游戏
    private boolean isSDKHandleGooleMode = false;
    private boolean isLockPlayer = false; // 设置是否锁定游戏中的玩家锁

    private boolean isHostControl = false;
    private boolean isEnableListener = true; // 设置是否启用push型回调
    private boolean isEnableLR2 = false;
    private int enterCode = -1;
    private String token = "";

    private boolean isMouseShow = false;
    private boolean isVRMode = false; // 设置是否为强制VR
    private boolean isInTouchMode = false; // 是否处于V触屏游戏

    /**
     * Starts at 109; the bundle constructor replaces it with the value read from "back_btn".
     */
    private int mBackBtn = 109;
    /*
    程序配置变量
     */
    private int sdkVersion;
    /**
     * Read by isSupportMultiPlayerInServie together with sdkVersion above: one fixed package name
     * forces a true result, and an sdkVersion below 252 selects the server flag.
     */
    private String packageName;
    private int appVersionCode;
    private String appName;
    private String appVersionName;

    // optional
    private boolean isAutoGameGuide;
    private boolean isAutoKeyUp;
    private boolean isFullScreenMode;
    private boolean isGoogleStand;
    private int sdkMode;

    private boolean isEnable;
    private String activityName;
    private int maxH;
    private int maxW;
    private int currentX;
    private int currentY;
    private int mouseCtrlMode;
    private float density;
    private boolean isDpadStart;
    private boolean isContinuesStart;

    private boolean isStickSimStart;

    private int stickSimKeyNum;
    private int continueInterval;
    private boolean isSupportMultiPlayer = false; //设置是否允许多人游戏模式 （独占锁）
    /**
     * Kept only in this object: the bundle constructor never reads it, only
     * setServerSupportMultiPlayer changes it, and isSupportMultiPlayerInServie consults it only
     * for SDK versions below 252.
     */
    private boolean isServerSupportMultiPlayer = true; //旧sdk版本独占游戏锁

    private boolean isEnableBrisatoMenu = true; //设置是否允许NB菜单
    public SdkState() {
    }

    /**
     * super(bun) runs first, so BundleData2 holds the bundle, possibly null, before any typed
     * getter below reads from it.
     */
    public SdkState(Bundle bun) {
        super(bun);
        // A null bundle leaves every field at its initializer and marks the state invalid.
        if (bun == null) {
            isValid = false;
        } else {
            isValid = true;
            // Each line reads one key into its field. These keys must stay identical to the ones
            // the setters write, because this constructor is the only path from a bundle back to
            // the fields.
            sdkVersion = getInt("sdkversion");
            isIME = getBoolean("isime");
            packageName = getString("package");
            appVersionCode = getInt("app_version_code");
            appName = getString("app_name");
            appVersionName = getString("app_version_name");
            isAutoGameGuide = getBoolean("is_auto_game_guide");
            isGameGuideShow = getBoolean("is_game_guide_show");
            isAutoKeyUp = getBoolean("is_auto_key_up");
            isFullScreenMode = getBoolean("is_full_screen");
            isGoogleStand = getBoolean("is_google_stand");
            sdkMode = getInt("sdk_mode");
            isEnable = getBoolean("enable");
            isBrisato = getBoolean("is_brisato");
            activityName = getString("activity");
            isMouseShow = getBoolean("mouse_show");
            maxH = getInt("max_h");
            maxW = getInt("max_w");
            currentX = getInt("current_x");
            currentY = getInt("current_y");
            mouseCtrlMode = getInt("mouse_ctrl_mode");
            density = getFloat("density");
            isDpadStart = getBoolean("is_dpad_start");
            isContinuesStart = getBoolean("is_continue_start");
            isStickSimStart = getBoolean("is_sticksim_start");
            stickSimKeyNum = getInt("sticksim_keynum");
            continueInterval = getInt("continues_interval");
            isHostControl = getBoolean("host_control");
            isEnableListener = getBoolean("enable_listener");
            isEnableLR2 = getBoolean("enable_lr2");
            enterCode = getInt("enter_key");
            token = getString("token");
            isEnableSysKey = getBoolean("enable_sys_key");
            isGameGuideReady = getBoolean("is_game_guide_ready");
            isRemoteGame = getBoolean("is_remote_game");
            isSDKHandleGooleMode = getBoolean("is_sdk_handle_google");
            isVRMode = getBoolean("is_vr_mode");
            isLockPlayer = getBoolean("is_lock_player");
            isInTouchMode = getBoolean("is_touch_game");
            mBackBtn = getInt("back_btn");
            isSupportMultiPlayer = getBoolean("isSupportMultiPlayer");
            // These are the only two reads that pass an explicit fallback, true for the menu flag
            // and false for NVR; every other read uses the single-argument getter.
            isEnableBrisatoMenu = getBoolean("enable_brisato_menu", true);
            isNVR = getBoolean("is_nvr_sdk", false);
        }
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Like every mirrored setter, this updates the field and writes the same key the bundle
     * constructor reads, so a SdkState built from this object's bundle gets the same value back.
     */
    public void setSdkVersion(int version) {
        sdkVersion = version;
        setInt("sdkversion", version);
    }

    public boolean isIME() {
        return isIME;
    }

    public void setIME(boolean isIME) {
        this.isIME = isIME;
        setBoolean("isime", isIME);
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Synchronized on this instance, as are several other setters here; the getters and the
     * remaining setters take no lock.
     */
    public synchronized void setPackageName(String packageName) {
        this.packageName = packageName;
        setString("package", packageName);
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public synchronized void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
        setInt("app_version_code", appVersionCode);
    }

    public String getAppName() {
        return appName;
    }

    public synchronized void setAppName(String appName) {
        this.appName = appName;
        setString("app_name", appName);
    }

    /**
     * Writes "is_sdk_handle_google", which the constructor reads into isSDKHandleGooleMode;
     * getSDKHandleGoogleMode returns that field.
     */
    public void setSDKHandleGoogleMode(boolean isSDKHandle) {
        this.isSDKHandleGooleMode = isSDKHandle;
        setBoolean("is_sdk_handle_google", isSDKHandle);
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
        setString("activity", activityName);
    }

    public boolean getSDKHandleGoogleMode() {
        return isSDKHandleGooleMode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public synchronized void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
        setString("app_version_name", appVersionName);
    }

    public boolean isAutoGameGuide() {
        return isAutoGameGuide;
    }

    public synchronized void setAutoGameGuide(boolean isAutoGameGuide) {
        this.isAutoGameGuide = isAutoGameGuide;
        setBoolean("is_auto_game_guide", isAutoGameGuide);
    }

    public boolean isAutoKeyUp() {
        return isAutoKeyUp;
    }

    public synchronized void setAutoKeyUp(boolean isAutoKeyUp) {
        this.isAutoKeyUp = isAutoKeyUp;
        setBoolean("is_auto_key_up", isAutoKeyUp);
    }

    public boolean isFullScreenMode() {
        return isFullScreenMode;
    }

    public synchronized void setFullScreenMode(boolean isFullScreenMode) {
        this.isFullScreenMode = isFullScreenMode;
        setBoolean("is_full_screen", isFullScreenMode);
    }

    public boolean isGoogleStand() {
        return isGoogleStand;
    }

    public synchronized void setGoogleStand(boolean isGoogleStand) {
        this.isGoogleStand = isGoogleStand;
        setBoolean("is_google_stand", isGoogleStand);
    }

    public int getSdkMode() {
        return sdkMode;
    }

    public void setSdkMode(int sdkMode) {
        this.sdkMode = sdkMode;
        setInt("sdk_mode", sdkMode);
    }

    public boolean isEnable() {
        return isEnable;
    }

    public synchronized void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
        setBoolean("enable", isEnable);
    }

    public boolean isMouseShow() {
        return isMouseShow;
    }

    public synchronized void setMouseShow(boolean isMouseShow) {
        this.isMouseShow = isMouseShow;
        setBoolean("mouse_show", isMouseShow);
    }

    public int getMaxH() {
        return maxH;
    }

    public synchronized void setMaxH(int maxH) {
        this.maxH = maxH;
        setInt("max_h", maxH);
    }

    public int getMaxW() {
        return maxW;
    }

    public synchronized void setMaxW(int maxW) {
        this.maxW = maxW;
        setInt("max_w", maxW);
    }

    public int getCurrentX() {
        return currentX;
    }

    public synchronized void setCurrentX(int currentX) {
        this.currentX = currentX;
        setInt("current_x", currentX);
    }

    public int getCurrentY() {
        return currentY;
    }

    public synchronized void setCurrentY(int currentY) {
        this.currentY = currentY;
        setInt("current_y", currentY);
    }

    public int getMouseCtrlMode() {
        return mouseCtrlMode;
    }

    public synchronized void setMouseCtrlMode(int mouseCtrlMode) {
        this.mouseCtrlMode = mouseCtrlMode;
        setInt("mouse_ctrl_mode", mouseCtrlMode);
    }

    public boolean isDpadStart() {
        return isDpadStart;
    }

    public synchronized void setDpadStart(boolean isDpadStart) {
        this.isDpadStart = isDpadStart;
        setBoolean("is_dpad_start", isDpadStart);
    }

    public boolean isContinuesStart() {
        return isContinuesStart;
    }

    public synchronized void setContinuesStart(boolean isContinuesStart) {
        this.isContinuesStart = isContinuesStart;
        setBoolean("is_continue_start", isContinuesStart);
    }


    public boolean isStickSimStart() {
        return isStickSimStart;
    }

    public synchronized void setStickSimStart(boolean isStickSimStart) {
        this.isStickSimStart = isStickSimStart;
        setBoolean("is_sticksim_start", isStickSimStart);
    }

    public int getStickSimKeyNum() {
        return stickSimKeyNum;
    }

    public synchronized void setStickSimKeyNum(int stickSimKeyNum) {
        this.stickSimKeyNum = stickSimKeyNum;
        setInt("sticksim_keynum", stickSimKeyNum);
    }

    public int getContinueInterval() {
        return continueInterval;
    }

    /**
     * Named differently from its getter getContinueInterval. It stores under "continues_interval",
     * a key separate from "is_continue_start", which setContinuesStart uses.
     */
    public synchronized void setContinueIntervalTime(int conInterval) {
        this.continueInterval = conInterval;
        setInt("continues_interval", conInterval);
    }


    public float getDensity() {
        return density;
    }

    /**
     * The only float setting; it goes through setFloat under "density", matching the constructor's
     * getFloat read.
     */
    public void setDensity(float density) {
        this.density = density;
        setFloat("density", density);
    }

    public boolean isHostControl() {
        return isHostControl;
    }

    public synchronized void setHostControl(boolean isHostControl) {
        this.isHostControl = isHostControl;
        setBoolean("host_control", isHostControl);
    }

    public boolean isEnableListener() {
        return isEnableListener;
    }

    public void setEnableListener(boolean isEnableListener) {
        this.isEnableListener = isEnableListener;
        setBoolean("enable_listener", isEnableListener);
    }

    public boolean isEnableLR2() {
        return isEnableLR2;
    }

    public void setEnableLR2(boolean isEnableLR2) {
        this.isEnableLR2 = isEnableLR2;
        setBoolean("enable_lr2", isEnableLR2);
    }

    public int getEnterCode() {
        return enterCode;
    }

    /**
     * Stored under "enter_key"; the value is -1 until set when the object is built without a
     * bundle.
     */
    public void setEnterCode(int enterCode) {
        this.enterCode = enterCode;
        setInt("enter_key", enterCode);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        setString("token", token);
    }

    public boolean isBrisato() {
        return isBrisato;
    }

    public void setBrisato(boolean isBrisato) {
        this.isBrisato = isBrisato;
        setBoolean("is_brisato", isBrisato);

    }

    public boolean isGameGuideShow() {
        return isGameGuideShow;
    }

    public void setGameGuideShow(boolean isGameGuideShow) {
        this.isGameGuideShow = isGameGuideShow;
        setBoolean("is_game_guide_show", isGameGuideShow);
    }

    /**
     * Reports isInTouchMode; the touch-game flag travels under the key "is_touch_game".
     */
    public boolean isEnableTouchGame() {
        return isInTouchMode;
    }

    public void setEnableTouchGame(boolean isEnable) {
        isInTouchMode = isEnable;
        setBoolean("is_touch_game", isInTouchMode);
    }

    public boolean isEnableSysKey() {
        return isEnableSysKey;
    }

    public void setEnableSysKey(boolean isEnableSysKey) {
        this.isEnableSysKey = isEnableSysKey;
        setBoolean("enable_sys_key", isEnableSysKey);
    }

    public void setGameGuideReady(boolean isReady) {
        isGameGuideReady = isReady;
        setBoolean("is_game_guide_ready", isGameGuideReady);
    }

    public boolean getGameGuideReady() {
        return isGameGuideReady;
    }

    public void setRemoteGame(boolean isRemoteCtrlGame) {
        this.isRemoteGame = isRemoteCtrlGame;
        setBoolean("is_remote_game", isRemoteCtrlGame);
    }

    public boolean isRemoteGame() {
        return this.isRemoteGame;
    }

    public void setVRMode(boolean isVRMode) {
        this.isVRMode = isVRMode;
        setBoolean("is_vr_mode", isVRMode);
    }

    public boolean isVRMode() {
        return isVRMode;
    }


    public boolean isLockPlayer() {
        return isLockPlayer;
    }

    /**
     * Logs the new value through GlobalLog.v before mirroring it under "is_lock_player".
     */
    public void setLockPlayer(boolean isLockPlayer) {
        this.isLockPlayer = isLockPlayer;
        GlobalLog.v("set player mode in sdk: " + isLockPlayer);
        setBoolean("is_lock_player", isLockPlayer);
    }

    /**
     * Held only in this object: setGid does not write it to the bundle, and the bundle constructor
     * does not read it. It is therefore lost when the state travels as a bundle and is empty in a
     * rebuilt SdkState.
     */
    String gid = "";

    /**
     * Logs the id before storing it in the field.
     */
    public void setGid(String id) {
        GlobalLog.v("GID: " + id);
        this.gid = id;
    }

    public String getGid() {
        return gid;
    }


    public void setBackBtn(int mBackBtn) {
        this.mBackBtn = mBackBtn;
        setInt("back_btn", mBackBtn);
    }

    public int getBackBtn() {
        return mBackBtn;
    }

    /**
     * Uses the camel-case key "isSupportMultiPlayer", which is the same key the constructor reads.
     */
    public void setMultiPlayer(boolean isSupportMultiPlayer) {
        this.isSupportMultiPlayer = isSupportMultiPlayer;
        setBoolean("isSupportMultiPlayer", isSupportMultiPlayer);
    }

    public boolean isSupportMultiPlayer() {
        return isSupportMultiPlayer;
    }

    /**
     * Changes only the field and writes nothing to the bundle, so a SdkState rebuilt from the
     * bundle starts again with the initial true.
     */
    public void setServerSupportMultiPlayer(boolean isSupport) {
        isServerSupportMultiPlayer = isSupport;
    }

    /**
     * The ternary binds more loosely than ||, so this evaluates (isSupportMultiPlayer || package
     * matches) ? true : (sdkVersion < 252 ? isServerSupportMultiPlayer : isSupportMultiPlayer),
     * and in the last branch isSupportMultiPlayer is already false. Example with the SDK flag off
     * and another package: sdkVersion 250 returns isServerSupportMultiPlayer (true unless
     * changed), and sdkVersion 260 returns false. TextUtils.equals treats a null packageName as
     * unequal to the fixed name.
     */
    public boolean isSupportMultiPlayerInServie() {
        return isSupportMultiPlayer ||
                TextUtils.equals(packageName, "com.android.classic.emulator")? true :
                (sdkVersion < 252 ? isServerSupportMultiPlayer : isSupportMultiPlayer); //sdk252之前直接使用isServerSupport 之后均走sdk
    }

    public boolean isEnableBrisatoMenu() {
        return isEnableBrisatoMenu;
    }

    public void setEnableBrisatoMenu(boolean isEnableBrisatoMenu) {
        this.isEnableBrisatoMenu = isEnableBrisatoMenu;
        setBoolean("enable_brisato_menu", isEnableBrisatoMenu);
    }

    /**
     * Declared after the constructor that assigns it. Java runs instance initializers before the
     * constructor body regardless of their position, so the value read from "is_nvr_sdk" is not
     * reset to false afterwards.
     */
    private boolean isNVR = false;
    public boolean isNVR(){
        return isNVR;
    }
    public void setNVR(boolean isNVR){
        this.isNVR = isNVR;
        setBoolean("is_nvr_sdk", isNVR);
    }

    @Override
    public String toString() {
        // Lists most fields but leaves out gid, mBackBtn, both multiplayer flags, the menu flag
        // and isNVR; the touch flag appears under the label isEnableTouch.
        return "SdkState [isValid=" + isValid + ", sdkVersion=" + sdkVersion
                + ", isIME=" + isIME + ", packageName=" + packageName
                + ", appVersionCode=" + appVersionCode + ", appName=" + appName
                + ", appVersionName=" + appVersionName + ", isAutoGameGuide="
                + isAutoGameGuide + ", isAutoKeyUp=" + isAutoKeyUp
                + ", isFullScreenMode=" + isFullScreenMode + ", isGoogleStand="
                + isGoogleStand + ", sdkMode=" + sdkMode + ", isEnable="
                + isEnable + ", isBrisato=" + isBrisato + ", isGameGuideShow="
                + isGameGuideShow + ", isEnableSysKey=" + isEnableSysKey
                + ", isGameGuideReady=" + isGameGuideReady
                + ", isRemoteGame=" + isRemoteGame
                + ", isSDKHandleGooleMode=" + isSDKHandleGooleMode
                + ", isLockPlayer=" + isLockPlayer
                + ", isHostControl=" + isHostControl
                + ", isEnableListener=" + isEnableListener
                + ", isEnableLR2=" + isEnableLR2
                + ", enterCode=" + enterCode
                + ", token=" + token
                + ", isMouseShow=" + isMouseShow
                + ", maxH=" + maxH
                + ", maxW=" + maxW
                + ", density=" + density
                + ", currentX=" + currentX
                + ", currentY=" + currentY
                + ", mouseCtrlMode=" + mouseCtrlMode
                + ", isDpadStart=" + isDpadStart
                + ", isContinuesStart=" + isContinuesStart
                + ", isStickSimStart=" + isStickSimStart
                + ", stickSimKeyNum=" + stickSimKeyNum
                + ", continueInterval=" + continueInterval
                + ", isVRMode=" + isVRMode
                + ", isEnableTouch=" + isEnableTouchGame()
                + ", activityName=" + activityName +
                "]";
    }

}
