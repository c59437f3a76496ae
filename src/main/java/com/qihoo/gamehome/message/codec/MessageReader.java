/*
 * Decodes one packet from a stream: an 8-byte header, then a property block and a block of payload
 * records. Malformed input closes the stream and raises IOException.
 */
package com.qihoo.gamehome.message.codec;

import com.qihoo.gamehome.message.client.util.ByteConverter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class MessageReader {
	private DataInputStream input;
	private short version;

	public MessageReader(InputStream is, short version) {
		this.input = new DataInputStream(is);
		this.version = version;
	}

	public MessagePacket readMessage() throws IOException {

		byte[] head = new byte[8];
		input.readFully(head);
		short type  = ByteConverter.bytesToShort(head, 0);
		short propertyLength  = ByteConverter.bytesToShort(head, 2);
		int payloadLength  = ByteConverter.bytesToInt(head, 4);		
		int length = propertyLength + payloadLength;
		// Only a header type of 0 is accepted, both lengths must be non-negative, and their sum,
		// taken as a long so it cannot overflow, may not exceed 1048576 bytes.
		if(type != (short)0 || propertyLength < 0 || payloadLength < 0
				|| (long) propertyLength + payloadLength > 1048576)//1M
		{
			input.close();
			throw new IOException("Unexpected messages received from server.");
		}
		
		// The returned packet's type comes from this reader's version, not from the header just
		// read.
		MessagePacket p = new MessagePacket(version);
		if (length > 0) {
			byte[] buf = new byte[length];
			input.readFully(buf);
			
			//read system payload
			if (propertyLength > 0) {
				// Each newline-separated line is split at ':', and only the first two parts are
				// kept as key and value.
				String systemPayload = new String(buf, 0, propertyLength, Charset.defaultCharset());
				String[] subMessages = systemPayload.split("\n");
				for (int i = 0; i < subMessages.length; i++) {
					String[] parts = subMessages[i].split(":");
					p.putProperty(parts[0], parts[1]);
				}
			}
			
			//read data payload
			if (payloadLength > 0) {
				int offset = propertyLength;
				// Each record is an 8-byte id, a 4-byte length and that many data bytes. For
				// example, a payloadLength of 17 holding 5 data bytes is consumed as 8 + 4 + 5 and
				// ends exactly at length.
				while (offset < length) {
					// Fewer than 12 bytes left cannot hold a record header.
					if (length - offset < 12) {
						input.close();
						throw new IOException("Unexpected messages received from server.");
					}
					long id = ByteConverter.bytesToLong(buf, offset);
					offset += 8;
					int dataLength = ByteConverter.bytesToInt(buf, offset);
					offset += 4;
					// The data length must fit in the bytes that remain, so a record never reads
					// past the buffer.
					if (dataLength < 0 || dataLength > length - offset) {
						input.close();
						throw new IOException("Unexpected messages received from server.");
					}
					byte[] data = new byte[dataLength];
					if (dataLength > 0) {							
						for (int j = 0; j < dataLength; j++) {
							data[j] = buf[offset + j];
						}
					}
					offset += dataLength;
					p.addPayload(new PushMessage(id, data));
				}
			}
		}
		return p;
	}
}
