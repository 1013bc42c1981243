package com.ixravia.utils.ttsutils;

import android.os.SystemClock;

/**
 * Debounces taps with one static timestamp shared by every caller, so a tap on one button also
 * blocks a quick tap on another.
 */
public class CommonUtils {

	private static long lastClickTime;

	/**
	 * 防止重复点击: 距上次点击不到 500 毫秒时返回 true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long timeD = time - lastClickTime;
		// A rejected tap leaves lastClickTime alone: taps at 0, 300 and 600 ms give false, true,
		// false.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
