package com.brisato.lib.controller;

/**
 * Receives the phone's own head-tracking sensor data.
 */
public interface OnHeadSensorListener {
    void onHeadAccDataChanged(float[] value, long timestamp, int accuracy);

    void onHeadGyroDataChanged(float[] value, long timestamp, int accuracy);

    void onHeadMagneticDataChanged(float[] value, long timestamp, int accuracy);

    void onHeadGravityDataChanged(float[] value, long timestamp, int accuracy);
}
