import client.LufClient;
import client.LufSpectator;
import core.GameServer;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;
import network.MessageGameEnd;
import setup.RandomBoardBuilder;

/**
 * Plays one logged game of two RandomAI clients on a 6x6 board, slowly enough for a viewer
 * (obvezo -p PORT) to follow live; the log plays again with obvezo -replay LOGFILE -p PORT.
 * From the repository root, after mvn compile:
 * java -cp 002_client/target/classes:$HOME/.m2/repository/net/sf/trove4j/trove4j/3.0.3/trove4j-3.0.3.jar
 *     002_client/examples/LoggedGame.java [PORT [LOGFILE]]
 */
public class LoggedGame {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6666;
        String log = args.length > 1 ? args[1] : "game.log";
        Logger.getLogger("").setLevel(Level.WARNING);

        new GameServer().setBoardFactory(new RandomBoardBuilder().setWidth(6).setHeight(6))
                .setPort(port).setNumPlayers(2).setLogfile(log).setDelay(300).start();
        CountDownLatch end = new CountDownLatch(1);
        LufSpectator watcher = new LufSpectator(port) {
            @Override
            public void handleMessage(MessageGameEnd msg) {
                StringBuilder text = new StringBuilder("Game over, winners:");
                for (int id : msg.getWinners()) {
                    text.append(' ').append(playerNames[id]).append(" (").append(id).append(')');
                }
                System.out.println(msg.getWinners().isEmpty() ? "Game over, no winner" : text);
                end.countDown();
            }

            @Override
            public void fail() {
                super.fail();
                end.countDown();
            }
        };
        watcher.start();
        new LufClient("Alice", port).start();
        new LufClient("Bob", port).start();
        System.out.println("Playing on knock port " + port + ", logging to " + log);
        end.await();
    }
}
