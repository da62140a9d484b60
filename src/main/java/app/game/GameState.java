/*
 * Runs a two-player trick-taking round between a human and the computer, and saves and restores it
 * as text. deal fills the stock and both hands; each startTurn refills the hands from the stock
 * and calls advance, which either plays the computer's card or stops for the human. Once a trick
 * holds two cards, advance picks the winner, scores and captures the cards, and handles the
 * winner's meld. checkRoundEnd either closes the round or starts the next turn. The caller reads
 * event, message and isHumanTurn after each step to know what to show or ask for.
 */
package app.game;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds one round of play; hands[0] is the human's hand and hands[1] the computer's, and player
 * numbers 0 and 1 index hands, scores and totalScores the same way.
 */
public class GameState {
    public int roundNumber;
    /**
     * Hands started in the current round; it is 0 right after deal, so startTurn skips the draw
     * for the first hand.
     */
    public int handNumber;

    public Deck stock;
    /**
     * Card id drawn right after the deal; when the stock is down to its last card it goes into a
     * hand.
     */
    public int trumpCard;
    public boolean isTrumpFaceUp;

    public HintDialog computerHand;
    public WinDialog humanHand;
    public Board[] hands;

    /**
     * Player who leads the current trick; after the trick it becomes that trick's winner, who
     * draws first and leads next.
     */
    public int currentPlayer;
    public int playerToMove;
    public GameEvent event;
    public boolean isHumanTurn;

    /**
     * Cards already thrown in the current trick, from 0 to 2.
     */
    public int trickSize;
    /**
     * -1 until a card is in the trick; the computer's thrown card is stored here.
     */
    public int leadCard;
    public ArrayList<Integer> trickCards;

    /**
     * Totals across rounds, set only here and by load; scores holds the current round and is reset
     * by deal.
     */
    public int[] totalScores = {0, 0};
    public int[] scores;

    /**
     * Text describing the computer's last throw or meld choice.
     */
    public String message;

    /**
     * Ends the round once the human's hand is empty, otherwise starts the next turn.
     */
    public void checkRoundEnd() {
        if (humanHand.candidates.size() == 0) {
            this.event = GameEvent.ROUND_ENDED;
            // Each round's scores are added to the game's totals.
            totalScores[0] += scores[0];
            totalScores[1] += scores[1];
            // The leader on totals opens next, and a tie goes to the computer: totals of 30 and 30
            // give player 1.
            currentPlayer = (totalScores[0] > totalScores[1]) ? 0 : 1;
            return;
        }
        this.startTurn();
    }

