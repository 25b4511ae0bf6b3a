/*
 * Pairs a tile move with the target position a player goes to. The player number passed in is not
 * kept.
 */
package client.ai.data;

import core.Position;
import core.TileMove;

public class Move {

    public final TileMove tileMove;
    private final Position target;

    public Move(TileMove tileMove, int player, int x, int y) {
        this.tileMove = tileMove;
        this.target = Position.create(x, y);
    }

    public Position getTargetPosition() {
        return target;
    }
}
