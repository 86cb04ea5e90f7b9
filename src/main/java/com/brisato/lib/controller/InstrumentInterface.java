/*
 * Contract for an object that owns a background thread and sends input events, mouse events and
 * text into the running app. The thread is controlled with startThread and stopThread, and
 * updateContext supplies a Context.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.view.InputEvent;

public interface InstrumentInterface {

	public void startThread();

	public void stopThread();

	/**
	 * 向当前应用发送一个通用行为对象
	 * 
	 * @param event
	 * @param delay
	 */
	public void postInputEvent(InputEvent event, int delay);

	/**
	 * 向服务中发送一个MotionEvent事件
	 * 
	 * @param ev
	 */
	public void postMouseEvent(InputEvent ev);

	public void postString(final String string);

	public void updateContext(Context cxt);

}
