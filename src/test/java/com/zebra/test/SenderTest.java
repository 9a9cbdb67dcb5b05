/*
 * The test plays the gateway's side of one session on a loopback socket. It checks that Sender
 * connects and logs in, and that it decodes frames pushed whole or split across TCP segments. It
 * also checks outgoing frames, reconnecting after the server drops the connection, and that an
 * explicit disconnect stops reconnecting. Handler callbacks run on the sender's threads and are
 * passed to the test thread through the events queue, polled with 10-second limits so a missing
 * callback fails instead of hanging.
 */
package com.zebra.test;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

import com.zebra.test.cache.HeatBeatCount;
import com.zebra.test.message.domain.HeatBeatMessage;
import com.zebra.test.message.domain.LoginMessage;

/** The test plays the gateway on loopback. */
public class SenderTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final ConnectHandler handler = new ConnectHandler() {
        public void onException(Throwable throwable) { events.add("exception " + throwable); }
        public void onMessageReceived(int accessKey, byte[] o) { events.add(accessKey + " " + new String(o)); }
        public void onMessageCallback(long messageId, int code, String message) {}
        public void onDisconnected() { events.add("disconnected"); }
        public void onConnected() { events.add("connected"); }
        public void onInitialize() {}
        public void onUnInitialize() {}
    };

    @Test
    public void startWorkConnectsLogsInExchangesFramesReconnectsAndLogsAtTheSetLevel() throws Exception {
        Sender sender = Sender.get();
        sender.setHost("");
        // An empty host is rejected with IllegalArgumentException before any connection is
        // attempted.
        assertThrows(IllegalArgumentException.class, () -> sender.startWork(1, "secret", handler));

        // Port 0 takes any free loopback port. The accept timeout makes the test fail, not hang,
        // if the sender never connects.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            sender.setHost("127.0.0.1");
            sender.setPort(server.getLocalPort());
            sender.startWork(1, "secret", handler);

            Socket socket = server.accept();
            assertEquals("connected", events.poll(10, SECONDS));
            assertLogin(socket);

            // The count is raised before the heartbeat reply is sent. Frames are read in order, so
            // once "1 hi" arrives the reply has been handled and the count must be back to 0.
            HeatBeatCount.increment();
            OutputStream out = socket.getOutputStream();
            out.write(new byte[] { 3, 0, 0, 0, 2, 1, 1 }); // heartbeat reply
            // Body length 5 covers version 1, type 3, string length 2 and the bytes "hi"; the
            // handler should report access key 1 with that text.
            out.write(new byte[] { 3, 0, 0, 0, 5, 1, 3, 2, 'h', 'i' }); // pushed message
            assertEquals("1 hi", events.poll(10, SECONDS));
            assertEquals(0, HeatBeatCount.get());

            byte[] text = new byte[150];
            Arrays.fill(text, (byte) 'x');
            // The 8 header bytes are the start byte, the 4-byte length, version, type and string
            // length. The length field holds 3 + 150 = 153, so the frame is 158 bytes long.
            byte[] frame = ByteBuffer.allocate(8 + text.length).put((byte) 3).putInt(3 + text.length)
                    .put((byte) 1).put((byte) 3).put((byte) text.length).put(text).array();
            // No-delay writes with pauses between them make the frame arrive as 3, 100 and 55
            // bytes. The first cut falls inside the length field, so the reader must keep partial
            // data until the whole frame is in.
            socket.setTcpNoDelay(true);
            out.write(frame, 0, 3); // one message in three segments
            Thread.sleep(200);
            out.write(frame, 3, 100);
            Thread.sleep(200);
            out.write(frame, 103, frame.length - 103);
            assertEquals("1 " + new String(text), events.poll(10, SECONDS));

            sender.getContext().sendMsg(new HeatBeatMessage());
            assertFrame(socket, new HeatBeatMessage().writeToParcel());

            // Closing the server side must make the sender reconnect and send its login again. The
            // connected and disconnected events may come in either order, so they are sorted
            // before comparing.
            socket.close();
            Socket again = server.accept();
            assertLogin(again);
            String[] both = { events.poll(10, SECONDS), events.poll(10, SECONDS) };
            Arrays.sort(both);
            assertArrayEquals(new String[] { "connected", "disconnected" }, both);

            // After an explicit disconnect the sender must not reconnect, so a second accept is
            // expected to time out after one second.
            sender.getContext().disconnect();
            assertEquals("disconnected", events.poll(10, SECONDS));
            server.setSoTimeout(1000);
            assertThrows(SocketTimeoutException.class, server::accept);
            again.close();
        }
        sender.setLoggerLevel(Level.WARNING);
        assertFalse(Logger.getLogger("com.zebra.gate.ClientContext").isLoggable(Level.INFO));
    }

    private static void assertLogin(Socket socket) throws Exception {
        assertFrame(socket, new LoginMessage("demo_user", "PASSWORD_PLACEHOLDER").writeToParcel());
    }

    private static void assertFrame(Socket socket, byte[] expected) throws Exception {
        socket.setSoTimeout(10000);
        byte[] frame = new byte[expected.length];
        new DataInputStream(socket.getInputStream()).readFully(frame);
        assertArrayEquals(expected, frame);
    }
}
