package com.velsaza.jackaroo.logic;

import com.velsaza.jackaroo.models.BoardSpot;
import com.velsaza.jackaroo.models.Card;
import com.velsaza.jackaroo.models.Move;
import com.velsaza.jackaroo.models.Peg;
import com.velsaza.jackaroo.models.Seat;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the normal game: which moves a card allows, and the computer seats' choice among
 * them. It only reads the models and always returns new Move objects.
 */
public class BasicMoveFinder {

    /** Spots 0 to 75 form the ring; 75 is followed by 0. */
    static final int RING_SIZE = 76;
    /** The first safe lane spot (seat 1's lane starts here). */
    static final int FIRST_LANE_SPOT = 92;

    /**
     * These are the scores chooseBest compares. One peg's progress is less than 80 steps, so each
     * gap between bonuses (100 or more) outweighs any difference in distance.
     */
    private static final int FINISH_SCORE = 1000;
    private static final int ENTER_LANE_SCORE = 800;
    private static final int EAT_OPPONENT_SCORE = 600;
    private static final int BRING_OUT_SCORE = 500;
    private static final int LOSE_TEAM_PEG_SCORE = -700;
    private static final int MOVE_OPPONENT_SCORE = -300;
    /**
     * The burn is scored low but positive: it beats moves that lose ground, but any advance of 6
     * or more steps beats it.
     */
    private static final int BURN_NEXT_SCORE = 5;
    /**
     * A swap that gains less than 20 steps of combined progress is scored below -980, well under
     * other moves.
     */
    private static final int USEFUL_SWAP_GAIN = 20;
    private static final int LAST_RESORT_SCORE = -1000;

    private BasicMoveFinder() {
    }

    /**
     * Every move the seat can make with its unplayed cards: plain moves, one bring-out per ace or
     * king, seven splits on two different pegs and jack swaps of a seat peg with an opponent peg.
     * An empty list means the seat must burn a card.
     */
    public static List<Move> findValidMoves(List<Card> cards, List<Peg> seatPegs, List<Peg> opponentPegs, List<Peg> pegs, List<BoardSpot> spots) {
        List<Move> moves = new ArrayList<>();
        for (Card card : cards) {
            if (card.isPlayed()) {
                continue;
            }
            int value = card.getValue();
            // A jack only swaps and never makes a plain move.
            if (value == 11) {
                addSwapMoves(moves, card, seatPegs, opponentPegs);
                continue;
            }
            // Bring-outs are added here; the loop below also moves this ace's or king's board
            // pegs.
            if (value == 1 || value == 13) {
                addBringOut(moves, card, seatPegs, spots);
            }
            for (Peg peg : seatPegs) {
                if (!canMove(peg)) {
                    continue;
                }
                addIfValid(moves, completeMove(request(peg, card, false), spots));
                // The ace's 1-step move comes from completeMove above; this adds its 11-step move.
                if (value == 1) {
                    addIfValid(moves, withCard(forwardMove(peg, 11, spots, false), card));
                }
            }
            // The splits are added on top of the seven's plain 7-step moves.
            if (value == 7) {
                addSevenSplits(moves, card, seatPegs, spots);
            }
        }
        return moves;
    }

    /**
     * Completes a request holding a peg and a card (and maybe split=true) into a full move, or
     * returns null when the card cannot move that peg. A split part always goes forward; otherwise
     * a 4 goes backward and an ace or king brings a home peg out.
     */
    public static Move completeMove(Move request, List<BoardSpot> spots) {
        Peg peg = request.getPeg();
        Card card = request.getCard();
        int value = card.getValue();
        Move move;
        // A peg off the board can only be brought out, and never by a split part.
        if (!peg.isOnBoard()) {
            if (request.isSplit() || (value != 1 && value != 13)) {
                return null;
            }
            move = bringOutMove(peg, spots);
        } else if (peg.isFinished()) {
            return null;
        } else if (value == 4 && !request.isSplit()) {
            move = backwardMove(peg, 4, spots);
        } else {
            move = forwardMove(peg, value, spots, false);
        }
        if (move == null) {
            return null;
        }
        // For a split part this is the part card; addSevenSplits puts the seven back on the first
        // part.
        move.setCard(card);
        move.setSplit(request.isSplit());
        return move;
    }

