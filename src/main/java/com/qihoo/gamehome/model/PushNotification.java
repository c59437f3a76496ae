package com.qihoo.gamehome.model;

public class PushNotification {
	public String clickUrl; // url地址
	/**
	 * 1 survives only when parseNotification fails to parse. A parsed message without url_open
	 * gets 0.
	 */
	public int urlOpenMode = 1; // url地址打开方式
	public String notificationText; // 通知中心内容
	public String notificationTitle; // 状态栏提示文字
	public String spreadTitle; // 通知中心标题
}