    /**
     * Moves play one step and needs startTurn to have reset trickSize, trickCards and leadCard
     * first.
     */
    public void advance() {
        if (trickSize != 2) {
            // The leader throws first: with currentPlayer 1, trickSize 0 gives the computer and
            // trickSize 1 gives the human.
            playerToMove = (currentPlayer + trickSize) % 2;
            if (playerToMove == 1) {
                HintDialog hand = computerHand;
                int result;
                String message;
                // Leading: the computer plays the card from its best meld pair, or its highest
                // card if no pair exists.
                if (leadCard == -1) {
                    int answer = hand.bestPair().first;
                    if (answer != -1) {
                        message = CardCodec.toName(hand.candidates.get(answer)) + " because it was the card resulting \nin the highest possible meld";
                        result = answer;
                    } else {
                        result = hand.maxScoreIndex();
                        message = CardCodec.toName(hand.candidates.get(result)) + " which is the greatest card. \nHowever, it has no melds available.";
                    }
                } else {
                    // Following: pickBest returns -1 when no card can beat the lead, so the lowest
                    // card is thrown instead.
                    result = hand.pickBest(leadCard);
                    if (result == -1) {
                        result = hand.minScoreIndex();
                        message = CardCodec.toName(hand.candidates.get(result)) + " which is the smallest card, \nbecause it had no possibility of winning.";
                    } else {
                        message = CardCodec.toName(hand.candidates.get(result)) + " which is the smallest card greater\n than the lead card";
                    }
                }
                // The card is read before removeCandidate because result is only an index into
                // candidates.
                int card = hand.candidates.get(result);
                hand.removeCandidate(result);
                trickCards.add(card);
                leadCard = card;
                trickSize++;
                event = GameEvent.COMPUTER_THREW_CARD;
                this.message = message;
                return;
            }
            // The human's card is not taken here; event tells the caller to ask for it.
            event = GameEvent.HUMAN_THROWING_CARD;
            isHumanTurn = false;
            return;
        }
        // Both cards of the trick are down: the winner captures them and may meld
        isHumanTurn = true;
        // trickCards[0] is the leader's card; if the second card beats it under the trump, the
        // other player wins and currentPlayer flips, otherwise the leader keeps the lead.
        if (leadCard == -1 || CardCodec.beats(trickCards.get(1), trickCards.get(0), trumpCard)) {
            currentPlayer ^= 1;
        }

        // The winner gains the rank value of both trick cards.
        for (int card : trickCards) {
            scores[currentPlayer] += CardCodec.rankValue(card);
        }

        Board playingHand = hands[currentPlayer];
        for (int card : trickCards) {
            playingHand.captured.add(card);
        }

        if (currentPlayer == 1) {
            HintDialog computer = computerHand;
            // extractMeld gives the meld's cards and type; toRow returns -1 when there is no meld
            // to declare.
            Pair<ArrayList<Integer>, Integer> pair = computer.extractMeld();
            ArrayList<Integer> meldCards = pair.first;
            int meldType = pair.second;
            int row = computer.toRow(meldType);
            String message;

            if (row != -1) {
                String cardList = "";
                for (int card : meldCards) {
                    cardList = cardList + CardCodec.toName(card) + " ";
                }
                message = cardList + "as a " + MeldTable.names[row] + " to earn " + MeldTable.points[row] + " points";
                registerMeld(1, meldCards, meldType);
            } else {
                message = "no melds because it had none.";
            }

            event = GameEvent.COMPUTER_PLAYED_MELD;
            this.message = message;
        } else {
            event = GameEvent.HUMAN_PLAYING_MELD;
            isHumanTurn = true;
        }
    }

    /**
     * Declares meldCards, card ids among hands[player]'s candidates, as a meld of meldType: each
     * card gets a reference to the new group, the cards are claimed in the meld's row, and the
     * row's points go to the player's score.
     */
    public void registerMeld(int player, ArrayList<Integer> meldCards, int meldType) {
        Board hand = hands[player];
        int row = hand.toRow(meldType);
        // The copy turns card ids into candidate indices; each card must be among the candidates,
        // since indexOf gives -1 otherwise.
        ArrayList<Integer> meldClone = new ArrayList<>(meldCards);

        for (int i = 0; i < meldClone.size(); i++) {
            int card = meldClone.get(i);
            meldClone.set(i, hand.candidates.indexOf(card));
        }

        for (int i = 0; i < meldClone.size(); i++) {
            int handIndex = meldClone.get(i);
            // groupIndex is the count of groups of this type before the new one is appended, so it
            // is the new group's index. With 2 groups already, a two-card meld at candidate
            // indices 5 and 7 adds [type, 2, 0] to refs[5] and [type, 2, 1] to refs[7].
            int groupIndex = hand.groups.get(meldType).size();
            ArrayList<Integer> ref = new ArrayList<>();
            ref.add(meldType);
            ref.add(groupIndex);
            ref.add(i);
            hand.refs.get(handIndex).add(ref);
        }

        hand.groups.get(meldType).add(meldClone);
        // markFlags takes the card ids, while the stored group holds candidate indices.
        hand.markFlags(meldCards, row);
        scores[player] += MeldTable.points[row];
    }

