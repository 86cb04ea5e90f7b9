package com.brisato.vr.utils;

import android.content.Context;

public interface IUrl {
	/**
	 * 设置项目名称
	 * @param projName
	 */
	public void setProjName(String projName);
	/**
	 * 获取第一个URL地址
	 * @param context
	 * @return
	 */
	public String getFirstAddress(Context context);
	/**
	 * 设置第一个地址
	 * @param context
	 * @param url
	 */
	public void setFirstAddress(Context context,String url);
	/**
	 * 获取地址
	 * @param index
	 * @return
	 */
	public String getUrl(int index);
	/**
	 * 使用的地址.
	 * @param url
	 */
	public void setAvailableAddress(String url);
	/**
	 * 
	 * 获取ServerIP
	 * @return
	 */
	public String getIPAddress();
	/**
	 * 得到检查网络的url地址
	 * @return
	 */
	public String getCheckUrl();
	/**
	 * 设置域名
	 * @param domain
	 */
	public void setDomain(String domain);
	public String getDomain();
}
