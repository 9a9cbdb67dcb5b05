/*
 * Contract for messages that write themselves to bytes and read themselves back from a ByteBuffer.
 */
package com.zebra.test.message.domain;

import java.nio.ByteBuffer;

public interface Parcelable {
	byte[] writeToParcel() throws Exception;
	void readFromParcel(ByteBuffer byteBuf) throws Exception;
}
