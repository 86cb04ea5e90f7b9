/*
 * Holds one skeleton frame as 18 floats, an (x, y) pair for each of nine joints, plus an identify
 * value, on top of BaseEvent's bundle. Joint constant j maps to values[2j] for x and values[2j+1]
 * for y; getX, getY and getValues(int) apply that mapping and return zero for any other constant.
 * Only the array is mirrored into the bundle, under "skeleton_values", so the Bundle constructor
 * restores values but leaves identify at 0. The error-code constants fall outside 0 to 8, so
 * passing one of them to the getters yields zero.
 */
package com.brisato.lib.controller;

import android.os.Bundle;

import java.util.Arrays;

/**
 * <p>
 * SkeletonEvent 骨骼数据 <br/>
 * 18个float，格式为： <br/>
 * 左手x,左手y, 左肘x，左肘y,左肩x,左肩y,头x,头y,右肩x,右肩y,右肘x，右肘y,右手x,右手y,中肩,中胯
 *
 */

public class SkeletonEvent extends BaseEvent {
    /**
     * Starts as 18 zeros; every constructor replaces this array unless it is given a null Bundle.
     */
    public float[] values = new float[18];
    /**
     * Never stored in the bundle; it changes only through setIdentify or the constructors that
     * take an identify value.
     */
    public int identify;

    public static final int SKELETON_BASE = 700;

    /**
     * 左手
     */
    public static final int LEFT_HAND = 0;
    /**
     * 左肘
     */
    public static final int LEFT_ELBOW = 1;
    /**
     * 左肩
     */
    public static final int LEFT_SHOULDER = 2;
    /**
     * 头
     */
    public static final int HEAD = 3;
    /**
     * 右肩
     */
    public static final int RIGHT_SHOULDER = 4;
    /**
     * 右肘
     */
    public static final int RIGHT_ELBOW = 5;
    /**
     * 右手
     */
    public static final int RIGHT_HAND = 6;

    /**
     * 中肩
     */
    public static final int CENTER_SHOULDER = 7;
    /**
     * 中胯
     */
    public static final int CENTER_HIP = 8;


    /**
     * 光线过暗;errorCode
     */
    public static final int LIGHT_LOW = 15;
    /**
     * 背光过强;errorCode
     */
    public static final int STRONG_BACKLIGHTING = 16;

    /**
     * 离镜头太近;errorCode
     */
    public static final int TOO_CLOSE = 11;
    /**
     * 离镜头太远;errorCode
     */
    public static final int TOO_FAR = 10;


    /**
     * 人离中心太左;errorCode
     */
    public static final int TOO_LEFT = 12;
    /**
     * 人离中心太右;errorCode
     */
    public static final int TOO_RIGHT = 13;
    /**
     * 画面范围内人太多;errorCode
     */
    public static final int TOO_MANY_PEOPLE = 14;

    /**
     * Takes the array stored under "skeleton_values". Bundle.getFloatArray returns null when that
     * key is missing, and a null Bundle leaves the zero-filled default in place.
     */
    public SkeletonEvent(Bundle data) {
        super(data);
        if (data != null) {
            values = data.getFloatArray("skeleton_values");
        }
    }

    public SkeletonEvent(float[] values) {
        super(1);
        setValues(values);
    }

    public SkeletonEvent(int identify, float[] values) {
        super(1);
        setValues(values);
        setIdentify(identify);
    }

    /**
     * Passes the source's array itself, so both events share one values array and a change made
     * through one shows in the other.
     */
    public SkeletonEvent(SkeletonEvent event) {
        this(event.identify, event.values);
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    /**
     * Example: RIGHT_ELBOW is 5, so x comes from values[10]; an unknown constant returns 0.
     */
    public float getX(int axis) {
        float x = 0;
        switch (axis) {
            case LEFT_HAND:
                x = values[0];
                break;
            case LEFT_ELBOW:
                x = values[2];
                break;
            case LEFT_SHOULDER:
                x = values[4];
                break;
            case HEAD:
                x = values[6];
                break;
            case RIGHT_SHOULDER:
                x = values[8];
                break;
            case RIGHT_ELBOW:
                x = values[10];
                break;
            case RIGHT_HAND:
                x = values[12];
                break;
            case CENTER_SHOULDER:
                x = values[14];
                break;
            case CENTER_HIP:
                x = values[16];
                break;
        }
        return x;
    }

    /**
     * Uses the same mapping shifted by one: RIGHT_ELBOW is 5 and reads values[11]; an unknown
     * constant returns 0.
     */
    public float getY(int axis) {
        float y = 0;
        switch (axis) {
            case LEFT_HAND:
                y = values[1];
                break;
            case LEFT_ELBOW:
                y = values[3];
                break;
            case LEFT_SHOULDER:
                y = values[5];
                break;
            case HEAD:
                y = values[7];
                break;
            case RIGHT_SHOULDER:
                y = values[9];
                break;
            case RIGHT_ELBOW:
                y = values[11];
                break;
            case RIGHT_HAND:
                y = values[13];
                break;
            case CENTER_SHOULDER:
                y = values[15];
                break;
            case CENTER_HIP:
                y = values[17];
                break;
        }
        return y;
    }


    /**
     * Returns a new two-element array {x, y}, so writing to it leaves the event unchanged; unknown
     * constants give {0, 0}.
     */
    public float[] getValues(int axis) {
        float[] value = new float[2];
        switch (axis) {
            case LEFT_HAND:
                value[0] = values[0];
                value[1] = values[1];
                break;
            case LEFT_ELBOW:
                value[0] = values[2];
                value[1] = values[3];
                break;
            case LEFT_SHOULDER:
                value[0] = values[4];
                value[1] = values[5];
                break;
            case HEAD:
                value[0] = values[6];
                value[1] = values[7];
                break;
            case RIGHT_SHOULDER:
                value[0] = values[8];
                value[1] = values[9];
                break;
            case RIGHT_ELBOW:
                value[0] = values[10];
                value[1] = values[11];
                break;
            case RIGHT_HAND:
                value[0] = values[12];
                value[1] = values[13];
                break;
            case CENTER_SHOULDER:
                value[0] = values[14];
                value[1] = values[15];
                break;
            case CENTER_HIP:
                value[0] = values[16];
                value[1] = values[17];
                break;
        }
        return value;
    }

    public float[] getValues() {
        return values;
    }

    /**
     * Stores the caller's array itself and mirrors it under "skeleton_values". The getters expect
     * at least 18 entries; a shorter array makes them throw ArrayIndexOutOfBoundsException for the
     * higher joints.
     */
    public void setValues(float[] values) {
        this.values = values;
        setFloatArray("skeleton_values", values);
    }


    /**
     * Returns null, so skeleton frames produce no Unity message.
     */
    @Override
    public String getUnityMessage() {
        return null;
    }

    @Override
    public String toString() {
        return "SkeletonEvent [identify=" + identify + ", values="
                + Arrays.toString(values) + "]";
    }


}
