/*
 * Checks the byte layout of heartbeat and login frames and that LoginMessage refuses blank
 * credentials.
 */
package com.zebra.test.message.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MessageTest {

	@Test
	public void framesHeartbeatAndLogin() {
		// start byte 3, big-endian body length, version 1, type, then the body
		assertArrayEquals(new byte[] { 3, 0, 0, 0, 2, 1, 1 }, new HeatBeatMessage().writeToParcel());
		// Body length 9 is version, type 2, then 1+3 bytes for "bob" and 1+2 bytes for "pw".
		assertArrayEquals(new byte[] { 3, 0, 0, 0, 9, 1, 2, 3, 'b', 'o', 'b', 2, 'p', 'w' },
				new LoginMessage("bob", "pw").writeToParcel());
	}

	@Test
	public void loginRefusesEmptyNameOrPassword() {
		assertThrows(IllegalArgumentException.class, () -> new LoginMessage("", "pw"));
		// A name of only spaces counts as empty too.
		assertThrows(IllegalArgumentException.class, () -> new LoginMessage("  ", "pw"));
		assertThrows(IllegalArgumentException.class, () -> new LoginMessage("bob", ""));
	}
}
