package app.game;

/**
 * The human's hand.
 */
public class WinDialog extends Board {
}
