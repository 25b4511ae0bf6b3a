package core;

import java.util.stream.IntStream;

/**
 * Open sides, a 4-bit mask. Instances are cached, so == works.
 */
public final class TileType {

    public static final int UP = 1, RIGHT = 2, DOWN = 4, LEFT = 8;
    private static final TileType[] TYPES =
            IntStream.range(0, 16).mapToObj(TileType::new).toArray(TileType[]::new);
    private final int sides;

    private TileType(int sides) {
        this.sides = sides;
    }

    public static TileType of(int sides) {
        return TYPES[sides];
    }

    public int getSides() {
        return sides;
    }

    public boolean isOpen(int side) {
        return (sides & side) != 0;
    }

    /**
     * A quarter turn clockwise on screen: UP -> RIGHT -> DOWN -> LEFT -> UP.
     */
    public TileType rotate() {
        return TYPES[((sides << 1) | (sides >> 3)) & 15];
    }

    @Override
    public String toString() {
        String s = "";
        for (int i = 0; i < 4; i++) {
            s += isOpen(1 << i) ? "URDL".charAt(i) : '-';
        }
        return s;
    }
}
