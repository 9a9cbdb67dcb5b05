package com.zebra.test.message.util;

import java.nio.ByteBuffer;

public class MessageUtil {
	/**
	 * Reads four bytes as a big-endian int, the order in which CommonMessage.writeToParcel writes
	 * the length.
	 */
	public static int byteArrayToInt(byte[] b) {
		return ByteBuffer.wrap(b).getInt();
	}
}
