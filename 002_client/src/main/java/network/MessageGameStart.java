/*
 * Carries a full board snapshot plus the receiver's own id and objectives. writeBody and parse
 * share one layout: player id, own objectives, width, height, every tile column by column, the
 * free tile, then each player's remaining objectives. The message holds a private copy of the
 * board and hands out fresh copies, so neither sender nor receiver changes what it carries.
 */
package network;

import core.LufBoard;
import core.LufBoardEvent;
import core.Tile;
import core.TileType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * The whole board, and the receiver's id and objectives (-1 and none for spectators).
 */
public class MessageGameStart extends Message {

    private final LufBoard board;
    private int playerId = -1;
    private Set<Integer> playerObjectives = new TreeSet<>();

    private MessageGameStart(LufBoard board) {
        super(1);
        this.board = board;
    }

    public static MessageGameStart fromBoard(LufBoard board) {
        // Copied so that later changes to the live board leave the message as it was.
        return new MessageGameStart(board.copy());
    }

    static MessageGameStart parse(DataInputStream in) throws IOException, MalformedMessageException {
        int playerId = in.readInt();
        Set<Integer> own = readInts(in);
        // Java evaluates array dimensions left to right, so the first count read is the width,
        // matching writeBody.
        Tile[][] grid = new Tile[readCount(in)][readCount(in)];
        for (Tile[] column : grid) {
            for (int y = 0; y < column.length; y++) {
                column[y] = readTile(in);
            }
        }
        Tile freeTile = readTile(in);
        MessageGameStart msg = new MessageGameStart(new LufBoard(grid, freeTile, readMap(in, new HashMap<>())));
        msg.playerId = playerId;
        msg.playerObjectives = own;
        return msg;
    }

    private static Tile readTile(DataInputStream in) throws IOException, MalformedMessageException {
        // Masking the byte to its low four bits maps any value to one of the 16 tile types.
        Tile tile = new Tile(in.readInt(), TileType.of(in.readByte() & 15), in.readBoolean());
        tile.players.addAll(readInts(in));
        tile.objectives.addAll(readInts(in));
        return tile;
    }

    private static void writeTile(DataOutputStream out, Tile tile) throws IOException {
        out.writeInt(tile.id);
        out.writeByte(tile.getType().getSides());
        out.writeBoolean(tile.movable);
        writeInts(out, tile.players);
        writeInts(out, tile.objectives);
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerObjectives(Set<Integer> objectives) {
        playerObjectives = new TreeSet<>(objectives);
    }

    public Set<Integer> getPlayerObjectives() {
        return playerObjectives;
    }

    /**
     * Ids of all players in the board's objective map, sorted, including players with no
     * objectives left.
     */
    public int[] getPlayers() {
        return board.getPlayerObjectives().keySet().stream().mapToInt(i -> i).sorted().toArray();
    }

    /**
     * Every remaining objective of every player in one sorted array; an objective held by two
     * players appears twice.
     */
    public int[] getObjectives() {
        return board.getPlayerObjectives().values().stream().flatMap(Set::stream).mapToInt(i -> i)
                .sorted().toArray();
    }

    public LufBoard createBoard() {
        return board.copy();
    }

    /**
     * setListener replays the whole board to the visitor before this returns.
     */
    public LufBoard createBoard(LufBoardEvent.Visitor visitor) {
        LufBoard result = board.copy();
        result.setListener(visitor);
        return result;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(playerId);
        writeInts(out, playerObjectives);
        out.writeInt(board.getWidth());
        out.writeInt(board.getHeight());
        for (int x = 0; x < board.getWidth(); x++) {
            for (int y = 0; y < board.getHeight(); y++) {
                writeTile(out, board.getTile(x, y));
            }
        }
        writeTile(out, board.getFreeTile());
        writeMap(out, board.getPlayerObjectives());
    }

    @Override
    void deliver(NetworkController.Listener listener) throws IOException {
        listener.handleMessage(this);
    }
}
