/*
 * Login request that writes the user name and password, each as a one-byte length followed by its
 * bytes in the default charset.
 */
package com.zebra.test.message.domain;

import java.nio.ByteBuffer;

import com.zebra.test.messagetype.MessageUpType;

public class LoginMessage extends CommonMessage {
	 private String userName;
	 private String passwd;
	
	public LoginMessage(String userName, String passwd) {
		// Blank values are rejected, but the stored values are not trimmed.
		if(null == userName || "".equals(userName.trim())){
			throw new IllegalArgumentException("用户名称不能为空");
		}
		if(null == passwd || "".equals(passwd.trim())){
			throw new IllegalArgumentException("密码不能为空");
		}
		this.userName = userName;
		this.passwd = passwd;
		// 3 covers the version, type and name-length bytes, and 1 covers the password-length byte;
		// "bob" and "pw" give 3+3+1+2 = 9 bytes.
		super.data = ByteBuffer.allocate(3 + userName.getBytes().length + 1 + passwd.getBytes().length);
		this.type = MessageUpType.LOGIN;
	}

	@Override
	protected void subWrite() {
		data.put((byte) userName.getBytes().length);
		data.put(userName.getBytes());
		data.put((byte) passwd.getBytes().length);
		data.put(passwd.getBytes());
	}

	@Override
	protected void subRead(ByteBuffer byteBuf) {
		
	}

}
