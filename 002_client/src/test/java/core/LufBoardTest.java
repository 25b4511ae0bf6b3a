/*
 * Tests LufBoard on a hand-made 3x3 board whose tiles are all horizontal straights: insertion and
 * the events it emits, legality checks, pathfinding and objective collection. setUp rebuilds the
 * board before each test and attaches a listener that records each event in order.
 */
package core;

import static org.junit.Assert.*;

import exceptions.IllegalMoveException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class LufBoardTest {

    private static final TileType H = TileType.of(TileType.LEFT | TileType.RIGHT),
            CORNER = TileType.of(TileType.UP | TileType.RIGHT);
    private final List<LufBoardEvent> events = new ArrayList<>();
    private LufBoard board;

    /**
     * 3x3 horizontal straights, corners fixed, free tile 9 a corner. On (2, 1): player 0, its
     * objective 0 and player 1's objective 1. Player 1 on (0, 0).
     */
    @Before
    public void setUp() {
        Tile[][] grid = new Tile[3][3];
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                // Ids are row-major, so row 1 holds ids 3, 4 and 5, and (2, 1) holds tile 5.
                grid[x][y] = new Tile(x + 3 * y, H, x % 2 + y % 2 > 0);
            }
        }
        grid[2][1].players.add(0);
        grid[2][1].objectives.addAll(Set.of(0, 1));
        grid[0][0].players.add(1);
        HashMap<Integer, Set<Integer>> objectives = new HashMap<>();
        objectives.put(0, Set.of(0));
        objectives.put(1, Set.of(1));
        board = new LufBoard(grid, new Tile(9, CORNER, true), objectives);
        // The dynamic proxy handles every Visitor method the same way: its first argument is
        // recorded as the event, so no method has to be written out.
        board.setListener((LufBoardEvent.Visitor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LufBoardEvent.Visitor.class},
                (proxy, method, args) -> {
                    events.add((LufBoardEvent) args[0]);
                    return null;
                }));
        // The list is cleared so that each test sees only the events its own calls produce.
        events.clear();
    }

    @Test
    public void insertShiftsLineFreesLastTileAndCarriesPlayers() {
        // Pushing row 1 from the left turns [3, 4, 5] into [9, 3, 4] and frees tile 5, which was
        // carrying player 0 and both objectives.
        board.insertTile(TileMove.left(1, CORNER.rotate()));
        assertEquals(List.of(9, 3, 4, 5), List.of(board.getTile(0, 1).id, board.getTile(1, 1).id,
                board.getTile(2, 1).id, board.getFreeTile().id));
        assertEquals(CORNER.rotate(), board.getTile(0, 1).getType());
        // The player wraps onto the inserted tile at (0, 1), but the objectives stay on tile 5, so
        // objective 0 has no position.
        assertEquals(Position.create(0, 1), board.getPlayerPosition(0));
        assertNull(board.getObjectivePosition(0));
        assertEquals(Set.of(0, 1), board.getFreeTile().objectives);

        assertEquals(List.of("InsertFreeTile", "MoveTile", "MoveTile", "MakeTileFree", "MovePlayer"),
                events.stream().map(e -> e.getClass().getSimpleName()).toList());
        LufBoardEvent.InsertFreeTile in = (LufBoardEvent.InsertFreeTile) events.get(0);
        assertEquals(List.of(9, 1, Position.create(0, 1), BoardEdge.LEFT),
                List.of(in.id, in.rotations, in.pos, in.edge));
        LufBoardEvent.MakeTileFree out = (LufBoardEvent.MakeTileFree) events.get(3);
        assertEquals(List.of(5, Position.create(2, 1), BoardEdge.RIGHT),
                List.of(out.id, out.pos, out.edge));
        LufBoardEvent.MovePlayer jump = (LufBoardEvent.MovePlayer) events.get(4);
        assertEquals(List.of(9, 0, Position.create(0, 1)), List.of(jump.tileId, jump.id, jump.pos));
        // A player carried by a push has no walking path, unlike movePlayer.
        assertNull(jump.getPath());
    }

    @Test
    public void legality() {
        // Column 1 can be pushed, and any rotation of the free tile's shape is allowed.
        assertTrue(board.isMoveLegal(TileMove.top(1, CORNER.rotate().rotate())));
        assertFalse(board.isMoveLegal(TileMove.left(0, CORNER))); // fixed tiles in row 0
        assertFalse(board.isMoveLegal(TileMove.right(3, CORNER))); // no row 3
        assertFalse(board.isMoveLegal(TileMove.bottom(1, H))); // not the free tile's shape
        try {
            board.insertTile(TileMove.top(2, CORNER));
            fail();
        } catch (IllegalMoveException expected) {
            // A rejected insertion throws before any event is emitted.
            assertTrue(events.isEmpty());
        }
    }

    @Test
    public void reachabilityNeedsSidesOpenOnBothTiles() {
        assertArrayEquals(new Position[]{Position.create(0, 0), Position.create(1, 0),
            Position.create(2, 0)}, board.findPath(Position.create(0, 0), Position.create(2, 0)));
        // Horizontal straights have no up or down side, so no tile is reachable vertically.
        assertFalse(board.isReachable(Position.create(0, 0), Position.create(0, 1)));
        board.movePlayer(1, Position.create(0, 0));
        // Moving onto the player's own square gives a path of one position.
        assertEquals(1, ((LufBoardEvent.MovePlayer) events.get(0)).getPath().length);
        try {
            board.movePlayer(1, Position.create(1, 1));
            fail();
        } catch (IllegalMoveException expected) {
            // A failed move leaves the player where it was.
            assertEquals(Position.create(0, 0), board.getPlayerPosition(1));
        }
    }

    @Test
    public void collectionTakesOnlyOwnObjectives() {
        assertEquals(Set.of(), board.collectObjectives(1));
        // Player 0 takes its own objective 0 and leaves player 1's objective 1 on the tile.
        assertEquals(Set.of(0), board.collectObjectives(0));
        assertEquals(Set.of(), board.getPlayerObjectives(0));
        assertEquals(Set.of(1), board.getTile(2, 1).objectives);
        // The server-reported form removes objective 1 even though player 1 is not on that tile.
        board.collectObjectives(1, Set.of(1)); // reported by the server
        assertTrue(board.getTile(2, 1).objectives.isEmpty());
        assertEquals(Set.of(), board.getPlayerObjectives(1));
        // The first event belongs to player 0, so player 1's empty collection emitted none.
        LufBoardEvent.CollectObjectives c = (LufBoardEvent.CollectObjectives) events.get(0);
        assertEquals(List.of(0, 5), List.of(c.playerId, c.tileId));
        assertArrayEquals(new int[]{0}, c.objectives);
    }
}
