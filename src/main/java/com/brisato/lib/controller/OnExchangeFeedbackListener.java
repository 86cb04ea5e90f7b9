package com.brisato.lib.controller;

import com.brisato.lib.feedback.FeedbackData;
import com.brisato.lib.feedback.FeedbackEventData;
import com.brisato.lib.feedback.FeedbackMotorData;

/**
 * Receives feedback data sent over the exchange.
 */
public interface OnExchangeFeedbackListener {
    void onRevFeedbackData(ExchangeUnit unit, FeedbackData data);

    void onFeedbackEventStart(ExchangeUnit unit, FeedbackEventData data);

    void onFeedbackEventEnd(ExchangeUnit unit, FeedbackEventData data);

    void onFeedbackMotor(ExchangeUnit unit, FeedbackMotorData data);
}
