package com.brisato.lib.vr;

/**
 * Callback for requestAdShow that carries the request result and the ad info.
 */
public interface OnAdLoadListener {
	/**
	 * 广告请求结果回调
	 * @param result 广告请求结果
	 * @param info 封装广告的信息
	 */
	public void OnAdResult(NVRShowInfo.NVR_SHOW_RESULT result, NVRShowInfo info);
}
