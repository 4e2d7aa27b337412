package com.velsaza.jackaroo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the four seats: its number, partner, next and previous players, its hand and the pegs it plays.
 */
public class Seat {

    private int number;
    private int position;
    private int partner;
    private int nextPlayer;
    private int previousPlayer;
    private List<Card> cards;
    private List<Peg> pegs;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPartner() {
        return partner;
    }

    public void setPartner(int partner) {
        this.partner = partner;
    }

    public int getNextPlayer() {
        return nextPlayer;
    }

    public void setNextPlayer(int nextPlayer) {
        this.nextPlayer = nextPlayer;
    }

    public int getPreviousPlayer() {
        return previousPlayer;
    }

    public void setPreviousPlayer(int previousPlayer) {
        this.previousPlayer = previousPlayer;
    }

    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    public List<Peg> getPegs() {
        return pegs;
    }

    public void setPegs(List<Peg> pegs) {
        this.pegs = pegs;
    }
    /** The next player, the first opponent met in turn order. */
    public int getFirstOpponent() {
        // Seats alternate around the table, so both turn-order neighbours are opponents and the
        // partner sits across. For seat 1, that is 2 and 4, with partner 3.
        return nextPlayer;
    }

    /** The previous player, the other opponent. */
    public int getSecondOpponent() {
        return previousPlayer;
    }

    /** A snapshot of the seat, taken at the start of a round; it shares the Card and Peg objects. */
    public static Seat copy(Seat seat) {
        // Number, position, partner and neighbours never change during a game, so only copy sets
        // them.
        Seat copy = new Seat();
        copy.setNumber(seat.getNumber());
        copy.setPosition(seat.getPosition());
        copy.setPartner(seat.getPartner());
        copy.setNextPlayer(seat.getNextPlayer());
        copy.setPreviousPlayer(seat.getPreviousPlayer());
        copy.restoreFrom(seat);
        return copy;
    }

    /** Puts back the hand and the pegs the seat played when the snapshot was taken. */
    public void restoreFrom(Seat snapshot) {
        // New lists, so adding or removing a card or peg afterwards leaves the snapshot's lists
        // unchanged. The Card and Peg objects themselves are shared, and their state is not
        // restored here.
        cards = new ArrayList<>(snapshot.getCards());
        pegs = new ArrayList<>(snapshot.getPegs());
    }
}
