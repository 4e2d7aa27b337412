/*
 * Tests the move rules on a board built fresh in setUp: 108 empty BoardSpot objects, 16 pegs at
 * their home values with each seat's base and lane end, and four seats sharing those Peg objects.
 * Each test puts pegs on spots with place, asks BasicMoveFinder or MoveFinder for a move, and
 * checks paths by spot index, target types, eaten pegs or a null refusal. Later steps within a
 * test build on the pegs earlier steps placed, so the order inside each test matters.
 */
package com.velsaza.jackaroo.logic;

import com.velsaza.jackaroo.models.BoardSpot;
import com.velsaza.jackaroo.models.Card;
import com.velsaza.jackaroo.models.Move;
import com.velsaza.jackaroo.models.Peg;
import com.velsaza.jackaroo.models.Seat;
import com.velsaza.jackaroo.models.Turn;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules of BasicMoveFinder and MoveFinder on a small board state built like the game screen
 * builds it (108 spots, 16 pegs at home, four seats).
 */
public class MoveFinderTest {

    /**
     * Indexed by seat - 1. Each seat's base sits 19 spots before the previous seat's on the
     * 76-spot ring: 1 - 19 + 76 = 58, then 39, then 20.
     */
    private static final int[] BASES = {1, 58, 39, 20};
    /**
     * The last lane spot of each seat. A seat's lane is the four spots ending here, so seat 1 has
     * 92 to 95.
     */
    private static final int[] LAST_SAFE = {95, 99, 103, 107};

    private List<BoardSpot> spots;
    private List<Peg> pegs;
    private List<Seat> seats;

