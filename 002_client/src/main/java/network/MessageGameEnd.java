/*
 * Announces the game's end with the set of winning player ids, sent as a sorted int list after
 * type byte 6.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MessageGameEnd extends Message {

    private Set<Integer> winners = new TreeSet<>();

    public MessageGameEnd() {
        super(6);
    }

    /**
     * Reads only the body; Message.read has already consumed the type byte.
     */
    static MessageGameEnd parse(DataInputStream in) throws IOException, MalformedMessageException {
        MessageGameEnd msg = new MessageGameEnd();
        msg.winners = readInts(in);
        return msg;
    }

    /**
     * Copied into a TreeSet, so duplicate ids appear once and the order follows the ids.
     */
    public void setWinners(List<Integer> winners) {
        this.winners = new TreeSet<>(winners);
    }

    public Set<Integer> getWinners() {
        return winners;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        writeInts(out, winners);
    }

    @Override
    void deliver(NetworkController.Listener listener) throws IOException {
        listener.handleMessage(this);
    }
}
