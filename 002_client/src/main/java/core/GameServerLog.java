/*
 * Keeps the bytes of every logged message in memory, in order, and mirrors them to a file once one
 * is set. setLogFile writes everything so far over the file, and each later message is appended to
 * it. replay sends the same bytes to a spectator who joins late. Every public method locks the
 * object, so no message can slip between a replay and the appends that follow it.
 */
package core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import network.Message;

import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;
import static java.nio.file.StandardOpenOption.TRUNCATE_EXISTING;
import static java.nio.file.StandardOpenOption.WRITE;

/**
 * The bytes of every message logged, replayed to late spectators and, after setLogFile, appended
 * to a game log file.
 */
public class GameServerLog {

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private Path logFile = null;

    /** Starts the file anew with what was logged so far. */
    public synchronized void setLogFile(String path) {
        logFile = Path.of(path);
        write(log.toByteArray(), TRUNCATE_EXISTING);
    }

    public synchronized void logMessage(Message message) {
        // Each message is serialized once into its own buffer, so the memory log and the file get
        // the same bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            message.write(new DataOutputStream(bytes));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex); // not from a byte array
        }
        log.writeBytes(bytes.toByteArray());
        if (logFile != null) {
            write(bytes.toByteArray(), APPEND);
        }
    }

    public synchronized void replay(GameServer.Spectator spectator) throws IOException {
        spectator.getStream().write(log.toByteArray());
    }

    private void write(byte[] bytes, StandardOpenOption option) {
        try {
            // CREATE makes a missing file. TRUNCATE_EXISTING replaces an old file, while APPEND
            // adds to it. An I/O failure is only logged, so the game and the in-memory log carry
            // on.
            Files.write(logFile, bytes, CREATE, WRITE, option);
        } catch (IOException ex) {
            Logger.getLogger("Server").log(Level.SEVERE, "Writing " + logFile + " failed", ex);
        }
    }
}
