/*
 * Unit tests for the game rules: CardCodec.beats, agreement between Board.buildTable and
 * classifyHand, how removeCandidate keeps refs in step with candidates, and that GameState.load
 * followed by describe gives back a hand-written save. They run under Robolectric and build ids
 * with card(), which always gives the even copy.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    static int card(String name) {
        return CardCodec.parse(name);
    }

    @Test
    public void beatsFollowsSuitRankAndTrump() {
        int trump = card("9H");
        assertTrue(CardCodec.beats(card("XS"), card("KS"), trump));
        assertFalse(CardCodec.beats(card("KS"), card("XS"), trump));
        // AS + 1 is the other copy of AS: its value is equal, so the lead wins.
        assertFalse(CardCodec.beats(card("AS") + 1, card("AS"), trump));
        // Even the lowest trump beats an off-suit ace.
        assertTrue(CardCodec.beats(card("9H"), card("AS"), trump));
        assertFalse(CardCodec.beats(card("AC"), card("9S"), trump));
        assertFalse(CardCodec.beats(card("AS"), card("9H"), trump));
    }

    @Test
    public void buildTableAndClassifyHandAgreeOnEveryMeldType() {
        Board board = new Board();
        // Clubs are trump, so type 2 + 1 = 3 is skipped below.
        board.trumpCard = card("9C");
        int[][] table = board.buildTable();
        for (int type = 0; type < 12; type++) {
            if (type == 2 + board.trumpCard / 12) {
                continue;
            }
            ArrayList<Integer> cards = new ArrayList<>();
            // Only even ids are taken, one copy per card; the test treats a 0 cell as a card of
            // that type.
            for (int col = 0; col < 48; col += 2) {
                if (table[type][col] == 0) {
                    cards.add(col);
                }
            }
            assertEquals(type, board.classifyHand(cards));
        }
    }

    @Test
    public void removeCandidateKeepsRefsOnTheMovedGroup() {
        GameState game = new GameState();
        game.deal(1);
        HintDialog hand = game.computerHand;
        hand.candidates.clear();
        hand.refs.clear();
        // Both copies of each card, so indexes 0 to 5 hold QD, its copy, KD, its copy, 9S and its
        // copy.
        for (String name : new String[]{"QD", "KD", "9S"}) {
            hand.addCandidate(card(name));
            hand.addCandidate(card(name) + 1);
        }
        hand.trumpCard = card("9C");
        // Two type 5 groups, one per copy, so removing a card of either should drop just one.
        game.registerMeld(1, new ArrayList<>(Arrays.asList(card("QD"), card("KD"))), 5);
        game.registerMeld(1, new ArrayList<>(Arrays.asList(card("QD") + 1, card("KD") + 1)), 5);

        hand.removeCandidate(0);
        assertEquals(1, hand.groups.get(5).size());
        for (int i = 0; i < hand.candidates.size(); i++) {
            for (ArrayList<Integer> ref : hand.refs.get(i)) {
                // Each ref is a (type, group, position) path into groups and must name the
                // candidate's current index.
                assertEquals(i, (int) hand.groups.get(ref.get(0)).get(ref.get(1)).get(ref.get(2)));
            }
        }
        hand.removeCandidate(hand.candidates.indexOf(card("KD") + 1));
        assertEquals(0, hand.groups.get(5).size());
        assertEquals("9S QD KD 9S", hand.unreferencedString().trim());
    }

    @Test
    public void loadReadsAHandWrittenGame() throws Exception {
        String text = "Round: 2\n\n"
                + "Computer:\nScore: 120 / 35\n   Hand: 9S XC\n   Capture Pile: AS AH\n   Melds: KD QD, KS KC KH KD\n\n"
                + "Human:\nScore: 90 / 60\n   Hand: 9H\n   Capture Pile: XS XH\n   Melds: QS* KS, QS* JD\n\n"
                + "Trump Card: D\nStock:\n\nNext Player: Human";
        GameState game = new GameState();
        game.load(new BufferedReader(new StringReader(text)));
        assertEquals(text, game.describe().replace(" \n", "\n"));
        // A trump line with a suit and no rank loads as not face up.
        assertFalse(game.isTrumpFaceUp);
        assertEquals(0, game.stock.cards.size());
        // QS* appears in two human melds, so QS holds two refs.
        assertEquals(2, game.humanHand.refs.get(game.humanHand.candidates.indexOf(card("QS"))).size());
        // Row 1, which MeldTable names royal marriage, flags the computer's QD, with diamonds as
        // trump and KD QD among its melds.
        assertTrue(game.computerHand.flags[1][card("QD")]);
    }
}
