package com.brisato.lib.utils;

public class R {
	public static final class string {
		public static final int cancel_download = 0;
		public static final int download_failed = 1;
		public static final int downloading = 2;
		public static final int downloading_games = 3;
		public static final int downloading_update = 4;
		public static final int loading = 6;
		public static final int push_ad_tip = 7;
		public static final int push_update = 8;
		public static final int retry = 9;
		public static final int update = 10;
		public static final int warning = 11;
	}
}
