/*
 * Connects as a spectator to a server's knock port on localhost, then reads messages in a loop on
 * its own daemon thread, passing itself as the listener. It keeps the player names and objectives
 * from the player-info message for subclasses. A read error is logged and ends the loop through
 * fail(), which subclasses may extend.
 */
package client;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

import network.MalformedMessageException;
import network.MessagePlayerInfo;
import network.NetworkController;

/**
 * Watches a game on a local server: knocks in the constructor, reads once start() is called.
 * Subclasses override the handlers they need.
 */
public class LufSpectator implements Runnable, NetworkController.Listener {

    /**
     * Empty until the player-info message arrives, so handlers that read names before then find
     * none.
     */
    protected String[] playerNames = new String[0];
    protected HashMap<Integer, Set<Integer>> playerObjectives = new HashMap<>();
    private final NetworkController controller;
    private volatile boolean isRunning = false;

    public LufSpectator(int knockPort) throws IOException {
        // Connecting here means a refused spectator fails at construction, before start.
        controller = NetworkController.connectSpectator("localhost", knockPort);
        if (controller == null) {
            throw new IOException("Refused as a spectator on port " + knockPort);
        }
    }

    /** Reads on a daemon thread until the connection ends. */
    public void start() {
        isRunning = true;
        Thread thread = new Thread(this, "LufSpectator");
        // A daemon thread does not keep the JVM alive, so the program must wait for the game
        // itself, as LoggedGame does with its latch.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        try {
            // The flag is volatile, so a fail() from any thread ends the loop once the current
            // readMessages call returns.
            while (isRunning) {
                controller.readMessages(this);
            }
        } catch (IOException | MalformedMessageException | RuntimeException ex) {
            Logger.getLogger("spectator").severe("Reading failed: " + ex);
            fail();
        }
    }

    @Override
    public void handleMessage(MessagePlayerInfo msg) throws IOException {
        playerNames = msg.getPlayerNames();
        playerObjectives = msg.getPlayerObjectives();
    }

    @Override
    public void fail() {
        isRunning = false;
    }
}
