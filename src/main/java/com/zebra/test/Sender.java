/*
 * Holds a single process-wide client and creates its ClientContext lazily on the first startWork
 * call. The host and port setters matter only before that call, because the context captures them
 * when it is built. The handler passed to startWork is wrapped so that a login message is queued
 * on each connect before the caller's onConnected runs.
 */
package com.zebra.test;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Sender {
    
    /**
     * setLoggerLevel sets this logger's level; the ClientContext logger, named beneath
     * com.zebra.gate, inherits it unless it has its own level.
     */
    private Logger logger = Logger.getLogger("com.zebra.gate");

    private static Sender instance = new Sender();

    private ClientContext context;
    
    private String host = "203.0.113.10";
    private int port = 9999;

    private String deviceId;
    
    private Sender() {
    }

    public static Sender get() {
        return instance;
    }

    /**
     * Only the first call creates and connects a context, checked twice around the Sender class
     * lock so concurrent first calls build just one; later calls return at once and their handler
     * is ignored.
     */
    public void startWork(final int appKey, final String appSecert,final ConnectHandler handler) {
        if (context == null) {
            synchronized (Sender.class) {
                if (context == null) {
                    if(host == null || host.length() == 0){
                        throw new IllegalArgumentException("host不允许为空");
                    }
                    
                    context = new ClientContext(host, port, new ConnectHandler() {
                        @Override
                        public void onMessageReceived(int accessKey, byte[] o) {
                            handler.onMessageReceived(accessKey, o);
                        }

                        @Override
                        public void onMessageCallback(long messageId, int code, String message) {
                            handler.onMessageCallback(messageId, code, message);
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            handler.onException(throwable);
                        }

                        @Override
                        public void onDisconnected() {
                            handler.onDisconnected();
                        }

                        @Override
                        public void onConnected() {
                            // context is assigned before connect() starts the threads, so it is
                            // set when this callback runs; the login goes to the head of the
                            // queue, ahead of pending messages.
                            context.sendLogin("demo_user", "PASSWORD_PLACEHOLDER");
                            handler.onConnected();
                        }

                        @Override
                        public void onInitialize() {
                            
                        }

                        @Override
                        public void onUnInitialize() {
                            
                        }
                    });
                    context.connect();
                }
            }
        }
    }
    
    public void setLoggerLevel(Level level){
        logger.setLevel(level);
    }
    
    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }
    
    public void setHost(String host){
        this.host = host;
    }
    
    public void setPort(int port){
        this.port = port;
    }
    
    public ClientContext getContext(){
        return context;
    }

}
