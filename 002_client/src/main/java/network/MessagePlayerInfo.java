/*
 * Carries every player's name and the objective ids of each player. The public constructor makes
 * an array of empty name slots that setPlayerName fills in one by one before the message is
 * written, while parse rebuilds the array from a count followed by one UTF string per player. The
 * objectives map follows the names on the wire in both directions.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

/**
 * Names (indexed by id) and objectives of all players, for spectators.
 */
public class MessagePlayerInfo extends Message {

    private final String[] names;
    private final HashMap<Integer, Set<Integer>> objectives;

    public MessagePlayerInfo(int numPlayers, HashMap<Integer, Set<Integer>> playerObjectives) {
        // Slots start as null until setPlayerName fills them; an id outside 0 to numPlayers - 1
        // throws ArrayIndexOutOfBoundsException.
        this(new String[numPlayers], playerObjectives);
    }

    private MessagePlayerInfo(String[] names, HashMap<Integer, Set<Integer>> objectives) {
        super(2);
        this.names = names;
        this.objectives = objectives;
    }

    static MessagePlayerInfo parse(DataInputStream in) throws IOException, MalformedMessageException {
        String[] names = new String[readCount(in)];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
        }
        return new MessagePlayerInfo(names, readMap(in, new HashMap<>()));
    }

    public void setPlayerName(int id, String name) {
        names[id] = name;
    }

    public String[] getPlayerNames() {
        // A shallow copy, so callers cannot replace entries in the message's own array.
        return names.clone();
    }

    public HashMap<Integer, Set<Integer>> getPlayerObjectives() {
        // Unlike the names, the map is handed out directly.
        return objectives;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(names.length);
        for (String name : names) {
            // An unnamed slot goes out as an empty string, so a parsed message never holds null
            // names.
            out.writeUTF(name == null ? "" : name);
        }
        writeMap(out, objectives);
    }

    @Override
    void deliver(NetworkController.Listener listener) throws IOException {
        listener.handleMessage(this);
    }
}
