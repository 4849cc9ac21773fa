/*
 * Wraps android.util.Log behind one static flag; every method forwards its tag, message and
 * optional throwable only while logging is true, and otherwise does nothing.
 */
package com.dr.patterns.util;

import android.util.Log;

/**
 * Simple class used to log messages. Useful if messages need to be disabled. 
 * 
 * 
 */
public class LogUtil {

	/**
	 * Nothing in this class sets it, so every call returns without logging unless this initial
	 * value is changed.
	 */
	private static boolean logging = false;
	

	public static void e(String strTag, String strMessage) {
		if(logging) {
			Log.e(strTag, strMessage);
		}
	}	
	
	public static void e(String strTag, String strMessage, Throwable tr) {
		if(logging) {
			Log.e(strTag, strMessage, tr);
		}
	}

	public static void w(String strTag, String strMessage) {
		if(logging) {
			Log.e(strTag, strMessage);
		}
	}	
	
	public static void w(String strTag, String strMessage, Throwable tr) {
		if(logging) {
			Log.e(strTag, strMessage, tr);
		}
	}	
	
	public static void i(String strTag, String strMessage) {
		if(logging) {
			Log.e(strTag, strMessage);
		}
	}	

	public static void d(String strTag, String strMessage) {
		if(logging) {
			Log.e(strTag, strMessage);
		}
	}
	
}
