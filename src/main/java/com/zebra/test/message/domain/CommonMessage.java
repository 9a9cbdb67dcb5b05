/*
 * Serializes a message as a version byte, a type byte and then the subclass fields. The body is
 * wrapped in a frame made of the separator byte and a 4-byte length. Reading consumes the version
 * and type bytes before calling subRead.
 */
package com.zebra.test.message.domain;

import java.nio.ByteBuffer;

import com.zebra.test.constant.Constant;

public abstract class CommonMessage implements Parcelable {
	private byte version = 0x01;
	protected byte type;
	protected ByteBuffer data;

	public byte[] writeToParcel() {
		commonWrite();
		subWrite();

		data.flip();

		// array() returns the whole backing array, so each subclass must allocate exactly the
		// bytes it writes; for example, a 2-byte heartbeat body gives a 7-byte frame.
		byte[] array = data.array();

		// 帧格式：分隔符(1字节) + 长度(4字节) + 消息体
		ByteBuffer buf = ByteBuffer.allocate(5 + array.length);
		buf.put(Constant.SPLIT);
		buf.putInt(array.length);
		buf.put(array);
		buf.flip();
		return buf.array();
	}

	private void commonWrite() {
		data.put(version);
		data.put(type);
	}

	public void readFromParcel(ByteBuffer byteBuf) throws Exception {
		commonRead(byteBuf);
		subRead(byteBuf);
	}

	private void commonRead(ByteBuffer byteBuf) throws Exception {
		version = byteBuf.get();
		type = byteBuf.get();
	}

	protected abstract void subWrite();

	protected abstract void subRead(ByteBuffer byteBuf);
}
