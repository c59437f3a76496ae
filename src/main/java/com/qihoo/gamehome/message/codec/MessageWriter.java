/*
 * Writes a packet's full encoding to the wrapped stream in a single write call.
 */
package com.qihoo.gamehome.message.codec;

import java.io.IOException;
import java.io.OutputStream;

public class MessageWriter {
	private OutputStream output;

	public MessageWriter(OutputStream os) {
		output = os;
	}

	public void writeMessage(MessagePacket message) throws IOException {
		output.write(message.encode());
	}

}
