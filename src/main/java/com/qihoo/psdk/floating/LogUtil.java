/*
 * Wraps android.util.Log so that messages and stack traces are printed only when
 * DebugFlags.logEnabled is true. Errors log at error level and Exceptions at warn level, each with
 * its stack trace.
 */
package com.qihoo.psdk.floating;

import android.util.Log;

import com.qihoo.gamead.DebugFlags;

public class LogUtil {

	public static void logError(String tag, Error e) {

		if (DebugFlags.logEnabled) {
			e.printStackTrace();
			Log.e(tag, "err: " + e.toString());
		}
	}

	public static void logException(String tag, Exception e) {

		if (DebugFlags.logEnabled) {
			e.printStackTrace();
			Log.w(tag, "ex: " + e.toString());
		}
	}
	
	public static void debug(String tag, String msg){
		if (DebugFlags.logEnabled) {
			Log.d(tag, msg);
		}
	}
	
	public static void warn(String tag, String msg){
		if (DebugFlags.logEnabled) {
			Log.w(tag, msg);
		}
	}
	
	public static void error(String tag, String msg){
		if (DebugFlags.logEnabled){
			Log.e(tag, msg);
		}
	}
}
