/*
 * Callback contract with one boolean method for each kind of event: Android key events, Android
 * motion events, controller key events and stick events.
 */
package com.brisato.lib.controller;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 事件处理通知接口，用于处理 手柄事件 ,Android 事件，Gamepad事件
 */
public interface IEventHandler {
	public boolean handleKeyEvent(KeyEvent m);

	public boolean handleMotionEvent(MotionEvent e);

	public boolean handleControllerKeyEvent(ControllerKeyEvent event);

	public boolean handleStickEvent(StickEvent stickEvent);

}
