/*
 * Mutable holder for one special-key mapping: the special key code, a threshold, the matching
 * brisato and Google key codes, and an action. All five are ints that stay zero until set.
 */
package com.brisato.lib.controller;

public class SpecKey {
	private int spec_key;				// 特殊按键
	private int threshold;				// 阈值
	private int brisato_key;				// 尼比鲁按键
	private int google_key;				// 谷歌按键
	private int action;					// 动作
	
	public int getSpecKey() {
		return spec_key;
	}
	public void setSpecKey(int spec_key) {
		this.spec_key = spec_key;
	}
	public int getThreshold() {
		return threshold;
	}
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
	public int getBrisatoKey() {
		return brisato_key;
	}
	public void setBrisatoKey(int brisato_key) {
		this.brisato_key = brisato_key;
	}
	public int getGoogleKey() {
		return google_key;
	}
	public void setGoogleKey(int google_key) {
		this.google_key = google_key;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	@Override
	public String toString() {
		return "SpecKey [spec_key=" + spec_key + ", threshold=" + threshold
				+ ", brisato_key=" + brisato_key + ", google_key=" + google_key
				+ ", action=" + action + "]";
	}
	
	
}