    @Before
    public void setUp() {
        spots = new ArrayList<>();
        for (int i = 0; i < 108; i++) {
            BoardSpot spot = new BoardSpot();
            spot.setIndex(i);
            spots.add(spot);
        }
        pegs = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            Peg peg = new Peg();
            // For example, i = 5 gives seat 2, index 1 and home value 1000 * 2 + 1 + 1 = 2002.
            int seat = i / 4 + 1;
            peg.setSeat(seat);
            peg.setIndex(i % 4);
            peg.setHomeSpot(1000 * seat + 1 + i % 4);
            peg.setSpot(peg.getHomeSpot());
            peg.setBaseSpot(BASES[seat - 1]);
            peg.setLastSafeSpot(LAST_SAFE[seat - 1]);
            pegs.add(peg);
        }
        seats = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Seat seat = new Seat();
            seat.setNumber(i + 1);
            // For i = 0 (seat 1), partner is 3, next is 2 and previous is 4. The modulo wraps seat
            // 4 to partner 2, next 1 and previous 3.
            seat.setPartner((i + 2) % 4 + 1);
            seat.setNextPlayer((i + 1) % 4 + 1);
            seat.setPreviousPlayer((i + 3) % 4 + 1);
            // A new list holds the same Peg objects, so a peg moved by place is seen both through
            // pegs and through the seat.
            seat.setPegs(new ArrayList<>(pegs.subList(4 * i, 4 * i + 4)));
            seat.setCards(new ArrayList<Card>());
            seats.add(seat);
        }
    }

    /** The peg of a seat (1..4) with an index (0..3). */
    private Peg peg(int seat, int index) {
        // Seat 2, index 1 maps to 4 * 1 + 1 = 5.
        return pegs.get(4 * (seat - 1) + index);
    }

    /** Puts a peg on a spot the way the game screen does. */
    private Peg place(Peg peg, int spot) {
        peg.setSpot(spot);
        peg.setOnBoard(true);
        // Lane spots start at 92, so any spot from 92 up counts as safe. onBase is true only on
        // the peg's own seat base.
        peg.setSafe(spot >= 92);
        peg.setOnBase(spot == peg.getBaseSpot());
        // Only the new spot is marked. The peg's old BoardSpot stays occupied, which is why the
        // bring-out test frees spot 1 by hand before reusing it.
        spots.get(spot).setOccupied(true);
        spots.get(spot).setPeg(peg);
        return peg;
    }

    private static Card card(int value) {
        Card card = new Card();
        card.setValue(value);
        return card;
    }

    private Move complete(Peg peg, int value, boolean split) {
        Move request = new Move();
        request.setPeg(peg);
        request.setCard(card(value));
        request.setSplit(split);
        return BasicMoveFinder.completeMove(request, spots);
    }

    /**
     * Paths are compared as index lists because the BoardSpot objects have no value equality shown
     * here.
     */
    private List<Integer> indices(List<BoardSpot> path) {
        List<Integer> result = new ArrayList<>();
        for (BoardSpot spot : path) {
            result.add(spot.getIndex());
        }
        return result;
    }

    private List<Peg> seatPegs(int seat) {
        return seats.get(seat - 1).getPegs();
    }

    @Test
    public void forwardMovesFollowTheRingIntoTheLane() {
        Peg peg = place(peg(1, 0), 73);
        Card three = card(3);
        Move request = new Move();
        request.setPeg(peg);
        request.setCard(three);

        Move move = BasicMoveFinder.completeMove(request, spots);
        assertSame(three, move.getCard());
        // Seat 1 leaves the ring after 75 and enters its lane at 92, so three steps from 73 are
        // 74, 75, 92. Target type 1 marks a lane landing.
        assertEquals(Arrays.asList(74, 75, 92), indices(move.getPath()));
        assertEquals(92, move.getToSpot());
        assertEquals(1, move.getTargetType());
        // completeMove only describes the move; the peg still stands on 73.
        assertEquals(73, peg.getSpot());

        // Seven steps from 73 would reach 96, one past seat 1's lane end at 95.
        assertNull("past the lane's end", complete(peg, 7, false));
        place(peg(1, 1), 95);
        // With 95 taken, five steps from 73 end on 94 (74, 75, 92, 93, 94), the deepest free lane
        // spot, which gives target type 2.
        assertEquals("the deepest free lane spot finishes", 2, complete(peg, 5, false).getTargetType());

        Move ring = complete(place(peg(2, 0), 70), 8, false);
        // Seat 2 does not turn into lane 92, so eight steps from 70 wrap from 75 to 0 and stay on
        // the ring with target type 0.
        assertEquals(Arrays.asList(71, 72, 73, 74, 75, 0, 1, 2), indices(ring.getPath()));
        assertEquals(0, ring.getTargetType());
    }

    @Test
    public void fourGoesBackwardAndLandingEatsOrIsRefused() {
        Peg onBase = place(peg(1, 0), 1);
        Move back = complete(onBase, 4, false);
        // A four runs backward: from 1 the path is 0, 75, 74, 73.
        assertEquals(Arrays.asList(0, 75, 74, 73), indices(back.getPath()));
        assertNull("no backward move in a lane", complete(place(peg(1, 1), 92), 4, false));

        Peg mover = place(peg(1, 2), 10);
        Peg opponent = place(peg(2, 0), 15);
        assertSame(opponent, complete(mover, 5, false).getEatenPeg());

        place(peg(1, 3), 13);
        assertNull("no landing on a peg of the own seat", complete(mover, 3, false));

        // Seat 4's base is 20. Its peg there blocks the seat 2 peg on 15 both for six steps, which
        // pass 20, and for five, which land on it.
        place(peg(4, 0), 20);
        assertNull("passing a peg on its own base", complete(opponent, 6, false));
        assertNull("landing on a peg on its own base", complete(opponent, 5, false));
    }

    @Test
    public void aceAndKingBringOutAPegWhileTheBaseAllowsIt() {
        Peg home = peg(1, 0);
        Move out = complete(home, 1, false);
        assertTrue(out.isBringOut());
        assertEquals(1, out.getToSpot());
        // Bringing out a peg gives a path of the base spot alone.
        assertEquals(Arrays.asList(1), indices(out.getPath()));
        assertNull("only an ace or a king", complete(home, 5, false));
        assertNull("a split part never brings out", complete(home, 1, true));

        Peg stranger = place(peg(2, 0), 1);
        assertSame(stranger, complete(home, 13, false).getEatenPeg());

        // Spot 1 is freed by hand, since place never unmarks the stranger's spot.
        spots.get(1).setOccupied(false);
        place(peg(1, 1), 1);
        assertNull("an own peg stands on the base", complete(home, 13, false));
    }

    @Test
    public void aceMovesOneOrElevenSteps() {
        Peg peg = place(peg(1, 0), 10);
        Card ace = card(1);
        // From 10 with 11 free, the ace takes one step.
        assertEquals(11, MoveFinder.findAceMove(ace, peg, spots).getToSpot());

        place(peg(1, 1), 11);
        Move eleven = MoveFinder.findAceMove(ace, peg, spots);
        // With 11 held by an own peg, the ace goes eleven steps instead, 10 + 11 = 21, over a path
        // of 11 spots.
        assertEquals(21, eleven.getToSpot());
        assertEquals(11, eleven.getPath().size());
        assertSame(ace, eleven.getCard());

        place(peg(1, 2), 21);
        // With both 11 and 21 blocked, no ace move remains.
        assertNull(MoveFinder.findAceMove(ace, peg, spots));
    }

    @Test
    public void sevenSplitsBetweenTwoPegs() {
        place(peg(1, 0), 10);
        Card seven = card(7);
        List<Move> alone = BasicMoveFinder.findValidMoves(Arrays.asList(seven), seatPegs(1), seatPegs(2), pegs, spots);
        assertEquals("one peg plays the whole seven", 1, alone.size());
        assertFalse(alone.get(0).isSplit());

        place(peg(1, 1), 30);
        assertEquals("a split part goes forward, even a 4", 34, complete(peg(1, 1), 4, true).getToSpot());
        Move split = null;
        for (Move move : BasicMoveFinder.findValidMoves(Arrays.asList(seven), seatPegs(1), seatPegs(2), pegs, spots)) {
            assertSame(seven, move.getCard());
            // A split part of 2 steps on one peg leaves 5 for the other, 2 + 5 = 7, which the
            // following asserts check.
            if (move.isSplit() && move.getPath().size() == 2) {
                split = move;
            }
        }
        assertNotNull(split.getSecondMove());
        assertEquals(5, split.getSecondMove().getCard().getValue());
        assertEquals(5, split.getSecondMove().getPath().size());
        assertTrue(split.getPeg() != split.getSecondMove().getPeg());
    }

    @Test
    public void jackSwapsRingPegsOfDifferentSeats() {
        Peg own = place(peg(1, 0), 10);
        place(peg(1, 1), 93);
        place(peg(3, 0), 39);
        // Only seat 1 pegs (one of them in the lane) and seat 3's peg on its own base 39 are on
        // the board here, and findSwapPegs returns null.
        assertNull("no pair of different seats", MoveFinder.findSwapPegs(pegs));

        Peg opponent = place(peg(2, 0), 30);
        assertEquals(Arrays.asList(own, opponent), MoveFinder.findSwapPegs(pegs));

        Card jack = card(11);
        List<Move> moves = BasicMoveFinder.findValidMoves(Arrays.asList(jack), seatPegs(1), seatPegs(2), pegs, spots);
        assertEquals(1, moves.size());
        assertTrue(moves.get(0).isSwap());
        assertSame(own, moves.get(0).getFirstSwapPeg());
        assertSame(opponent, moves.get(0).getSecondSwapPeg());
    }

    @Test
    public void advancedFiveTenAndKing() {
        Peg opponent = place(peg(2, 0), 30);
        Card five = card(5);
        // Seat 1's five moves a seat 2 peg: 30 + 5 = 35.
        List<Move> fives = MoveFinder.findFiveMoves(five, seats.get(0), pegs, spots);
        assertEquals(1, fives.size());
        assertSame(opponent, fives.get(0).getPeg());
        assertEquals(35, fives.get(0).getToSpot());

        Card ten = card(10);
        // Seat 2 holds no card yet, so there is nothing to burn. After one card is added, the ten
        // targets seat 2.
        assertNull("seat 2 holds no card", MoveFinder.findTenMove(ten, seats.get(0), seats));
        seats.get(1).getCards().add(card(3));
        Move burn = MoveFinder.findTenMove(ten, seats.get(0), seats);
        assertTrue(burn.isBurnNext());
        assertEquals(2, burn.getBurnTarget());

        Peg king = place(peg(1, 0), 20);
        Peg own = place(peg(1, 1), 25);
        Peg landedOn = place(peg(1, 2), 33);
        // Thirteen steps from 20 land on 33, where an own peg stands.
        assertNull("a plain 13 cannot land on an own peg", complete(king, 13, false));
        List<Move> cuts = MoveFinder.findKingMoves(card(13), seats.get(0), spots);
        Move cut = cuts.get(0);
        assertSame(king, cut.getPeg());
        assertTrue(cut.isCutting());
        assertSame(landedOn, cut.getEatenPeg());
        assertTrue(cut.getPath().contains(spots.get(own.getSpot())));
        assertTrue(cut.getPath().contains(spots.get(opponent.getSpot())));
        // The cutting move runs 21 to 33: 13 spots that pass the own peg on 25 and the opponent on
        // 30, and it eats the own peg on 33.
        assertEquals(13, cut.getPath().size());
    }

    @Test
    public void computerSeatPicksAMoveWithItsCard() {
        Seat seat = seats.get(1);
        Card three = card(3);
        Card five = card(5);
        seat.getCards().addAll(Arrays.asList(three, five));
        // Seat 2 holds only a 3 and a 5 with every peg at home, so no move exists.
        assertNull("every peg at home and no ace or king", BasicMoveFinder.findBestMove(2, seats, pegs, spots));

        place(peg(2, 0), 10);
        Peg victim = place(peg(1, 0), 15);
        Move best = BasicMoveFinder.findBestMove(2, seats, pegs, spots);
        // With seat 2's peg on 10 and seat 1's on 15, the 5 lands on the victim, and that move is
        // chosen over the 3.
        assertSame("eating beats a plain step", five, best.getCard());
        assertSame(victim, best.getEatenPeg());

        // The advanced finder, given a new Turn, picks the same eating move.
        Move advanced = MoveFinder.findBestMove(2, new Turn(), seats, pegs, spots);
        assertSame(five, advanced.getCard());
        assertSame(victim, advanced.getEatenPeg());
    }
}
