package com.velsaza.jackaroo.logic;

import com.velsaza.jackaroo.models.BoardSpot;
import com.velsaza.jackaroo.models.Card;
import com.velsaza.jackaroo.models.Move;
import com.velsaza.jackaroo.models.Peg;
import com.velsaza.jackaroo.models.Seat;
import com.velsaza.jackaroo.models.Turn;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the advanced game. Plain moves come from BasicMoveFinder; this class adds the
 * jack's candidates, the five on any ring peg, the ten that makes the next seat burn and the
 * king's cut. It only reads the models and always returns new Move objects.
 */
public class MoveFinder {

    private MoveFinder() {
    }

    /**
     * The pegs that can take part in a jack swap (on the ring, not on their own base), or null
     * when no two of them belong to different seats.
     */
    public static List<Peg> findSwapPegs(List<Peg> pegs) {
        List<Peg> candidates = new ArrayList<>();
        boolean twoSeats = false;
        for (Peg peg : pegs) {
            if (BasicMoveFinder.isSwapCandidate(peg)) {
                // Comparing with the first candidate is enough, because any peg of another seat
                // proves two seats.
                if (!candidates.isEmpty() && candidates.get(0).getSeat() != peg.getSeat()) {
                    twoSeats = true;
                }
                candidates.add(peg);
            }
        }
        // This is null, not an empty list, when fewer than two seats have candidates.
        return twoSeats ? candidates : null;
    }

    /**
     * A 5-forward move for every ring peg of any seat, each by its own seat's rules; empty when
     * there is none.
     */
    public static List<Move> findFiveMoves(Card card, Seat seat, List<Peg> pegs, List<BoardSpot> spots) {
        List<Move> moves = new ArrayList<>();
        for (Peg peg : pegs) {
            // Lane pegs are left out. completeMove moves each ring peg by its own base and lane.
            if (BasicMoveFinder.isOnRing(peg)) {
                BasicMoveFinder.addIfValid(moves, BasicMoveFinder.completeMove(BasicMoveFinder.request(peg, card, false), spots));
            }
        }
        return moves;
    }

    /**
     * The ten played to make the next seat burn a card, or null when that seat holds no unplayed
     * card.
     */
    public static Move findTenMove(Card card, Seat seat, List<Seat> seats) {
        // Seat numbers start at 1, so seat n is at index n - 1.
        Seat next = seats.get(seat.getNextPlayer() - 1);
        if (BasicMoveFinder.unplayedCards(next).isEmpty()) {
            return null;
        }
        Move move = new Move();
        move.setCard(card);
        move.setBurnNext(true);
        move.setBurnTarget(seat.getNextPlayer());
        return move;
    }

    /**
     * The king's 13-step cut for each ring peg the seat plays: only a peg on its own base blocks,
     * and every peg on the path and the landing spot is sent home.
     */
    public static List<Move> findKingMoves(Card card, Seat seat, List<BoardSpot> spots) {
        List<Move> moves = new ArrayList<>();
        for (Peg peg : seat.getPegs()) {
            if (BasicMoveFinder.isOnRing(peg)) {
                // Cutting lets the king land on or pass its own seat's pegs; only a peg on its own
                // base, or any peg in the lane, stops it.
                Move move = BasicMoveFinder.forwardMove(peg, 13, spots, true);
                if (move != null) {
                    move.setCard(card);
                    moves.add(move);
                }
            }
        }
        return moves;
    }

    /** The ace's 1-step move for a ring or lane peg, else its 11-step move, else null. */
    public static Move findAceMove(Card card, Peg peg, List<BoardSpot> spots) {
        // Only one move is returned, and the 11-step move is tried only when the 1-step move is
        // blocked.
        Move move = BasicMoveFinder.forwardMove(peg, 1, spots, false);
        if (move == null) {
            move = BasicMoveFinder.forwardMove(peg, 11, spots, false);
        }
        if (move != null) {
            move.setCard(card);
        }
        return move;
    }

    /**
     * Every move the seat can make with its unplayed cards: the normal game's moves, with the
     * king's 13 played as a cut, plus the five on other seats' pegs and the ten's burn-next.
     */
    public static List<Move> findValidMoves(List<Card> cards, List<Peg> seatPegs, List<Peg> opponentPegs, Seat seat, List<Peg> pegs, List<BoardSpot> spots, List<Seat> seats) {
        List<Move> moves = new ArrayList<>();
        for (Move move : BasicMoveFinder.findValidMoves(cards, seatPegs, opponentPegs, pegs, spots)) {
            // the cut replaces the king's plain 13 (it allows every plain 13 and more)
            if (move.getCard().getValue() != 13 || move.isBringOut()) {
                moves.add(move);
            }
        }
        for (Card card : cards) {
            if (card.isPlayed()) {
                continue;
            }
            if (card.getValue() == 5) {
                for (Move move : findFiveMoves(card, seat, pegs, spots)) {
                    // Fives on the seat's own pegs already come from BasicMoveFinder; the
                    // partner's pegs are added here.
                    if (!seatPegs.contains(move.getPeg())) {
                        moves.add(move);
                    }
                }
            } else if (card.getValue() == 10) {
                BasicMoveFinder.addIfValid(moves, findTenMove(card, seat, seats));
            } else if (card.getValue() == 13) {
                // The king's plain moves were dropped above, so these cuts are its only board
                // moves besides bring-outs.
                moves.addAll(findKingMoves(card, seat, spots));
            }
        }
        return moves;
    }

    /** Completes a request into a full move by the normal game's rules, or null. */
    public static Move completeMove(Move request, List<BoardSpot> spots) {
        return BasicMoveFinder.completeMove(request, spots);
    }

    /**
     * The computer seat's choice among its advanced valid moves, with its card set; null when it
     * has none.
     */
    public static Move findBestMove(int seatNumber, Turn turn, List<Seat> seats, List<Peg> pegs, List<BoardSpot> spots) {
        Seat seat = seats.get(seatNumber - 1);
        List<Move> moves = findValidMoves(BasicMoveFinder.unplayedCards(seat), seat.getPegs(),
                BasicMoveFinder.opponentPegs(seat, pegs), seat, pegs, spots, seats);
        return BasicMoveFinder.chooseBest(moves, seat, spots);
    }
}
