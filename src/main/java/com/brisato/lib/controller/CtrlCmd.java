/*
 * Wraps one command in an Android Bundle kept by BundleData: an integer code under the "cmd" key,
 * plus optional stick input. A command is either built from a code or wrapped around an existing
 * Bundle, and the wrapped one counts as invalid if it has no non-negative code. setMotionEvent
 * stores a StickEvent's axis values, action and device id under fixed keys. getMotionEvent reads
 * those same keys back to rebuild a MotionEvent, so the two methods must agree on key names.
 */
package com.brisato.lib.controller;

import android.os.Bundle;
import android.view.MotionEvent;

/**
 * All state lives in the inherited data Bundle and isValid flag; the command code and stick fields
 * are only keys in that Bundle.
 */
public class CtrlCmd extends BundleData {

    /**
     * 模拟输入设备事件
     */
    public static final int CMD_SEND_INPUTEVENT = 0;

    /**
     * 显示鼠标
     */
    public static final int CMD_MOUSE_SHOW = 1;

    /**
     * 隐藏鼠标
     */
    public static final int CMD_MOUSE_HIDE = 2;

    /**
     * 设置鼠标位置
     */
    public static final int CMD_MOUSE_MOVE = 3;

    /**
     * 开始更新推送数据
     */
    public static final int CMD_UPDATE_START = 6;

    /**
     * 获取推送数据
     */
    public static final int CMD_PUSH_GET = 7;

    /**
     * 开始方向轴模拟
     */
    public static final int CMD_DPAD_START = 8;

    /**
     * 停止方向轴模拟
     */
    public static final int CMD_DPAD_STOP = 9;

    /**
     * 开始连发模拟
     */
    public static final int CMD_CONTIN_START = 10;

    /**
     * 停止连发模拟
     */
    public static final int CMD_CONTIN_STOP = 11;

    /**
     * 开始摇杆模拟
     */
    public static final int CMD_STICKSIM_START = 12;

    /**
     * 停止摇杆模拟
     */
    public static final int CMD_STICKSIM_STOP = 13;

    /**
     * 显示推送资源
     */
    public static final int CMD_PUSH_SHOW_RES = 14;

    /**
     * 设置debug模式
     */
    public static final int CMD_SET_DEBUG = 15;

    /**
     * 设置SDK模式
     */
    public static final int CMD_SET_SDK_MODE = 17;

    /**
     * 设置游戏向导
     */
    public static final int CMD_SET_GAMEGUIDE = 18;

    /**
     * 设置鼠标模式
     */
    public static final int CMD_SET_MOUSE_MODE = 19;

    /**
     * 分发输入事件
     */
    public static final int CMD_DISPATCH_INPUTEVENT = 20;

    /**
     * 设置全屏
     */
    public static final int CMD_SET_FULL_SCREEN = 21;

    /**
     * 更新前台包名
     */
    public static final int CMD_UPDATE_FRONT_PKG = 22;

    /**
     * get前台包名
     */
    public static final int CMD_GET_FRONT_PKG = 23;

    /**
     * 设置VR模式
     */
    public static final int CMD_SET_VR_MODE = 24;

    /**
     * 获取服务UI参数
     */
    public static final int CMD_GET_SERVICE_UNITS = 25;

    /**
     * 设置服务控件位置
     */
    public static final int CMD_SET_SERVICE_UNIT = 26;

    /**
     * 获取手柄键位映射
     */
    public static final int CMD_GET_CONTROLLER_KEYMAP = 27;

    /**
     * 通知手柄上线
     */
    public static final int CMD_NOTIFY_GENDEVICE = 28;

    /**
     * 通知插入式手柄断开
     */
    public static final int CMD_NOTIFY_GENDEVICE_DISCONN = 34;

    /**
     * 同步push回显按键值
     */
    public static final int CMD_SYNC_KEY_STATE = 29;

    /**
     * 同步push插入式回显值
     */
    public static final int CMD_SYNC_STICK_STATE = 30;

    /**
     * 去除push_check
     */
    public static final int CMD_REMOVE_PUSH_CHECK = 31;

    /**
     * 设置SDK handle google
     */
    public static final int CMD_SET_SDK_HANDLE_GOOGLE = 32;

    /**
     * 广播输入事件(不带回复)
     */
    public static final int CMD_SEND_INPUTEVENT_ONLY = 33;

    /**
     * 获取设备列表
     */
    public static final int CMD_GET_DEVICE_LIST = 37;

    /**
     * 获取单个设备信息
     */
    public static final int CMD_GET_DEVICE = 38;


