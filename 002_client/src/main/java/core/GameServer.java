/*
 * Runs one game. A KnockServer passes incoming connections to acceptClient and acceptSpectator,
 * and once the configured number of players has joined, startGame builds the board, sends the
 * start messages and launches the turn loop on a new thread. Each turn asks the player at
 * currentPlayer for a move under a socket timeout, applies it, works out collections and
 * broadcasts the result to players and spectators. A late, broken or illegal move gets the player
 * kicked. Every broadcast is also logged, and the log is replayed to spectators who join later.
 */
package core;

import exceptions.IllegalMoveException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import network.MalformedMessageException;
import network.Message;
import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;
import network.MessageYourTurn;

import setup.BoardBuilder;

import tools.Iterators;

public class GameServer implements Runnable, Server {

    /**
     * Wraps an accepted socket that only receives messages; each getStream call wraps the socket's
     * output in a new DataOutputStream that holds no state between calls.
     */
    protected static class Spectator {

        protected final Socket socket;

        public Spectator(Socket socket) {
            this.socket = socket;
        }

        public DataOutputStream getStream() throws IOException {

            // This only prints a note; getOutputStream then throws for a closed socket, and
            // callers treat that as a failed send.
            if (socket.isClosed()) {
                System.err.println("Socket was closed for " + toString());
            }

            return new DataOutputStream(socket.getOutputStream());
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ex) {
                Logger.getLogger("Server").log(Level.SEVERE, "Closing " + this + " failed", ex);
            }
        }

