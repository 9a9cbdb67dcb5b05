/*
 * Type byte values for down messages; HEARTBEAT uses the same 0x01 as the up direction.
 */
package com.zebra.test.messagetype;

public class MessageDownType {
	public static final byte HEARTBEAT = 0x01;
	public static final byte LOGIN_ACK = 0x02;
	public static final byte COMMON = 0x03;
	public static final byte COMMON_ACK = 0x04;
	
}
