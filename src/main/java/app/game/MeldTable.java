/*
 * Parallel arrays: row i's meld is named names[i] and scores points[i], so row 5 is eighty kings
 * for 80.
 */
package app.game;

/**
 * Names and points of the meld rows, indexed by Board.toRow.
 */
public class MeldTable {
    public static final String[] names = {"flush", "royal marriage", "marriage", "dix", "hundred aces",
            "eighty kings", "sixty queens", "forty jacks", "pinochle"};
    public static final int[] points = {150, 40, 20, 10, 100, 80, 60, 40, 40};
}
