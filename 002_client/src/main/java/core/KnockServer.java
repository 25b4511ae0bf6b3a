package core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves knocks ("player NAME" or "spectator") one after another on its own daemon thread: answers
 * the port of a new server socket (-1 to any other knock) and hands that socket to the Server.
 */
public class KnockServer implements Runnable {

    /** Milliseconds a client has to knock, and then to connect. */
    private static final int TIMEOUT = 10000;
    private final Server server;
    private final ServerSocket knockSocket;

    private KnockServer(Server server, ServerSocket knockSocket) {
        this.server = server;
        this.knockSocket = knockSocket;
    }

    /** Binds the port before it returns. */
    public static KnockServer create(Server server, int port) {
        try {
            KnockServer knockServer = new KnockServer(server, new ServerSocket(port));
            Thread thread = new Thread(knockServer, "KnockServer " + port);
            thread.setDaemon(true);
            thread.start();
            return knockServer;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void run() {
        while (!knockSocket.isClosed()) {
            try (Socket knock = knockSocket.accept(); ServerSocket socket = new ServerSocket(0)) {
                knock.setSoTimeout(TIMEOUT);
                socket.setSoTimeout(TIMEOUT);
                String text = new DataInputStream(knock.getInputStream()).readUTF();
                boolean player = text.startsWith("player ");
                boolean known = player || text.equals("spectator");
                new DataOutputStream(knock.getOutputStream()).writeInt(known ? socket.getLocalPort() : -1);
                knock.close();
                if (player) {
                    server.acceptClient(text.substring(7), socket);
                } else if (known) {
                    server.acceptSpectator(socket);
                }
            } catch (IOException | RuntimeException ex) {
                if (!knockSocket.isClosed()) {
                    Logger.getLogger("KnockServer").log(Level.WARNING, "Knock failed", ex);
                }
            }
        }
    }

    public void stop() {
        try {
            knockSocket.close();
        } catch (IOException ex) {
            // closed anyway
        }
    }
}
