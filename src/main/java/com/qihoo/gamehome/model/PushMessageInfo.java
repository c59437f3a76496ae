package com.qihoo.gamehome.model;

public class PushMessageInfo {
	/**
	 * MAX_VALUE makes a message without min_version fail the minVersion <= 1 check in
	 * PushListenerImpl.
	 */
	public int minVersion = Integer.MAX_VALUE; // 最小版本号
	public int msgType = 1; // 消息类型：1 为通知，2 为公告
	public PushData data;

}
