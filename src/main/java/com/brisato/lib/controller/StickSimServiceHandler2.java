package com.brisato.lib.controller;

import android.view.KeyEvent;

/**
 * Key slots a stick direction is translated to: left stick up, down, left, right, then the right
 * stick's four.
 */
public class StickSimServiceHandler2 {
	public static int[] keyIndex = { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_BUTTON_Y,
			KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_B };
}
