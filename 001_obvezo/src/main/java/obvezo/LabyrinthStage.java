/*
 * Holds the sprite scene for the board and turns each board change into queued animations on a
 * shared AnimationManager. initializeBoard must come first, because it sizes the tile array, the
 * scale and the free-tile slot. addTile and then createTile or createFreeTile build each tile, and
 * nothing is drawn until every tile has been placed. During a move, tileMoveTime and
 * playerMoveTime add up the seconds already queued. Later animations are delayed by these sums so
 * they play in order, and resetTimes clears the sums before the next move.
 */
package obvezo;

import animation.Animation;
import animation.AnimationBuilder;
import animation.AnimationManager;
import animation.MetaAnim;
import animation.OneTimeAnimation;
import animation.PeriodicAnimation;
import animation.SpriteAnimation;

import core.BoardEdge;
import core.Position;
import core.TileType;

import display.Sprite;
import display.Stage;
import display.TextSprite;
import display.Vector2D;
import display.Vector3D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.newdawn.slick.Graphics;

import sprites.BoardTile;
import sprites.Token;

public class LabyrinthStage 
{
    private boolean isReady = false;
    
    private int width;
    private int height;
    private String[] players = null;
    /**
     * For each player, the seconds of animation already queued in the current move. Later
     * animations for that player wait this long.
     */
    private float[] playerMoveTime = null;
    /**
     * Seconds of free-tile rotation queued in the current move. Tile slides, player moves and
     * collections all wait this long first.
     */
    private float tileMoveTime = 0.0f;
    
    private Vector2D boardDim = null;
    private Vector2D freeTilePos = null;
    private BoardTile[] tiles = null;
    /**
     * Counts the tiles placed by createTile or createFreeTile. render draws nothing until this
     * reaches tiles.length.
     */
    private int tilesLoaded = 0;
    
    private Stage stage = (Stage) Stage.createOrtho()
                                       .setScale(0.5f)
                                       .move(100, 100);
    
    private final AnimationManager animManager;
    private ArrayList<MetaAnim> animQueue = new ArrayList<MetaAnim>();
    /**
     * Maps an objective id to the id of the player who owns it. setPlayerObjectives fills it.
     */
    private int[] objectiveLookup;
    
    public LabyrinthStage() throws IOException
    {
        this(1.0, 0.5);
    }
    
    public LabyrinthStage(double speed, double pause) throws IOException
    {
        animManager = new AnimationManager().setSpeed(speed).setPause(pause);
    }
    
    public void update()
    {
        animManager.update();
    }
    
    public void render(Graphics gr)
    {
        if (tiles == null || tilesLoaded < tiles.length)
            return; //don't render if we are not ready
        
        stage.renderStage(gr);
    }

    public boolean hasAnimation()
    {
        return animManager.hasAnimation();
    }
    
    public void setPlayers(String[] names)
    {
        // Each token is named "player" plus its index, and every later lookup by player id uses
        // that name. A token sits on the stage root until it is placed on a tile.
        players = names;
        playerMoveTime = new float[names.length];
        for (int i = 0; i < names.length; i++)
        {
            Token token = Token.createPlayerToken("player" + i, players[i]);
            System.out.println("View: added player " + players[i]);
            stage.addChild(token);
        }
    }

    public void setPlayerObjectives(HashMap<Integer, Set<Integer>> playerObjectives)
    {
        // The TreeSet counts each objective once, even if two players list it.
        Set<Integer> objectives = new TreeSet<>();
        for (Set<Integer> obj : playerObjectives.values())
        {
            objectives.addAll(obj);
        }
        // Ids index the array directly, so each id must be below the number of distinct
        // objectives. With ids 0 to 7, the array has 8 slots.
        objectiveLookup = new int[objectives.size()];
        for (Map.Entry<Integer, Set<Integer>> pair : playerObjectives.entrySet())
        {
            int player = pair.getKey();
            for (Integer obj : pair.getValue())
            {
                objectiveLookup[obj] = player;
            }
        }
    }
    
    public void resetTimes()
    {
        tileMoveTime = 0.0f;
        for (int i = 0; i < playerMoveTime.length; i++)
            playerMoveTime[i] = 0.0f;
    }
    
