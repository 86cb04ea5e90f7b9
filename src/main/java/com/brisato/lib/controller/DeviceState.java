/*
 * Holds the latest input state received from a connected controller: key state and bitmaps, raw
 * HID motion, stick, mouse, motion sensors, and gesture, pose, body and other sensing events. The
 * feedback variants keep a separate HID bitmap and motion event.
 */
package com.brisato.lib.controller;

import android.view.MotionEvent;

import com.brisato.lib.spec.BlinkEvent;
import com.brisato.lib.spec.BrainEvent;
import com.brisato.lib.spec.GestureEvent;
import com.brisato.lib.spec.ShoeEvent;

public class DeviceState {

	int[] mKeyState = null;

	long mKeyBitmap = 0;

	long mExtraBitmap = 0;
	
	long mHidBitmap = 0;
	
	long mHidBitmap4Feedback = 0;
	
	MotionEvent mHidMotionEvent = null;
	
	MotionEvent mHidMotionEvent4Feedback = null;

	StickEvent mStickEvent = null;

	MouseEvent mMouseEvent;

	GyroEvent mGyroEvent = null;

	AccEvent mAccEvent = null;

	MotionSenseEvent mMontionSence = null;

	BrainEvent mBrainState = null;

	PoseEvent mPoseEvent = null;
	
	GestureEvent mGestureEvent = null;
	
	ShoeEvent mShoeEvent = null;
	
	BlinkEvent mBlinkEvent = null;
	
	BodyEvent mBodyEvent = null;
	
	SkeletonHand mSkeletonHand = null;

	/**
	 * Resets every field to null or zero, so no stale input survives, for example when a device
	 * goes away.
	 */
	public void clear() {
		mKeyState = null;
		mKeyBitmap = 0;
		mExtraBitmap = 0;
		mHidBitmap = 0;
		mStickEvent = null;
		mGyroEvent = null;
		mAccEvent = null;
		mMontionSence = null;
		mBrainState = null;
		mGestureEvent = null;
		mPoseEvent = null;
        mMouseEvent = null;
        mHidMotionEvent = null;
        mShoeEvent = null;
        mHidBitmap4Feedback = 0;
        mHidMotionEvent4Feedback = null;
		mBlinkEvent = null;
		mBodyEvent = null;
		mSkeletonHand = null;
	}
}
