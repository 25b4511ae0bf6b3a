/*
 * A tile push: the edge the free tile enters from, the row (left, right) or column (top, bottom)
 * index, and the type the free tile takes on. toString gives e.g. "left(3, UR--)" for a tile open
 * up and right.
 */
package core;

public class TileMove {

    public final BoardEdge edge;
    public final int index;
    public final TileType type;

    public TileMove(BoardEdge edge, int index, TileType type) {
        this.edge = edge;
        this.index = index;
        this.type = type;
    }

    public TileMove(TileMove other) {
        this(other.edge, other.index, other.type);
    }

    public static TileMove left(int row, TileType type) {
        return new TileMove(BoardEdge.LEFT, row, type);
    }

    public static TileMove right(int row, TileType type) {
        return new TileMove(BoardEdge.RIGHT, row, type);
    }

    public static TileMove top(int column, TileType type) {
        return new TileMove(BoardEdge.TOP, column, type);
    }

    public static TileMove bottom(int column, TileType type) {
        return new TileMove(BoardEdge.BOTTOM, column, type);
    }

    @Override
    public String toString() {
        return edge.name().toLowerCase() + "(" + index + ", " + type + ")";
    }
}
