/*
 * Plays a short logged game with one client, one round and a 3x3 random board, serves its log from
 * a replay server, and runs a Director against it while capturing standard output. The Director's
 * console lines are the evidence. Its "processing next move" lines must match the moves in the
 * log, and the run must outlast the opening tile animation.
 */
package obvezo;

import static org.junit.Assert.*;

import client.LufClient;
import core.GameServer;
import core.ReplayServer;
import java.io.*;
import java.net.ServerSocket;
import network.Message;
import network.MessageGameEnd;
import network.MessageMove;
import org.junit.Test;
import setup.RandomBoardBuilder;

public class DirectorTest
{
    @Test(timeout = 120000)
    public void playsTheMovesOneAfterAnotherThenShowsTheWinners() throws Exception
    {
        File log = File.createTempFile("obvezo", ".log");
        log.deleteOnExit();
        int gamePort = freePort();
        new GameServer().setBoardFactory(new RandomBoardBuilder().setWidth(3).setHeight(3))
            .setPort(gamePort).setNumPlayers(1).setNumRounds(1).setLogfile(log.getPath()).start();
        new LufClient("solo", gamePort).start();
        int moves;
        // Polls until the log file holds the game's end. A partial log makes countMoves return -1.
        while ((moves = countMoves(log)) < 0)
            Thread.sleep(100);
        int replayPort = freePort();
        new ReplayServer(log.getPath()).setPort(replayPort).start();

        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The Director's progress lines go to System.out, so the stream is swapped before the
        // Director is made and restored in finally.
        System.setOut(new PrintStream(out, true));
        long begin = System.nanoTime();
        try
        {
            Director director = new Director(replayPort);
            director.start();
            while (!out.toString().contains("Telling stage to display winners"))
            {
                // Locks the director around each update, the same way LabyrinthGame does.
                synchronized (director)
                {
                    director.update();
                }
                Thread.sleep(10);
            }
        }
        finally
        {
            System.setOut(console);
        }
        double seconds = (System.nanoTime() - begin) * 1e-9;
        String text = out.toString();
        // A split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts every occurrence, including one at the very end.
        assertEquals(moves, text.split("View: processing next move", -1).length - 1);
        // The last row of tiles lands after 4.7 s, at speed 2, before the first move starts.
        assertTrue(seconds + " s", seconds > 2.35);
    }

    private static int freePort() throws IOException
    {
        // Port 0 asks the system for a free port. The socket closes on return, which frees the
        // port for the server.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    /** The moves in a game log, or -1 until it holds the game's end. */
    private static int countMoves(File log) throws Exception
    {
        int moves = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(log)))
        {
            // Reads messages until MessageGameEnd and counts each MessageMove. Other messages are
            // skipped.
            for (Message m; !((m = Message.read(in)) instanceof MessageGameEnd); )
                moves += m instanceof MessageMove ? 1 : 0;
            return moves;
        }
        catch (EOFException ex)
        {
            // The file ended before the game's end, so the game is still running.
            return -1;
        }
    }
}
