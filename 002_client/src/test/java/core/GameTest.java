/*
 * Runs full games over real sockets and checks their outcomes, kicks, late spectators, replay from
 * a log, and message encoding. Each game uses a server on a free port, a Recorder spectator and
 * two RandomAI clients. The Recorder collects every message until the game ends or the connection
 * drops. Message streams are compared byte for byte through bytes(), which re-encodes each
 * recorded message.
 */
package core;

import static org.junit.Assert.*;

import client.LufClient;
import client.LufSpectator;
import client.ai.RandomAI;
import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import network.*;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import setup.RandomBoardBuilder;

public class GameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records every message until the game ends or the connection does. */
    static class Recorder extends LufSpectator {
        /**
         * The list and latch are shared between the spectator's reader thread and the test thread,
         * so the list is thread-safe and the latch signals the end.
         */
        final List<Message> got = new CopyOnWriteArrayList<>();
        final CountDownLatch end = new CountDownLatch(1);

        Recorder(int port) throws IOException {
            super(port);
            start();
        }

        public void handleMessage(MessageGameStart m) { got.add(m); }
        public void handleMessage(MessageGameEnd m) { got.add(m); end.countDown(); }
        public void handleMessage(MessageKickPlayer m) { got.add(m); }
        public void handleMessage(MessageMove m) { got.add(m); }
        public void handleMessage(MessagePlayerInfo m) throws IOException { super.handleMessage(m); got.add(m); }
        /**
         * Counting down on failure too lets await return on a dropped connection, and the checks
         * there then fail instead of hanging.
         */
        public void fail() { super.fail(); end.countDown(); }

        List<Message> await() throws InterruptedException {
            // A game must finish within 30 seconds; the next checks require the stream to open
            // with player info then game start and to end with game end.
            assertTrue(end.await(30, TimeUnit.SECONDS));
            assertTrue(got.get(0) instanceof MessagePlayerInfo && got.get(1) instanceof MessageGameStart);
            assertTrue(got.get(got.size() - 1) instanceof MessageGameEnd);
            return got;
        }
    }

    @BeforeClass
    public static void quiet() {
        Logger.getLogger("").setLevel(Level.WARNING);
    }

    static int freePort() throws IOException {
        // Binding port 0 makes the OS pick a free port; the socket is closed so the server can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static GameServer server(int port) {
        return new GameServer().setBoardFactory(new RandomBoardBuilder().setWidth(6).setHeight(6))
                .setPort(port).setNumPlayers(2).setTimeout(5000);
    }

    static Recorder play(GameServer server, int port) throws IOException {
        server.start();
        // The spectator connects before either player does, so it sees the game from the start.
        Recorder r = new Recorder(port);
        new LufClient("a", port, new RandomAI(1)).start();
        new LufClient("b", port, new RandomAI(2)).start();
        return r;
    }

    static byte[] bytes(List<Message> messages) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Message m : messages) {
            // write includes the message's type header, so the concatenated bytes are a full
            // stream that Message.read could parse.
            m.write(new DataOutputStream(b));
        }
        return b.toByteArray();
    }

    @Test(timeout = 60000)
    public void gameEndsWithAWinnerOrAfterTheRounds() throws Exception {
        int port = freePort();
        List<Message> got = play(server(port), port).await();
        Set<Integer> winners = ((MessageGameEnd) got.get(got.size() - 1)).getWinners();
        // Takes the first winner and assumes the set is not empty.
        int winner = winners.iterator().next();
        Set<Integer> collected = new TreeSet<>();
        // Everything between the opening pair and the final game end is cast to MessageMove, so
        // any other message type there fails the test.
        for (Message m : got.subList(2, got.size() - 1)) {
            collected.addAll(((MessageMove) m).getCollectionEvents().getOrDefault(winner, Set.of()));
        }
        // The winner must have collected exactly the objectives that player info listed for it.
        assertEquals(((MessagePlayerInfo) got.get(0)).getPlayerObjectives().get(winner), collected);

        port = freePort();
        got = play(server(port).setNumRounds(1), port).await();
        assertEquals(Set.of(), ((MessageGameEnd) got.get(got.size() - 1)).getWinners());
        // A single round with two players gives one move each and no winner.
        assertEquals(2, got.stream().filter(m -> m instanceof MessageMove).count());
    }

    /**
     * A raw player answers its first turn so that it is kicked for that reason; the game plays on
     * with the next player.
     */
    private void kickedAndTheGamePlaysOn(int reason) throws Exception {
        // With three players the bad socket must be player 0, as the checks on the kick expect;
        // the short timeout keeps reason 0 quick.
        int port = freePort();
        server(port).setNumPlayers(3).setNumRounds(3).noShuffle().setTimeout(1000).start();
        Recorder r = new Recorder(port);
        Socket bad;
        // This performs the knock by hand: the server answers on the knock socket with the game
        // port.
        try (Socket knock = new Socket("localhost", port)) {
            new DataOutputStream(knock.getOutputStream()).writeUTF("player bad");
            bad = new Socket("localhost", new DataInputStream(knock.getInputStream()).readInt());
        }
        new LufClient("good", port).start();
        new LufClient("good too", port).start();
        DataInputStream in = new DataInputStream(bad.getInputStream());
        LufBoard board = null;
        // Every message before the raw player's turn is cast to MessageGameStart, and the last one
        // becomes the board.
        for (Message m; !((m = Message.read(in)) instanceof MessageYourTurn); ) {
            board = ((MessageGameStart) m).createBoard();
        }
        // Row 1 is pushable and the free tile's own type is used, so this insertion is legal.
        TileMove legal = TileMove.left(1, board.getFreeTile().getType());
        if (reason == 3) { // a legal insertion, then a walk off the board, in another player's name
            new MessageMove(legal, 1, Position.create(99, 99)).write(new DataOutputStream(bad.getOutputStream()));
        } else if (reason == 2) {
            bad.close();
        } else if (reason == 1) {
            // Byte 9 is not a valid message type, as the last check in messagesSurviveTheWire
            // shows; reason 0 sends nothing and lets the 1000 timeout run out.
            bad.getOutputStream().write(9);
        }
        List<Message> got = r.await();
        List<Message> kicks = got.stream().filter(m -> m instanceof MessageKickPlayer).toList();
        assertEquals(1, kicks.size());
        assertEquals(0, ((MessageKickPlayer) kicks.get(0)).playerId);
        assertEquals(reason, ((MessageKickPlayer) kicks.get(0)).reason);
        // The message right after the kick must be player 1's move, and (99, 99) must not have
        // been accepted.
        MessageMove next = (MessageMove) got.get(got.indexOf(kicks.get(0)) + 1);
        assertEquals(1, next.getPlayer());
        assertNotEquals(Position.create(99, 99), next.getPlayerMove());
        bad.close();
    }

    @Test(timeout = 60000)
    public void lateMalformedIllegalOrLostPlayersAreKicked() throws Exception {
        for (int reason = 0; reason < 4; reason++) {
            kickedAndTheGamePlaysOn(reason);
        }
    }

    @Test(timeout = 30000)
    public void lateSpectatorGetsTheGameSoFarFirst() throws Exception {
        int port = freePort();
        Recorder early = play(server(port).setNumRounds(3).setDelay(50), port);
        // Polls until two moves are seen, so the late spectator joins mid-game; the delay of 50
        // slows the game down for this.
        while (early.got.stream().filter(m -> m instanceof MessageMove).count() < 2) {
            Thread.sleep(5);
        }
        List<Message> late = new Recorder(port).await();
        List<Message> got = early.await();
        // The late spectator must receive the same bytes as the early one, so the moves played
        // before it joined are sent to it first.
        assertArrayEquals(bytes(got), bytes(late));
    }

    @Test(timeout = 30000)
    public void replayServerServesTheGameLog() throws Exception {
        int port = freePort(), replayPort = freePort();
        String log = tmp.newFile().getPath();
        List<Message> got = play(server(port).setNumRounds(2).setLogfile(log), port).await();
        // The replay server reads the log the finished game wrote and serves it as if it were
        // live.
        KnockServer replay = new ReplayServer(log).setPort(replayPort).start();
        List<Message> replayed = new Recorder(replayPort).await();
        replay.stop();
        assertArrayEquals(bytes(got), bytes(replayed));
    }

    @Test
    public void messagesSurviveTheWire() throws Exception {
        LufBoard board = new RandomBoardBuilder().setWidth(5).setHeight(4).setNumPlayers(3).build();
        MessageGameStart start = MessageGameStart.fromBoard(board);
        start.setPlayerId(2);
        start.setPlayerObjectives(board.getPlayerObjectives(2));
        MessagePlayerInfo info = new MessagePlayerInfo(3, board.getPlayerObjectives());
        info.setPlayerName(1, "b");
        MessageMove move = new MessageMove(TileMove.top(1, TileType.of(5)), 1, Position.create(2, 3));
        move.addCollectionEvents(1, Set.of(4, 7));
        MessageYourTurn turn = new MessageYourTurn();
        turn.timeout = 1234;
        MessageKickPlayer kick = new MessageKickPlayer();
        kick.playerId = 2;
        kick.reason = 3;
        MessageGameEnd end = new MessageGameEnd();
        end.setWinners(List.of(0, 2));
        for (Message m : List.of(start, info, move, turn, kick, end)) {
            // Each message must decode to the same class and re-encode to identical bytes.
            byte[] b = bytes(List.of(m));
            Message back = Message.read(new DataInputStream(new ByteArrayInputStream(b)));
            assertSame(m.getClass(), back.getClass());
            assertArrayEquals(b, bytes(List.of(back)));
        }
        assertEquals(board.toString(), MessageGameStart.fromBoard(board).createBoard().toString());
        assertThrows(MalformedMessageException.class,
                () -> Message.read(new DataInputStream(new ByteArrayInputStream(new byte[]{9}))));
    }
}
