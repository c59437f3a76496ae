package com.qihoo.psdk.floating;

import java.util.UUID;

public class MsgIdHelper {

	/**
	 * A new id on each call, prefixed with the app key.
	 */
	public static String createMsgId(String appKey) {
		// The UUID without dashes is 32 hex digits, so key "k" gives "k_" followed by 32 digits.
		return appKey + "_" + UUID.randomUUID().toString().replace("-", "");
	}
}
