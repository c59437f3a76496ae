/*
 * Each public method fixes a width of 2, 4 or 8 bytes and uses one of two shared loops.
 */
package com.qihoo.gamehome.message.client.util;

/**
 * Big-endian conversions between numbers and bytes, as the frame layout uses them.
 */
public class ByteConverter {

	public static byte[] shortToBytes(short value) {
		return toBytes(value, 2);
	}

	public static byte[] intToBytes(int value) {
		return toBytes(value, 4);
	}

	public static byte[] longToBytes(long value) {
		return toBytes(value, 8);
	}

	public static short bytesToShort(byte[] bytes, int offset) {
		return (short) fromBytes(bytes, offset, 2);
	}

	public static int bytesToInt(byte[] bytes, int offset) {
		return (int) fromBytes(bytes, offset, 4);
	}

	public static long bytesToLong(byte[] bytes, int offset) {
		return fromBytes(bytes, offset, 8);
	}

	private static byte[] toBytes(long value, int size) {
		byte[] bytes = new byte[size];
		// Fills the array from the last byte back, taking the low 8 bits at each step: the short
		// 0x0102 gives {0x01, 0x02}.
		for (int i = size - 1; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>= 8;
		}
		return bytes;
	}

	private static long fromBytes(byte[] bytes, int offset, int size) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			// The mask stops negative bytes from sign-extending, and the callers' casts keep only
			// the low 16 or 32 bits, so {0xFF, 0xFE} reads as the short -2. offset plus size must
			// fit in the array, or the read throws.
			value = (value << 8) | (bytes[offset + i] & 0xff);
		}
		return value;
	}
}