    public void initializeBoard(int width, int height)
    {
        // One slot for each cell plus one more, because the free tile also has an id.
        tiles = new BoardTile[width * height + 1];
        
        // Cells are 160 by 139 stage units, so a 6 by 6 board spans 960 by 834 before the margins
        // are added.
        Vector2D dim = gridToPosition(width, height).sub(gridToPosition(0,0));
        
        boardDim = new Vector2D(dim.x + 632, 
                               dim.y + 283.5f);
        
        float scaleX = Main.WIDTH / boardDim.x;
        float scaleY = Main.HEIGHT / boardDim.y;
        // The smaller ratio keeps the whole board in the window. For 6 by 6, boardDim is 1592 by
        // 1117.5, so 1024/1592 ≈ 0.643 is used over 786/1117.5 ≈ 0.703.
        stage.setScale(Math.min(scaleX, scaleY));
        
        stage.position.x = 512 - (boardDim.x - 474) * stage.getScale() * 0.5f;
        stage.position.y = 393 - (boardDim.y - 94.5f - 60) * stage.getScale() * 0.5f;
        
        //set the free tile's position
        freeTilePos = gridToPosition(width+1, height/2);
        // Cell (width+1, height/2) is one column past the board at half height. For 6 by 6 that is
        // (1120, 417), and this line moves it left by 79 scaled units, about 51 at scale 0.643.
        freeTilePos.x -= 79 * stage.getScale();
    }
    
    public void addTile(int id, TileType type, boolean movable)
    {
        // Tiles are indexed by id, so addTile must run before createTile, moveTile or any other
        // call with that id.
        tiles[id] = new BoardTile("tile" + id, type, movable);
        stage.addChild(tiles[id]);
    }
    
    public void moveTile(int id, int x, int y)
    {
        Vector2D pos = gridToPosition(x,y);
        
        // Waits half a second plus the rotation time, so the slide starts after the free tile has
        // turned. The third coordinate is y divided by board height, so it grows down the board.
        Animation anim = new AnimationBuilder().serial()
                                               .delay(0.5 + tileMoveTime)
                                               .add(new SpriteAnimation(tiles[id], 0.5).translateTo(pos.x,pos.y, pos.y/boardDim.y).smooth())
                                               .end().build();
        queueAnimation(anim);
    }
    
    public void insertFreeTile(int id, int x, int y, BoardEdge edge)
    {
        Vector2D pos = gridToPosition(x,y);
        // The cell one step back along the edge's direction, from which the tile slides into its
        // target cell.
        Vector2D insertPos = gridToPosition(x - edge.mx,y - edge.my);
        AnimationBuilder ab = new AnimationBuilder().serial();
        
        ab.delay(tileMoveTime);
        // The first leg arcs from the free slot through the midpoint, lifted to depth 1.01. The
        // second leg then slides into the target cell.
        ab.add(new SpriteAnimation(tiles[id], 0.5).translateTo(insertPos.x,insertPos.y, insertPos.y/boardDim.y)
                                                  .via( (insertPos.x + freeTilePos.x) * 0.5f, 
                                                        (insertPos.y + freeTilePos.y) * 0.5f,
                                                        1.01f )
                                                  .smooth());
        ab.add(new SpriteAnimation(tiles[id], 0.5).translateTo(pos.x,pos.y, pos.y/boardDim.y)
                                                  .smooth());
        queueAnimation(ab.end().build());
    }
    
    public void createTile(int id, int x, int y)
    {
        Vector2D pos = gridToPosition(x,y);
        tiles[id].position.x = pos.x;
        // Starts one screen height plus 189 units above the target, so the tile drops in from off
        // screen.
        tiles[id].position.y = pos.y - Main.HEIGHT/stage.getScale() - 189;
        
        Animation anim = new AnimationBuilder().serial()
                                               .delay(x * 0.1 + y * 1)
                                               .add(new SpriteAnimation(tiles[id], 2.5).translateTo(pos.x,pos.y, pos.y/boardDim.y)
                                                                                       .via(pos.x, pos.y - 189, 1))
                                               .end().build();
        queueAnimation(anim);
        // Counted when the drop is queued, not when it ends, so render begins once every tile has
        // been placed.
        tilesLoaded++;
    }
    
