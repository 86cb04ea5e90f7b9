package com.brisato.lib.controller;

import com.brisato.lib.feedback.FeedbackData;
import com.brisato.lib.feedback.FeedbackEventData;
import com.brisato.lib.feedback.FeedbackMotorData;

/**
 * 端上反馈接口
 */
public interface ExchangeFeedbackService {

	/**
	 * 同步数据
	 * 
	 * @param data
	 */
	public void syncFeedbackData(FeedbackData data);

	/**
	 * 启动事件反馈事件
	 * 
	 * @param event
	 */
	public void startFeedbackEvent(FeedbackEventData event);

	/**
	 * 停止事件反馈事件
	 * 
	 * @param event
	 */
	public void stopFeedbackEvent(FeedbackEventData event);

	/**
	 * 触发马达数据
	 * 
	 * @param data
	 */
	public void sendFeedbackMotor(FeedbackMotorData data);

}
