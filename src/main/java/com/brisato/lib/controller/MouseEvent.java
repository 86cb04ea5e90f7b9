/*
 * Mouse pointer event that carries a position, an action code, screen bounds and possibly the
 * source MotionEvent. Its values are mirrored into the inherited data Bundle, so the Bundle
 * constructor can rebuild the event. Setters write both the field and the matching Bundle key, but
 * the constructors differ in how much they put into the Bundle.
 */
package com.brisato.lib.controller;

import android.os.Bundle;
import android.view.MotionEvent;

import java.util.Locale;

public class MouseEvent extends BaseEvent {
    /**
     * These match the values of MotionEvent's hover action constants.
     */
    public static final int ACTION_HOVER_MOVE = 7;
    public static final int ACTION_HOVER_ENTER = 9;
    public static final int ACTION_HOVER_EXIT = 10;

    public float x, y;
    public int action;
    int maxScreenH, maxScreenW;
    MotionEvent originEvent;

    /**
     * Missing int keys read as 0 and a missing event reads as null; x and y default to 0
     * explicitly.
     */
    public MouseEvent(Bundle data) {
        super(data);
        action = data.getInt("action");
        maxScreenH = data.getInt("maxH");
        maxScreenW = data.getInt("maxW");
        originEvent = data.getParcelable("event");
        x = data.getFloat("x", 0);
        y = data.getFloat("y", 0);
    }
    
    /**
     * Keeps its own copy via MotionEvent.obtain, which recycle() releases. Nothing is written to
     * the Bundle, and the screen bounds stay 0.
     */
    public MouseEvent(MotionEvent event) {
        this.action = event.getAction();        
        this.originEvent = MotionEvent.obtain(event);
        this.x = event.getX();
        this.y = event.getY();
    }
    public MouseEvent() {}
    public void recycle() {
        if (originEvent != null) {
            originEvent.recycle();
            originEvent = null;
        }
    }
    /**
     * Only action, x and y go into the Bundle; the screen bounds stay 0 until set.
     */
    public MouseEvent(int playerOrder, int action, float x, float y) {
        super(playerOrder);
        this.action = action;
        data.putInt("action", action);
        this.x = x;
        data.putFloat("x", x);
        this.y = y;
        data.putFloat("y", y);
    }

    /**
     * The new event shares the source's MotionEvent instead of copying it, so recycle on either
     * one recycles it for both. The Bundle is not copied, and a null source leaves every field at
     * its default.
     */
    public MouseEvent(MouseEvent ev) {
        if (ev != null) {
            this.x = ev.x;
            this.y = ev.y;
            this.action = ev.action;
            this.maxScreenH = ev.maxScreenH;
            this.maxScreenW = ev.maxScreenW;
            this.originEvent = ev.originEvent;
        }
    }


    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
        data.putInt("action", action);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
        data.putFloat("x", x);
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
        data.putFloat("y", y);
    }

    public int getMaxScreenW() {
        return maxScreenW;
    }

    public void setMaxScreenW(int maxScreenW) {
        this.maxScreenW = maxScreenW;
        data.putInt("maxW", maxScreenW);
    }

    public int getMaxScrrenH() {
        return maxScreenH;
    }

    public void setMaxScrrenH(int maxScrrenH) {
        this.maxScreenH = maxScrrenH;
        data.putInt("maxH", maxScreenH);
    }

    public MotionEvent getOriginEvent() {
        return originEvent;
    }

    public void setOriginEvent(MotionEvent originEvent) {
        this.originEvent = originEvent;
        data.putParcelable("event", originEvent);
    }

    @Override
    public String getUnityMessage() {
        // For example, x=10.5, y=20 and player 1 give "10.500000 20.000000 1"; Locale.US keeps a
        // dot as the decimal separator.
        return String.format(Locale.US, "%f %f %d", x, y, playerOrder);
    }

}
