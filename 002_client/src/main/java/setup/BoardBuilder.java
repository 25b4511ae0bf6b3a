/*
 * Base for board builders: keeps the player count, which is set fluently before build.
 */
package setup;

import core.LufBoard;

public abstract class BoardBuilder {

    protected int numPlayers;

    public BoardBuilder setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
        return this;
    }

    public abstract LufBoard build();
}
