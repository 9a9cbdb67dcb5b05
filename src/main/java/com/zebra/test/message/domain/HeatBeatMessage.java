/*
 * Heartbeat with an empty body, so its 2-byte buffer holds only the version and type bytes.
 */
package com.zebra.test.message.domain;

import java.nio.ByteBuffer;

import com.zebra.test.messagetype.MessageUpType;

/**
 * 心跳消息，可以用于获取设备是否在线。
 */
public class HeatBeatMessage extends CommonMessage {
	
	public HeatBeatMessage() {
		super.data = ByteBuffer.allocate(2);
		this.type = MessageUpType.HEARTBEAT;

	}

	@Override
	protected void subWrite() {}

	@Override
	protected void subRead(ByteBuffer byteBuf) {}

}
