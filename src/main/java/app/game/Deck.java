/*
 * Keeps the stock as all 48 ids in random order; draw takes from the front and throws when the
 * list is empty.
 */
package app.game;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The stock: all 48 card ids, shuffled.
 */
public class Deck {
    public ArrayList<Integer> cards = new ArrayList<>();

    public Deck() {
        for (int card = 0; card < 48; card++) {
            cards.add(card);
        }
        Collections.shuffle(cards);
    }

    /**
     * Takes the top card off the stock.
     */
    public int draw() {
        return cards.remove(0);
    }
}
