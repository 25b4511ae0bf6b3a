/*
 * Picks a move by chance, working on a private copy of the board. It takes a random orientation of
 * the free tile and draws random insertions until one is legal, then inserts it. The target is the
 * first of the player's remaining objectives, in hash set order, that has a position and is
 * reachable after the insertion. Failing that, random cells are drawn until one is reachable.
 */
package client.ai;

import client.ai.data.GameInfo;
import client.ai.data.Move;

import core.LufBoard;
import core.Position;
import core.TileMove;
import core.TileType;

import gnu.trove.iterator.TIntIterator;
import gnu.trove.set.hash.TIntHashSet;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import tools.TileTools;

public class RandomAI implements AI {

    private Random rnd = null;

    public RandomAI() {
        this.rnd = new Random();
    }

    /**
     * A fixed seed gives the same sequence of choices for the same inputs.
     */
    public RandomAI(int seed) {
        this.rnd = new Random(seed);
    }

    private static void log(String msg) {
        Logger logger = Logger.getLogger("randomAi");
        logger.log(Level.INFO, "random: {0}", new Object[]{msg});
    }

    @Override
    public Move calculateNextMove(LufBoard board, int player, GameInfo gameInfo, long timeout) {

        TileMove tileMove = null;
        TileType freeTile = board.getFreeTile().getType();

        // The insertion below then changes only this copy, never the caller's live board.
        board = board.copy();

        // Randomize free tile by randomly choosing one of the possible
        // orientations
        TileType[] trace = TileTools.getTrace(freeTile);
        // One of the orientations that getTrace lists for the tile type is picked uniformly.
        freeTile = trace[rnd.nextInt(trace.length)];

        // Choose random insertion, until legal move is found
        do {
            int width = board.getWidth();
            int height = board.getHeight();
            // Each direction has chance 1/4, and the value 0 falls through to the bottom branch.
            // Left and right take an index below the width, top and bottom an index below the
            // height.
            int dir = rnd.nextInt(4);
            if (dir == 1) {
                tileMove = TileMove.left(rnd.nextInt(width), freeTile);
            } else if (dir == 2) {
                tileMove = TileMove.right(rnd.nextInt(width), freeTile);
            } else if (dir == 3) {
                tileMove = TileMove.top(rnd.nextInt(height), freeTile);
            } else {
                tileMove = TileMove.bottom(rnd.nextInt(height), freeTile);
            }
        } while (!board.isMoveLegal(tileMove));

        // Reachability below is checked on the board after insertion, which is the state the
        // player moves on.
        board.insertTile(tileMove);

        // Chosing player movement
        Position currentPosition = board.getPlayerPosition(player);
        Position targetPosition = null;
        // choose one of the remaining objectives
        TIntHashSet objectives = gameInfo.getOwnRemainingObjectives();
        TIntIterator it = objectives.iterator();
        while (it.hasNext()) {
            int objective = it.next();
            Position objPosition = board.getObjectivePosition(objective);
            // Objectives whose position lookup returns null are skipped.
            if (objPosition != null && board.isReachable(currentPosition, objPosition)) {
                log("Found reachable objective at " + objPosition);
                targetPosition = objPosition;
                break;
            }
        }
        // if we did not find a reachable objective, choose a reachable position
        // at random
        if (targetPosition == null) {
            log("Choosing random position...");
            // Uniform cells are drawn until one is reachable from the current position.
            do {
                targetPosition = Position.create(
                        rnd.nextInt(board.getWidth()),
                        rnd.nextInt(board.getHeight()));
            } while (!board.isReachable(currentPosition, targetPosition));
            log("..and found one at " + targetPosition);
        }

        return new Move(tileMove, player, targetPosition.x, targetPosition.y);
    }

    @Override
    public String getName() {
        return "Random";
    }
}
