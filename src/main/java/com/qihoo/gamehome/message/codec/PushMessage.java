/*
 * Holds one message's id and raw bytes. encode produces the record that MessageReader parses: an
 * 8-byte id, a 4-byte data length, then the data.
 */
package com.qihoo.gamehome.message.codec;

import com.qihoo.gamehome.message.client.util.ByteConverter;

public class PushMessage {

	private long id;

	private byte[] data;

	public PushMessage(long id, byte[] data) {
		this.id = id;
		this.data = data;
	}

	public long getId() {
		return this.id;
	}

	/**
	 * Decodes with the platform default charset.
	 */
	public String getText() {
		return new String(data);
	}

	public byte[] encode() {
		byte[] idBuffer = ByteConverter.longToBytes(id);
		byte[] dataBuffer = ByteConverter.intToBytes(data.length);
		byte[] buffer = new byte[12 + data.length];

		int offset = 0;
		// Right-aligns the id bytes in the first 8 bytes, so a shorter array leaves leading zeros.
		for (int i = 0; i < idBuffer.length; i++)
			buffer[8 - idBuffer.length + i] = idBuffer[i];
		offset += 8;

		for (int i = 0; i < 4; i++)
			buffer[offset + i] = dataBuffer[i];
		offset += 4;
		
		for (int i = 0; i < data.length; i++)
			buffer[offset + i] = data[i];
		return buffer;
	}
}
