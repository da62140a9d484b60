/*
 * Lists the steps of play; GameState sets one after each move.
 */
package app.game;

public enum GameEvent {
    HUMAN_THROWING_CARD,
    COMPUTER_THREW_CARD,

    HUMAN_PLAYING_MELD,
    COMPUTER_PLAYED_MELD,

    ROUND_ENDED,
    PLAYED_INVALID_MELD,
    GAME_ENDED
}
