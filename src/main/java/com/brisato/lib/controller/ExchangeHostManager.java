package com.brisato.lib.controller;

import java.util.List;

/**
 * 控制客户端的管理信息
 */
public interface ExchangeHostManager {
	
	/**
	 * 获取所有的客户端列表
	 * @return
	 */
	public List<ExchangeUnit> getRemoteClientList();
	
	/**
	 * 判断一个客户端是否是本机
	 * @param client
	 * @return 是本机时为true,否则为false
	 */
	public boolean isSelfClient(ExchangeUnit client);
	
	/**
	 * 设置一个客户端是否是可处理客户端
	 * @param client
	 * @param enable
	 */
	public void setEnableClient(ExchangeUnit client,boolean enable);
	
	/**
	 * 更新当前容器信息
	 * @param info
	 */
	public void updateInfo(String info);
	
	/**
	 * 向客户端发送一条自定义数据的接口
	 * @param client
	 * @param data
	 */
	public void sendCustomData(ExchangeUnit client,byte[] data);
	
	/**
	 * 广播自定义消息给所有客户端
	 * @param data
	 */
	public void broadcastCustomData(byte[] data);
	
	/**
	 * 获取端上反馈接口
	 * @return
	 */
	public ExchangeFeedbackService getExchangeFeedbackService();
	
	/**
	 * 设置自定义数据监听
	 * @param customDataListener
	 */
	public void setCustomDataListener(OnCustomDataListener customDataListener);
	
	/**
	 * 检查状态客户端是否在生存
	 */
	public void checkServiceAlive();
	
	/**
	 * 检查当前客户端连接状态
	 */
	public void checkExchangeService();
}
