/*
 * Connects to a game server on localhost through the knock port, then reads server messages on its
 * own thread and passes each one to the matching handleMessage overload. The game start message
 * builds the local board, the own objective set and a GameInfo, and later messages keep those
 * three in step. The board and game info stay null until that message arrives, so the other
 * handlers rely on it coming first. A turn message asks the AI for a move and announces it, while
 * game end, an own kick or a controller failure clear isRunning, which ends the read loop.
 */
package client;

import client.ai.AI;
import client.ai.RandomAI;
import client.ai.data.GameInfo;
import client.ai.data.Move;

import core.LufBoard;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import network.MalformedMessageException;
import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;
import network.MessageYourTurn;
import network.NetworkController;

/**
 * A client that connects to a local GameServer through its knock port and
 * lets an AI choose its moves.
 */
public class LufClient implements Runnable, NetworkController.Listener {

    /**
     * Set by start and cleared by stop; both loops in run check it, so clearing it ends the client
     * thread after the current read.
     */
    private boolean isRunning = false;
    /**
     * The port to listen to for game setup coordination
     */
    private int knockPort;
    /**
     * Unique id of this player, assigned by server at game start.
     */
    private int clientId = -1;
    /**
     * A human-readable identifier for the player
     */
    private String name;
    private NetworkController controller = null;
    /**
     * Own objectives still to collect, kept in a sorted set so log output lists them in order;
     * filled at game start and shrunk by move messages.
     */
    private Set<Integer> objectives = null;
    private LufBoard board = null;
    private GameInfo gameInfo = null;
    private AI ai;
    private Random rnd;

    public LufClient(String name, int knockPort) {
        this.name = name;
        this.knockPort = knockPort;

        this.rnd = new Random();
        ai = new RandomAI();
    }

    public LufClient(String name, int knockPort, AI ai) {
        this(name, knockPort);
        this.ai = ai;
    }

    /**
     * The flag is set before the thread is spawned so that run's loops see it; a second call trips
     * the assertion when assertions are enabled.
     */
    public void start() {
        assert !isRunning;

        this.isRunning = true;
        log("Starting.");
        new Thread(this).start();
    }

    private void log(String msg) {
        Logger logger = Logger.getLogger("client");
        logger.log(Level.INFO, "{0}: {1}", new Object[]{name, msg});
    }

    @Override
    public void run() {
        try {
            boolean connected = false;
            // A refused connection is retried at once, with no pause, until one succeeds or stop
            // is called; a null controller stops the client, and the loop condition then ends the
            // loop.
            while (isRunning && !connected) {
                try {
                    controller = NetworkController.connect(
                            "localhost", knockPort, name);
                    if (controller == null) {
                        stop();
                        continue;
                    }
                    connected = true;
                } catch (ConnectException ex) {
                    // server not reachable yet, try again
                }
            }
            // Each readMessages call dispatches to this listener; the loop ends only when a
            // handler or fail clears isRunning, or when an exception leaves run.
            while (isRunning) {
                controller.readMessages(this);
            }
        } catch (UnknownHostException ex) {
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (MalformedMessageException ex) {
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void handleMessage(MessageGameStart msg) throws IOException {
        board = msg.createBoard();
        clientId = msg.getPlayerId();
        objectives = new TreeSet<>();
        objectives.addAll(msg.getPlayerObjectives());
        gameInfo = new GameInfo(msg);
        log("Got game start message, my objectives are ("
                + objectives.size() + "): " + objectives);
        log("Current game state: \n\n" + gameInfo.toString());
    }

    @Override
    public void handleMessage(MessageGameEnd msg) throws IOException {
        if (msg.getWinners().contains(clientId)) {
            log("Game ended. I won.");
        } else {
            log("Game ended. I lost.");
        }


        stop();
    }

    @Override
    public void handleMessage(MessageYourTurn msg) throws IOException {
        log("My turn! I currently sit at "
                + board.getPlayerPosition(clientId));
        log("Current game state: \n\n" + gameInfo.toString());

        // The AI gets the live board, not a copy, together with the time limit the server sent, in
        // milliseconds.
        Move move = ai.calculateNextMove(board, clientId, gameInfo, msg.timeout);

        log("Inserting tile " + move.tileMove + " and moving from "
                + board.getPlayerPosition(clientId) + " to "
                + move.getTargetPosition());
        // The local board is not changed here; the server broadcasts this move to every player,
        // and handleMessage(MessageMove) applies it then.
        controller.announceMove(move.tileMove, board.getFreeTile().getType(),
                clientId, move.getTargetPosition());
    }

    @Override
    public void handleMessage(MessageKickPlayer msg) throws IOException {
        // If the kick is this client's own, the client stops; for any other player, that player is
        // removed from the board and from the turn order in gameInfo.
        if (msg.playerId == clientId) {
            log("Oh shit, I was kicked!");
            log("The reason was: " + msg.reason);
            stop();
            return;
        }
        log("Player " + msg.playerId + " was kicked.");
        board.removePlayer(msg.playerId);
        gameInfo.kickPlayer(msg.playerId);
    }

    @Override
    public void handleMessage(MessageMove msg) throws IOException {
        // The tile is inserted before the player moves, the same order the server uses, so the
        // target position refers to the shifted board.
        board.insertTile(msg.getTileMove());
        board.movePlayer(msg.getPlayer(), msg.getPlayerMove());
        for (Map.Entry<Integer, Set<Integer>> entry : msg.getCollectionEvents().entrySet()) {
            int playerId = entry.getKey();
            Set<Integer> collected = entry.getValue();
            board.collectObjectives(playerId, collected);
            for (Integer objective : collected) {
                gameInfo.collect(playerId, objective);
            }
            // Only own collections shrink the local set; the assertion checks that the server
            // never credits this client with an objective it was not given.
            if (playerId == clientId) {
                assert objectives.containsAll(collected);
                objectives.removeAll(collected);
                log("I collected objectives " + collected
                        + ", only " + objectives.size() + " remain.");
            }
        }
        gameInfo.setLastMove(msg.getTileMove());
    }

    @Override
    public void handleMessage(MessagePlayerInfo msg) throws IOException {
        // ignore
    }

    @Override
    public void fail() {
        stop();
    }

    private void stop() {
        isRunning = false;
    }
}
