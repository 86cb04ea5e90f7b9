package com.brisato.lib.utils;

import android.content.Context;

import com.brisato.lib.BTUtil;

/**
 * The SDK's texts in code (the SDK ships no res folder), indexed by the ids of utils.R.string;
 * Chinese when the device language is Chinese, English otherwise.
 */
public class BrisatoResources {
	static final String[] ZH = { "取消下载", "下载失败", "正在下载", "正在下载游戏", "正在下载更新", "",
			"正在加载...", "按确认键查看详情，按其他键返回", "立即更新", "重试", "更新", "提示" };
	static final String[] EN = { "Cancel download", "Download failed", "Downloading", "Downloading games",
			"Downloading update", "", "Loading...", "Press OK for details, any other key to go back",
			"Update now", "Retry", "Update", "Warning" };

	public static String getString(Context context, int id) {
		String[] table = BTUtil.getCurrentLangType(context, true) == 1 ? ZH : EN;
		if (id < 0 || id >= table.length) return "";
		return table[id];
	}
}
