/*
 * Callbacks a connection client uses to report connecting, disconnecting, received messages,
 * exceptions, message results, and initialize and uninitialize events.
 */
package com.zebra.test;

public interface ConnectHandler{
    
    void onException(Throwable throwable);
    
    /**
     * 收到消息回调
     */
    void onMessageReceived(int accessKey, byte[] o);
    
    void onMessageCallback(long messageId, int code, String message);

    /**
     * 断开连接回调
     */
    void onDisconnected();

    /**
     * 链接回调
     */
    void onConnected();
    
    void onInitialize();
    
    void onUnInitialize();
}
