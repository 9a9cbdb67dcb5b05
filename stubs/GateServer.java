// Stand-in for the message gateway, which is not part of this project and cannot be had here,
// so that the client can be tried on this machine. Not the real server.
// java stubs/GateServer.java PORT USER PASSWORD; each line typed on its input is pushed to every connection.
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GateServer {

    private static final List<DataOutputStream> connections = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("listening on " + server.getLocalSocketAddress());
        new Thread(GateServer::pushInput, "push").start();
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, args[1], args[2]), "conn-" + socket.getPort()).start();
        }
    }

    private static void pushInput() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null;) {
                byte[] text = line.getBytes();
                ByteBuffer body = ByteBuffer.allocate(3 + text.length).put((byte) 1).put((byte) 3).put((byte) text.length).put(text);
                for (DataOutputStream out : connections) {
                    try {
                        send(out, body.array());
                    } catch (IOException e) {
                        connections.remove(out);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("input: " + e);
        }
    }

    private static void serve(Socket socket, String user, String password) {
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            connections.add(out);
            System.out.println("connected " + socket.getRemoteSocketAddress());
            while (true) {
                if (in.readByte() != 3) {
                    continue;
                }
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                ByteBuffer buf = ByteBuffer.wrap(body);
                buf.get(); // version
                byte type = buf.get();
                if (type == 1) {
                    System.out.println("heartbeat");
                    send(out, new byte[] { 1, 1 });
                } else if (type == 2) {
                    String name = readString(buf);
                    boolean ok = name.equals(user) && readString(buf).equals(password);
                    send(out, new byte[] { 1, 2, (byte) (ok ? 0 : 1) });
                    System.out.println("login " + name + (ok ? " ok" : " refused"));
                } else {
                    System.out.println("type " + type + ", body " + body.length + " bytes");
                }
            }
        } catch (IOException e) {
            System.out.println("closed " + socket.getRemoteSocketAddress());
        } finally {
            connections.remove(out);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static String readString(ByteBuffer buf) {
        byte[] b = new byte[buf.get() & 0xff];
        buf.get(b);
        return new String(b);
    }

    private static void send(DataOutputStream out, byte[] body) throws IOException {
        synchronized (out) {
            out.writeByte(3);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }
    }
}
