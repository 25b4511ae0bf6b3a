/*
 * Tells a player that it is their turn, with a time limit sent as a single 8-byte long; parse
 * reads back exactly what writeBody writes.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageYourTurn extends Message {

    /** Milliseconds the player has to send its move. */
    public long timeout;

    public MessageYourTurn() {
        super(3);
    }

    static MessageYourTurn parse(DataInputStream in) throws IOException {
        MessageYourTurn msg = new MessageYourTurn();
        msg.timeout = in.readLong();
        return msg;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeLong(timeout);
    }

    @Override
    void deliver(NetworkController.Listener listener) throws IOException {
        listener.handleMessage(this);
    }
}
