package core;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends a game log file to each spectator that knocks, then closes; refuses players.
 */
public class ReplayServer implements Server {

    private final Path path;
    private int port;

    public ReplayServer(String path) {
        this.path = Path.of(path);
    }

    public ReplayServer setPort(int port) {
        this.port = port;
        return this;
    }

    public KnockServer start() {
        return KnockServer.create(this, port);
    }

    @Override
    public void acceptClient(String name, ServerSocket socket) {
        // Accepted, then closed: the player reads the end of the connection. Left unaccepted, it
        // could not connect, and LufClient retries that at once, over and over.
        try {
            socket.accept().close();
        } catch (IOException ex) {
            Logger.getLogger("ReplayServer").log(Level.WARNING, "Refusing " + name + " failed", ex);
        }
    }

    @Override
    public void acceptSpectator(ServerSocket socket) {
        // Read anew each time: a log still being written plays as far as it goes.
        try (Socket spectator = socket.accept()) {
            spectator.getOutputStream().write(Files.readAllBytes(path));
        } catch (IOException ex) {
            Logger.getLogger("ReplayServer").log(Level.SEVERE, "Replaying " + path + " failed", ex);
        }
    }
}
