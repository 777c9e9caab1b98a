/*
 * Passes a tag and message straight to Android's Log at debug or info level.
 */
package com.dorlarel.feimang.util;

import android.util.Log;

/**
 * 日志输出
 */
public class MyLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
