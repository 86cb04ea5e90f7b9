/*
 * Pose event with six values, position x, y, z and orientation pitch, yaw, roll, tied to a player
 * and optionally a device. Each setter writes its value both to the public field and, through the
 * inherited setFloat, to the event data, which the Bundle constructor reads back. Assigning a
 * public field directly skips setFloat.
 */
package com.brisato.lib.controller;

import android.os.Bundle;

import java.util.Locale;

public class PoseEvent extends BaseEvent {
    public float x = 0, y = 0, z = 0;
    public float pitch = 0, yaw = 0, roll = 0;


    /**
     * Goes through the setters so that each value also reaches setFloat.
     */
    public PoseEvent(int player, float x, float y, float z, float pitch, float yaw, float roll) {

        super(player);
        this.setX(x);
        this.setY(y);
        this.setZ(z);
        this.setPitch(pitch);
        this.setYaw(yaw);
        this.setRoll(roll);
    }
    
    public PoseEvent(int player, int deviceId, float x, float y, float z, float pitch, float yaw, float roll) {
        super(player, deviceId);
        this.setX(x);
        this.setY(y);
        this.setZ(z);
        this.setPitch(pitch);
        this.setYaw(yaw);
        this.setRoll(roll);
    }

    /**
     * A null Bundle leaves all six values at 0, and missing keys also read as 0.
     */
    public PoseEvent(Bundle data) {
        super(data);
        if (data != null) {
            this.x = data.getFloat("x");
            this.y = data.getFloat("y");
            this.z = data.getFloat("z");
            this.pitch = data.getFloat("pitch");
            this.yaw = data.getFloat("yaw");
            this.roll = data.getFloat("roll");
        }
    }

    /**
     * Copies the values through the device-aware constructor; a null event throws
     * NullPointerException.
     */
    public PoseEvent(PoseEvent event) {
        this(event.playerOrder, event.deviceId, event.x, event.y, event.z, event.pitch, event.yaw, event.roll);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
        setFloat("x", x);
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
        setFloat("y", y);
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
        setFloat("z", z);
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
        setFloat("pitch", pitch);
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
        setFloat("yaw", yaw);
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
        setFloat("roll", roll);
    }

    @Override
    public String getUnityMessage() {
        // For example, x=1, player 2 and everything else 0 give "1.000000 0.000000 0.000000
        // 0.000000 0.000000 0.000000 2".
        return String.format(Locale.US, "%f %f %f %f %f %f %d", x, y, z, pitch, yaw, roll,
                playerOrder);
    }


    /**
     * Builds a new array on each call, ordered x, y, z, pitch, yaw, roll, so changing the array
     * does not change the event.
     */
    public float[] getValuesAll() {
        float[] values = new float[]{x, y, z, pitch, yaw, roll};
        return values;
    }

    @Override
    public String toString() {
        // Leaves out the player and device.
        return "PoseEvent [x=" + x + ", y=" + y + ", z=" + z + ", pitch="
                + pitch + ", yaw=" + yaw + ", roll=" + roll + "]";
    }

}
