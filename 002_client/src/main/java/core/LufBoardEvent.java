/*
 * Describes each change a LufBoard reports as an event object with final public fields, dispatched
 * through a visitor. accept calls the Visitor overload for its own class, so a listener handles
 * each kind without casts. NewBoard, PlayerData and one NewTile per cell and for the free tile
 * describe a whole board. A push yields InsertFreeTile, then MoveTile for each shifted tile, then
 * MakeTileFree, then MovePlayer for each carried player.
 */
package core;

import java.lang.reflect.Field;
import java.util.Arrays;

public abstract class LufBoardEvent {

    /**
     * One overload per event class, so a new event class needs a method here and in every
     * implementation.
     */
    public interface Visitor {

        void visit(NewBoard event);
        void visit(PlayerData event);
        void visit(NewTile event);
        void visit(InsertFreeTile event);
        void visit(MoveTile event);
        void visit(MakeTileFree event);
        void visit(MovePlayer event);
        void visit(KillPlayer event);
        void visit(CollectObjectives event);
    }

    public abstract void accept(Visitor v);

    @Override
    public String toString() {
        // Lists every public field by reflection, e.g. "KillPlayer id=4"; Class.getFields promises
        // no particular order.
        StringBuilder b = new StringBuilder(getClass().getSimpleName());
        for (Field f : getClass().getFields()) {
            try {
                // Wrapping the value in an Object[] lets deepToString print array contents, and
                // then the outer brackets are cut: int[]{1, 2} gives "[[1, 2]]" and is written as
                // "[1, 2]", while a plain 5 gives "5".
                String value = Arrays.deepToString(new Object[]{f.get(this)});
                b.append(' ').append(f.getName()).append('=').append(value, 1, value.length() - 1);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return b.toString();
    }

    public static class NewBoard extends LufBoardEvent {

        public final int width, height;

        public NewBoard(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void accept(Visitor v) {
            v.visit(this);
        }
    }

    public static class PlayerData extends LufBoardEvent {

        public final int[] players;

        public PlayerData(int[] players) {
            this.players = players;
        }

        @Override
        public void accept(Visitor v) {
            v.visit(this);
        }
    }

    /**
     * x and y are the tile's cell; the free tile has none, and LufBoard.setListener gives it
     * (width + 1, height / 2).
     */
    public static class NewTile extends LufBoardEvent {

        public final int id, x, y;
        public final TileType type;
        public final boolean isMovable, isFree;
        public final int[] players, objectives;

        public NewTile(int id, TileType type, boolean isMovable, boolean isFree, int x, int y,
                int[] players, int[] objectives) {
            this.id = id;
            this.type = type;
            this.isMovable = isMovable;
            this.isFree = isFree;
            this.x = x;
            this.y = y;
            this.players = players;
            this.objectives = objectives;
        }

        @Override
        public void accept(Visitor v) {
            v.visit(this);
        }
    }

    /**
     * pos is the first cell of the pushed line, where the free tile enters; rotations is the index
     * of its new type in the TileTools.getTrace list.
     */
    public static class InsertFreeTile extends LufBoardEvent {

        public final int id, rotations;
        public final Position pos;
        public final BoardEdge edge;

        public InsertFreeTile(int id, int rotations, Position pos, BoardEdge edge) {
            this.id = id;
            this.rotations = rotations;
            this.pos = pos;
            this.edge = edge;
        }

        @Override
        public void accept(Visitor v) {
            v.visit(this);
        }
    }

    public static class MoveTile extends LufBoardEvent {

        public final int id;
        public final Position pos;

        public MoveTile(int id, Position pos) {
            this.id = id;
            this.pos = pos;
        }

        @Override
        public void accept(Visitor v) {
            v.visit(this);
        }
    }

    /**
     * pos is the cell the tile left; edge is the opposite of the insertion edge.
     */
    public static class MakeTileFree extends LufBoardEvent {

        public final int id;
        public final Position pos;
        public final BoardEdge edge;

        public MakeTileFree(int id, Position pos, BoardEdge edge) {
            this.id = id;
            this.pos = pos;
            this.edge = edge;
        }

        @Override
        public void accept(Visitor v) {
            v.visit(this);
        }
    }

    /**
     * tileId is the tile now carrying the player. path is null when a push carried the player, and
     * otherwise holds the walk from findPath, both ends included.
     */
    public static class MovePlayer extends LufBoardEvent {

        public final int tileId, id;
        public final Position pos;
        public final Position[] path;

        public MovePlayer(int tileId, int id, Position pos, Position[] path) {
            this.tileId = tileId;
            this.id = id;
            this.pos = pos;
            this.path = path;
        }

        public Position[] getPath() {
            return path;
        }

        @Override
        public void accept(Visitor v) {
            v.visit(this);
        }
    }

    public static class KillPlayer extends LufBoardEvent {

        public final int id;

        public KillPlayer(int id) {
            this.id = id;
        }

        @Override
        public void accept(Visitor v) {
            v.visit(this);
        }
    }

    /**
     * tileId is -1 when none of the objectives was found on the board.
     */
    public static class CollectObjectives extends LufBoardEvent {

        public final int playerId, tileId;
        public final int[] objectives;

        public CollectObjectives(int playerId, int tileId, int[] objectives) {
            this.playerId = playerId;
            this.tileId = tileId;
            this.objectives = objectives;
        }

        @Override
        public void accept(Visitor v) {
            v.visit(this);
        }
    }
}
