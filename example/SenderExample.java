// One short example: java -cp target/classes example/SenderExample.java HOST PORT
// Logs in to the gateway (or stubs/GateServer.java) at HOST PORT, prints each callback, and sends
// each line NAME PASSWORD typed on its input as a LoginMessage.
import java.io.BufferedReader;
import java.io.InputStreamReader;

import com.zebra.test.ConnectHandler;
import com.zebra.test.Sender;
import com.zebra.test.message.domain.LoginMessage;

public class SenderExample {

    public static void main(String[] args) throws Exception {
        Sender sender = Sender.get();
        sender.setHost(args[0]);
        sender.setPort(Integer.parseInt(args[1]));
        sender.startWork(1, "secret", new ConnectHandler() {
            public void onException(Throwable throwable) { System.out.println("exception: " + throwable); }
            public void onMessageReceived(int accessKey, byte[] o) { System.out.println("received: " + new String(o)); }
            public void onMessageCallback(long messageId, int code, String message) {}
            public void onDisconnected() { System.out.println("disconnected"); }
            public void onConnected() { System.out.println("connected"); }
            public void onInitialize() {}
            public void onUnInitialize() {}
        });

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            String[] words = line.split(" ", 2);
            try {
                sender.getContext().sendMsg(new LoginMessage(words[0], words.length > 1 ? words[1] : ""));
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        sender.getContext().disconnect();
        System.exit(0);
    }
}
