package com.lormeren.mobile.ads;

import android.util.Log;

/**
 * The extension's logger. Messages go to android.util.Log while logging is enabled, which it is
 * until setEnabled(false); ExtensionContext switches it off when it is created and the
 * ActionScript side can switch it back on through setLogEnabled.
 */
public class GLog {

	private static boolean enabled = true;

	public static void setEnabled(boolean enabled) {
		GLog.enabled = enabled;
	}

	public static void d(String tag, String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}

	/**
	 * Debug line for timer figures (next exhibition, remaining time).
	 */
	public static void df(String tag, String message) {
		d(tag, message);
	}

	public static void i(String tag, String message) {
		if (enabled) {
			Log.i(tag, message);
		}
	}

	public static void e(String tag, String message, Throwable throwable) {
		if (enabled) {
			Log.e(tag, message, throwable);
		}
	}

}
