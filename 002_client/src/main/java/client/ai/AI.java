package client.ai;

import client.ai.data.GameInfo;
import client.ai.data.Move;

import core.LufBoard;

/**
 * An AI for the Labyrinth server
 * 
 */
public interface AI {

    /**
     * Calculate the move to play for the current game state
     * @param board The current, real board. Do make a copy before manipulating it!
     * @param player A reference to the player controlled by this AI
     * @param gameInfo Current game state (objectives collected etc)
     * @param timeout The timeout for answering with a move, in milliseconds. Failing to do so within the timeout
     *                will get the AI automatically kicked!
     * @return The move to announce
     */
    public Move calculateNextMove(LufBoard board, int player, GameInfo gameInfo, long timeout);

    /**
     * Display name of the AI; RandomAI returns a fixed string.
     */
    public String getName();
    
}