        @Override
        public String toString() {
            return "(spectator)";
        }
    }

    /**
     * A spectator that can also read move messages
     */
    protected static class Player extends Spectator {

        public final String name;
        /**
         * Taken from arrival order in acceptClient and kept when the turn order is shuffled, so it
         * is the player's identity on the board, not its turn position.
         */
        private int id;

        public Player(String name, int id, Socket socket) {
            super(socket);
            this.name = name;
            this.id = id;
        }

        public MessageMove readMoveMessage() throws IOException, MalformedMessageException {

            DataInputStream in = new DataInputStream(socket.getInputStream());

            // Type byte
            byte header = in.readByte();
            // The first byte gives the message type; any value other than 5 makes the move
            // malformed.
            if (header != 5) {
                throw new MalformedMessageException();
            }

            return MessageMove.parse(in);
        }

        /**
         * Once this read timeout passes, readMoveMessage throws SocketTimeoutException.
         */
        public void setTimeout(int millis) throws SocketException {
            socket.setSoTimeout(millis);
        }

        @Override
        public String toString() {
            return name + "(" + id + ")";
        }

        /**
         * Zero disables the read timeout, so reads wait indefinitely.
         */
        private void setNoTimeout() throws SocketException {
            socket.setSoTimeout(0);
        }
    }
    private boolean slowmo = false;
    private LufBoard board = null;
    private boolean isRunning = false;
    private boolean isPlaying = false;
    private BoardBuilder boardBuilder;
    /**
     * The timeout interval given to players for executing their move at their
     * turn, in milliseconds.
     */
    private int timeout = 1000;
    private int knockPort = -1;
    private int numPlayers = 0;
    /**
     * Index of the player in turnwise position of whom the server awaits the
     * turn. From 0 to (numPlayers-1), or -1 between kicking the first player in
     * its turn and the next step.
     */
    private int currentPlayer = 0;
    /**
     * Zero means no limit; startGame turns a nonzero value into a budget of moves, which the turn
     * loop then decrements once per move.
     */
    private int roundCounter = 0;
    /**
     * The players, in turnwise order.
     */
    private final ArrayList<Player> players = new ArrayList<>();
    /**
     * Set of players that have eben kicked.
     */
    private HashSet<Integer> playersKicked = new HashSet<>();
    private final ArrayList<Spectator> spectators = new ArrayList<>();
    private GameServerLog broadcastLog = new GameServerLog();
    private int delay;
    private boolean noKick = false;
    private boolean noShuffle = false;
    private Random random = new Random();
    private KnockServer knockServer = null;
    private boolean countRounds = false;

    public GameServer setBoardFactory(BoardBuilder boardBuilder) {
        this.boardBuilder = boardBuilder;
        return this;
    }

    public GameServer setPort(int port) {
        knockPort = port;
        return this;
    }

    public GameServer setLogfile(String path) {
        broadcastLog.setLogFile(path);
        return this;
    }

    public GameServer setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
        return this;
    }

    public GameServer setNumRounds(int rounds) {
        this.roundCounter = rounds;
        return this;
    }

    public GameServer setDelay(int delay) {

        // Non-positive delays are ignored, leaving delay and slowmo as they were.
        if (delay > 0) {
            this.delay = delay;
            this.slowmo = true;
        }

        return this;
    }

    public GameServer noShuffle() {
        noShuffle = true;
        return this;
    }

    private void log(Object msg) {
        Logger logger = Logger.getLogger("Server");
        logger.log(Level.INFO, "Server: {0}",
                msg.toString());
    }

    private void error(Object msg) {
        Logger logger = Logger.getLogger("Server");
        logger.log(Level.SEVERE, "Server: {0}",
                msg.toString());
    }

    public void start() {
        assert !isRunning;

        this.isRunning = true;
        players.clear();

        log("Starting game server with config\n"
                + "    numPlayers: " + numPlayers + "\n"
                + "    board builder: " + boardBuilder + "\n"
                + "    timeout: " + timeout + "\n"
                + "    delay: " + delay + "\n"
                + "\t   rounds: " + roundCounter + "\n"
                + "    no kick: " + noKick + "\n\n");
        // The game starts once numPlayers players have connected
        knockServer = KnockServer.create(this, knockPort);
    }

    @Override
    public void run() {

        try {
            synchronized (this) {
                // Pauses for up to one second before the first turn.
                wait(1000);
            }
        } catch (InterruptedException ex) {
            error(ex);
        }

        log("The game is on!");

        boolean gameFinished = false;
        while (!gameFinished) {
            if (slowmo) {
                try {
                    synchronized (this) {
                        wait(delay);
                    }
                } catch (InterruptedException ex) {
                    error(ex);
                }
            }

            StringBuilder b = new StringBuilder("Player positions are ");
            for (Player player : players) {
                Position pos = board.getPlayerPosition(player.id);
                b.append(player).append(" ").append(pos).append(", ");
            }
            log(b.toString());
            // currentPlayer indexes the shuffled turn order in players; it is not a player id.
            Player movingPlayer = players.get(currentPlayer);

            MessageYourTurn msgYourTurn = new MessageYourTurn();
            msgYourTurn.timeout = this.timeout;

            log("Player " + movingPlayer);
            MessageMove msgMove = null;
            // The snapshot allows an illegal move to be undone, because insertTile may already
            // have changed the board when movePlayer throws.
            LufBoard boardCopy = board.copy();
            try {
                msgYourTurn.write(movingPlayer.getStream());

                // The socket read timeout equals the timeout announced in the turn message; with
                // noKick the read waits without limit.
                if (noKick) {
                    movingPlayer.setNoTimeout();
                } else {
                    movingPlayer.setTimeout((int) msgYourTurn.timeout);
                }


                msgMove = movingPlayer.readMoveMessage();

                log("Got move message " + msgMove);
                // The move is the mover's, whatever player id the client put in it.
                msgMove = new MessageMove(msgMove.getTileMove(), movingPlayer.id, msgMove.getPlayerMove());

                board.insertTile(msgMove.getTileMove());
                board.movePlayer(movingPlayer.id, msgMove.getPlayerMove());
            } catch (IllegalMoveException ex) {
                // Kick reason bytes by failure: 0 for a timeout, 1 for a malformed message, 2 for
                // any other I/O error, 3 for an illegal move.
                kickPlayer(movingPlayer, (byte) 3);
                board = boardCopy;
                error(ex);
            } catch (MalformedMessageException ex) {
                kickPlayer(movingPlayer, (byte) 1);
                error(ex);
            } catch (SocketTimeoutException ex) {
                kickPlayer(movingPlayer, (byte) 0);
                error(ex);
            } catch (IOException ex) {
                kickPlayer(movingPlayer, (byte) 2);
                error(ex);
            }

            ArrayList<Integer> winners = new ArrayList<>();
            // After an IllegalMoveException, msgMove may already be set; broadCast then skips it,
            // because its player is in playersKicked.
            if (msgMove != null) {
                log("Move " + msgMove.getTileMove()
                        + ", " + msgMove.getPlayerMove());
                // Collection events from the client are discarded and rebuilt from the board,
                // checking every remaining player, not only the mover.
                msgMove.clearCollectionEvents();
                for (Player player : players) {
                    Set<Integer> collected = board.collectObjectives(player.id);
                    if (!collected.isEmpty()) {
                        log("Player " + player.name
                                + " collected objectives " + collected);
                        msgMove.addCollectionEvents(
                                player.id, collected);
                        // A player wins only in the move where it collects its last objective, and
                        // several players can win in the same move.
                        if (board.getPlayerObjectives(player.id).isEmpty()) {
                            winners.add(player.id);
                        }
                    }
                }

                broadCast(msgMove);
            }

            /*
             * A round is a single move.
             */
            if (numPlayers == 0 // no players left
                    || !winners.isEmpty() // somebody won
                    || (countRounds && --roundCounter <= 0)) { // rounds counted, end reached
                // Winners is empty when the game ends because no players or no rounds are left.
                MessageGameEnd msgGameEnd = new MessageGameEnd();
                msgGameEnd.setWinners(winners);
                broadCast(msgGameEnd);
                gameFinished = true;

                // Stop accepting new connections
                knockServer.stop();
            } else {
                // The end condition above catches zero players, so this modulo never divides by
                // zero. Example: with three players, currentPlayer 2 gives (2+1)%3 = 0, the first
                // player in turn order.
                currentPlayer = (currentPlayer + 1) % numPlayers;
            }
        }

        log("Game ended, server thread exiting.");
    }

    @Override
    public void acceptClient(String name, ServerSocket socket) {
        // Clients arriving once the game is running are ignored; accept blocks until the client
        // connects on the given socket.
        if (this.isPlaying) {
            return;
        }

        log("Client " + name + " connected to "
                + socket.getLocalPort());

        try {
            // The id is the count of players registered so far, so ids run 0, 1, 2 in arrival
            // order; a failed accept adds nobody.
            players.add(new Player(name, players.size(), socket.accept()));
        } catch (IOException ex) {
            error(ex);
        }

        if (players.size() == numPlayers) {
            this.startGame();
        } else {
            log("Got " + players.size() + " of "
                    + numPlayers + " players");
        }
    }

    @Override
    public void acceptSpectator(ServerSocket socket) {

        log("Spectator connected to "
                + socket.getLocalPort());
        try {
            Spectator spectator = new Spectator(socket.accept());

            synchronized (spectators) {
                spectators.add(spectator);
            }

            // Replaying the broadcast log brings a spectator who joins late up to the current
            // state.
            broadcastLog.replay(spectator);
        } catch (IOException ex) {
            error(ex);
        }
    }

    /**
     * The kick is announced while the player is still in the list, so the kicked player also gets
     * the message; then it is removed and closed, and numPlayers shrinks to the remaining count.
     */
    private void kickPlayer(Player player, byte reason) {
        log("Kicking player " + player);
        MessageKickPlayer msgKickPlayer = new MessageKickPlayer();
        msgKickPlayer.playerId = player.id;
        msgKickPlayer.reason = reason;
        broadCast(msgKickPlayer);

        playersKicked.add(player.id);
        int index = players.indexOf(player);
        assert index != -1;
        // remove player from round robin
        synchronized (players) {
            players.remove(player);
        }
        player.close();
        numPlayers = players.size();
        // In the turn loop, step back past the removed player, an earlier one or the moving one,
        // so that the loop's step lands on the player after it
        if (isPlaying && this.currentPlayer >= index) {
            // Example: with players A, B, C and B kicked while moving (index 1), currentPlayer
            // becomes 0, and the step gives (0+1)%2 = 1, which is C. Kicking A while it moves
            // gives -1, then 0, which is B.
            currentPlayer--;
        }
    }

    private void broadCast(Message message) {

        broadcastLog.logMessage(message);

        // The players lock is taken before the spectators lock; kickPlayer takes only the players
        // lock.
        synchronized (players) {
            synchronized (spectators) {
                HashSet<Spectator> remove = new HashSet<>();
                // Players and spectators are iterated together, so players receive every broadcast
                // too.
                for (Spectator spectator : Iterators.join(players, spectators)) {
                    try {
                        // Don't communicate move of kicked players
                        if (message instanceof MessageMove
                                && playersKicked.contains(((MessageMove) message).getPlayer())) {
                            continue;
                        }
                        message.write(spectator.getStream());
                    } catch (IOException ex) {
                        remove.add(spectator);
                        error("Failed for " + spectator + "\n " + ex);
                    }
                }
                // Receivers whose write failed are closed after the loop, but only the spectator
                // list is pruned here.
                spectators.removeAll(remove);
                remove.forEach(Spectator::close);
            }
        }
    }

    /**
     * Create a board of the desired and start playing on it
     */
    private void startGame() {

        if (!noShuffle) {
            // Shuffling changes only the turn order; the ids given at connection stay with each
            // player.
            Collections.shuffle(players, random);
        }
        board = boardBuilder.setNumPlayers(players.size()).build();

        log(board.toString());

        MessageGameStart msgGameStart = MessageGameStart.fromBoard(board);
        MessagePlayerInfo msgPlayerInfo = new MessagePlayerInfo(
                numPlayers, board.getPlayerObjectives());
        for (Player player : players) {
            msgPlayerInfo.setPlayerName(player.id, player.name);
        }
        log("Broadcasting game start message");
        // Spectators get the player info first, then the start message, before any per-player id
        // is set on it.
        for (Spectator spectator : spectators) {
            log("Sending player info to spectator @" + spectator.socket.getPort());
            try {
                msgPlayerInfo.write(spectator.getStream());
                msgGameStart.write(spectator.getStream());
            } catch (IOException ex) {
                error(ex);
            }
        }

        // iterate over a copy, kicking removes from the list
        for (Player player : new ArrayList<>(players)) {
            // One message object is reused and overwritten with each player's id and objectives
            // before it is sent.
            msgGameStart.setPlayerId(player.id);
            msgGameStart.setPlayerObjectives(board.getPlayerObjectives(player.id));

            try {
                log("Sending game start message to " + player.name);
                msgGameStart.write(player.getStream());
            } catch (IOException ex) {
                kickPlayer(player, (byte) 2);
                error(ex);
            }
        }

        // Log the start messages as spectators got them, so they are replayed to spectators joining
        // later
        this.broadcastLog.logMessage(msgPlayerInfo);
        // A fresh message is logged because msgGameStart now carries the last player's id and
        // objectives.
        this.broadcastLog.logMessage(MessageGameStart.fromBoard(board));

        if (roundCounter == 0) {
            countRounds = false;
        } else {
            countRounds = true;
            // Each requested round becomes one move per player, so 3 rounds with 4 players gives
            // 12 moves. The budget is fixed here even if players are kicked later.
            roundCounter *= numPlayers;
        }
        // From here on, kicks adjust currentPlayer and acceptClient turns new clients away.
        isPlaying = true;
        new Thread(this).start();
    }

    /**
     * Set the timeout of the server
     *
     * @param t The timeout, in milliseconds.
     */
    public GameServer setTimeout(int t) {
        this.timeout = t;
        return this;
    }

    public GameServer setNoKick(boolean noKick) {
        this.noKick = noKick;
        return this;
    }

    /**
     * Seeds the random generator used to shuffle the player order.
     *
     * @param seed the seed
     */
    public GameServer setSeed(int seed) {
        random.setSeed(seed);
        return this;
    }
}
