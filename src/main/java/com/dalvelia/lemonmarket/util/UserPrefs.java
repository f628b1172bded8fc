/*
 * Stores string values in one private preferences file that is opened lazily from the application
 * instance. Each write uses commit, so it finishes before the call returns, and a missing key
 * reads as "" through getValue.
 */
package com.dalvelia.lemonmarket.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvelia.lemonmarket.HCHCApplication;

public class UserPrefs {

	private static SharedPreferences prefs;
	
	
	public static String getValue(String KEY){
		return getPrefs().getString(KEY, "");
	}
	
	
	public static void clearAll(){
		getPrefs().edit().clear().commit();
	}
	
	
	public static void putValue(String KEY,String value){
		getPrefs().edit().putString(KEY, value).commit();
	}
	
	private static SharedPreferences getPrefs(){
		if (prefs == null)
			prefs = HCHCApplication.getInstance().getSharedPreferences("user_info_pre", Context.MODE_PRIVATE);
		return prefs;
	}
	
	public static String getValueOrDefault(String key,String defaultValue){
		return getPrefs().getString(key, defaultValue);
	}
}
