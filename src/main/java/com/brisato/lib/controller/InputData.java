/*
 * Result holder for a text input request: the entered content plus one of the result codes
 * RES_DONE, RES_CLOSE or RES_ERROR.
 */
package com.brisato.lib.controller;

public class InputData {
	private String content;
	/**
	 * A new instance has code 0, which equals RES_CLOSE.
	 */
	private int resCode;
	public static final int RES_CLOSE = 0;// 取消输入
	public static final int RES_DONE = 1;// 完成
	public static final int RES_ERROR = -1;// 错误无法输入

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getResCode() {
		return resCode;
	}

	public void setResCode(int resCode) {
		this.resCode = resCode;
	}

}
