package network;

import core.Position;
import core.TileMove;
import core.TileType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A client's connection to a server, made through its knock port (connect methods: null if refused).
 */
public class NetworkController {

    /** Handlers left out ignore their messages. */
    public interface Listener {

        default void handleMessage(MessageGameStart msg) throws IOException { }
        default void handleMessage(MessageGameEnd msg) throws IOException { }
        default void handleMessage(MessageYourTurn msg) throws IOException { }
        default void handleMessage(MessageKickPlayer msg) throws IOException { }
        default void handleMessage(MessageMove msg) throws IOException { }
        default void handleMessage(MessagePlayerInfo msg) throws IOException { }
        /** The connection has ended. */
        void fail();
    }

    private final DataInputStream in;
    private final DataOutputStream out;

    private NetworkController(Socket socket) throws IOException {
        socket.setTcpNoDelay(true);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    public static NetworkController connect(String host, int knockPort, String name) throws IOException {
        return knock(host, knockPort, "player " + name);
    }

    public static NetworkController connectSpectator(String host, int knockPort) throws IOException {
        return knock(host, knockPort, "spectator");
    }

    private static NetworkController knock(String host, int knockPort, String knock) throws IOException {
        int port;
        try (Socket socket = new Socket(host, knockPort)) {
            new DataOutputStream(socket.getOutputStream()).writeUTF(knock);
            port = new DataInputStream(socket.getInputStream()).readInt();
        }
        return port < 0 ? null : new NetworkController(new Socket(host, port));
    }

    /** Reads one message and hands it to the listener, or calls fail() if the connection ended. */
    public void readMessages(Listener listener) throws IOException, MalformedMessageException {
        Message msg = null;
        try {
            msg = Message.read(in);
        } catch (IOException ex) {
            // EOF or closed socket: the connection has ended
        }
        // The viewer's game loop holds the Director's lock while it updates and draws, so no
        // message changes it in the middle of a frame.
        synchronized (listener) {
            if (msg == null) {
                listener.fail();
            } else {
                msg.deliver(listener);
            }
        }
    }

    public void announceMove(TileMove tileMove, TileType freeTileType, int player, Position target)
            throws IOException {
        new MessageMove(tileMove, player, target).write(out);
    }
}