    /**
     * The computer seat's choice among its valid moves, with its card set; null when it has none.
     * It prefers finishing or entering the lane, then eating an opponent, then a bring-out, then
     * the longest advance.
     */
    public static Move findBestMove(int seatNumber, List<Seat> seats, List<Peg> pegs, List<BoardSpot> spots) {
        Seat seat = seats.get(seatNumber - 1);
        List<Move> moves = findValidMoves(unplayedCards(seat), seat.getPegs(), opponentPegs(seat, pegs), pegs, spots);
        return chooseBest(moves, seat, spots);
    }

    // ---- helpers shared with MoveFinder ----

    /** The peg standing on a spot, or null (unoccupied spots may keep a stale peg reference). */
    static Peg pegAt(List<BoardSpot> spots, int index) {
        BoardSpot spot = spots.get(index);
        return spot.isOccupied() ? spot.getPeg() : null;
    }

    /** True for a peg on the board that is not finished. */
    static boolean canMove(Peg peg) {
        return peg.isOnBoard() && !peg.isFinished();
    }

    /** True for a movable peg on the ring (not at home, not in a lane). */
    static boolean isOnRing(Peg peg) {
        return canMove(peg) && !peg.isSafe() && peg.getSpot() >= 0 && peg.getSpot() < RING_SIZE;
    }

    /** True for a peg that may take part in a jack swap: on the ring and not on its own base. */
    static boolean isSwapCandidate(Peg peg) {
        return isOnRing(peg) && peg.getSpot() != peg.getBaseSpot();
    }

    /** A new request for completeMove. */
    static Move request(Peg peg, Card card, boolean split) {
        Move request = new Move();
        request.setPeg(peg);
        request.setCard(card);
        request.setSplit(split);
        return request;
    }

    /**
     * A forward move of the given steps for a ring or lane peg, without its card, or null. A peg
     * standing on its own base blocks; inside the lane any peg blocks. Unless cutting, the peg may
     * not land on a peg of its own seat; when cutting, every peg on the ring part is sent home.
     */
    static Move forwardMove(Peg peg, int steps, List<BoardSpot> spots, boolean cutting) {
        if (!canMove(peg) || steps < 1) {
            return null;
        }
        int from = peg.getSpot();
        // The lane is the four spots ending at getLastSafeSpot, with positions 0 to 3.
        int laneStart = peg.getLastSafeSpot() - 3;
        int ringLeft;
        int lanePosition;
        if (from >= 0 && from < RING_SIZE) {
            // The peg turns off the ring at the spot two before its base. For example, with base
            // 10 the turn-off is 8; from spot 5, ringLeft is 3, so 5 steps go through ring spots
            // 6, 7, 8 and then lane positions 0 and 1.
            int turnOff = (peg.getBaseSpot() - 2 + RING_SIZE) % RING_SIZE;
            ringLeft = (turnOff - from + RING_SIZE) % RING_SIZE;
            lanePosition = -1;
        } else if (from >= laneStart && from <= peg.getLastSafeSpot()) {
            ringLeft = 0;
            lanePosition = from - laneStart;
        } else {
            // Home and another seat's lane give no forward move.
            return null;
        }
        List<BoardSpot> path = new ArrayList<>();
        Peg eaten = null;
        for (int step = 1; step <= steps; step++) {
            boolean inLane = step > ringLeft;
            int index;
            if (inLane) {
                int position = lanePosition + step - ringLeft;
                // Passing the last lane spot voids the whole move; the peg never bounces back.
                if (position > 3) {
                    return null;
                }
                index = laneStart + position;
            } else {
                index = (from + step) % RING_SIZE;
            }
            Peg other = pegAt(spots, index);
            if (other != null && other != peg) {
                // A peg in the lane, or a peg on its own base, blocks whether it is passed or
                // landed on, even for a cut.
                if (inLane || index == other.getBaseSpot()) {
                    return null;
                }
                // Only the peg on the landing spot is eaten; pegs passed on the ring are jumped.
                if (step == steps) {
                    // A partner's peg has another seat number, so it may be eaten; only the
                    // mover's own seat is refused.
                    if (!cutting && other.getSeat() == peg.getSeat()) {
                        return null;
                    }
                    eaten = other;
                }
            }
            path.add(spots.get(index));
        }
        Move move = stepMove(peg, path, spots);
        move.setEatenPeg(eaten);
        move.setCutting(cutting);
        return move;
    }