    /**
     * 获取全部设备列表
     */
    public static final int CMD_GET_DEVICE_LIST_ALL = 45;

    /**
     * 同步设备列表
     */
    public static final int CMD_SYNC_DEVICE_LIST = 47;

    /**
     * 按设备获取手柄键位映射
     */
    public static final int CMD_GET_CONTROLLER_KEYMAP_BY_DEVICE = 55;

    /**
     * Codes are listed out of numeric order; each must stay unique, since getCmd returns only this
     * integer to tell commands apart.
     */
    public static final int CMD_DEVICE_STATE_CHANGED = 56;

    public static final int CMD_GET_CONTROLLER_INFO_LIST = 57;

    public static final int CMD_PLAYER_MODE = 58;

    public static final int CMD_START_TOUCH_CONFIG = 50;

    public static final int CMD_SET_GESTURE_MODE = 44;

    public static final int CMD_GET_UPDATE = 39;
    /**
     * 下载push主控制
     */
    public static final int CMD_PUSH_DOWNLOAD_UPDATE = 43;

    /**
     * 记录统计
     */
    public static final int CMD_SEND_MSG_STAT = 40;

    /**
     * 开始下载
     */
    public static final int CMD_START_DOWNLOAD = 41;

    /**
     * 停止下载
     */
    public static final int CMD_STOP_DOWNLOAD = 42;

    /**
     * 获取服务端的SDK接口版本号
     */
    public static final int CMD_GET_SERVICE_SDK_LEV = 36;

    /**
     * 刷新设备列表
     */
    public static final int CMD_REFRESH_DEVICE = 35;

    /**
     * 更新设备
     */
    public static final int CMD_UPDATE_DEVICE = 46;

    /**
     * 玩家分配模式
     */
    public static final int CMD_PLAYER_ALLOC_MODE = 48;

    /**
     * 重载触屏映射
     */
    public static final int CMD_RELOAD_TOUCH_MAP = 49;

    /**
     * 启用触屏游戏
     */
    public static final int CMD_ENABLE_TOUCH_GAME = 51;

    /**
     * 是否响应customView中的TouchReversed
     */
    public static final int CMD_ENABLE_TOUCH_REV_STATE = 52;

    /**
     * 是否优先使用我们的驱动
     */
    public static final int CMD_ENABLE_DRIVER_FIRST = 53;

    /**
     * 是否上报鼠标键盘事件
     */
    public static final int CMD_SET_MOUSE_EVENT_MODE = 54;

    /**
     * 是否启用HID设备的触屏
     */
    public static final int CMD_ENABLE_HID_TOUCH = 60;


    public static final int CMD_START_APP_FROM_BRISATO = 61;


    /**
     * 是否启用手柄模拟的系统菜单切换
     */
    public static final int CMD_ENABLE_MENU = 59;

    /**
     * Writes into the inherited data Bundle, which must already be non-null here; the code is
     * stored as given, so a negative code would make a Bundle that the Bundle constructor would
     * mark invalid.
     */
    public CtrlCmd(int cmd) {
        data.putInt("cmd", cmd);
    }

    /**
     * Keeps the given Bundle as data through the superclass, then checks the code: a missing "cmd"
     * key reads as -1 and, like any negative value, sets isValid false; a valid code leaves
     * isValid as the superclass set it.
     */
    public CtrlCmd(Bundle bundle) {
        super(bundle);
        int cmd = data.getInt("cmd", -1);
        if (cmd < 0) {
            isValid = false;
        }
    }

    /**
     * Returns -1 both when data is null and when the key is absent, so -1 is the single failure
     * value callers can test for.
     */
    public int getCmd() {
        return data != null ? data.getInt("cmd", -1) : -1;
    }

    /**
     * Flattens the StickEvent into three keys that getMotionEvent reads back; renaming a key on
     * only one side breaks the round trip.
     */
    public void setMotionEvent(int deviceId, StickEvent stickEvent) {
        data.putFloatArray("stick_axis_value", stickEvent.getAxisValues());
        data.putInt("stick_action", stickEvent.getAction());
        data.putInt("device_id", deviceId);
    }

    /**
     * Missing keys default to device id -1 and ACTION_CANCEL, and the axis array is null when
     * setMotionEvent never ran on this Bundle; StickEvent.getMotionEvent builds the result from
     * these three values.
     */
    public MotionEvent getMotionEvent() {
        int deviceId = data.getInt("device_id", -1);
        int action = data.getInt("stick_action", MotionEvent.ACTION_CANCEL);
        float[] axisValue = data.getFloatArray("stick_axis_value");
        return StickEvent.getMotionEvent(deviceId, action, axisValue);
    }


}
