/*
 * Payload part of a push message, filled by PushMsgParser.parsePushData.
 */
package com.qihoo.gamehome.model;

public class PushData {
	public String forPkg; // for_pkg应用标志
	public boolean needNotification; // for_pkg对应的软件是否需要notification
	public PushNotification notification; // 自定义消息内容，其中包含通知的参数
}
