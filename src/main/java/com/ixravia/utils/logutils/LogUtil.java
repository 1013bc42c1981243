/*
 * Wraps android.util.Log behind one static switch: while isDebug is true, e logs at error level
 * under the shared tag and i logs at info level under the tag it is given. A null message prints
 * as "null".
 */
package com.ixravia.utils.logutils;

import android.util.Log;

/**
 * 日志打印工具, 打印开关和标签由 BetApplication 设置
 */
public class LogUtil {

	private static boolean isDebug = true;
	private static String tag = "LogUtil";

	public static void init(boolean debug) {
		isDebug = debug;
	}

	public static void setTag(String logTag) {
		tag = logTag;
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String logTag, String msg) {
		if (isDebug) {
			Log.i(logTag, String.valueOf(msg));
		}
	}
}
