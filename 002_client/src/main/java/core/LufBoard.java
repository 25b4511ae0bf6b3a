/*
 * Keeps a labyrinth grid of tiles plus one free tile. It applies tile pushes, player walks,
 * objective collection and player removal, and reports each change as a LufBoardEvent to one
 * optional listener. Players and objectives sit in the tiles' own sets, so a push carries them
 * along, while a separate map keeps the objectives each player still needs. Walks follow sides
 * that are open on both neighbours, searched breadth first.
 */
package core;

import exceptions.IllegalMoveException;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import tools.TileTools;

/**
 * grid[x][y] (y grows downwards) plus the free tile. Players and objectives ride on tiles.
 */
public class LufBoard {

    /**
     * Index d matches TileType bit 1 << d, and (d + 2) % 4 is the opposite side: d = 1 steps to x
     * + 1 through RIGHT and enters that tile through LEFT.
     */
    private static final int[] DX = {0, 1, 0, -1}, DY = {-1, 0, 1, 0}; // UP, RIGHT, DOWN, LEFT
    /**
     * The constructor's array is kept, not copied; grid[x] is column x.
     */
    private final Tile[][] grid;
    private final int width, height;
    private Tile freeTile;
    /**
     * Maps each player id to the objectives it has not yet collected; the getters hand out copies.
     */
    private final HashMap<Integer, Set<Integer>> playerObjectives = new HashMap<>();
    private LufBoardEvent.Visitor listener;

    /**
     * height comes from grid[0], so at least one column is needed; the objective sets are copied,
     * the tiles are not.
     */
    public LufBoard(Tile[][] grid, Tile freeTile, HashMap<Integer, Set<Integer>> playerObjectives) {
        this.grid = grid;
        this.width = grid.length;
        this.height = grid[0].length;
        this.freeTile = freeTile;
        playerObjectives.forEach((p, o) -> this.playerObjectives.put(p, new TreeSet<>(o)));
    }

