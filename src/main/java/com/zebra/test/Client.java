/*
 * Contract for queuing either a normal message or a priority message for sending.
 */
package com.zebra.test;

import com.zebra.test.message.domain.CommonMessage;

public interface Client {
    
    boolean sendMsg(CommonMessage message) throws Exception;
    
    boolean sendImportantMsg(CommonMessage message) throws Exception;
    
}
