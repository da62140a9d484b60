/*
 * Runs a round on screen. Each button handler checks game.event, changes the shared GameState and
 * calls show, which rebuilds one checkbox per card in the human's hand and picks the prompt for
 * the new event. Handlers read hand.candidates by box position, so the boxes must be rebuilt after
 * every change to the hand. Save writes describe() to a file, and load reads it into a new
 * GameState that replaces game only when reading succeeds.
 */
package com.dossem.malikan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import app.game.CardCodec;
import app.game.GameEvent;
import app.game.GameState;
import app.game.WinDialog;

/**
 * The game screen: the human plays a round against the computer, trick by trick.
 */
public class MainActivity extends Activity {
    GameState game;
    TextView stateView;
    TextView messageView;
    GridLayout cardsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        stateView = findViewById(R.id.state);
        messageView = findViewById(R.id.message);
        cardsView = findViewById(R.id.cards);
        findViewById(R.id.throw_card).setOnClickListener(v -> throwCard());
        findViewById(R.id.meld).setOnClickListener(v -> meld());
        findViewById(R.id.next).setOnClickListener(v -> next());
        findViewById(R.id.save).setOnClickListener(v -> save());
        findViewById(R.id.load).setOnClickListener(v -> load());
        findViewById(R.id.end_game).setOnClickListener(v -> endGame());

        // Deal and startTurn must run before show, which reads event and the hands.
        game = new GameState();
        game.deal(1);
        game.startTurn();
        show();
    }

    /**
     * Shows the game as it stands, with the prompt for its event.
     */
    void show() {
        stateView.setText(game.describe());
        // Clearing first keeps box i at candidate i; without it the old boxes would stay ahead of
        // the new ones.
        cardsView.removeAllViews();
        for (int card : game.humanHand.snapshot().candidates) {
            CheckBox box = new CheckBox(this);
            // Both copies get the same label, so ids 44 and 45 both read KD.
            box.setText(CardCodec.toName(card));
            cardsView.addView(box);
        }
        int human = game.totalScores[0];
        int computer = game.totalScores[1];
        switch (game.event) {
            case HUMAN_THROWING_CARD:
                messageView.setText(R.string.your_throw);
                break;
            case COMPUTER_THREW_CARD:
                messageView.setText(getString(R.string.computer_threw, game.message));
                break;
            case HUMAN_PLAYING_MELD:
                messageView.setText(R.string.your_meld);
                break;
            case COMPUTER_PLAYED_MELD:
                messageView.setText(getString(R.string.computer_melded, game.message));
                break;
            case PLAYED_INVALID_MELD:
                messageView.setText(R.string.invalid_meld);
                break;
            case ROUND_ENDED:
                messageView.setText(getString(R.string.round_ended, game.scores[0], game.scores[1]));
                break;
            case GAME_ENDED:
                // The higher total wins, so 230 to 190 picks human_won; equal totals pick draw.
                int winner = human > computer ? R.string.human_won : human < computer ? R.string.computer_won : R.string.draw;
                messageView.setText(getString(winner, human, computer));
                break;
        }
    }

    /**
     * The candidate indexes of the checked cards.
     */
    ArrayList<Integer> checked() {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < cardsView.getChildCount(); i++) {
            if (((CheckBox) cardsView.getChildAt(i)).isChecked()) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    void throwCard() {
        ArrayList<Integer> indexes = checked();
        // Out of turn the click only redraws, which also clears any checks.
        if (game.event != GameEvent.HUMAN_THROWING_CARD) {
            show();
        } else if (indexes.size() != 1) {
            messageView.setText(R.string.check_one);
        } else {
            WinDialog hand = game.humanHand;
            // The card is read before removeCandidate, after which the index need not name it.
            int card = hand.candidates.get(indexes.get(0));
            hand.removeCandidate(indexes.get(0));
            // A trickSize above zero marks a card on the table, which makes save refuse.
            game.trickCards.add(card);
            game.leadCard = card;
            game.trickSize++;
            game.advance();
            show();
        }
    }

    /**
     * Declares the checked cards as a meld when the human has just won a trick. A meld that
     * classifyHand does not know, or that uses a card already claimed in its row, is refused.
     */
    void meld() {
        // PLAYED_INVALID_MELD is allowed so the human can try again after a refused meld.
        if (game.event != GameEvent.HUMAN_PLAYING_MELD && game.event != GameEvent.PLAYED_INVALID_MELD) {
            show();
            return;
        }
        WinDialog hand = game.humanHand;
        ArrayList<Integer> cards = new ArrayList<>();
        for (int index : checked()) {
            cards.add(hand.candidates.get(index));
        }
        int type = hand.classifyHand(cards);
        boolean valid = type != -1;
        for (int card : cards) {
            // The && keeps toRow from running with -1, and a card already flagged in the meld's
            // row refuses it, such as QS KS declared a second time.
            valid = valid && !hand.flags[hand.toRow(type)][card];
        }
        if (!valid) {
            // Score and hand stay as they were; the human may retry or press Next.
            game.event = GameEvent.PLAYED_INVALID_MELD;
        } else {
            // Player 0 is the human, as totalScores[0] is in show.
            game.registerMeld(0, cards, type);
            game.checkRoundEnd();
        }
        show();
    }

    void next() {
        // Next only moves on where the human has nothing to choose: on the meld events it skips
        // declaring, and HUMAN_THROWING_CARD and GAME_ENDED just redraw.
        switch (game.event) {
            case COMPUTER_THREW_CARD:
                game.advance();
                break;
            case COMPUTER_PLAYED_MELD:
            case HUMAN_PLAYING_MELD:
            case PLAYED_INVALID_MELD:
                game.checkRoundEnd();
                break;
            case ROUND_ENDED:
                // The same two steps as onCreate, with the next round number.
                game.deal(game.roundNumber + 1);
                game.startTurn();
                break;
        }
        show();
    }

    void endGame() {
        if (game.event != GameEvent.ROUND_ENDED) {
            messageView.setText(R.string.end_after_round);
            return;
        }
        // No handler but load leaves GAME_ENDED; Next, Throw and Meld then only redraw.
        game.event = GameEvent.GAME_ENDED;
        show();
    }

    File savedGame() {
        // One fixed file in the app's private files folder, so each save replaces the last.
        return new File(getFilesDir(), "game.txt");
    }

    /**
     * Saves the game while the human is to lead, so that no card is on the table.
     */
    void save() {
        // trickSize counts the cards already played to the current trick.
        if (game.trickSize != 0) {
            messageView.setText(R.string.save_when_leading);
            return;
        }
        try (Writer writer = new FileWriter(savedGame())) {
            // The describe() text is the save format; GameState.load reads the same text back, as
            // RulesTest checks.
            writer.write(game.describe());
            messageView.setText(getString(R.string.saved, savedGame().getPath()));
        } catch (IOException e) {
            messageView.setText(e.getMessage());
        }
    }

    /**
     * Reads the saved game into a new GameState and goes on from there; its handNumber of 0 keeps
     * startTurn from drawing again.
     */
    void load() {
        if (!savedGame().exists()) {
            messageView.setText(R.string.no_saved_game);
            return;
        }
        // Reading into a fresh GameState and assigning it only after success keeps the current
        // game when the file can't be read.
        GameState loaded = new GameState();
        try (BufferedReader reader = new BufferedReader(new FileReader(savedGame()))) {
            loaded.load(reader);
        } catch (IOException e) {
            messageView.setText(getString(R.string.load_failed, e.getMessage()));
            return;
        }
        // startTurn runs as it does after a deal, before show reads the new game.
        loaded.startTurn();
        game = loaded;
        show();
    }
}
