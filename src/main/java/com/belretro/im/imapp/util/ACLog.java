/*
 * Wraps android.util.Log under the fixed "acmed" tag, except where log takes its own tag, writing
 * only while the public, changeable DEBUG flag is true.
 */
package com.belretro.im.imapp.util;

import android.util.Log;

/**
 * 日志工具类
 * 
 */
public class ACLog {

	public static boolean DEBUG = true;
	
	public static final String LOG_TAG = "acmed";

	public static final void error(String log) {
		if (DEBUG) {
			// Appending "" turns a null message into the text "null" before it is logged.
			Log.e(LOG_TAG, log +"");
		}
	}

	public static final void warn(String log) {
		if (DEBUG) {
			Log.w(LOG_TAG, log);
		}
	}

	public static final void logv(String log) {
		if (DEBUG) {
			Log.v(LOG_TAG, log);
		}
	}

	public static final void log(String tag, String log) {
		if (DEBUG) {
			Log.i(tag, log);
		}
	}

	public static final void log(String log) {
		if (DEBUG) {
			Log.i(LOG_TAG, log);
		}
	}
	
	public static final void analytics(String log) {
		if (DEBUG) {
			Log.d(LOG_TAG, log);
		}
	}

}
