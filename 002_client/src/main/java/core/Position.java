/*
 * Immutable grid coordinate compared by value, so it works as a HashMap key; create always builds
 * a new instance, so compare with equals, not ==.
 */
package core;

public final class Position {

    public final int x, y;

    private Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static Position create(int x, int y) {
        return new Position(x, y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Position && ((Position) o).x == x && ((Position) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
