/*
 * Forwards info and error messages to the Android log. A null message is logged as the text
 * "null".
 */
package com.dalrefen;

import android.util.Log;

/**
 * Log output of the SDK, through android.util.Log.
 */
public class AppLog {
	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