    public final String describe() {
        String stockNames = "";
        String description = "Round: " + roundNumber + "\n\n";

        // Each score line is written as the total, a slash, then the round score.
        description = new StringBuilder(description)
                .append("Computer:\n")
                .append("Score: ")
                .append(totalScores[1])
                .append(" / ")
                .append(scores[1])
                .append("\n")
                .append("   Hand: ")
                .append(computerHand.unreferencedString())
                .append("\n")
                .append("   Capture Pile: ")
                .append(computerHand.capturedString())
                .append("\n")
                .append("   Melds: ")
                .append(computerHand.groupsString())
                .append("\n\n")
                .append("Human:\n")
                .append("Score: ")
                .append(totalScores[0])
                .append(" / ")
                .append(scores[0])
                .append("\n")
                .append("   Hand: ")
                .append(humanHand.unreferencedString())
                .append("\n")
                .append("   Capture Pile: ")
                .append(humanHand.capturedString())
                .append("\n")
                .append("   Melds: ")
                .append(humanHand.groupsString())
                .append("\n\n")
                .append("Trump Card: ")
                .append(isTrumpFaceUp ? CardCodec.toName(trumpCard) : CardCodec.toName(trumpCard).substring(1, 2))
                .append("\n")
                .append("Stock: ")
                .toString();

        // Stock names are joined with single spaces and no trailing space.
        for (int i = 0; i < stock.cards.size(); ++i) {
            int card = stock.cards.get(i);
            stockNames = stockNames + CardCodec.toName(card);
            if (i != stock.cards.size() - 1) {
                stockNames += " ";
            }
        }
        description = description + stockNames + "\n\n" +
                "Next Player: " +
                (currentPlayer == 1 ? "Computer" : "Human")
        ;
        return description;
    }

    /**
     * Rebuilds the hands, scores, trump, stock and next player from describe's text; trick, event
     * and handNumber fields are left as they were.
     */
    public final void load(BufferedReader reader) throws IOException {
        stock = new Deck();
        humanHand = new WinDialog();
        computerHand = new HintDialog();
        hands = new Board[]{humanHand, computerHand};
        scores = new int[]{0, 0};

        class LocalParser {
            /**
             * Returns the first index at or after from whose character is not ch, or -1 if the
             * rest is all ch.
             */
            public int skipChars(String text, char ch, int from) {
                int i = from;
                while (i < text.length()) {
                    if (text.charAt(i) != ch) return i;
                    i++;
                }
                return -1;
            }

            /**
             * Returns the last index not holding ch, or -1 if the text is all ch.
             */
            public int skipCharsBackward(String text, char ch) {
                int i = text.length() - 1;
                while (i >= 0) {
                    if (text.charAt(i) != ch) return i;
                    i--;
                }
                return -1;
            }

            // Reads the two numbers that follow the colon of a score line
            public Pair<Integer, Integer> parseScorePair(String line) {
                line = line.trim();
                // For "Score: 12 / 5", start points at 12 and end at the space after it; the next
                // search passes the spaces and slash to reach 5. The first number must be followed
                // by a space.
                int start = skipChars(line, ' ', line.indexOf(':') + 1);
                int end = line.indexOf(' ', start);
                int first = Integer.parseInt(line.substring(start, end).trim());
                start = skipChars(line, ' ', skipChars(line, ' ', end) + 1);
                int second = Integer.parseInt(line.substring(start, line.length()).trim());
                return new Pair<>(first, second);
            }
        }

        LocalParser parser = new LocalParser();

        ArrayList<String> computerLines = new ArrayList<>();
        ArrayList<String> humanLines = new ArrayList<>();
        String stockLine = "";
        int lineNumber = 1;
        String line;

        // The saved game has a fixed line layout
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (lineNumber == 1) {
                roundNumber = Integer.parseInt(line.substring(line.indexOf(':') + 1, line.length()).trim());
            } else if (lineNumber == 4) {
                Pair<Integer, Integer> pair = parser.parseScorePair(line);
                totalScores[1] = pair.first;
                scores[1] = pair.second;
            } else if (lineNumber == 10) {
                Pair<Integer, Integer> pair = parser.parseScorePair(line);
                totalScores[0] = pair.first;
                scores[0] = pair.second;
            } else if (lineNumber == 15) {
                String suitPart = line.substring(parser.skipChars(line, ' ', line.indexOf(':') + 1), line.length());
                // A single character means the trump was saved face down; a rank letter is
                // prepended so CardCodec.parse gets a two-character name.
                if (suitPart.length() == 1) {
                    isTrumpFaceUp = false;
                    suitPart = "A" + suitPart;
                } else {
                    isTrumpFaceUp = true;
                }
                trumpCard = CardCodec.parse(suitPart);
            } else if (lineNumber == 16) {
                int start = parser.skipChars(line, ' ', line.indexOf(':') + 1);
                int end = parser.skipCharsBackward(line, ' ');
                // start is -1 when nothing follows the colon, which leaves stockLine empty.
                if (start != -1) {
                    stockLine = line.substring(start, end + 1);
                }
            } else if (lineNumber == 18) {
                // Skips the colon and then one more character, so exactly one space must follow
                // it; any name other than Human makes the computer next.
                int start = parser.skipChars(line, ':', line.indexOf(':') + 1) + 1;
                int end = parser.skipCharsBackward(line, ' ') + 1;
                String next = line.substring(start, end);
                if (next.equals("Human")) {
                    currentPlayer = 0;
                } else {
                    currentPlayer = 1;
                }
            } else if (lineNumber >= 5 && lineNumber < 8) {
                computerLines.add(line.trim());
            } else if (lineNumber >= 11 && lineNumber < 14) {
                humanLines.add(line.trim());
            }
            lineNumber++;
        }