    public void createFreeTile(int id, int x, int y)
    {
        Vector2D pos = freeTilePos.copy();
        tiles[id].position.x = pos.x;
        tiles[id].position.y = pos.y - Main.HEIGHT/stage.getScale() - 189;
        
        Animation anim = new AnimationBuilder().serial()
                                               .delay(x * 0.1 + y * 1)
                                               .add(new SpriteAnimation(tiles[id], 2.5).translateTo(pos.x,pos.y, pos.y/boardDim.y)
                                                                                       .via(pos.x, pos.y, 9))
                                               .end().build();
        queueAnimation(anim);
        tilesLoaded++;
    }
    
    public void makeTileFree(int id, int x, int y, BoardEdge edge)
    {
        // The reverse of insertFreeTile: the tile slides out to the cell beyond the edge, then
        // arcs to the free slot.
        Vector2D exitPos = gridToPosition(x - edge.mx, y - edge.my);
        AnimationBuilder ab = new AnimationBuilder().serial()
                                                    .delay(0.5 + tileMoveTime);
        
        ab.add(new SpriteAnimation(tiles[id], 0.5).translateTo(exitPos.x,exitPos.y, exitPos.y/boardDim.y)
                                                  .smooth());
        ab.add(new SpriteAnimation(tiles[id], 0.5).translateTo(freeTilePos.x,freeTilePos.y, freeTilePos.y/boardDim.y)
                                                  .via( (exitPos.x + freeTilePos.x) * 0.5f, 
                                                        (exitPos.y + freeTilePos.y) * 0.5f,
                                                        1.01f )
                                                  .smooth());
        queueAnimation(ab.end().build());
    }
    
    public void putPlayerOnTile(int id, int playerId, int x, int y)
    {
        Sprite player = stage.getSibling("player" + playerId);
        // Once the token is the tile's child, this position is relative to the tile: its center,
        // raised 100 in depth.
        player.position = getTileCenter();
        player.position.z += 100;
        tiles[id].addChild(player.detach());
    }
    
    public void jumpPlayer(final int id, final int playerId, final int x, final int y)
    {
        final Sprite player = stage.getSibling("player" + playerId);
        Vector3D startPos = player.getGlobalPosition();
        Vector3D endPos = getTileCenter(x, y);
        // The midpoint is lifted 3 × 189 = 567 units, which gives the jump its arc.
        Vector3D mid = startPos.add(endPos).scale(0.5f);
        mid.y -= 189 * 3;
        
        startPos.z += 100;
        endPos.z += 100;
        mid.z += 120;
        
        // Matches the two-second jump, so this player's later moves and collections wait for it.
        playerMoveTime[playerId] += 2;
        AnimationBuilder ab = new AnimationBuilder().serial();
        ab.add(new OneTimeAnimation() 
        {
            @Override public void once(AnimationManager manager) 
            {
                // At the start, the token leaves its tile for the stage root at the global
                // position read when the jump was queued, so it can move freely. At the end,
                // putPlayerOnTile puts it on the target tile.
                player.position = startPos.copy();
                stage.addChild(player.detach());
            }
        });
        ab.add(new SpriteAnimation(player, 2).translateTo(endPos)
                                             .via(mid)
                                             .bounce());
        ab.add(new OneTimeAnimation() {
            @Override public void once(AnimationManager manager) 
            {
                putPlayerOnTile(id, playerId, x, y);
            }
        });
        queueAnimation(ab.end().build());
    }
    
    public void addObjectiveToTile(final int id, int objectiveId, int x, int y)
    {
        final Sprite objective = Token.createObjective("objective" + objectiveId);
        objective.position = getTileCenter();
        int owner = objectiveLookup[objectiveId];
        float numPlayers = players.length;
        // Spreads objectives sideways by owner. With 2 players, owner 0 sits 31.6 units left of
        // center and owner 1 at center.
        objective.position.x += (owner / numPlayers - 0.5f) * 158 * 0.4f;
        
        TextSprite text = new TextSprite("textFor" + objectiveId);
        // The label shows the owner's id number, not the name.
        text.setText("" + owner);
        text.position.z = 1000;
        
        objective.addChild(text);
        tiles[id].addChild(objective);
    }
    