    /** Adds the move to the list unless it is null. */
    static void addIfValid(List<Move> moves, Move move) {
        if (move != null) {
            moves.add(move);
        }
    }

    /** The seat's unplayed cards. */
    static List<Card> unplayedCards(Seat seat) {
        List<Card> cards = new ArrayList<>();
        for (Card card : seat.getCards()) {
            if (!card.isPlayed()) {
                cards.add(card);
            }
        }
        return cards;
    }

    /** The pegs of the seat's next and previous players. */
    static List<Peg> opponentPegs(Seat seat, List<Peg> pegs) {
        List<Peg> opponents = new ArrayList<>();
        for (Peg peg : pegs) {
            // The partner's pegs are left out.
            if (peg.getSeat() == seat.getNextPlayer() || peg.getSeat() == seat.getPreviousPlayer()) {
                opponents.add(peg);
            }
        }
        return opponents;
    }

    /** The highest scoring move for the seat (the first one on a tie), or null for no moves. */
    static Move chooseBest(List<Move> moves, Seat seat, List<BoardSpot> spots) {
        Move best = null;
        int bestScore = Integer.MIN_VALUE;
        for (Move move : moves) {
            int score = score(move, seat, spots);
            if (best == null || score > bestScore) {
                best = move;
                bestScore = score;
            }
        }
        return best;
    }

    // ---- private rules ----

    private static Move withCard(Move move, Card card) {
        if (move != null) {
            move.setCard(card);
        }
        return move;
    }

    /** The first home peg of the seat brought out with this ace or king, if allowed. */
    private static void addBringOut(List<Move> moves, Card card, List<Peg> seatPegs, List<BoardSpot> spots) {
        // Only the first home peg is tried; if it cannot come out, no bring-out is offered for
        // this card.
        for (Peg peg : seatPegs) {
            if (!peg.isOnBoard()) {
                addIfValid(moves, completeMove(request(peg, card, false), spots));
                return;
            }
        }
    }

    /** A bring-out onto the base, refused while a peg of the same seat stands there. */
    private static Move bringOutMove(Peg peg, List<BoardSpot> spots) {
        int base = peg.getBaseSpot();
        Peg other = pegAt(spots, base);
        // A peg of any other seat, the partner included, standing on the base is eaten by the
        // bring-out.
        if (other != null && other.getSeat() == peg.getSeat()) {
            return null;
        }
        List<BoardSpot> path = new ArrayList<>();
        path.add(spots.get(base));
        Move move = new Move();
        move.setPeg(peg);
        move.setToSpot(base);
        move.setPath(path);
        move.setTargetType(0);
        move.setEatenPeg(other);
        move.setBringOut(true);
        return move;
    }

    /** A backward move on the ring (never from a lane), with the same blocking rules. */
    private static Move backwardMove(Peg peg, int steps, List<BoardSpot> spots) {
        int from = peg.getSpot();
        // A 4 from a lane or from home gives no move.
        if (peg.isSafe() || from < 0 || from >= RING_SIZE) {
            return null;
        }
        List<BoardSpot> path = new ArrayList<>();
        Peg eaten = null;
        for (int step = 1; step <= steps; step++) {
            // This wraps past 0; for example, from 2, four steps back pass 1, 0 and 75 and land on
            // 74.
            int index = (from - step + RING_SIZE) % RING_SIZE;
            Peg other = pegAt(spots, index);
            if (other != null && other != peg) {
                if (index == other.getBaseSpot()) {
                    return null;
                }
                if (step == steps) {
                    if (other.getSeat() == peg.getSeat()) {
                        return null;
                    }
                    eaten = other;
                }
            }
            path.add(spots.get(index));
        }
        Move move = stepMove(peg, path, spots);
        move.setEatenPeg(eaten);
        return move;
    }

