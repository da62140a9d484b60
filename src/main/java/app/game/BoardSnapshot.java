package app.game;

import java.util.ArrayList;

/**
 * Holds references to the main data members of the Board class.
 */
public class BoardSnapshot {
    /**
     * These fields alias the board's lists, so changes on either side show in both.
     */
    public ArrayList<Integer> candidates; // candidate card ids
    public ArrayList<ArrayList<ArrayList<Integer>>> refs; // per candidate, the (group type, group index, position) entries it belongs to
    public ArrayList<ArrayList<ArrayList<Integer>>> groups; // per group type, the groups as lists of candidate indices
    public ArrayList<Integer> captured; // captured card ids
}
