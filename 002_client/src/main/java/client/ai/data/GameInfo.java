package client.ai.data;

import core.TileMove;

import gnu.trove.set.hash.TIntHashSet;

import network.MessageGameStart;

/**
 * Contains the current game state as far as necessary for client side gaming.
 */
public class GameInfo {

    /**
     * Total number of players
     */
    public final int numPlayers;
    /**
     * The number of objectives assigned to each player (objectives are equally
     * distributed)
     */
    public final int objectivesPerPlayer;
    /**
     * The total number of objectives on board
     */
    public final int objectivesTotal;
    /**
     * The number of collected objectives
     */
    public int objectivesNumCollected;
    /**
     * Object id to collection state
     */
    public final boolean[] objectivesCollected;
    /**
     * Amount of collected objectives for each player. Index is player index.
     */
    public final int[] playerCollected;
    /**
     * An array of kicked state for each player
     */
    public final boolean[] playerKicked;
    /**
     * The id of this player
     */
    public final int ownId;
    /**
     * The order in which the players move. Lists player ids as stored in the
     * server.
     */
    public int[] playerOrder;
    /**
     * A list of the previous moves
     */
    public TileMove[] moveSequence;
    /**
     * The most recent move in the move sequence
     */
    public TileMove lastMove;
    /**
     * Starts as this player's objectives, shrinks in collect(), and is handed out only as copies.
     */
    private TIntHashSet ownRemainingObjectives;

    public GameInfo(MessageGameStart msg) {

        ownId = msg.getPlayerId();
        numPlayers = msg.getPlayers().length;

        // Player ids are used as array indices here and in collect() and kickPlayer(), so they
        // must lie in 0..numPlayers-1.
        playerOrder = new int[numPlayers];
        playerKicked = new boolean[numPlayers];
        playerCollected = new int[numPlayers];
        for (int i = 0; i < numPlayers; i++) {
            playerOrder[i] = i;
            playerKicked[i] = false;
            playerCollected[i] = 0;
        }

        objectivesTotal = msg.getObjectives().length;
        // Integer division, e.g. 24 objectives and 4 players give 6. The assertion below catches a
        // remainder: 25 and 4 also give 6, and 6 * 4 != 25.
        objectivesPerPlayer = objectivesTotal / numPlayers;
        // Objective ids index this array, so they must lie in 0..objectivesTotal-1.
        objectivesCollected = new boolean[objectivesTotal];
        objectivesNumCollected = 0;

        ownRemainingObjectives = new TIntHashSet();
        ownRemainingObjectives.addAll(msg.getPlayerObjectives());

        assert objectivesTotal == objectivesPerPlayer * numPlayers;
    }

    public GameInfo(GameInfo other) {
        ownId = other.ownId;
        lastMove = new TileMove(other.lastMove);
        numPlayers = other.numPlayers;
        objectivesNumCollected = other.objectivesNumCollected;
        objectivesPerPlayer = other.objectivesPerPlayer;
        objectivesTotal = other.objectivesTotal;

        // Arrays are copied element by element, so a copy can be changed, for example during a
        // search, without touching the original.
        int len = other.objectivesCollected.length;
        objectivesCollected = new boolean[len];
        System.arraycopy(other.objectivesCollected, 0, objectivesCollected, 0, len);

        len = other.playerCollected.length;
        playerCollected = new int[len];
        System.arraycopy(other.playerCollected, 0, playerCollected, 0, len);

        len = other.playerOrder.length;
        playerOrder = new int[len];
        System.arraycopy(other.playerOrder, 0, playerOrder, 0, len);
        len = other.playerKicked.length;
        playerKicked = new boolean[len];
        System.arraycopy(other.playerKicked, 0, playerKicked, 0, len);

        ownRemainingObjectives = new TIntHashSet(other.ownRemainingObjectives);
    }

    public void collect(int player, int object) {
        // Collecting the same objective twice trips this assertion.
        assert !objectivesCollected[object];
        if (player == ownId)
            ownRemainingObjectives.remove(object);
        playerCollected[player]++;
        objectivesCollected[object] = true;
        objectivesNumCollected++;
        // No player can hold more than its equal share of objectives.
        assert playerCollected[player] <= objectivesPerPlayer;
    }

    public void setLastMove(TileMove tileMove) {
        // Copied so that later changes to the caller's TileMove do not alter lastMove.
        this.lastMove = new TileMove(tileMove);
    }

    public TIntHashSet getOwnRemainingObjectives() {
        return new TIntHashSet(ownRemainingObjectives);
    }

    /**
     * Uncollected objectives of every player, not only our own.
     */
    public TIntHashSet getRemainingObjectives() {
        TIntHashSet res = new TIntHashSet();
        for (int i = 0; i < objectivesCollected.length; ++i) {
            if (!objectivesCollected[i]) {
                res.add(i);
            }
        }
        return res;
    }

    public void kickPlayer(int playerId) {
        playerKicked[playerId] = true;
        // The remaining ids keep their order. Kicking an id that is not in playerOrder writes past
        // the end of newOrder and throws ArrayIndexOutOfBoundsException.
        int[] newOrder = new int[playerOrder.length - 1];
        int i = 0;
        for (int id : playerOrder) {
            if (id != playerId) {
                newOrder[i] = id;
                i++;
            }
        }
        assert i == newOrder.length;
        this.playerOrder = newOrder;
    }
}
