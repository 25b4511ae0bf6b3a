/*
 * Builds a random board with a configurable width and height, 7 by 7 by default. Each cell gets a
 * tile with a random type that has at least two open sides. The first numPlayers tiles in a fixed
 * list of the four corners hold the players. Up to four objectives per player are then spread over
 * the remaining tiles at random. A separate spare tile is created as the board's free tile.
 */
package setup;

import core.LufBoard;
import core.Tile;
import core.TileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Random;
import java.util.TreeSet;

/**
 * Tiles at even x and even y are fixed, so odd rows and columns can be pushed.
 */
public class RandomBoardBuilder extends BoardBuilder {

    private final Random random = new Random();
    private int width = 7, height = 7;

    public RandomBoardBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public RandomBoardBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    @Override
    public LufBoard build() {
        Tile[][] grid = new Tile[width][height];
        ArrayList<Tile> tiles = new ArrayList<>();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The id is row-major, for example (2, 1) on a width-7 board gives 9; the flag is
                // false only where x and y are both even.
                tiles.add(grid[x][y] = new Tile(x + y * width, randomType(), x % 2 + y % 2 > 0));
            }
        }
        Collections.shuffle(tiles, random);
        // The corners come first and addAll skips duplicates, so player p starts on the p-th
        // corner for up to four players; the shuffled tiles follow.
        LinkedHashSet<Tile> starts = new LinkedHashSet<>(List.of(grid[0][0],
                grid[width - 1][height - 1], grid[width - 1][0], grid[0][height - 1]));
        starts.addAll(tiles);
        tiles = new ArrayList<>(starts);
        // A subList is a view, so shuffling it reorders only the tail of tiles and keeps start
        // tiles out of the objective draw.
        List<Tile> rest = tiles.subList(numPlayers, tiles.size());
        Collections.shuffle(rest, random);
        HashMap<Integer, Set<Integer>> objectives = new HashMap<>();
        for (int p = 0; p < numPlayers; p++) {
            tiles.get(p).players.add(p);
            objectives.put(p, new TreeSet<>());
        }
        // Every player gets the same number of objectives: on 6x6 with 2 players, rest holds 34
        // tiles, and min(4, 17) * 2 gives 8. A count of zero players skips the division.
        int count = numPlayers == 0 ? 0 : Math.min(4, rest.size() / numPlayers) * numPlayers;
        for (int o = 0; o < count; o++) {
            rest.get(o).objectives.add(o);
            // Objective o goes to player o % numPlayers, so with 2 players, player 0 gets 0, 2, 4
            // and 6.
            objectives.get(o % numPlayers).add(o);
        }
        // The free tile's id, width * height, is one more than the largest grid id.
        return new LufBoard(grid, new Tile(width * height, randomType(), true), objectives);
    }

    private TileType randomType() {
        int sides = 0;
        while (Integer.bitCount(sides) < 2) { // 2 or 3 open sides: straight, corner or T
            // nextInt(15) gives 0 to 14, so all four bits (15) are never drawn; draws with fewer
            // than two bits set are thrown away.
            sides = random.nextInt(15);
        }
        return TileType.of(sides);
    }

    @Override
    public String toString() {
        return "RandomBoardBuilder " + width + "x" + height + ", " + numPlayers + " players";
    }
}
