/*
 * Carries one VR ad request: the caller's ids and dimension, the load listener, device and app
 * details, and retry counters that VRShowNetworkManager raises. createNetwork builds the ad fetch
 * task and createStatNetwork builds the stats report. Both refill the device fields from the
 * context on every call, attach this object to the task and tag it with a token built from the
 * context. The remaining methods are plain accessors. The constructor stores nothing, so device
 * fields keep their defaults until one of the two builders runs.
 */
package com.brisato.vr.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.brisato.lib.controller.BrisatoCheckUtil;
import com.brisato.lib.vr.BrisatoVRView;
import com.brisato.lib.vr.OnAdLoadListener;

@SuppressWarnings("unused")
public class VRShowRequest {
	// SDK当前版本
	int sdkversion = 0;
	// Android当前版本
	int androidversion = 0;

	String androidVersionName = "";
	String userId;
	String appVersion = "";
	String packageName = "";
	String model;

	String session;

	String lang;
	String imageFormat = "img";
	String platform = "android";
	String channel;
	/**
	 * Both default to "0" and go out as the comid and appid parameters of fetch, stats and result
	 * tasks unless getShownInfo or a setter replaces them.
	 */
	String comId = "0";
	String appId = "0";
	String agent = "";
	
	// 手机运营商
	String carrier;
	// 运营商代码
	int carrierCode;
	// 年龄
	int age;
	// 性别
	int male;
	String keywords;
	/**
	 * Set by VRShowNetworkManager.getShownInfo, then sent by createStatNetwork and in each result
	 * notice.
	 */
	long timestamp;
	/**
	 * Sent as the message parameter of result notices, and null until setResMsg is called.
	 */
	String res_msg;

	/**
	 * retry_check counts fetch retries, retry_check_nvr counts stats-report retries and
	 * retry_notify_res_nvr counts result-notice retries; each is raised by the matching retry
	 * method in VRShowNetworkManager.
	 */
	int retry_check = 0;
	int retry_check_nvr = 0;
	int retry_notify_res_nvr = 0;
	int retry_download_img = 0;
	int retry_download_beacons = 0;

	String devIp;
	int height = 480;
	int width = 320;
	// 像素比
	float dimenDpi = 1.0f;
	int maxWidth = 1920;
	int maxHeight = 1080;
	// 广告尺寸限制
	boolean dimenstrict = false;
	// google广告ID
	String googleAdId;
	boolean googleDnt = false;
	BrisatoVRView.AdDimen dimen;

	OnAdLoadListener listener;

	/**
	 * The context is not kept; device fields are filled in later by createNetwork or
	 * createStatNetwork.
	 */
	public VRShowRequest(Context ctx) {

	}

	public int getSdkversion() {
		return sdkversion;
	}

	public void setSdkversion(int sdkversion) {
		this.sdkversion = sdkversion;
	}

	public int getAndroidversion() {
		return androidversion;
	}

