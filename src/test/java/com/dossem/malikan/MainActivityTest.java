/*
 * Drives MainActivity under Robolectric through its real buttons: setup runs onCreate, which deals
 * round one, and the tests then check boxes by label and click. hold rigs a hand and the trump and
 * redraws, so a trick's outcome is known; humanWinsTrick and playRound build on it and on the
 * click path Throw, then Next. Assertions read both the screen text and the GameState fields the
 * activity shares.
 */
package com.dossem.malikan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.game.Board;
import app.game.CardCodec;
import app.game.GameEvent;
import app.game.GameState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    GameState game;

    @Before
    public void start() {
        // game is the dealt state; load replaces activity.game, so reads made after a load go
        // through the activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        game = activity.game;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    CheckBox box(int index) {
        return (CheckBox) activity.cardsView.getChildAt(index);
    }

    /**
     * Each name checks the first unchecked box with that label, so repeating a name checks the
     * second copy; a name with no box is skipped.
     */
    void check(String... names) {
        for (String name : names) {
            for (int i = 0; i < activity.cardsView.getChildCount(); i++) {
                if (box(i).getText().equals(name) && !box(i).isChecked()) {
                    box(i).setChecked(true);
                    break;
                }
            }
        }
    }

    /**
     * Gives a hand these cards alone, with hearts as trump.
     */
    void hold(Board hand, int... cards) {
        // Only candidates and refs change; captured cards, flags and scores stay as they are.
        hand.candidates.clear();
        hand.refs.clear();
        for (int card : cards) {
            hand.addCandidate(card);
        }
        // encode(0, 2) = 24, the 9 of hearts; each hand keeps its own trumpCard, so all three are
        // set.
        game.trumpCard = CardCodec.encode(0, 2);
        game.humanHand.trumpCard = game.trumpCard;
        game.computerHand.trumpCard = game.trumpCard;
        // show rebuilds the boxes so their positions match the new hand.
        activity.show();
    }

    /**
     * The human leads the ace of spades, the computer can only follow with the 9 of clubs, and
     * Next gives the human the trick.
     */
    void humanWinsTrick() {
        hold(game.humanHand, CardCodec.parse("AS"), CardCodec.parse("QS"), CardCodec.parse("KS"), CardCodec.parse("KD"));
        // The computer holds no spade and no heart, so the ace can't be beaten.
        hold(game.computerHand, CardCodec.parse("9C"), CardCodec.parse("9D"));
        check("AS");
        click(R.id.throw_card);
        click(R.id.next);
        assertEquals(GameEvent.HUMAN_PLAYING_MELD, game.event);
    }

    void playRound() {
        // The first card is always thrown; the 200-step cap turns a loop that never reaches
        // ROUND_ENDED into a failed assertion instead of a hang.
        for (int step = 0; game.event != GameEvent.ROUND_ENDED && step < 200; step++) {
            if (game.event == GameEvent.HUMAN_THROWING_CARD) {
                box(0).setChecked(true);
                click(R.id.throw_card);
            } else {
                click(R.id.next);
            }
        }
        assertEquals(GameEvent.ROUND_ENDED, game.event);
    }

    @Test
    public void startDealsRoundOne() {
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < activity.cardsView.getChildCount(); i++) {
            cards.append(box(i).getText()).append(' ');
        }
        System.out.println(text(R.id.message) + "\n" + cards + "\n\n" + text(R.id.state));

        String state = text(R.id.state);
        assertTrue(state.startsWith("Round: 1\n"));
        // Splitting on a hand line of 12 two-character names leaves one more piece than there are
        // matches, so 2 means both hands hold 12 cards.
        assertEquals(2, state.split("   Hand: (\\w\\w ){11}\\w\\w\n", -1).length - 1);
        // (?s) lets . match newlines, so the trump line can sit anywhere in the text.
        assertTrue(state.matches("(?s).*\nTrump Card: [9XJQKA][SCHD]\n.*"));
        assertEquals(12, activity.cardsView.getChildCount());
    }

    @Test
    public void throwAndNextPlayATrick() {
        box(0).setChecked(true);
        // Read before the throw takes the card out of the hand.
        int lead = game.humanHand.candidates.get(0);
        click(R.id.throw_card);
        assertEquals(11, game.humanHand.candidates.size());
        assertEquals(GameEvent.COMPUTER_THREW_CARD, game.event);
        int answer = game.trickCards.get(1);
        assertTrue(text(R.id.message).contains("threw " + CardCodec.toName(answer) + " which"));

        click(R.id.next);
        // The answer wins only if beats says so; otherwise the leader, the human, takes the trick.
        int winner = CardCodec.beats(answer, lead, game.trumpCard) ? 1 : 0;
        assertEquals(winner, game.currentPlayer);
        assertTrue(game.hands[winner].captured.contains(lead) && game.hands[winner].captured.contains(answer));

        // After the second Next the test expects the human refilled to 12 cards and 21 cards left
        // in the stock.
        click(R.id.next);
        assertEquals(12, game.humanHand.candidates.size());
        assertEquals(21, game.stock.cards.size());
    }

    @Test
    public void throwNeedsExactlyOneCard() {
        // Nothing is checked yet, so the throw is refused and nothing in the game changes.
        click(R.id.throw_card);
        assertEquals(activity.getString(R.string.check_one), text(R.id.message));
        check(box(0).getText().toString(), box(1).getText().toString());
        click(R.id.throw_card);
        assertEquals(activity.getString(R.string.check_one), text(R.id.message));
        assertEquals(12, game.humanHand.candidates.size());
        assertEquals(GameEvent.HUMAN_THROWING_CARD, game.event);
    }

    @Test
    public void computerWinsAndDeclaresItsMeldByName() {
        // 9S is worth 0 and KS 4, so winning the trick gives 4, and the four kings add 80.
        hold(game.humanHand, CardCodec.parse("9S"));
        hold(game.computerHand, CardCodec.parse("KS"), CardCodec.parse("KS") + 1, CardCodec.parse("KC"),
                CardCodec.parse("KH"), CardCodec.parse("KD"));
        check("9S");
        click(R.id.throw_card);
        assertTrue(text(R.id.message).contains("threw KS which"));
        click(R.id.next);
        assertEquals(GameEvent.COMPUTER_PLAYED_MELD, game.event);
        assertTrue(text(R.id.message).contains("KS KC KH KD as a eighty kings to earn 80 points"));
        assertEquals(4 + 80, game.scores[1]);
    }

    @Test
    public void humanDeclaresAMeld() {
        // AS (11) and 9C (0) give 11, and the marriage adds 20.
        humanWinsTrick();
        check("QS", "KS");
        click(R.id.meld);
        assertTrue(text(R.id.state).contains("Melds: QS KS\n"));
        assertEquals(11 + 20, game.scores[0]);
        assertEquals(GameEvent.HUMAN_THROWING_CARD, game.event);
    }

    @Test
    public void meldRefusesUnknownAndClaimedCards() {
        humanWinsTrick();
        // QS with KD is no meld, so the score stays at the trick's 11.
        check("QS", "KD");
        click(R.id.meld);
        assertEquals(GameEvent.PLAYED_INVALID_MELD, game.event);
        assertEquals(activity.getString(R.string.invalid_meld), text(R.id.message));
        assertEquals(11, game.scores[0]);

        // show rebuilt the boxes unchecked after the refusal, so they are checked again.
        check("QS", "KS");
        click(R.id.meld);
        // The next trick won: the marriage's cards are claimed and can't be declared again.
        game.event = GameEvent.HUMAN_PLAYING_MELD;
        activity.show();
        check("QS", "KS");
        click(R.id.meld);
        assertEquals(GameEvent.PLAYED_INVALID_MELD, game.event);
        assertEquals(11 + 20, game.scores[0]);
    }

    @Test
    public void roundEndsAndNextDealsRoundTwoWithTotals() {
        playRound();
        // Copied because the next deal starts new round scores.
        int[] first = game.scores.clone();
        assertArrayEquals(first, game.totalScores);
        assertEquals(activity.getString(R.string.round_ended, first[0], first[1]), text(R.id.message));

        click(R.id.next);
        assertTrue(text(R.id.state).startsWith("Round: 2\n"));
        assertEquals(12, game.humanHand.candidates.size());
        playRound();
        assertEquals(first[0] + game.scores[0], game.totalScores[0]);
        assertEquals(first[1] + game.scores[1], game.totalScores[1]);
    }

    @Test
    public void endGameNamesTheWinner() {
        // Refused before the round ends, and the event stays as it was.
        click(R.id.end_game);
        assertEquals(GameEvent.HUMAN_THROWING_CARD, game.event);
        playRound();
        click(R.id.end_game);
        assertEquals(GameEvent.GAME_ENDED, game.event);
        int human = game.totalScores[0];
        int computer = game.totalScores[1];
        int winner = human > computer ? R.string.human_won : human < computer ? R.string.computer_won : R.string.draw;
        assertEquals(activity.getString(winner, human, computer), text(R.id.message));
    }

    @Test
    public void saveThenLoadGoesOnFromTheSavedGame() {
        humanWinsTrick();
        check("QS", "KS");
        click(R.id.meld);
        click(R.id.save);
        assertTrue(text(R.id.message).contains(activity.savedGame().getPath()));
        String saved = text(R.id.state);

        // A thrown card raises trickSize, so this save is refused and the file still holds the
        // first save.
        box(0).setChecked(true);
        click(R.id.throw_card);
        click(R.id.save);
        assertEquals(activity.getString(R.string.save_when_leading), text(R.id.message));

        click(R.id.load);
        // Trailing spaces are dropped before the two texts are compared.
        assertEquals(saved.replace(" \n", "\n"), text(R.id.state).replace(" \n", "\n"));
        assertEquals(GameEvent.HUMAN_THROWING_CARD, activity.game.event);
        assertTrue(saved.contains("Melds: QS KS\n"));
    }

    @Test
    public void loadWithoutSavedGameKeepsPlaying() {
        String state = text(R.id.state);
        click(R.id.load);
        assertEquals(activity.getString(R.string.no_saved_game), text(R.id.message));
        assertEquals(state, text(R.id.state));
        // The same object: a missing file never builds a new game.
        assertEquals(game, activity.game);
    }
}
