/*
 * Turns push message text into a PushMessageInfo in three nested steps. The outer JSON gives the
 * version and type, its "data" string is parsed again into PushData, and that object's
 * "notification_content" string is parsed into PushNotification. Each step catches its own errors
 * and returns whatever it had filled so far.
 */
package com.qihoo.gamehome.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.qihoo.psdk.floating.LogUtil;

public class PushMsgParser {
	public static final PushMessageInfo parsePushMsg(String msg){
		PushMessageInfo ret = new PushMessageInfo();
		try {
			JSONObject json = new JSONObject(msg);
			ret.minVersion = json.optInt("min_version",Integer.MAX_VALUE);
			ret.msgType = json.optInt("msg_type",1);
			// If the outer text fails to parse, data stays null. A missing "data" key gives an
			// empty string that fails inside parsePushData, which then returns a PushData with
			// null forPkg and false needNotification.
			ret.data = parsePushData(json.optString("data"));
			
		} catch (JSONException e) {
			LogUtil.logException("JsonParse", e);
			e.printStackTrace();
		}catch (Exception e) {

		}
		return ret;
	}
	
	public static final PushData parsePushData(String data){
		PushData ret = new PushData();
		try {
			JSONObject json = new JSONObject(data);
			ret.forPkg = json.optString("for_pkg");
			ret.needNotification = json.optBoolean("need_notification");
			ret.notification = parseNotification(json.optString("notification_content"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static final PushNotification parseNotification(String data){
		PushNotification ret = new PushNotification();
		try {
			JSONObject json = new JSONObject(data);
			ret.clickUrl = json.optString("click_url");
			// When the object parses but has no url_open key, urlOpenMode becomes 0, not the field
			// default of 1.
			ret.urlOpenMode = json.optInt("url_open");
			ret.notificationText = json.optString("notification_text");
			ret.notificationTitle = json.optString("notification_title");
			ret.spreadTitle = json.optString("notification_spread_title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
