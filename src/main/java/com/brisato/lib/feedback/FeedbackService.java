package com.brisato.lib.feedback;

/**
 * Force feedback for a game: motors, pose and speed state, and timed events, sent to the feedback
 * app and mirrored to the LAN exchange.
 */
public interface FeedbackService {

	boolean isServiceEnable();

	boolean startMotor(int playerOrder, int pos, long duration);

	boolean startMotor(int playerOrder, int pos, long duration, float strength);

	void stopMotor(int playerOrder, int pos);

	void setPoseState(int player, float x, float y, float z, float yaw, float roll, float pitch);

	void setSpeed(int player, float speed, float gspeed);

	void setSpeed(int player, float[] speed, float[] gspeed);

	/** Sends the stored state of every player once. */
	void syncOnce();

	void startEvent(int player, int id, float strength);

	void startEvent(int player, int id, float[] axis, float strength);

	void endEvent(int player, int id);

	void syncFeedbackData(FeedbackData[] data);
}
