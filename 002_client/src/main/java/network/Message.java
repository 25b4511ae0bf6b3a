/*
 * Frames every protocol message. write sends one type byte and then the body a subclass writes,
 * and read dispatches on that byte to the matching subclass parser, which reads only the body.
 * deliver hands a parsed message to the NetworkController.Listener overload for its class. The
 * static helpers give sets and maps one byte layout: an int count, then the entries in ascending
 * order.
 */
package network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A protocol message: one type byte, then the body of its type.
 */
public abstract class Message {

    private final byte type;

    protected Message(int type) {
        this.type = (byte) type;
    }

    /** One write per message, so messages sent to a socket from two threads never interleave. */
    public void write(DataOutputStream out) throws IOException {
        // Built in memory first, so a writeBody that fails sends nothing.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(type);
        writeBody(data);
        out.write(bytes.toByteArray());
        out.flush();
    }

    public static Message read(DataInputStream in) throws IOException, MalformedMessageException {
        byte type = in.readByte();
        switch (type) {
            case 1: return MessageGameStart.parse(in);
            case 2: return MessagePlayerInfo.parse(in);
            case 3: return MessageYourTurn.parse(in);
            case 4: return MessageKickPlayer.parse(in);
            case 5: return MessageMove.parse(in);
            case 6: return MessageGameEnd.parse(in);
            default: throw new MalformedMessageException("Unknown message type " + type);
        }
    }

    protected abstract void writeBody(DataOutputStream out) throws IOException;

    abstract void deliver(NetworkController.Listener listener) throws IOException;

    /**
     * Rejects negative counts and any count above 65536 before it sizes a loop or an array, so a
     * corrupt count fails as malformed.
     */
    static int readCount(DataInputStream in) throws IOException, MalformedMessageException {
        int n = in.readInt();
        if (n < 0 || n > 1 << 16) {
            throw new MalformedMessageException("Bad count " + n);
        }
        return n;
    }

    static Set<Integer> readInts(DataInputStream in) throws IOException, MalformedMessageException {
        // A TreeSet, so repeated ints in the input collapse and the set can be smaller than the
        // count.
        Set<Integer> set = new TreeSet<>();
        for (int i = readCount(in); i > 0; i--) {
            set.add(in.readInt());
        }
        return set;
    }

    /** Sorted: equal sets give equal bytes. */
    static void writeInts(DataOutputStream out, Collection<Integer> ints) throws IOException {
        out.writeInt(ints.size());
        for (int i : new TreeSet<>(ints)) {
            out.writeInt(i);
        }
    }

    /**
     * The caller picks the map type; a repeated key keeps the last set read.
     */
    static <M extends Map<Integer, Set<Integer>>> M readMap(DataInputStream in, M map)
            throws IOException, MalformedMessageException {
        for (int i = readCount(in); i > 0; i--) {
            map.put(in.readInt(), readInts(in));
        }
        return map;
    }

    static void writeMap(DataOutputStream out, Map<Integer, Set<Integer>> map) throws IOException {
        out.writeInt(map.size());
        // Keys are sorted through a TreeMap, so equal maps give equal bytes.
        for (Map.Entry<Integer, Set<Integer>> entry : new TreeMap<>(map).entrySet()) {
            out.writeInt(entry.getKey());
            writeInts(out, entry.getValue());
        }
    }
}
