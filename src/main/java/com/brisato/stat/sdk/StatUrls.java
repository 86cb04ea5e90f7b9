package com.brisato.stat.sdk;

/**
 * 统计服务器地址
 */
public class StatUrls {

	private static String domainAddr = "http://stat-sdk.example:8080";

	public static void setDomain(String domain) {
		domainAddr = domain;
	}

	/**
	 * @param type 1：上传统计数据
	 */
	public static String getURL(int type) {
		switch (type) {
		case 1:
			return domainAddr + "/statistics/upload";
		default:
			return null;
		}
	}
}