    /**
     * Also tells the listener the whole board, the free tile last.
     */
    public void setListener(LufBoardEvent.Visitor listener) {
        this.listener = listener;
        fire(new LufBoardEvent.NewBoard(width, height));
        fire(new LufBoardEvent.PlayerData(toArray(new TreeSet<>(playerObjectives.keySet()))));
        // One step per cell in row order, plus a last one for the free tile, which is placed off
        // the grid at (width + 1, height / 2), e.g. (8, 3) on a 7 x 7 board.
        for (int i = 0; i <= width * height; i++) {
            boolean free = i == width * height;
            Tile t = free ? freeTile : grid[i % width][i / width];
            fire(new LufBoardEvent.NewTile(t.id, t.getType(), t.movable, free,
                    free ? width + 1 : i % width, free ? height / 2 : i / width,
                    toArray(t.players), toArray(t.objectives)));
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Tile getFreeTile() {
        return freeTile;
    }

    public Tile getTile(int x, int y) {
        return grid[x][y];
    }

    /**
     * Null when no tile carries the player.
     */
    public Position getPlayerPosition(int player) {
        return find(t -> t.players.contains(player));
    }

    public Position getObjectivePosition(int objective) {
        return find(t -> t.objectives.contains(objective));
    }

    public Set<Integer> getPlayerObjectives(int player) {
        return new TreeSet<>(playerObjectives.getOrDefault(player, Set.of()));
    }

    public HashMap<Integer, Set<Integer>> getPlayerObjectives() {
        HashMap<Integer, Set<Integer>> copy = new HashMap<>();
        playerObjectives.forEach((p, o) -> copy.put(p, new TreeSet<>(o)));
        return copy;
    }

    /**
     * Tiles and their sets are duplicated but the listener is not, so the copy fires nothing until
     * one is set.
     */
    public LufBoard copy() {
        Tile[][] tiles = new Tile[width][];
        for (int x = 0; x < width; x++) {
            tiles[x] = Arrays.stream(grid[x]).map(Tile::copy).toArray(Tile[]::new);
        }
        return new LufBoard(tiles, freeTile.copy(), playerObjectives);
    }

    /**
     * An edge with mx != 0 pushes a row, so index must be below height, otherwise below width.
     * Every cell in the line must be movable, and the type must be one that TileTools.getTrace
     * lists for the free tile's type.
     */
    public boolean isMoveLegal(TileMove move) {
        return move != null && move.edge != null && move.index >= 0
                && move.index < (move.edge.mx != 0 ? height : width)
                && Arrays.stream(line(move)).allMatch(p -> tile(p).movable)
                && Arrays.asList(TileTools.getTrace(freeTile.getType())).contains(move.type);
    }

    /**
     * Players on the tile pushed out move onto the inserted one (MovePlayer, path null, after
     * MakeTileFree); its objectives stay on it.
     */
    public void insertTile(TileMove move) {
        if (!isMoveLegal(move)) {
            throw new IllegalMoveException("Illegal tile move " + move);
        }
        Position[] line = line(move);
        int last = line.length - 1;
        Tile in = freeTile, out = tile(line[last]);
        // The type's index in that list is sent as rotations.
        int rotations = Arrays.asList(TileTools.getTrace(in.getType())).indexOf(move.type);
        in.setType(move.type);
        fire(new LufBoardEvent.InsertFreeTile(in.id, rotations, line[0], move.edge));
        // Runs from the far end so each cell is read before it is overwritten; line[0] is then
        // filled by the free tile, and line[last] leaves as the new free tile.
        for (int i = last; i > 0; i--) {
            Tile shifted = tile(line[i - 1]);
            grid[line[i].x][line[i].y] = shifted;
            fire(new LufBoardEvent.MoveTile(shifted.id, line[i]));
        }
        grid[line[0].x][line[0].y] = in;
        freeTile = out;
        fire(new LufBoardEvent.MakeTileFree(out.id, line[last], move.edge.opposite()));
        // Events go out before the sets change; the players land on line[0], and the objectives
        // stay on the outgoing tile.
        for (int player : out.players) {
            fire(new LufBoardEvent.MovePlayer(in.id, player, line[0], null));
        }
        in.players.addAll(out.players);
        out.players.clear();
    }

    public void movePlayer(int player, Position target) {
        Position start = getPlayerPosition(player);
        // Throws when the player is on no tile or the target is outside the grid or unconnected;
        // the player's own cell gives a one-position path.
        Position[] path = start == null ? null : findPath(start, target);
        if (path == null) {
            throw new IllegalMoveException("Player " + player + " cannot reach " + target);
        }
        tile(start).players.remove(player);
        tile(target).players.add(player);
        fire(new LufBoardEvent.MovePlayer(tile(target).id, player, target, path));
    }

    public boolean isReachable(Position from, Position to) {
        return findPath(from, to) != null;
    }

    /**
     * Both ends included; null if unreachable.
     */
    public Position[] findPath(Position from, Position to) {
        if (!inside(from) || !inside(to)) {
            return null;
        }
        // from maps to itself so the walk back ends there; the map also marks which cells have
        // been visited.
        HashMap<Position, Position> previous = new HashMap<>(Map.of(from, from));
        ArrayDeque<Position> queue = new ArrayDeque<>(List.of(from));
        // Breadth first and stopping once to is reached, so the path has the fewest steps.
        while (!queue.isEmpty() && !previous.containsKey(to)) {
            Position p = queue.poll();
            for (int d = 0; d < 4; d++) {
                Position q = Position.create(p.x + DX[d], p.y + DY[d]);
                // A step needs p open toward q and q open back toward p.
                if (inside(q) && tile(p).getType().isOpen(1 << d)
                        && tile(q).getType().isOpen(1 << (d + 2) % 4)
                        && previous.putIfAbsent(q, p) == null) {
                    queue.add(q);
                }
            }
        }
        // Built backwards from to; if to was never reached, the loop does not run and null is
        // returned.
        LinkedList<Position> path = new LinkedList<>(List.of(to));
        while (previous.containsKey(to) && !path.getFirst().equals(from)) {
            path.addFirst(previous.get(path.getFirst()));
        }
        return previous.containsKey(to) ? path.toArray(new Position[0]) : null;
    }

    /**
     * Removes and returns the player's own objectives on its tile (server).
     */
    public Set<Integer> collectObjectives(int player) {
        Position pos = getPlayerPosition(player);
        Set<Integer> collected = getPlayerObjectives(player);
        // Keeps only objectives the player still needs that lie on its current tile; a player off
        // the board collects nothing.
        collected.retainAll(pos == null ? Set.of() : tile(pos).objectives);
        collectObjectives(player, collected);
        return collected;
    }

    /**
     * Applies a collection the server reported (clients).
     */
    public void collectObjectives(int player, Set<Integer> objectives) {
        // Stays -1 when no objective is found on a tile, else holds the id of the last tile one
        // came from.
        int tileId = -1;
        for (int objective : objectives) {
            Position p = getObjectivePosition(objective);
            if (p != null) {
                tile(p).objectives.remove(objective);
                tileId = tile(p).id;
            }
        }
        // An unknown player's objectives are removed from a throwaway set, leaving the map
        // unchanged.
        playerObjectives.getOrDefault(player, new TreeSet<>()).removeAll(objectives);
        if (!objectives.isEmpty()) {
            fire(new LufBoardEvent.CollectObjectives(player, tileId, toArray(objectives)));
        }
    }

    public void removePlayer(int player) {
        Position pos = getPlayerPosition(player);
        if (pos != null) {
            tile(pos).players.remove(player);
        }
        playerObjectives.remove(player);
        // Fired even for a player that is not on the board.
        fire(new LufBoardEvent.KillPlayer(player));
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Row order, with tabs between columns and a newline after each row; the last step adds
        // the free tile, marked "free ".
        for (int i = 0; i <= width * height; i++) {
            Tile t = i < width * height ? grid[i % width][i / width] : freeTile;
            b.append(t == freeTile ? "free " : "").append(t.getType()).append(t.players)
                    .append(t.objectives).append(i % width < width - 1 ? '\t' : '\n');
        }
        return b.toString();
    }

    private void fire(LufBoardEvent event) {
        if (listener != null) {
            event.accept(listener);
        }
    }

    private static int[] toArray(Set<Integer> ids) {
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    private boolean inside(Position p) {
        return p != null && p.x >= 0 && p.y >= 0 && p.x < width && p.y < height;
    }

    private Tile tile(Position p) {
        return grid[p.x][p.y];
    }

    private Position find(Predicate<Tile> test) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (test.test(grid[x][y])) {
                    return Position.create(x, y);
                }
            }
        }
        return null;
    }

    /**
     * Cells in push order. The line starts at column 0 or width - 1 (row 0 or height - 1) by the
     * sign of mx (my) and steps by (mx, my): mx = 1, my = 0, index 2, width 7 gives (0, 2) to (6,
     * 2).
     */
    private Position[] line(TileMove move) {
        BoardEdge e = move.edge;
        Position[] line = new Position[e.mx != 0 ? width : height];
        int x = e.mx == 0 ? move.index : e.mx > 0 ? 0 : width - 1;
        int y = e.my == 0 ? move.index : e.my > 0 ? 0 : height - 1;
        for (int i = 0; i < line.length; i++) {
            line[i] = Position.create(x + i * e.mx, y + i * e.my);
        }
        return line;
    }
}