    public void movePlayer(int id, final int playerId, final Position[] path)
    {
        //no movement, nothing to animate
        if (path.length <= 1)
        {
            return;
        }
        
        final Sprite player = stage.getSibling("player" + playerId);
        
        AnimationBuilder ab = new AnimationBuilder().serial();
        // Starts after the 1.5 s tile slide, this player's earlier animations and the rotation
        // time.
        ab.delay(1.5 + playerMoveTime[playerId] + tileMoveTime);
        // Reserves 1.5 s, plus 0.5 s per path entry, plus 0.5 s. A 4-cell path with tileMoveTime
        // 1.0 starts at 2.5 s and leaves playerMoveTime at 4.0, which collectObjectives then waits
        // for.
        playerMoveTime[playerId] += 1.5 + path.length * 0.5 + 0.5;
        
        ab.add(new OneTimeAnimation() 
        {
            @Override public void once(AnimationManager manager) 
            {
                // Placed when the animation runs, not now, since an earlier queued animation may
                // still be moving the token.
                player.position = getTileCenter(path[0].x, path[0].y);
                player.position.z += 100;
                player.detach();
                stage.addChild(player);
            }
        });
        // path[0] is the start cell, so each later cell is one half-second step.
        for (int i = 1; i < path.length; i++)
        {
            Position pos = path[i];
            Vector3D tilePos = getTileCenter(pos.x, pos.y);
            tilePos.z += 100;
            ab.add(new SpriteAnimation(player, 0.5).translateTo(tilePos));
        }
        final int lastX = path[path.length-1].x;
        final int lastY = path[path.length-1].y;
        ab.add(new OneTimeAnimation() 
        {
            @Override public void once(AnimationManager manager) 
            {
                putPlayerOnTile(id, playerId, lastX, lastY);
            }
        }).end();
        
        queueAnimation(ab.build());
    }
    
    private Vector2D gridToPosition(int x, int y)
    {
        return new Vector2D(x * 160, y * 139);
    }

    public void rotateFreeTile(final int id, int rotations)
    {
        AnimationBuilder ab = new AnimationBuilder().parallel();
        final float rotTime = 0.5f;
        
        for (int i = 0; i < rotations; i++)
        {
            ab.add(new OneTimeAnimation() {
                @Override
                public void once(AnimationManager manager) {
                    tiles[id].rotate();
                }
            });
            ab.delay(rotTime);
        }
        
        // Each rotation turns the tile once, with a 0.5 s delay. The total is added to
        // tileMoveTime, so 3 rotations make later slides and moves wait 1.5 s more.
        tileMoveTime += rotations * rotTime;
        queueAnimation(ab.end().build());
    }

    private Vector3D getTileCenter()
    {
        // The tile center in tile-local units, at depth 10. Each call builds a new vector, so
        // callers may change the result.
        return new Vector3D(79, 69.5f, 10);
    }
    
    private Vector3D getTileCenter(int x, int y)
    {
        return gridToPosition(x, y).to3D().add(getTileCenter());
    }

    public void collectObjectives(int playerId, final int tileId, final int[] objectives)
    {
        AnimationBuilder ab = new AnimationBuilder().serial()
                                                    .delay(playerMoveTime[playerId] + tileMoveTime);
        ab.add(new OneTimeAnimation() {
            @Override public void once(AnimationManager manager) 
            {
                for (int i = 0; i < objectives.length; i++)
                {
                    int objectiveId = objectives[i];
                    // Found by the name that addObjectiveToTile gave it.
                    Sprite objective = tiles[tileId].getChild("objective" + objectiveId);
                    objective.detach();
                }
            }
        });
        
        queueAnimation(ab.end().build());
    }
    
    private void queueAnimation(Animation anim)
    {
        animManager.add(anim);
    }

    public void displayWinners(Set<Integer> winners)
    {
        for (Integer i : winners)
        {
            Sprite player = stage.getSibling("player" + i);
            queueAnimation(PeriodicAnimation.jump(player, 91, 9999999));
        }
    }

    public void highlightPlayer(int playerId)
    {
        // Only one turn banner exists at a time: the old one is removed before a new one is added.
        Sprite child = stage.getChild("playerTurnInfo");
        if (child != null)
            child.detach();
        
        child = new TextSprite("playerTurnInfo").setText("Player " + players[playerId] + " is moving.").setCentered(false);
        child.position.x = 0;
        child.position.y = -157.5f * 0.3f;
        child.position.z = 99999;
        
        stage.addChild(child);
    }
}