        // Card ids run from 0 to 47; the trump and both hands are marked first so that stock cards
        // do not repeat them.
        boolean[] seen = new boolean[48];
        seen[trumpCard] = true;
        for (Board hand : hands) {
            hand.trumpCard = trumpCard;
        }
        humanHand.loadLines(humanLines, seen);
        computerHand.loadLines(computerLines, seen);

        ArrayList<Integer> deckCards = stock.cards;
        deckCards.clear();

        String parts = stockLine.trim();
        if (!parts.isEmpty()) {
            String[] cardStrings = parts.split(" ");
            for (String cardStr : cardStrings) {
                int c = CardCodec.parse(cardStr);
                // When this code is already taken, the next one is used
                if (seen[c]) c++;
                seen[c] = true;
                deckCards.add(c);
            }
        }
    }

    /**
     * Starts a round with a new stock and hands, deals 12 cards each in three passes of four
     * (human first), then draws the trump; currentPlayer and totalScores carry over.
     */
    public void deal(int round) {
        event = GameEvent.HUMAN_THROWING_CARD;
        isHumanTurn = false;
        trickCards = new ArrayList<>();
        scores = new int[]{0, 0};

        roundNumber = round;
        handNumber = 0;
        isTrumpFaceUp = true;
        stock = new Deck();
        humanHand = new WinDialog();

        computerHand = new HintDialog();
        hands = new Board[]{humanHand, computerHand};

        for (int i = 0; i < 3; ++i) {
            for (int k = 0; k < 4; ++k) {
                int drawn = stock.draw();
                hands[0].addCandidate(drawn);
            }
            for (int k = 0; k < 4; ++k) {
                int drawn = stock.draw();
                hands[1].addCandidate(drawn);
            }
        }
        trumpCard = stock.draw();
        humanHand.trumpCard = trumpCard;
        computerHand.trumpCard = trumpCard;
    }

    /**
     * Clears the trick and, from the second hand on, refills both hands, winner first, before
     * advance.
     */
    public void startTurn() {
        trickSize = 0;
        trickCards = new ArrayList<>();
        leadCard = -1;
        isHumanTurn = false;

        if (handNumber != 0) {
            // With one card left, the winner takes it and the other player gets the trump card,
            // which describe then shows face down; an empty stock means no draws.
            if (stock.cards.size() == 1) {
                hands[currentPlayer].addCandidate(stock.draw());
                hands[currentPlayer ^ 1].addCandidate(trumpCard);
                isTrumpFaceUp = false;
            } else if (stock.cards.size() != 0) {
                hands[currentPlayer].addCandidate(stock.draw());
                hands[currentPlayer ^ 1].addCandidate(stock.draw());
            }
        }

        handNumber++;
        playerToMove = currentPlayer;
        event = GameEvent.HUMAN_THROWING_CARD;
        isHumanTurn = false;

        advance();
    }
}
