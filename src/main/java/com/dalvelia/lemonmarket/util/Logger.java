package com.dalvelia.lemonmarket.util;

import android.util.Log;

/**
 * Logging function wrapper
 * 
 */
public class Logger {
	
	 /**
	  * When false, every method returns without logging; warnTagged checks this flag itself and
	  * then again inside warn.
	  */
	 public static boolean enabled = true;
	 private static String TAG = "loginfo";
	 
	/**
	   * Warning level logging. 
	   * 
	   * @param log message
	   */
	public static void warn(Object log) {
		if(enabled)
			Log.w(TAG, log.toString());
	}
	
	public static void warnTagged(String tag,String log) {
		if(enabled)
			warn(tag+":"+log);
	}
	
	/**
	   * Error level logging. 
	   * 
	   * @param log
	   */
	public static void error(Object log) {
		 if(enabled)
			Log.e(TAG, log.toString());
	}
}
