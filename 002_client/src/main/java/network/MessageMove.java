/*
 * Carries one turn of play: a tile insertion (edge, row or column index and tile type), the id of
 * the player who moved and where they walked, plus a map from player id to the objective ids
 * collected. parse and writeBody use the same field order: edge byte, index int, sides byte,
 * player int, x int, y int, then the map. A decoded message is built through the constructor and
 * then gets its map filled, so parse and a sender's addCollectionEvents both fill the same field.
 * deliver routes the message to the listener's MessageMove overload.
 */
package network;

import core.BoardEdge;
import core.Position;
import core.TileMove;
import core.TileType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A move: the tile insertion, the player's walk, then the objectives the server found collected.
 */
public class MessageMove extends Message {

    private final TileMove tileMove;
    private final int player;
    private final Position playerMove;
    /**
     * TreeMap keeps player ids in ascending order whenever the map is iterated, for example by
     * toString.
     */
    private final Map<Integer, Set<Integer>> collectionEvents = new TreeMap<>();

    public MessageMove(TileMove tileMove, int player, Position playerMove) {
        super(5);
        this.tileMove = tileMove;
        this.player = player;
        this.playerMove = playerMove;
    }

    /** Reads the body that follows the type byte. */
    public static MessageMove parse(DataInputStream in) throws IOException, MalformedMessageException {
        // readByte is signed, so any byte above 127 arrives negative and the range check below
        // rejects it.
        int edge = in.readByte();
        int index = in.readInt();
        int sides = in.readByte();
        if (edge < 0 || edge > 3 || sides < 0 || sides > 15) {
            throw new MalformedMessageException("Bad tile move " + edge + ", " + sides);
        }
        // Edge values are indexes into BoardEdge.values(), so the enum's declaration order is part
        // of the wire format.
        TileMove tileMove = new TileMove(BoardEdge.values()[edge], index, TileType.of(sides));
        // Java evaluates arguments left to right, so the player, x and y ints are read in the same
        // order that writeBody writes them.
        MessageMove msg = new MessageMove(tileMove, in.readInt(), Position.create(in.readInt(), in.readInt()));
        readMap(in, msg.collectionEvents);
        return msg;
    }

    public TileMove getTileMove() {
        return tileMove;
    }

    public int getPlayer() {
        return player;
    }

    public Position getPlayerMove() {
        return playerMove;
    }

    public Map<Integer, Set<Integer>> getCollectionEvents() {
        // This is the live map, not a copy, so a caller's changes alter what writeBody later
        // sends.
        return collectionEvents;
    }

    public void clearCollectionEvents() {
        collectionEvents.clear();
    }

    public void addCollectionEvents(int player, Set<Integer> objectives) {
        // put replaces any set already stored for this player instead of merging with it.
        collectionEvents.put(player, objectives);
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        // The ordinal written here must match the index that parse looks up in BoardEdge.values().
        out.writeByte(tileMove.edge.ordinal());
        out.writeInt(tileMove.index);
        out.writeByte(tileMove.type.getSides());
        out.writeInt(player);
        out.writeInt(playerMove.x);
        out.writeInt(playerMove.y);
        writeMap(out, collectionEvents);
    }

    @Override
    void deliver(NetworkController.Listener listener) throws IOException {
        listener.handleMessage(this);
    }

    @Override
    public String toString() {
        return "Move(" + player + ": " + tileMove + ", to " + playerMove + ", " + collectionEvents + ")";
    }
}
