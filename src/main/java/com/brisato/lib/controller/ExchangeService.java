/*
 * Declares the operations of a controller exchange transport. These cover choosing a target
 * client, and sending pose, key, sensor, stick, spec, skeleton and custom data. They also cover
 * registering listeners for feedback, custom data, client lists and state.
 */
package com.brisato.lib.controller;

import com.brisato.lib.spec.SpecEvent;

public interface ExchangeService {

	public void destroyService();

	public boolean setTargetClient(String address, int port);
	
	public boolean setTargetClient(ExchangeUnit client);
	
	public void sendPoseEvent(PoseEvent e);
	
	public void sendSpecEvent(SpecEvent specEvent);
	
	public void sendControllerKeyEvent(ControllerKeyEvent e);
	
	public void sendAccEvent(AccEvent e);
	
	public void sendGyroEvent(GyroEvent e);

	public void sendStickEvent(StickEvent e);
	
	public void sendCustomData(byte[] data);

	public void setPlayer(int player);
	
	public int getPlayer();

	public void setFeedbackListener(OnExchangeFeedbackListener l);

	public void setCustomDataListener(OnCustomDataListener l);

	public void refreshExchangeClientList(OnExchangeListListener l);
	
	public void refreshAllInOneClientList(OnExchangeListListener l, long timeoutMillis);

	/**
	 * Overloads the one-argument refresh with an explicit timeout in milliseconds, and reports
	 * results to the given listener.
	 */
	public void refreshExchangeClientList(
			OnExchangeListListener l, long timeoutMillis);

	public ExchangeUnit getCurrentClient();
	
	public void setEnableRelayController(boolean enable);
	
	public boolean isEnableRelayController();
	
	public void setOnExchangeStateListener(OnExchangeStateListener l);
	
	public void sendSkeletonHand(SkeletonHand hand);

	public void setEnable(boolean enable);
}
