package com.qihoo.gamehome.message.client;

import java.util.List;

class ReceiveLoop implements Runnable {
	final PushClient client;
	final PushCallback listener;

	ReceiveLoop(PushClient client, PushCallback listener) {
		this.client = client;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// Captures the generation at start; disconnect increments it, which ends this loop at the
		// next check.
		int curGeneration = this.client.generation;		
		try {
			while (curGeneration == this.client.generation) {
				List queues = this.client.connection.readPacket().getPayloads();
				// Empty packets still get completeRead but are not passed to the listener.
				if (queues.isEmpty()) {
					this.client.connection.completeRead();
					continue;
				}
				this.listener.onMessagesReceived(this.client.clientId, queues);
				this.client.connection.completeRead();
			}
		} catch (Exception e) {
			// Any failure ends the loop and marks the client disconnected; unless a disconnect
			// caused it, the listener is notified once. A disconnect bumps the generation and drops
			// the connection, so one that came before this loop started is seen too.
			e.printStackTrace();
			client.connected = false;
			if (curGeneration == this.client.generation && this.client.connection != null) {
				listener.onConnectionLost(e);
			}
		}
	}
}
