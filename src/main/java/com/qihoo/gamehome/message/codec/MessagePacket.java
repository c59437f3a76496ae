/*
 * Holds a packet's header type, a map of string properties and a list of PushMessage payloads, and
 * serializes them into one byte array. encode writes an 8-byte header (2-byte type, 2-byte
 * property length, 4-byte payload length), then the property text, then each payload's own
 * encoding back to back. MessageReader builds packets through the version constructor, putProperty
 * and addPayload when decoding.
 */
package com.qihoo.gamehome.message.codec;

import com.qihoo.gamehome.message.client.util.ByteConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessagePacket {
	private Map properties;
	
	private short type;
	
	private List payloads;	

	public MessagePacket() {
		super();
		// Without an explicit value, the type written by encode is 3.
		this.type = 3;
		this.properties = new HashMap();
		this.payloads = new ArrayList();
	}
	
	/**
	 * The argument becomes the header type that encode writes; MessageReader passes its own
	 * version here.
	 */
	public MessagePacket(short version) {
		super();
		this.type = version;
		this.properties = new HashMap();
		this.payloads = new ArrayList();
	}
	
	/**
	 * Joins entries as key:value lines separated by newlines, in HashMap iteration order, and uses
	 * the platform default charset; an empty map gives zero bytes. For example, a=1 and b=2 give
	 * "a:1\nb:2" or "b:2\na:1".
	 */
	private byte[] encodeProperties() {
		String buffer = "";
		Set keys = properties.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();

			if (buffer != "") {
				buffer += "\n";
			}
			buffer += key + ":" + properties.get(key);
		}
		return buffer == "" ? new byte[0] : buffer.getBytes();
	}

	/**
	 * The first pass sums the encoded sizes so the array is allocated once; the second copies each
	 * payload's encoding in list order.
	 */
	private byte[] encodePayloads() {
		int length = 0;
		for (int i = 0; i < payloads.size(); i++) {
			length += ((PushMessage)payloads.get(i)).encode().length;
		}

		byte[] buffer = new byte[length];

		int j = 0;
		for (int i = 0; i < payloads.size(); i++) {

			for (int k = 0; k < ((PushMessage)payloads.get(i)).encode().length; k++) {
				buffer[j] = ((PushMessage)payloads.get(i)).encode()[k];
				j++;
			}
		}
		return buffer;
	}

	public List getPayloads() {
		return payloads;
	}

	protected void addPayload(PushMessage newMessage) {
		payloads.add(newMessage);
	}
	
	public void putProperty(String key, String value) {
		properties.put(key, value);
	}
	
	public byte[] encode() {
		byte[] writableSystemMessage = encodeProperties();
		byte[] writableUserMessages = encodePayloads();

		short sysMessageSize = (short)writableSystemMessage.length;
		int userMessagesSize = writableUserMessages.length;
		// Eight bytes cover the header. For example, one property "a:1" (3 bytes) and one payload
		// with 5 data bytes (12 + 5 = 17) give a buffer of 8 + 3 + 17 = 28 bytes.
		byte[] buffer = new byte[8 + writableSystemMessage.length + userMessagesSize];
		
		int offset = 0;
		byte[] sTemp = ByteConverter.shortToBytes(type);
		for (int j = 0; j < 2; j++)
			buffer[offset + j] = sTemp[j];
		offset += 2;

		sTemp = ByteConverter.shortToBytes(sysMessageSize);
		for (int j = 0; j < 2; j++)
			buffer[offset + j] = sTemp[j];
		offset += 2;

		sTemp = ByteConverter.intToBytes(userMessagesSize);
		for (int j = 0; j < 4; j++)
			buffer[offset + j] = sTemp[j];
		offset += 4;
		
		for (int i = 0; i < writableSystemMessage.length; i++)
			buffer[offset + i] = writableSystemMessage[i];
		offset += writableSystemMessage.length;
		
		for (int i = 0; i < writableUserMessages.length; i++)
			buffer[offset + i] = writableUserMessages[i];
		offset += writableUserMessages.length;
		return buffer;
	}
}
