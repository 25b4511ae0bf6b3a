/*
 * A spectator that turns game messages into animations on a LabyrinthStage. Game start builds a
 * board with this object as its visitor, so each board change reaches a visit method that calls
 * the matching stage method. Moves are queued as they arrive. update applies the next move only
 * when the stage has no animation left, so moves play one after another. Once the queue is empty
 * and the game-end message has come, the winners are shown and processing stops.
 */
package obvezo;

import client.LufSpectator;

import core.LufBoard;
import core.LufBoardEvent;
import core.Position;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageMove;
import network.MessagePlayerInfo;

import org.newdawn.slick.Graphics;

public class Director extends LufSpectator implements LufBoardEvent.Visitor
{
    private final LabyrinthStage stage;
    private LufBoard board = null;
    /**
     * Moves waiting to be shown, oldest first. update takes one from the front only when the stage
     * has no animation running.
     */
    private ArrayList<MessageMove> moves = new ArrayList<>();
    /**
     * Stays null until the game-end message arrives. The winners are shown only once this is set
     * and the move queue is empty.
     */
    private Set<Integer> winners = null;
    private boolean finished = false;
    
    
    public Director(int knockPort) throws IOException
    {
        super(knockPort);
        
        stage = new LabyrinthStage(2.0, 0.5);
    }
    
    public void render(Graphics gr)
    {
        stage.render(gr);
    }

    @Override
    public void handleMessage(MessageGameStart msg) throws IOException
    {
        // The board gets this object as its event visitor, so its changes come back through the
        // visit methods below.
        board = msg.createBoard(this);
    }
    
    @Override
    public void handleMessage(MessageMove msg) throws IOException
    {
        moves.add(msg);
    }

    @Override
    public void handleMessage(MessagePlayerInfo msg) throws IOException
    {
        super.handleMessage(msg);
        
        // Both calls read fields that the superclass handler fills. The stage's addObjectiveToTile
        // reads the owner table and the player count from them, so this message has to arrive
        // before tiles with objectives are created.
        stage.setPlayers(playerNames);
        stage.setPlayerObjectives(playerObjectives);
    }

    @Override
    public void handleMessage(MessageGameEnd msg) throws IOException 
    {
        System.out.println("View: Got winners: " + msg.getWinners());
        winners = msg.getWinners();
    }
    
    /**
     * Called each frame. The stage keeps updating even after finishing, so the winners' jump
     * animations go on playing.
     */
    public void update()
    {
        stage.update();
        if (finished)
            return;
        
        if (board == null)
            return;
        
        if (!stage.hasAnimation())
        {
            if (moves.size() > 0)
            {
                // Stage delays count from the moment a move is queued, so the accumulated times
                // are cleared before each move.
                stage.resetTimes();
                System.out.println("View: processing next move");
                
                MessageMove nextMove = moves.remove(0);
                
                stage.highlightPlayer(nextMove.getPlayer());
                // The tile is inserted before the player moves, because the stage delays player
                // animations by the tile time that the insertion adds.
                board.insertTile(nextMove.getTileMove());
                board.movePlayer(nextMove.getPlayer(), nextMove.getPlayerMove());
                
                for (Map.Entry<Integer, Set<Integer>> entry : nextMove.getCollectionEvents().entrySet())
                {
                    board.collectObjectives(entry.getKey(), entry.getValue());
                }
            }
            else if (winners != null)
            {
                System.out.println("View: Telling stage to display winners");
                stage.displayWinners(winners);
                finished = true;
            }
        }
    }

    @Override
    public void visit(LufBoardEvent.NewBoard event) 
    {
        System.out.println("View: " + event);
        stage.initializeBoard(event.width, event.height);
    }

    @Override
    public void visit(LufBoardEvent.PlayerData event) { }

    @Override
    public void visit(LufBoardEvent.NewTile event)
    {
        System.out.println("View: " + event);
        stage.addTile(event.id, event.type, event.isMovable);
        // addTile has already created the sprite. Free tiles go to the side slot instead of a grid
        // cell.
        if (event.isFree)
        {
            stage.createFreeTile(event.id, event.x, event.y);
        }
        else 
        {
            stage.createTile(event.id, event.x, event.y);
        }
        
        for (int playerId : event.players)
        {
            stage.putPlayerOnTile(event.id, playerId, event.x, event.y);
        }
        
        for (int objectiveId : event.objectives)
        {
            stage.addObjectiveToTile(event.id, objectiveId, event.x, event.y);
        }
    }

    @Override
    public void visit(LufBoardEvent.InsertFreeTile event) 
    {
        System.out.println("View: " + event);
        stage.rotateFreeTile(event.id, event.rotations);
        stage.insertFreeTile(event.id, event.pos.x, event.pos.y, event.edge);
    }

    @Override
    public void visit(LufBoardEvent.MakeTileFree event) 
    {
        System.out.println("View: " + event);
        stage.makeTileFree(event.id, event.pos.x, event.pos.y, event.edge);
    }

    @Override
    public void visit(LufBoardEvent.MoveTile event)
    {
        System.out.println("View: " + event);
        stage.moveTile(event.id, event.pos.x, event.pos.y);
    }

    @Override
    public void visit(LufBoardEvent.MovePlayer event)
    {
        System.out.println("View: " + event);
        Position[] path = event.getPath();
        // Without a path, the player jumps in one arc to the target cell instead of walking cell
        // by cell.
        if (path == null)
        {
            stage.jumpPlayer(event.tileId, event.id, event.pos.x, event.pos.y);
        }
        else
        {
            stage.movePlayer(event.tileId, event.id, path);
        }
    }

    @Override
    public void visit(LufBoardEvent.KillPlayer event) 
    {
        System.out.println("View: " + event);
    }

    @Override
    public void visit(LufBoardEvent.CollectObjectives event)
    {
        System.out.println("View: " + event);
        stage.collectObjectives(event.playerId, event.tileId, event.objectives);
    }
}
