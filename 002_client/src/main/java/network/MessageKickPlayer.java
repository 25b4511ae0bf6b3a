/*
 * Reports that a player was removed and why, as an int id and one reason byte after type byte 4.
 */
package network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageKickPlayer extends Message {

    public int playerId;
    /** 0 timeout, 1 malformed message, 2 connection failed, 3 illegal move. */
    public byte reason;

    public MessageKickPlayer() {
        super(4);
    }

    /**
     * Reads the id and reason in writeBody order; any reason byte is taken as it comes.
     */
    static MessageKickPlayer parse(DataInputStream in) throws IOException {
        MessageKickPlayer msg = new MessageKickPlayer();
        msg.playerId = in.readInt();
        msg.reason = in.readByte();
        return msg;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(playerId);
        out.writeByte(reason);
    }

    @Override
    void deliver(NetworkController.Listener listener) throws IOException {
        listener.handleMessage(this);
    }
}
