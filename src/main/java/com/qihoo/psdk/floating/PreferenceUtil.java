/*
 * Stores and reads strings in the private qhpush_session_info SharedPreferences file.
 */
package com.qihoo.psdk.floating;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	
	private static String prefTag = "QPreference";
	
	public static void putString2(Context context, String key, String value){
		SharedPreferences preferences = context.getSharedPreferences("qhpush_session_info", Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the caller until the file is saved.
		preferences.edit().putString(key, value).commit();
	}
	
	public static String getString2(Context context, String key, String defValue){
	  SharedPreferences preferences = context.getSharedPreferences("qhpush_session_info", Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}
}
