package com.brisato.lib.view;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.utils.BrisatoRecomdService;

/**
 * One screen of InfoActivity: it builds its views and gets the activity's input.
 */
public interface IView {

	void initViews();

	boolean handleBrisatoControllerInput(ControllerKeyEvent event);

	boolean handleGoogleInput(KeyEvent event);

	boolean handleTouchInput(MotionEvent event);

	void setControllerService(ControllerService service);

	void setRecomdService(BrisatoRecomdService service);

	void onDestory();
}
