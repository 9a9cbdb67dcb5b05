/*
 * Holds the frame separator byte and the result codes that pair a number with a message.
 */
package com.zebra.test.constant;

public class Constant {
	/**
	 * Written as the first byte of every frame that CommonMessage.writeToParcel builds.
	 */
	public static final byte SPLIT = 3;

	
	
	/**
	 * Zero with a null message means success; the -100x codes are server-side errors and the -200x
	 * codes are connection or send errors.
	 */
	public enum Result{
		/**服务器端的未知错误*/
		SERVER_EXCEPTION(-1001,"服务器端未知错误"),
		/**收到服务器端的响应*/
		RECEIVE_SUCESS(0, null),
		
		INVALID_MSSGAEPATTERN(-1002,"消息格式非法"),
		CONNECT_EXCEPTION(-2001,"无法连接到服务器"),
		CONNECT_NOTINIT(-2002,"连接通道没有建立"),
		CONNECT_CLOSE(-2003,"连接通道被关闭"),
		RECIVE_TIMEOUT(-2004,"发送消息没有回执确认"),
		SEND_IO_EXCEPTION(-2005,"发送消息发生IO异常"),
		UNKNOWN_EXCEPTION(-2006,"发生未知异常");

		private int code;
		private String message;

		Result(int code, String message){
			this.code = code;
			this.message = message;
		}
		public int getCode() {
			return code;
		}
		public String getMessage() {
			return message;
		}
		
	}
}
