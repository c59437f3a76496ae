/*
 * Reads and writes string values in one private preferences file named by prefName, opening it
 * through the stored Context on each call. A missing key reads as "", and each put is committed
 * synchronously.
 */
package com.lornerex.gamestrategy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
	private static String prefName="cn.qihoo.commonstrategy.giftpref";
   private Context context;
   public SharedPrefs(Context context){
	   this.context = context;
   }
   public String get(String key){
	   SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	   return preferences.getString(key,"");
   }
   public void put(String key,String value){
	   SharedPreferences p = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	   p.edit().putString(key, value).commit();
	   
   }
}
