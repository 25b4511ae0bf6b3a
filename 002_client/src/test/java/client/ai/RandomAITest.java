/*
 * Over 50 seeded games on random 6x6 two-player boards, plays player 1's move and checks it.
 * Computing the move must leave the board unchanged. The same seed must give the same move. The
 * insertion must be legal, and after it the target must be reachable. The target must be one of
 * player 1's own objectives whenever one is reachable.
 */
package client.ai;

import static org.junit.Assert.*;

import client.ai.data.GameInfo;
import client.ai.data.Move;

import core.LufBoard;
import core.Position;

import network.MessageGameStart;

import org.junit.Test;

import setup.RandomBoardBuilder;

public class RandomAITest {

    @Test
    public void playsLegalReachableMovesTowardsOwnObjectivesAndRepeatsWithItsSeed() {
        for (int game = 0; game < 50; game++) {
            LufBoard board = new RandomBoardBuilder().setWidth(6).setHeight(6).setNumPlayers(2).build();
            MessageGameStart start = MessageGameStart.fromBoard(board);
            start.setPlayerId(1);
            start.setPlayerObjectives(board.getPlayerObjectives(1));
            GameInfo info = new GameInfo(start);
            // toString is the snapshot used to show that calculateNextMove does not change the
            // board it is given.
            String before = board.toString();

            Move move = new RandomAI(game).calculateNextMove(board, 1, info, 1000);
            assertEquals(before, board.toString());
            Move again = new RandomAI(game).calculateNextMove(board, 1, info, 1000);
            // Moves are compared through toString and target position because the two runs return
            // different Move objects.
            assertEquals(move.tileMove.toString(), again.tileMove.toString());
            assertEquals(move.getTargetPosition(), again.getTargetPosition());

            assertTrue(board.isMoveLegal(move.tileMove));
            // The insertion is applied first, because reachability is judged on the board after
            // the push.
            board.insertTile(move.tileMove);
            Position from = board.getPlayerPosition(1);
            assertTrue(board.isReachable(from, move.getTargetPosition()));
            boolean ownReachable = false, ownTarget = false;
            for (int objective : board.getPlayerObjectives(1)) {
                Position at = board.getObjectivePosition(objective);
                // An objective lying on the free tile has a null position and counts as
                // unreachable.
                ownReachable |= at != null && board.isReachable(from, at);
                ownTarget |= move.getTargetPosition().equals(at);
            }
            // If any own objective is reachable the target must be one of them; if none is, the
            // target must not be an own objective.
            assertEquals(ownReachable, ownTarget);
        }
    }
}
