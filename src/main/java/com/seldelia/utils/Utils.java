/*
 * Splits an int into big-endian bytes for command builders.
 */
package com.seldelia.utils;

/**
 * Byte helpers of the swipe reader's command builders (SwipeCmd).
 */
public class Utils {

	/**
	 * The four bytes of an int, most significant first (Java's network byte order).
	 */
	public static byte[] toBytes(int value) {
		byte[] b = new byte[4];
		// 0x01020304 gives 1, 2, 3, 4, and -1 gives four bytes of -1.
		b[0] = (byte)(value >>> 24);
		b[1] = (byte)(value >>> 16);
		b[2] = (byte)(value >>> 8);
		b[3] = (byte)value;
		return b;
	}
}