	public void setAndroidversion(int androidversion) {
		this.androidversion = androidversion;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getAndroidVersionName() {
		return androidVersionName;
	}

	public void setAndroidVersionName(String androidVersionName) {
		this.androidVersionName = androidVersionName;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getImageFormat() {
		return imageFormat;
	}

	public void setImageFormat(String imageFormat) {
		this.imageFormat = imageFormat;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public float getDimenDpi() {
		return dimenDpi;
	}

	public void setDimenDpi(float dimenDpi) {
		this.dimenDpi = dimenDpi;
	}

	public boolean isDimenstrict() {
		return dimenstrict;
	}

	public void setDimenstrict(boolean dimenstrict) {
		this.dimenstrict = dimenstrict;
	}

	public String getGoogleAdId() {
		return googleAdId;
	}

	public void setGoogleAdId(String googleAdId) {
		this.googleAdId = googleAdId;
	}

	public boolean isGoogleDnt() {
		return googleDnt;
	}

	public void setGoogleDnt(boolean googleDnt) {
		this.googleDnt = googleDnt;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public int getCarrierCode() {
		return carrierCode;
	}

	public void setCarrierCode(int carrierCode) {
		this.carrierCode = carrierCode;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public int getMale() {
		return male;
	}

	public void setMale(int male) {
		this.male = male;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getComId() {
		return comId;
	}

	public void setComId(String comId) {
		this.comId = comId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getDevIp() {
		return devIp;
	}

	public void setDevIp(String devIp) {
		this.devIp = devIp;
	}

	public BrisatoVRView.AdDimen getDimen() {
		return dimen;
	}

	public void setDimen(BrisatoVRView.AdDimen dimen) {
		this.dimen = dimen;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getResMsg() {
		return res_msg;
	}

	public void setResMsg(String res_msg) {
		this.res_msg = res_msg;
	}

	/**
	 * The constant order is part of what gets sent. Notify tokens store the ordinal,
	 * retryNotifyShowResult reads it back with values()[n], and getOPType's codes follow the same
	 * order. Inserting or reordering constants therefore changes what pending tokens mean.
	 */
	public enum OP_TYPE {
		CHECK, DOWNLOAD_IMG, DOWNLOAD_BEACONS, SHOW
	}

	/**
	 * A null dimension falls back to the same string as FULL_480_320. Any constant without a case
	 * here leaves the result null, which then goes out as the dimension parameter.
	 */
	public String getDimenStr() {

		if (dimen == null)
			return "full_480x320";
		String ret = null;
		switch (dimen) {

		case FULL_640_960:
			ret = "full_640x960";
			break;

		case FULL_960_640:
			ret = "full_960x640";
			break;

		case FULL_320_480:
			ret = "full_320x480";
			break;

		case FULL_480_320:
			ret = "full_480x320";
			break;
		case FULL_1024_768:
			ret = "full_1024x768";
			break;
		case FULL_768_1024:
			ret = "full_768x1024";
			break;
		}
		return ret;
	}

	/**
	 * @param context
	 * @return 返回网络请求对象，context为空时返回null
	 */
	@SuppressLint("NewApi")
	public NetworkTask createNetwork(Context context) {
		if (context == null)
			return null;

		NetworkTask task = new NetworkTask(VRShowUrls.NET_TASK_CHECK_SHOWINFO);

		// Overwrites age, male, carrier and platform on every call, so earlier setter values for
		// them are lost. As a result, age is sent as demo_age "-1" and carrier as "unknown".
		age = -1;
		androidversion = BrisatoCheckUtil.getAndroidVersion();
		androidVersionName = BrisatoCheckUtil.getAndroidVersionName();
		appVersion = BrisatoCheckUtil.getAppVersionName(context);
		carrier = "unknown";
		platform = "android";
		userId = VRShowManager.getDeviceId(context);
		male = 1;
		packageName = context.getPackageName();
		// sdkversion is fixed at 120 here and in createStatNetwork, but only the stats task sends
		// it.
		sdkversion = 120;
		lang = BrisatoCheckUtil.getCurrentLang(context);
		devIp = VRShowNetworkManager.getLocalHostIp();
		agent = System.getProperty("http.agent");
		// 设备型号
		model = Build.MODEL;

		// The request rides on the task as attach. The token is "getvrshow:" plus
		// context.toString(), so every fetch made with one context carries the same token.
		task.attach = this;
		task.token = "getvrshow:" + context.toString();
		task.addPara("comid", comId);
		task.addPara("appid", appId);
		task.addPara("agent", agent);
		task.addPara("devip", devIp);
		task.addPara("deviceid", userId);
		task.addPara("dimension", getDimenStr());
		task.addPara("google_adid", googleAdId);
		task.addPara("format", imageFormat);
		task.addPara("device_model", model);
		task.addPara("device_os", platform + " " + androidVersionName);
		task.addPara("language", lang);
		task.addPara("carrier", carrier);
		// carrierCode is not set here, so it is sent as whatever setCarrierCode stored, 0 by
		// default.
		task.addPara("carrier_code", String.valueOf(carrierCode));
		task.addPara("demo_age", String.valueOf(age));

		return task;

	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Unlike createNetwork, this has no null check, so context must be non-null because
	 * getPackageName is called on it. It leaves age and male alone and adds timestamp, sdkversion
	 * and packagename. Model and OS go out under the keys devicemodel and deviceos rather than
	 * device_model and device_os.
	 */
	public NetworkTask createStatNetwork(Context context) {
		NetworkTask task = new NetworkTask(
				VRShowUrls.NET_TASK_CHECK_SHOWINFO_NBR);
		androidversion = BrisatoCheckUtil.getAndroidVersion();
		androidVersionName = BrisatoCheckUtil.getAndroidVersionName();
		appVersion = BrisatoCheckUtil.getAppVersionName(context);
		carrier = "unknown";
		platform = "android";
		userId = VRShowManager.getDeviceId(context);
		packageName = context.getPackageName();
		sdkversion = 120;
		lang = BrisatoCheckUtil.getCurrentLang(context);
		devIp = VRShowNetworkManager.getLocalHostIp();
		agent = System.getProperty("http.agent");
		// 设备型号
		model = Build.MODEL;

		task.attach = this;
		// The getvrshow_nvr prefix keeps stats tokens apart from fetch tokens made with the same
		// context.
		task.token = "getvrshow_nvr:" + context.toString();

		task.addPara("comid", comId);
		task.addPara("appid", appId);
		task.addPara("agent", agent);
		task.addPara("devip", devIp);
		task.addPara("deviceid", userId);
		task.addPara("dimension", getDimenStr());
		task.addPara("google_adid", googleAdId);
		task.addPara("format", imageFormat);
		task.addPara("devicemodel", model);
		task.addPara("deviceos", platform + " " + androidVersionName);
		task.addPara("language", lang);
		// This is whatever getShownInfo stored, or 0 for a request not built through it.
		task.addPara("timestamp", String.valueOf(timestamp));
		task.addPara("sdkversion", String.valueOf(sdkversion));
		task.addPara("packagename", packageName);
		return task;

	}
}
