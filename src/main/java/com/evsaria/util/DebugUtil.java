/*
 * Logs to Logcat: errors always, and debug messages only while DEBUG is true.
 */
package com.evsaria.util;

import android.util.Log;

public class DebugUtil {
	/**
	 * Public and mutable, so any code can turn debug logging on at run time.
	 */
	public static boolean DEBUG = false;

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
}
