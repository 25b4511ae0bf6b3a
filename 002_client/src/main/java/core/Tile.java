/*
 * The content of one board cell, moved as a unit by pushes. id and movable are fixed, the
 * open-sides type changes when the tile is inserted, and the public sets hold its players and
 * objectives; copy duplicates both sets.
 */
package core;

import java.util.Set;
import java.util.TreeSet;

public class Tile {

    public final int id;
    public final boolean movable;
    public final Set<Integer> players = new TreeSet<>(), objectives = new TreeSet<>();
    private TileType type;

    public Tile(int id, TileType type, boolean movable) {
        this.id = id;
        this.type = type;
        this.movable = movable;
    }

    public TileType getType() {
        return type;
    }

    public void setType(TileType type) {
        this.type = type;
    }

    Tile copy() {
        Tile tile = new Tile(id, type, movable);
        tile.players.addAll(players);
        tile.objectives.addAll(objectives);
        return tile;
    }
}
