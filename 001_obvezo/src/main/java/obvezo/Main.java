/*
 * Command-line entry point that starts the Slick window in one of three modes. The replay mode
 * serves a game log through a replay server. The demo mode starts two local clients and a
 * two-player game server on a random board. The default mode only opens the view. Each mode uses
 * KNOCK_PORT, and each opens the window through startView.
 */
package obvezo;

import client.LufClient;

import core.GameServer;
import core.ReplayServer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.SlickException;

import setup.BoardBuilder;
import setup.RandomBoardBuilder;

public class Main 
{
    /**
     * The window size. LabyrinthStage fits the board to it.
     */
    public static final int WIDTH = 1024;
    public static final int HEIGHT = 786;
    /**
     * Not final: main sets it from -p in replay and default mode, while demo mode keeps 6666.
     */
    public static int KNOCK_PORT = 6666;
    
    public static final int BOARD_WIDTH = 6;
    public static final int BOARD_HEIGHT = 6;
    
    private static Options options;
    
    private static void initializeOptions()
    {
        options = new Options();
        
        // -p/--knockPort takes a value, and -d/--demo is a flag. -replay has only a short name and
        // takes the log path.
        options.addOption(new Option("p", "knockPort", true, "Knock server port to connect to."));
        options.addOption(new Option("d", "demo", false, "Demo mode for testing."));
        options.addOption(new Option("replay", true, "Replay a game log."));
    }

    public static void main(String[] args) throws IOException, InterruptedException 
    {
        initializeOptions();
        
        CommandLineParser clp = new GnuParser();
        try
        {
            CommandLine line = clp.parse(options, args);
            
            if (line.hasOption("replay"))
            {
                // The knock port is required here too. If it is missing, help is printed and the
                // process exits before the replay starts.
                KNOCK_PORT = parseIntOption(false, "knockPort", line, -1);
                replayGame(parseStringOption(false, "replay", line, null));
            }
            else if (line.hasOption("demo"))
            {
                // Demo mode ignores -p and runs on the default port.
                testServer();
            }
            else
            {
                KNOCK_PORT = parseIntOption(false, "knockPort", line, -1);
                startView();
            }
        }
        catch (ParseException exp)
        {
            System.out.println("Parsing arguments failed: " + exp.getMessage());
            printHelpAndQuit();
        }
        catch (NumberFormatException ex)
        {
            System.out.println("Parsing arguments failed (not a number): " + ex.getMessage());
            printHelpAndQuit();
        }
    }
    
    private static void printHelpAndQuit()
    {
        System.out.println("Game server & testt client v1.1. Usage: ");
        HelpFormatter helpFormatter = new HelpFormatter();
        helpFormatter.printHelp("java -jar ObveZo.jar", options);
        System.out.println("Terminating. Goodbye...");
        
        // Exits with -1, so the parse helpers never return after calling this.
        System.exit(-1);
    }
    
    private static int parseIntOption(boolean isOptional, String name, CommandLine line, int defaultValue)
    {
        // The default is returned only when the option is optional and absent. A missing required
        // option, or a value that isn't an int, ends the process.
        int result = defaultValue;
        
        if (line.hasOption(name))
        {
            try
            {
                result = Integer.parseInt(line.getOptionValue(name));
            } catch (NumberFormatException exp) {
                System.out.println("Parameter " + name + " was not a number!");
                printHelpAndQuit();
            }
        }
        else
        {
            if (!isOptional)
            {
                System.out.println("Required parameter " + name + " was missing.");
                printHelpAndQuit();
            }
        }
        
        return result;
    }
    
    private static String parseStringOption(boolean isOptional, String name, CommandLine line, String defaultValue)
    {
        String result = defaultValue;
        
        if (line.hasOption(name))
        {
            result = line.getOptionValue(name);
        }
        else
        {
            if (!isOptional)
            {
                System.out.println("Required parameter " + name + " was missing.");
                printHelpAndQuit();
            }
        }
        
        return result;
    }
    
    public static void replayGame(String path)
    {
        System.out.println("Starting replay of " + path);
        // The replay server is started on KNOCK_PORT before the view opens.
        new ReplayServer(path)
            .setPort(KNOCK_PORT)
            .start();
        
        startView();
    }
    
    public static void testServer() throws IOException
    {
        //create & start clients
        LufClient client1 = new LufClient("Kobberts-Erben", KNOCK_PORT);
        // The clients and the server share KNOCK_PORT. The server is set for exactly two players,
        // one for each client.
        client1.start();
        LufClient client2 = new LufClient("Pantoffeltierchen", KNOCK_PORT);
        client2.start();
        
        //create and start server
        GameServer server = new GameServer();
        // A random board of BOARD_WIDTH by BOARD_HEIGHT, which is 6 by 6.
        BoardBuilder builder = new RandomBoardBuilder().setWidth(BOARD_WIDTH)
                                                       .setHeight(BOARD_HEIGHT);
        server.setBoardFactory(builder)
              .setPort(KNOCK_PORT)
              .setNumPlayers(2)
              .setTimeout(1500)
              .setDelay(1000)
              .start();
        
        //start graphical frontend
        startView();
    }
    
    public static void startView()
    {
      // The window runs on its own thread, so main returns right away while the JVM stays up for
      // that thread. If Slick fails to start, the error is only logged.
      new Thread(new Runnable() {
            public void run() {
                AppGameContainer app;
                try
                {
                    app = new AppGameContainer(new LabyrinthGame());
                    app.setDisplayMode(WIDTH, HEIGHT, false);
                    app.start();
                } 
                catch (SlickException ex) 
                {
                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }).start();
    }
}
