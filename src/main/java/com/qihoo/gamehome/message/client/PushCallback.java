/*
 * Receives message batches tagged with a client id, and connection-loss notices.
 */
package com.qihoo.gamehome.message.client;

import java.util.List;

public interface PushCallback {
	void onMessagesReceived(String clientId, List messages);
	void onConnectionLost(Throwable e);
}
