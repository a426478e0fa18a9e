package com.dorveria.handshake.common;

import android.util.Log;

/**
 * @description This class is for debug log.
 * 
 */
public final class DebugLog {

	// Never assigned, so it stays 0 and every method below logs nothing.
	private static int logLevel;

	public static void debug(String tag, String msg) {
		// Log.DEBUG is 3, so debug needs a logLevel of 4 or more, error needs 3, and info and warn
		// need 2.
		if (logLevel > Log.DEBUG) {
			Log.d(tag, "DEBUG_GUOKR: " + msg);
		}
	}

	public static void error(String tag, String msg) {
		if (logLevel > 2) {
			Log.e(tag, "DEBUG_GUOKR: " + msg);
		}
	}

	public static void info(String tag, String msg) {
		if (logLevel > 1) {
			Log.i(tag, "DEBUG_GUOKR: " + msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (logLevel > 1) {
			Log.w(tag, "DEBUG_GUOKR: " + msg);
		}
	}

}
