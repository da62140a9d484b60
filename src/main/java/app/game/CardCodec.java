/*
 * Maps the 48 card ids to names, point values and trick strength by division and remainder alone,
 * so both copies of a card share a name and value, and encode and parse give the even copy. For
 * example id 45: 45 % 12 = 9, 9 / 2 = 4 gives K and 45 / 12 = 3 gives D, so "KD".
 */
package app.game;

/**
 * Card ids 0 to 47: id / 12 is the suit (S, C, H, D), id % 12 / 2 the rank (9, 10, J, Q, K, A)
 * and id % 2 the copy. Names are the rank character then the suit character, "X" for the 10.
 */
public class CardCodec {
    private static final String RANKS = "9XJQKA";
    private static final String SUITS = "SCHD";
    private static final int[] VALUES = {0, 10, 2, 3, 4, 11};

    public static int encode(int rank, int suit) {
        return suit * 12 + rank * 2;
    }

    /**
     * The points a captured card is worth, which is also its order of strength.
     */
    public static int rankValue(int card) {
        return VALUES[card % 12 / 2];
    }

    public static String toName(int card) {
        return "" + RANKS.charAt(card % 12 / 2) + SUITS.charAt(card / 12);
    }

    /**
     * Reads the first two characters of a name, so a trailing "*" is ignored, and returns the
     * even copy.
     */
    public static int parse(String name) {
        return encode(RANKS.indexOf(name.charAt(0)), SUITS.indexOf(name.charAt(1)));
    }

    /**
     * Whether card wins against lead when trump / 12 is the trump suit; equal cards go to the lead.
     */
    public static boolean beats(int card, int lead, int trump) {
        if (card / 12 == lead / 12) {
            // In the same suit only points count, so XS (10) beats KS (4) and two copies tie,
            // which leaves the lead the winner.
            return rankValue(card) > rankValue(lead);
        }
        return card / 12 == trump / 12;
    }
}
