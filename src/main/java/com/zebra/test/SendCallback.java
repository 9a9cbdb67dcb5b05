/*
 * Callback that reports success, or failure with a numeric code and message.
 */
package com.zebra.test;

public interface SendCallback {
    
    void sucess();
    
    void failure(int code, String message);
}
