package com.ixravia.utils.ttsutils;

import android.os.SystemClock;

public class CommonUtils {

	private static long lastClickTime;

	/**
	 * 防止重复点击: 距上次点击不到 500 毫秒时返回 true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		boolean fast = lastClickTime != 0 && time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}
}
