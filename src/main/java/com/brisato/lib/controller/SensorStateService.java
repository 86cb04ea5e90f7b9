package com.brisato.lib.controller;

import com.brisato.lib.spec.BrainEvent;

/**
 * Per-controller sensor queries. Each method takes a controller id and returns that controller's
 * current state of one kind. What an unknown or disconnected id yields is left to the
 * implementation.
 */
public interface SensorStateService {

    /**
     *
     * @param controllerId 控制器ＩＤ
     * @return 控制器加速度状态
     * @see AccEvent
     *
     */
    AccEvent getAccEvent(int controllerId);

    /**
     * @param controllerId 控制器ＩＤ
     * @return 控制器陀螺仪状态
     * @see GyroEvent
     */
    GyroEvent getGyroEvent(int controllerId);

    /**
     * @param controllerId 控制器ＩＤ
     * @return 控制器姿态状态
     * @see PoseEvent
     */
    PoseEvent getPoseEvent(int controllerId);

    /**
     * @param controllerId 控制器ＩＤ
     * @return 控制器鼠标状态
     * @see MouseEvent
     */
    MouseEvent getMouseEvent(int controllerId);

    /**
     * @param controllerId 控制器ＩＤ
     * @return 控制器体感状态
     * @see MotionSenseEvent
     */
    MotionSenseEvent getMotionSenseState(int controllerId);

    /**
     * @param controllerId 控制器ＩＤ
     * @return 控制器瞬态人体数据
     * @see BodyEvent
     */
    BodyEvent getBodyEvent(int controllerId);

    /**
     * @param controllerId 控制器ＩＤ
     * @return 控制器脑波数据
     * @see BrainEvent
     */
    BrainEvent getBrainEvent(int controllerId);
}