    /** A move along a path; target type 2 when every deeper spot of the lane is taken. */
    private static Move stepMove(Peg peg, List<BoardSpot> path, List<BoardSpot> spots) {
        // The path is never empty, because both callers refuse fewer than one step.
        int to = path.get(path.size() - 1).getIndex();
        int targetType = 0;
        // A lane landing is type 2 when every deeper lane spot is taken (the last spot always
        // qualifies) and type 1 otherwise. Ring landings are type 0.
        if (to >= peg.getLastSafeSpot() - 3 && to <= peg.getLastSafeSpot()) {
            targetType = 2;
            for (int deeper = to + 1; deeper <= peg.getLastSafeSpot(); deeper++) {
                if (!spots.get(deeper).isOccupied()) {
                    targetType = 1;
                }
            }
        }
        Move move = new Move();
        move.setPeg(peg);
        move.setToSpot(to);
        move.setPath(path);
        move.setTargetType(targetType);
        return move;
    }

    /** Every split a + (7 - a) of the seven on two different active pegs. */
    private static void addSevenSplits(List<Move> moves, Card seven, List<Peg> seatPegs, List<BoardSpot> spots) {
        // part is the first peg's share (1 to 6). Both orders of each peg pair are tried, so the
        // same split can appear applied in either order.
        for (int part = 1; part <= 6; part++) {
            for (Peg firstPeg : seatPegs) {
                if (!canMove(firstPeg)) {
                    continue;
                }
                for (Peg secondPeg : seatPegs) {
                    if (secondPeg == firstPeg || !canMove(secondPeg)) {
                        continue;
                    }
                    Move first = completeMove(request(firstPeg, partCard(seven, part), true), spots);
                    if (first == null) {
                        // If this share cannot move the first peg, no second peg can help, so the
                        // search goes on to the next first peg.
                        break;
                    }
                    Move second = completeMove(request(secondPeg, partCard(seven, 7 - part), true), spots);
                    // Both parts are worked out on the board before either moves, so meets stands
                    // in for the first peg blocking the second.
                    if (second == null || meets(first, second, spots)) {
                        continue;
                    }
                    first.setCard(seven);
                    first.setSecondMove(second);
                    moves.add(first);
                }
            }
        }
    }

    /** True when the second part would land on, or pass in a lane, where the first part lands. */
    private static boolean meets(Move first, Move second, List<BoardSpot> spots) {
        // On the ring only a shared landing spot clashes. In a lane (spots from 92), merely
        // passing the first landing also clashes, since lane pegs block.
        BoardSpot landing = spots.get(first.getToSpot());
        return second.getPath().contains(landing)
                && (second.getToSpot() == first.getToSpot() || first.getToSpot() >= FIRST_LANE_SPOT);
    }

    /** A new card standing for one part of a split seven. */
    private static Card partCard(Card seven, int value) {
        // The part card shares the seven's view, owner, suit and image, but it is a separate
        // object that is never marked played here.
        Card card = new Card();
        card.setView(seven.getView());
        card.setOwner(seven.getOwner());
        card.setSuit(seven.getSuit());
        card.setImageRes(seven.getImageRes());
        card.setValue(value);
        return card;
    }

    /** Every jack swap of one of the seat's pegs with a peg of another seat among the opponents. */
    private static void addSwapMoves(List<Move> moves, Card jack, List<Peg> seatPegs, List<Peg> opponentPegs) {
        for (Peg own : seatPegs) {
            if (!isSwapCandidate(own)) {
                continue;
            }
            for (Peg other : opponentPegs) {
                // This stops a seat from swapping two of its own pegs, whatever list is passed in
                // as opponents.
                if (isSwapCandidate(other) && other.getSeat() != own.getSeat()) {
                    Move swap = new Move();
                    swap.setCard(jack);
                    swap.setSwap(true);
                    swap.setPeg(own);
                    swap.setFirstSwapPeg(own);
                    swap.setSecondSwapPeg(other);
                    moves.add(swap);
                }
            }
        }
    }

