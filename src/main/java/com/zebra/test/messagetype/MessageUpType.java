/*
 * Type byte values for up messages, written right after the version byte.
 */
package com.zebra.test.messagetype;

public class MessageUpType {
	public static final byte HEARTBEAT = 0x01;
	public static final byte LOGIN = 0x02;
}
