/*
 * opposite flips the ordinal's lowest bit, pairing LEFT with RIGHT and TOP with BOTTOM, so the
 * constants must stay in that order.
 */
package core;

public enum BoardEdge {
    LEFT(1, 0), RIGHT(-1, 0), TOP(0, 1), BOTTOM(0, -1);

    public final int mx, my;

    BoardEdge(int mx, int my) {
        this.mx = mx;
        this.my = my;
    }

    public BoardEdge opposite() {
        return values()[ordinal() ^ 1];
    }
}
