/*
 * Abstract holder of per-game settings: identity (id, package, name), platform and input-support
 * booleans, a bit-flag field, a timestamp and a selection state, each reached through a plain
 * getter and setter. No setter validates its value or keeps fields consistent with one another.
 * The FLAG_* constants are single bits to be OR-ed into flag and tested with &.
 */
package com.brisato.lib.controller;

import android.util.SparseIntArray;

public abstract class MapInfo {
    protected long gameId = 0;
    protected String gamePackageName;
    /**
     * gameName starts as an empty string, while gamePackageName starts as null, so
     * getGamePackageName can return null until it is set.
     */
    protected String gameName = "";
    protected boolean isSDK = false;
    protected boolean isExternal = false;
    protected boolean isExistTouch = false;
    protected int gameType = 0;
    protected boolean isVRGame = false;
    protected boolean isExistInteralPic = false;
    /**
     * Defaults to -1 until a group is assigned.
     */
    protected int gesture_group_id = -1;
    protected long time = 0;

    protected boolean support_attach = false;
    protected boolean support_mulitplayer = false;

    protected boolean key_enable = false;

    /**
     * A combination of FLAG_* bits; for example, FLAG_JOYSTICK | FLAG_LEFTSTICK is 4 | 16 = 20.
     */
    protected int flag = 0;

    public void setSupportAttach(boolean isSupport) {
        support_attach = isSupport;
    }

    public boolean isSupportAttach() {
        return support_attach;
    }

    /**
     * Stored as an int rather than a boolean, and this class gives its values no meaning.
     */
    protected int isSelect2Exit = 0;

    public int isSelect2Exit() {
        return isSelect2Exit;
    }

    public void setSelect2Exit(int isSelect) {
        isSelect2Exit = isSelect;
    }

    protected final static int LEFT_STICK_BASE = 290;
    protected final static int RIGHT_STICK_BASE = 300;
    public final static int FLAG_DIRECTION = 1;
    /**
     * The FLAG_* bits are 1, 2, 4, 8, 16, 32 and 128; no constant here uses 1 << 6.
     */
    public final static int FLAG_CONTINUES = 1 << 1;
    public final static int FLAG_JOYSTICK = 1 << 2;
    public final static int FLAG_STICKSIM = 1 << 3;
    public final static int FLAG_LEFTSTICK = 1 << 4;
    public final static int FLAG_RIGHTSTICK = 1 << 5;


    public final static int FLAG_IS_EMU = 1 << 7;

    /**
     * Returns the whole bit set; test a single bit with (getFlag() & FLAG_CONTINUES) != 0.
     */
    public int getFlag() {
        return flag;
    }

    /**
     * Replaces every bit at once, so adding one bit means OR-ing it with getFlag() first.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isExistInteralPic() {
        return isExistInteralPic;
    }

    public void setExistInteralPic(boolean isExistInteralPic) {
        this.isExistInteralPic = isExistInteralPic;
    }

    public int getGestureGroupId() {
        return gesture_group_id;
    }

    public void setGestureGroupId(int gesture_group_id) {
        this.gesture_group_id = gesture_group_id;
    }


    protected boolean selected = false;

    public boolean isSelect() {
        return selected;
    }

    public void setSelect(boolean isSelect) {
        this.selected = isSelect;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Appears in toString, but no method in this class reads or writes it.
     */
    protected SparseIntArray flagMap = new SparseIntArray();


    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }


    public String getGamePackageName() {
        return gamePackageName;
    }

    public void setGamePackageName(String gamePackageName) {
        this.gamePackageName = gamePackageName;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public boolean isExistTouch() {
        return isExistTouch;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    public void setExistTouch(boolean isExistTouch) {
        this.isExistTouch = isExistTouch;
    }

    public boolean isSDK() {
        return isSDK;
    }

    public void setSDK(boolean isSDK) {
        this.isSDK = isSDK;
    }

    public boolean isVRGame() {
        return isVRGame;
    }

    public void setVRGame(boolean isVRGame) {
        this.isVRGame = isVRGame;
    }

    public void setKeyEnable(boolean enable) {
        this.key_enable = enable;
    }

    public boolean isKeyEnable() {
        return key_enable;
    }

    /**
     * Omits selected, support_attach, support_mulitplayer and key_enable.
     */
    @Override
    public String toString() {
        return "MapInfo [gameId=" + gameId + ", gamePackageName="
                + gamePackageName + ", gameName=" + gameName + ", isSDK="
                + isSDK + ", isExternal=" + isExternal + ", isExistTouch="
                + isExistTouch + ", gameType=" + gameType + ", isVRGame="
                + isVRGame + ", isExistInteralPic=" + isExistInteralPic
                + ", gesture_group_id=" + gesture_group_id + ", time=" + time
                + ", flag=" + flag + ", flagMap=" + flagMap
                + ", isSelect2Exit=" + isSelect2Exit + "]";
    }

    public boolean isSupportMultiplayer() {
        return support_mulitplayer;
    }

    public void setSupportMultiplayer(boolean isSupport) {
        this.support_mulitplayer = isSupport;
    }

}
