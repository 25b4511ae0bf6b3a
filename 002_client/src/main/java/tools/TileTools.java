package tools;

import core.TileType;

import java.util.ArrayList;

public final class TileTools {

    /**
     * The distinct orientations of type, starting with type, each a quarter turn after the last.
     */
    public static TileType[] getTrace(TileType type) {
        ArrayList<TileType> trace = new ArrayList<>();
        for (TileType t = type; !trace.contains(t); t = t.rotate()) {
            trace.add(t);
        }
        return trace.toArray(new TileType[0]);
    }
}
