/*
 * Defines single-bit capability flags for a controller and tests them against a feature mask.
 * isSupport checks that every bit of a queried flag, or combination of flags, is set in the mask.
 * getSupportFeatureName uses isSupport to list each set flag as a bracketed tag.
 */
package com.brisato.lib.controller;

/**
 * Each flag takes its own bit, from bit 0 (ACC) to bit 14 (BODY_ACT), so flags can be OR-ed into
 * one mask without overlap; masks are passed as long.
 */
public class Feature {
    // accelerometer数据支持
    public static final int FEATURE_ACC = 1;
    // gyroscope数据支持
    public static final int FEATURE_GYRO = 1 << 1;
    // MOTOR震动支持
    public static final int FEATURE_MOTOR = 1 << 2;
    // 动作传感器支持(由accerometer+ gyroscope融合而来)
    public static final int FEATURE_MOTION_SENSE = 1 << 3;

    // gamepad keycode支持(非keyboard)
    public static final int FEATURE_GAMEPAD_KEY = 1 << 4;
    // keyboard key支持
    public static final int FEATURE_KEYBOARD_KEY = 1 << 5;
    // gamepad操作杆支持
    public static final int FEATURE_GAMEPAD_STICK = 1 << 6;

    // 鼠标消息支持(如捏合，三维操作)
    public static final int FEATURE_MOUSE = 1 << 7;

    // 手势支持(如单点，多点)
    public static final int FEATURE_GESTURE = 1 << 8;

    // 三维姿态支持(姿态四元组或矩阵)
    public static final int FEATURE_POSE = 1 << 9;

    // 反馈支持(如光反馈，温度反馈)
    public static final int FEATURE_FEEDBACK = 1 << 10;

    // 脑波信号支持
    public static final int FEATURE_BRAIN = 1 << 11;

    // 骨骼姿态追踪
    public static final int FEATURE_BONE = 1 << 12;

    // 绝对位置（相对屏幕的二维坐标）
    public static final int FEATURE_ABS_POS = 1 << 13;

    // body动作支持
    public static final int FEATURE_BODY_ACT = 1 << 14;

    /**
     * 判断当前控制器是否支持指定feature
     * 
     * @param feature: 当前feature数值
     * @param queryFeature: 查询参数(如:FEATURE_BONE表示查询是否支持骨骼信号)
     */
    public static boolean isSupport(long feature, int queryFeature) {
        // The int query is widened to long before the AND, and the test needs all query bits, not
        // any one of them. Example: feature 3 (ACC|GYRO) with query GYRO (2) gives 2 & 3 = 2,
        // true; query ACC|MOTOR (5) gives 5 & 3 = 1, false. A query of 0 is always true.
        return ((queryFeature & feature) == queryFeature);
    }

    /**
     * Checks flags in a fixed order, ABS_POS first and then the rest by ascending bit, and appends
     * one tag per supported flag; bits above the 15 defined flags are ignored. Example: feature
     * 8195 (ABS_POS|ACC|GYRO) gives "Support Features: [ABS_POS][ACC][GYRO]", while feature 0
     * gives only the prefix.
     */
    public static String getSupportFeatureName(long feature) {
        String result = "Support Features: ";
        if (Feature.isSupport(feature, Feature.FEATURE_ABS_POS)) {
            result += "[ABS_POS]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_ACC)) {
            result += "[ACC]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_GYRO)) {
            result += "[GYRO]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_MOTOR)) {
            result += "[MOTOR]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_MOTION_SENSE)) {
            result += "[MOTION_SENSE]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_GAMEPAD_KEY)) {
            result += "[GAMEPAD_KEY]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_KEYBOARD_KEY)) {
            result += "[KEYBOARD_KEY]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_GAMEPAD_STICK)) {
            result += "[GAMEPAD_STICK]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_MOUSE)) {
            result += "[MOUSE]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_GESTURE)) {
            result += "[GESTURE]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_POSE)) {
            result += "[POSE]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_FEEDBACK)) {
            result += "[FEEDBACK]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_BRAIN)) {
            result += "[BRAIN]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_BONE)) {
            result += "[BONE]";
        }
        if (Feature.isSupport(feature, Feature.FEATURE_BODY_ACT)) {
            result += "[BODY_ACT]";
        }

        return result;
    }
}
