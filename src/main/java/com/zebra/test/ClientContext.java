/*
 * Keeps a TCP client connection to one host and port alive. One thread connects, reads framed
 * replies and reconnects, and a second thread drains a queue of encoded frames to the socket.
 * connect() turns the shared status flag on and starts both threads; disconnect() turns it off and
 * closes the socket, which ends the blocking read so the connect loop exits. Each successful
 * connection starts a heartbeat timer and a check timer, linked through the unanswered-heartbeat
 * count in HeatBeatCount: sends raise it, HEARTBEAT replies lower it, and the checker resends or
 * forces a reconnect based on it. sendMsg and sendImportantMsg only queue bytes, which the write
 * thread sends later if the socket is still open.
 */
package com.zebra.test;

import com.zebra.test.cache.HeatBeatCount;
import com.zebra.test.constant.Conf;
import com.zebra.test.constant.Constant;
import com.zebra.test.message.domain.CommonMessage;
import com.zebra.test.message.domain.HeatBeatMessage;
import com.zebra.test.message.domain.LoginMessage;
import com.zebra.test.message.util.MessageUtil;
import com.zebra.test.messagetype.MessageDownType;
import com.zebra.test.pool.Worker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientContext implements Client {
    
    private final Logger logger = Logger.getLogger("com.zebra.gate.ClientContext");

    private String host;
    private int port;
    
    private ConnectHandler handler;
    private volatile Socket socket;
    private volatile InputStream is;
    private volatile OutputStream os;

    /**
     * Run flag shared by the connect thread, the write thread and both timers; the compare-and-set
     * in connect and disconnect makes each start or stop happen once per state change.
     */
    private AtomicBoolean status = new AtomicBoolean(false);

    /**
     * Unbounded queue of already-encoded frames whose only consumer is the write thread; important
     * messages are pushed to its head.
     */
    private LinkedBlockingDeque<byte[]> messageQueue = new LinkedBlockingDeque<byte[]>();
    private Timer heatbeatTimer; // 心跳
    private Timer checkTimer; // check
    /**
     * Becomes true only when a LOGIN_ACK arrives with flag byte 0.
     */
    private boolean isLogin = false;

    /**
     * @param host
     *            server host
     * @param port
     *            server port
     */
    ClientContext(String host, int port, ConnectHandler handler) {
        this.host = host;
        this.port = port;
        this.handler = handler;
    }

    /**
     * A second call while status is true only logs; otherwise both worker threads start and run
     * until disconnect clears status.
     */
    public void connect(){
            if (status.compareAndSet(false, true)) {
                startConnect();
                startWrite();
            }else{
                logger.info(".............已打开连接");
            }
    }

    /**
     * Status is cleared before the socket is closed, so when the read in the connect thread fails,
     * the loop sees false and stops instead of reconnecting.
     */
    public void disconnect() {
        if (status.compareAndSet(true, false)) {
            closeSocket();
        }else{
            logger.info(".............已断开连接");
        }
        
    }

    /**
     * 
     * 连接服务器
     * 
     */
    private void startConnect() {
        // 单线程连接服务端，阻塞读
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass is one connection attempt. A failed connect sleeps Conf.RETRY_TIMES ms
                // before the next pass, while a dropped connection reconnects at once because the
                // inner catch absorbs the read error.
                while (status.get()) {
                    try {
                        socket = new Socket();
                        SocketAddress address = new InetSocketAddress(host, port);
                        socket.setTcpNoDelay(false);
                        socket.setKeepAlive(true);
                        socket.setReuseAddress(false);
                        // A connect that takes longer than 5000 ms throws SocketTimeoutException,
                        // which is an IOException and so takes the retry-with-sleep path.
                        socket.connect(address, 5000);

                        is = socket.getInputStream();
                        os = socket.getOutputStream();
                        
                        // Reset before the timers start, so unanswered heartbeats left from the
                        // previous connection cannot trigger an immediate reconnect.
                        HeatBeatCount.reset();
                        
                        startHeatBeat();
                        startCheck();
                        // Runs on this thread before the read loop starts, so a handler that
                        // blocks here delays all reading.
                        handler.onConnected();
                        
                        try {
                            // A frame is one Constant.SPLIT marker byte, then a 4-byte length
                            // decoded by MessageUtil.byteArrayToInt, then that many body bytes
                            // starting with a version byte and a type byte.
                            byte[] split = new byte[1];
                            
                            while (true) {
                                // Bytes are read one at a time while hunting for the marker, so
                                // any bytes between frames are skipped until the next SPLIT byte.
                                int readLen = is.read(split);
                                // End of stream means the peer closed; the break leads to cleanup
                                // and a new connection attempt.
                                if (readLen < 0)
                                    break;
                                if (readLen == 0){
                                    continue;
                                }

                                // 消息起始标记
                                if (split[0] != Constant.SPLIT) {
                                    continue;
                                }

                                byte[] msgLenbyte = new byte[4];
                                // readFully returns -1 if the stream ends partway through the 4
                                // length bytes, which is handled like a closed connection.
                                readLen = readFully(msgLenbyte);

                                if (readLen < 0) {
                                    break;
                                }

                                int msgLen = MessageUtil.byteArrayToInt(msgLenbyte);
                                
                                // 消息体至少包含版本号和消息类型
                                if (msgLen < 2) {
                                    // A length below 2 cannot hold version and type, so only the
                                    // marker and length are consumed; any body bytes that follow
                                    // are then scanned as if searching for the next marker.
                                    continue;
                                }
                                
                                logger.info("msgLen:" + (4 + msgLen));
                                byte[] b = new byte[msgLen];
                                int contentLen = readFully(b);

                                if (contentLen < 0) {
                                    break;
                                }
                                ByteBuffer buff = ByteBuffer.allocate(b.length);
                                buff.put(b);
                                buff.flip();
                                buff.get(); // 基础版本号
                                byte msgType = buff.get(); // 消息类型

                                switch (msgType) {
                                case MessageDownType.HEARTBEAT: // 心跳回复
                                    // Each reply cancels one outstanding heartbeat, which keeps
                                    // the check timer from resending or reconnecting.
                                    HeatBeatCount.decrement();
                                    logger.info("收到心跳回复...");
                                    break;
                                case MessageDownType.LOGIN_ACK: // 登陆回复
                                    byte flag = buff.get();
                                    // Flag 0 means the login was accepted; any other value leaves
                                    // isLogin unchanged.
                                    if(flag == 0){
                                        isLogin = true;
                                        logger.info("登陆成功...");
                                    }else{
                                        logger.info("登陆失败...");
                                    }
                                    break;
                                    // TODO 对于错误code做统一处理和提示
                                case MessageDownType.COMMON: // 普通消息
                                    logger.info("收到普通消息...");
                                    
                                    // The content length is one unsigned byte, so 0xC8 becomes 200
                                    // rather than -56, and at most 255 content bytes can be
                                    // carried.
                                    int len = buff.get() & 0xFF;
                                    // Example: a length byte of 10 with only 6 bytes left gives 10
                                    // > 6, so the message is dropped without a callback and
                                    // reading continues.
                                    if (len > buff.remaining()) {
                                        break;
                                    }
                                    byte[] content = new byte[len];
                                    buff.get(content);
                                    
                                    logger.info("收到服务端消息:" + new String(content));
                                    // The access key passed to the handler is always 1.
                                    handler.onMessageReceived(1, content);
                                    break;
                                default:
                                    System.out.println();
                                    break;
                                }
                            }
                        } catch (Throwable e) {
                            logger.log(Level.SEVERE, e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // 关闭流、socket和定时器
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    logger.log(Level.SEVERE, e.getMessage());
                                }
                            }
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    logger.log(Level.SEVERE, e.getMessage());
                                }
                            }
                            // Closing here also covers a stream ended by the server, so the next
                            // pass builds a fresh socket.
                            closeSocket();
                            
                            // Timers are cancelled per connection because a cancelled
                            // java.util.Timer cannot be reused; startHeatBeat and startCheck build
                            // new ones on the next connect.
                            cancelCheck();
                            cancelHeatBeat();
                        }
                    } catch (IOException e) {
                        // Only failures in connecting or in setting up the socket and streams land
                        // here, since the read loop catches everything itself.
                        logger.log(Level.SEVERE, e.getMessage());
                        try {
                            // Waits Conf.RETRY_TIMES milliseconds before the next attempt; an
                            // interrupt only cuts the wait short.
                            Thread.sleep(Conf.RETRY_TIMES);
                            logger.info("重试连接到服务器");
                        } catch (InterruptedException i) {
                            logger.log(Level.SEVERE, i.getMessage(), i);
                        }
                    } catch (Throwable e) {
                        // Any other failure, such as a handler throwing in onConnected, is passed
                        // to onException, and the loop retries with no delay.
                        e.printStackTrace();
                        if(handler != null)
                            handler.onException(e);
                    }finally {
                        // A java.net.Socket still reports isConnected after close, so
                        // onDisconnected is scheduled for each attempt that connected and never
                        // for one that failed to connect; it is handed to Worker.execute rather
                        // than called on this thread.
                        if(handler != null && socket.isConnected()){
                            Worker.execute(new Runnable() {
                                
                                @Override
                                public void run() {
                                    handler.onDisconnected();
                                }
                            });
                        }
                    }
                }
            }
        }, "connect-thread").start();
    }

    /**
     * Closes only the socket while status stays true, so the read fails and the connect loop opens
     * a new connection straight away.
     */
    public void reconect() {
        this.closeSocket();
    }

    /**
     * Closing an already closed socket has no effect, so disconnect, reconect and the read cleanup
     * can all call this.
     */
    private void closeSocket() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * 
     * 
     * 队列处理写事件
     */
    private void startWrite() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (status.get()) {
                    try {
                        // The 10-second poll timeout lets the loop see status turn false even when
                        // the queue stays empty, so the thread exits within about 10 seconds of
                        // disconnect.
                        byte[] task = messageQueue.poll(10, TimeUnit.SECONDS);
                        System.out.println(task);
                        if (task != null) {
                            try {
                                // If the socket is down, the frame is discarded rather than
                                // requeued; a frame whose write throws is logged and lost as well.
                                if (validateConnect()) {
                                    os.write(task);
                                    os.flush();
                                }
                            } catch (Exception e) {
                                logger.log(Level.SEVERE, e.getMessage(), e);
                            }
                        }
                    } catch (InterruptedException e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
                logger.info("...................退出写线程");
            }
        }, "single-write-thread").start();
    }

    // 5分钟发送一次心跳
    private void startHeatBeat() {
        // First delay and period are both Conf.HEATBEAT_TIME ms, and schedule uses fixed delay, so
        // a slow run pushes later beats back.
        heatbeatTimer = new Timer("heatbeatTimer");
        heatbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (status.get()) {
                        sendHeatbeat();
                        logger.log(Level.FINEST, "...................发送心跳");
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage());
                }
            }
        }, Conf.HEATBEAT_TIME, Conf.HEATBEAT_TIME);
    }

    private void cancelHeatBeat() {
        heatbeatTimer.cancel();
    }
    
    private void startCheck(){
        checkTimer = new Timer("checkTimer");
        // scheduleAtFixedRate keeps checks on a steady Conf.CHECK_TIME ms rhythm regardless of how
        // long each check takes.
        checkTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (status.get()) {
                        // A count at or above Conf.HEATBEAT_FAILURE_TIMES forces a reconnect;
                        // exactly one pending beat is resent only once more than Conf.REP_TIMEOUT
                        // ms have passed since HeatBeatCount.getLastTime(); two or more pending
                        // beats below the limit are resent on every check; zero pending beats does
                        // nothing.
                        if(HeatBeatCount.get() >= Conf.HEATBEAT_FAILURE_TIMES){
                            reconect();
                        }else if(HeatBeatCount.get() == 1 && System.currentTimeMillis() - HeatBeatCount.getLastTime() > Conf.REP_TIMEOUT){
                            sendHeatbeat();
                        }else if(HeatBeatCount.get() > 1){
                            // Each resend increments the count again, so a silent server drives
                            // the count up to the reconnect limit.
                            sendHeatbeat();
                        }else{
                            logger.fine("............当前没有未响应消息");
                        }
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage());
                }
            }
        }, Conf.CHECK_TIME, Conf.CHECK_TIME);
    }
    
    private void cancelCheck(){
        checkTimer.cancel();
    }

    /**
     * The count is raised even if queuing throws, so a closed channel still moves the checker
     * toward reconnecting.
     */
    private void sendHeatbeat() {
        // 普通心跳，命令心跳待定
        HeatBeatMessage message = new HeatBeatMessage();
        try {
            // Heartbeats go to the head of the queue so ordinary traffic cannot delay them.
            sendImportantMsg(message);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
        }
        HeatBeatCount.increment();
    }
    
    /**
     * Login is queued at the head like a heartbeat; a failure to queue is only logged, and the
     * outcome arrives later as a LOGIN_ACK.
     */
    public void sendLogin(String userName, String passwd){
        LoginMessage message = new LoginMessage(userName, passwd);
        try {
            sendImportantMsg(message);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
        }
    }
    
    @Override
    public boolean sendMsg(CommonMessage message) throws Exception{
        // The socket is checked only at enqueue time; the write thread checks again before writing
        // and drops the frame if the connection has gone.
        if(!validateConnect()){
            throw new Exception("连接通道已关闭");
        }
        byte[] b = message.writeToParcel();
        // The deque is unbounded, so add returns true unless it throws.
        return messageQueue.add(b);
    }
    
    @Override
    public boolean sendImportantMsg(CommonMessage message) throws Exception{
        if(!validateConnect()){
            throw new Exception("连接通道已关闭");
        }
        byte[] b = message.writeToParcel();
        // offerFirst places the frame ahead of everything queued, so two important messages queued
        // back to back are sent newest first.
        return messageQueue.offerFirst(b);
    }
    
    private boolean validateConnect(){
        // The volatile socket is read once into a local so all three checks test the same instance
        // even if the connect thread replaces it.
        Socket s = socket;
        return s!=null && s.isConnected() && !s.isClosed();
    }

    // 读满b，流在读满前结束时返回-1
    private int readFully(byte[] b) throws IOException {
        // Loops because one read may return fewer bytes than asked for: for a 4-byte array, reads
        // of 3 and then 1 bring off to 4 and return 4.
        int off = 0;
        while (off < b.length) {
            int n = is.read(b, off, b.length - off);
            if (n < 0)
                return -1;
            off += n;
        }
        return off;
    }

    private byte[] copyByte(byte[] src, int offset, int length) {
        byte[] b = new byte[length];
        System.arraycopy(src, offset, b, 0, length);
        return b;
    }
}
