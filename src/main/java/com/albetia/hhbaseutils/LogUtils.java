/*
 * Thin wrappers over android.util.Log at debug, info and error levels; logError also logs the
 * throwable's stack trace.
 */
package com.albetia.hhbaseutils;

import android.util.Log;

public class LogUtils {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logError(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
