package com.brisato.lib.feedback;

/**
 * Told whether the feedback app's service was bound.
 */
public interface OnFeedbackServiceListener {
	void onFeedbackServiceReady(boolean isSucc);
}
