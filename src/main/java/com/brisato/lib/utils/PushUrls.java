package com.brisato.lib.utils;

import android.content.Context;

public class PushUrls  implements IUrl{
	
	private static String sMsgUrl="http://www.alpha-games.example:8080/";
	private static String sBaseUrl="http://push.alpha-games.example:8080/";
	private static String sTestUrl = "http://test.beta-games.example:8080/";
	
	protected static String sProjectUrl="BrisatoPropell";
	
	/**
	 * Domain name address.
	 */
	protected static String donmainAddr="http://push.alpha-games.example/";
	
	/**
	 * IP Address.
	 */
	protected static String ipAddr="http://push.alpha-games.example/";
	
	private static String sBrisatoBaseUrl="http://www.beta-games.example:8080/";		//外网
	private static String sTestBaseUrl = "http://203.0.113.10:80/";			//内测服务器
	protected static String sBrisatoProUrl="Brisato/";
	
	/**
	 * setDomain
	 */
	@Override
	public void setDomain(String domainAddr){
		// The field is static, so the new domain applies to every instance.
		donmainAddr=domainAddr;
	}
	
	/**
	 * setProject
	 */
	@Override
	public void setProjName(String projName) {
		sProjectUrl = projName;
	}
	
	public static final int NET_TASK_CHECK=0;
	public static final int NET_TASK_GET_MSG=1;
	public static final int NET_TASK_GET_IMG=2;
	public static final int NET_TASK_GET_FILE=3;
	public static final int NET_TASK_GET_BIG_IMG=4;
	public static final int NET_TASK_GET_GID=5;
	public static final int NET_TASK_SEND_STAT=6;
	public static final int NET_TASK_GET_TOUCHMAP=7;
	public static final int NET_TASK_CHECK_INSTALL=8;
	public static final int NET_TASK_GET_BRISATO=9;
	public static final int NET_TASK_GET_KEYMAP=10;
	public static final int NET_TASK_CHECK_KEYMAP_UPDATE=11;
	
	/**
	 * Get the url of a net task.
	 * @param mission -one of the NET_TASK_* values.
	 * @return url, or null for an unknown task.
	 */
	@Override
	public String getUrl(int mission) {
		String url=null;
		// The test switch overwrites the static fields themselves. Once it has been seen, every
		// later call and every instance stays on the test URL, even if the flag is cleared. It
		// also replaces any address set through setAvailableAddress.
		if(BrisatoConfig.getInstance().TEST_SERVER){
			sMsgUrl=sTestUrl;
			sBaseUrl=sTestUrl;
		}
		switch(mission){
			case NET_TASK_CHECK:
				// This is the only task built on sMsgUrl, so setAvailableAddress and
				// setFirstAddress do not change it. The URL is base + project name +
				// "/checkpushmessage".
				url=sMsgUrl+sProjectUrl+"/checkpushmessage";
				break;
			case NET_TASK_GET_MSG:
				url=sBaseUrl+sProjectUrl+"/getpushmessage";
				break;
			case NET_TASK_GET_IMG:
				url=sBaseUrl+sProjectUrl+"/getpushimg";
				break;
			case NET_TASK_GET_FILE:
				// This task yields an empty string rather than null.
				url="";
				break;
			case NET_TASK_GET_BIG_IMG:
				url=sBaseUrl+sProjectUrl+"/getpushbigimg";
				break;
			case NET_TASK_GET_GID:
				url=sBaseUrl+sProjectUrl+"/getCountId";
				break;
			case NET_TASK_SEND_STAT:
				url=sBaseUrl+sProjectUrl+"/addOperationRecord";
				break;
			case NET_TASK_GET_TOUCHMAP:
			case NET_TASK_GET_KEYMAP:
			case NET_TASK_CHECK_KEYMAP_UPDATE:
				// These tasks use a separate base and project prefix, which setProjName and the
				// address setters do not affect.
				url=getURL(mission);
				break;
			case NET_TASK_CHECK_INSTALL:
				url=sBaseUrl+sProjectUrl+"/checkIsOpen";
				break;
			case NET_TASK_GET_BRISATO:
				url=sBaseUrl+sProjectUrl+"/findPlatformApkURL";
				break;
		}
		// A mission not listed above returns null.
		return url;
	}
	
	/**
	 * @return to get Brisato pro urls
	 */
	public String getURL(int mission){
		String url=null;
		if(BrisatoConfig.getInstance().TEST_SERVER){
			// Like getUrl, this permanently replaces the static base once the test flag is seen.
			sBrisatoBaseUrl=sTestBaseUrl;
		}
		switch(mission){
			case NET_TASK_GET_TOUCHMAP:
				url=sBrisatoBaseUrl+sBrisatoProUrl+"game/TouchSimulateCheckAction";
				break;
			case NET_TASK_GET_KEYMAP:
				url=sBrisatoBaseUrl+sBrisatoProUrl+"app/loadControllerKeyMap";
				break;
			case NET_TASK_CHECK_KEYMAP_UPDATE:
				url=sBrisatoBaseUrl+sBrisatoProUrl+"app/CheckControllerKeyMapUpdateTimeAction";
				break;
		}
		return url;
	}
	
	/**
	 * @return always null.
	 */
	@Override
	public String getCheckUrl(){
		return null;
	}
	
	/**
	 * @return the {@link #donmainAddr}
	 */
	@Override
	public String getDomain(){
		return  this.donmainAddr;
	}
	/**
	 * @return the {@link #ipAddr}
	 */
	@Override
	public String getIPAddress(){
		return ipAddr;
	}
	
	/**
	 * Sets {@link #sBaseUrl} to the given address.
	 */
	@Override
	public void setAvailableAddress(String address){
		// This changes the base of every task that uses sBaseUrl, except the check task.
		sBaseUrl=address;
	}
	
	/**
	 * To get the first address.
	 * @param context -not used,because in the method it doesn't use this parameter.
	 * @return {@link #sBaseUrl}
	 */
	@Override
	public String getFirstAddress(Context context){
		return this.sBaseUrl;
	}
	
	/**
	 * To set the first address.
	 * @param firstAddress -equals to {@link #sBaseUrl}
	 */
	@Override
	public void setFirstAddress(Context context,String firstAddress){
		sBaseUrl=firstAddress;
	}
}
