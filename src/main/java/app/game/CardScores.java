package app.game;

/**
 * Meld points by row, as the computer's play weighs them: the same numbers as MeldTable.points.
 */
public class CardScores {
    public static final int[] SCORES = MeldTable.points;
}
