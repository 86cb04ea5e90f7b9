package com.brisato.lib.controller;

import android.graphics.Bitmap;

/**
 * The on-screen cursor moved by a controller stick.
 */
public interface CursorService {

    boolean isCursorShow();

    void hideCursor();

    void createCursor();

    /** Shows the cursor with the given drawable resource. */
    void createCursor(int resId);

    void setCursorResource(int resId);

    void updateLocation(StickEvent event);

    void setTouchGameMode(boolean isTouchGame);

    void setSensitivity(int step, int sen);

    boolean isCursorResReady();

    void setDefaultCursorRes();

    void setCursorBitmap(Bitmap bitmap);

    boolean handleCursorKeyEvent(ControllerKeyEvent event);

    void resetOriginPosition();
}