    // ---- the computer's priorities ----

    private static int score(Move move, Seat seat, List<BoardSpot> spots) {
        if (move.isBurnNext()) {
            return BURN_NEXT_SCORE;
        }
        if (move.isSwap()) {
            Peg first = move.getFirstSwapPeg();
            Peg second = move.getSecondSwapPeg();
            // Both pegs count from the seat's side: pushing an opponent's peg farther from its
            // lane adds to the gain.
            int gain = progress(seat, first, first.getSpot(), second.getSpot())
                    + progress(seat, second, second.getSpot(), first.getSpot());
            // A weak swap is still offered as a last resort, ranked by its gain.
            return gain >= USEFUL_SWAP_GAIN ? gain : LAST_RESORT_SCORE + gain;
        }
        int score = partScore(move, seat, spots);
        if (move.getSecondMove() != null) {
            score += partScore(move.getSecondMove(), seat, spots);
        }
        return score;
    }

    /** The score of one peg's move: its own progress plus the pegs it sends home. */
    private static int partScore(Move move, Seat seat, List<BoardSpot> spots) {
        Peg peg = move.getPeg();
        int score;
        if (move.isBringOut()) {
            score = BRING_OUT_SCORE;
        } else {
            score = progress(seat, peg, peg.getSpot(), move.getToSpot());
            // Moving any non-team peg (a five on an opponent's peg) costs 300; a partner's peg is
            // scored like the seat's own.
            if (!isTeam(seat, peg)) {
                score += MOVE_OPPONENT_SCORE;
            } else if (move.getTargetType() == 2) {
                score += FINISH_SCORE;
            } else if (move.getTargetType() == 1 && peg.getSpot() < RING_SIZE) {
                score += ENTER_LANE_SCORE;
            }
        }
        // A cut scores every peg on its path, landing spot included; the mover itself scores zero.
        if (move.isCutting()) {
            for (BoardSpot spot : move.getPath()) {
                score += sentHomeScore(seat, pegAt(spots, spot.getIndex()), peg);
            }
        } else {
            score += sentHomeScore(seat, move.getEatenPeg(), peg);
        }
        return score;
    }

    private static int sentHomeScore(Seat seat, Peg sentHome, Peg mover) {
        if (sentHome == null || sentHome == mover) {
            return 0;
        }
        return isTeam(seat, sentHome) ? LOSE_TEAM_PEG_SCORE : EAT_OPPONENT_SCORE;
    }

    /** Steps a peg comes nearer its lane, counted for the seat (negative for an opponent's peg). */
    private static int progress(Seat seat, Peg peg, int from, int to) {
        int gain = distanceToLane(peg, from) - distanceToLane(peg, to);
        return isTeam(seat, peg) ? gain : -gain;
    }

    /** Steps from a spot to the peg's first lane spot; deeper lane spots count below zero. */
    private static int distanceToLane(Peg peg, int spot) {
        // The +1 makes the turn-off spot 1 and lane position 0 zero. For example, with base 10
        // spot 5 gives 4, and with a lane starting at 92 spot 94 gives -2.
        if (spot >= 0 && spot < RING_SIZE) {
            int turnOff = (peg.getBaseSpot() - 2 + RING_SIZE) % RING_SIZE;
            return (turnOff - spot + RING_SIZE) % RING_SIZE + 1;
        }
        // Spots 92 to 107 are the four lanes of four spots each.
        if (spot >= FIRST_LANE_SPOT && spot < FIRST_LANE_SPOT + 16) {
            return (peg.getLastSafeSpot() - 3) - spot;
        }
        // A home peg counts 76, as far as the farthest ring spot.
        return RING_SIZE;
    }

    private static boolean isTeam(Seat seat, Peg peg) {
        return peg.getSeat() == seat.getNumber() || peg.getSeat() == seat.getPartner();
    }
}
