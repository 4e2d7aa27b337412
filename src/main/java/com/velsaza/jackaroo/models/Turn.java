package com.velsaza.jackaroo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The round being played (1 to 3 of a deck), the seat to play and the cards dealt and played this round.
 */
public class Turn {

    private int round;
    private int currentPlayer;
    /**
     * Both lists are final: they are cleared and refilled, never replaced.
     */
    private final List<Card> dealtCards = new ArrayList<>();
    private final List<Card> playedCards = new ArrayList<>();

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(int currentPlayer) {
        this.currentPlayer = currentPlayer;
    }
    /**
     * This appends. Call clearDealtCards first at a new deal, or the earlier round's cards stay in
     * the list.
     */
    public void addDealtCards(List<Card> cards) {
        dealtCards.addAll(cards);
    }

    public void clearDealtCards() {
        dealtCards.clear();
    }

    public void addPlayedCard(Card card) {
        playedCards.add(card);
    }

    public void clearPlayedCards() {
        playedCards.clear();
    }
}
