package app.game;

/**
 * The computer's hand.
 */
public class HintDialog extends Board {
}
