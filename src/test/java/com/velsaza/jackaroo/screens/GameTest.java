/*
 * Drives the game screen under Robolectric: an activity controller builds and shows it, the main
 * looper is advanced in fixed slices so computer turns and animations run, and the player's seat
 * acts only by clicking the views of its cards, pegs and panel buttons. Private state of the
 * screen (the turn, the moving, passing and reshuffling flags, the reshuffle count, the sound
 * pool) is read by reflection to decide when the player may act. Moves come from MoveFinder or
 * BasicMoveFinder and are turned into taps by play, so whole games run to the end screen. Shorter
 * tests fix the hand and peg spots between create and show, then check the spots after one move.
 */
package com.velsaza.jackaroo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velsaza.jackaroo.R;
import com.velsaza.jackaroo.logic.BasicMoveFinder;
import com.velsaza.jackaroo.logic.MoveFinder;
import com.velsaza.jackaroo.models.BoardSpot;
import com.velsaza.jackaroo.models.Card;
import com.velsaza.jackaroo.models.Move;
import com.velsaza.jackaroo.models.Peg;
import com.velsaza.jackaroo.models.Turn;
import com.velsaza.jackaroo.utils.GameStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The game screen as the player sees it: whole games of the normal and the advanced mode played
 * to the end screen, the player's seat tapping its pegs, cards and choice panels.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private PlayOneScreenActivity game;
    /**
     * Kept so the next create can pause the previous screen; tests that set up several positions
     * in turn rely on this so the old game's turns stop running on the shared main looper.
     */
    private ActivityController<PlayOneScreenActivity> controller;

    /**
     * Creates the game screen in its mode (the cards are dealt); a game opened before is paused,
     * so its turns stop.
     */
    private void create(boolean advanced) {
        if (controller != null) {
            controller.pause();
        }
        // The mode is passed as the boolean extra isAdvanced.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayOneScreenActivity.class);
        intent.putExtra("isAdvanced", advanced);
        // Only create runs here, so tests can rewrite card values and peg spots after the deal is
        // made but before show lets the first turn start.
        controller = Robolectric.buildActivity(PlayOneScreenActivity.class, intent).create();
        game = controller.get();
    }

    /** Shows the created screen; the deal ends and the first turn starts. */
    private void show() {
        controller.start().postCreate(null).resume().visible();
    }

    private void start(boolean advanced) {
        create(advanced);
        show();
    }

    /**
     * Moves the main looper's clock forward by the given time, running every message due in that
     * span; all waiting in these tests goes through it.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads a private field by reflection, so renaming one of those fields breaks these tests only
     * when they run, not when they compile.
     */
    private boolean flag(String name) {
        return ReflectionHelpers.<Boolean>getField(game, name);
    }

    private Turn turn() {
        return ReflectionHelpers.getField(game, "turn");
    }

    /** Taps a view and lets its animations run. */
    private static void tap(View view) {
        // performClick returns true only when a click listener ran, so this also checks that the
        // view accepts taps at that moment.
        assertTrue(view.performClick());
        idle(300);
    }

    private void tap(int id) {
        tap(game.findViewById(id));
    }

    /** True when it is the player's turn and the screen waits for a tap. */
    private boolean playerToPlay() {
        // The turn numbers seats from 1 while seats is indexed from 0, so player 1 is
        // seats.get(0); a running move or reshuffle means the screen is not yet waiting.
        if (turn().getCurrentPlayer() != 1 || flag("moving") || flag("reshuffling")) {
            return false;
        }
        // With no legal move pending, or while passing, any unplayed card is burned, so playable
        // flags do not matter.
        if (flag("noMovesPending") || flag("passing")) {
            return true;
        }
        // Otherwise at least one unplayed card must be marked playable; with none the result is
        // false and callers keep idling.
        for (Card card : game.seats.get(0).getCards()) {
            if (!card.isPlayed() && card.isPlayable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null once the whole hand is played; it is only used in the burn case.
     */
    private Card firstUnplayedCard() {
        for (Card card : game.seats.get(0).getCards()) {
            if (!card.isPlayed()) {
                return card;
            }
        }
        return null;
    }

    /** The player's moves in the advanced game, as the screen's own rules find them. */
    private List<Move> advancedMoves() {
        // Seats 2 and 4 count as opponents of seat 1, so seat 3's pegs are left out of this list.
        List<Peg> opponents = new ArrayList<>();
        for (Peg peg : game.pegs) {
            if (peg.getSeat() == 2 || peg.getSeat() == 4) {
                opponents.add(peg);
            }
        }
        return MoveFinder.findValidMoves(game.seats.get(0).getCards(), game.seats.get(0).getPegs(), opponents,
                game.seats.get(0), game.pegs, game.spots, game.seats);
    }

    private Move bestMove() {
        if (game.advanced) {
            // The advanced finder also takes the turn; both are asked for player 1.
            return MoveFinder.findBestMove(1, turn(), game.seats, game.pegs, game.spots);
        }
        return BasicMoveFinder.findBestMove(1, game.seats, game.pegs, game.spots);
    }

    /** Plays the move through the screen's views, as the player taps it. */
    private void play(Move move) {
        Card card = move.getCard();
        View cardView = card.getView();
        // Swap, prevent-next, the advanced five and bring-out moves start with the card; every
        // other move taps the peg first, then the card, and a panel may then ask for the step
        // count.
        if (move.isSwap()) {
            tap(cardView);
            tap(move.getFirstSwapPeg().getView());
            tap(move.getSecondSwapPeg().getView());
        } else if (move.isBurnNext()) {
            tap(cardView);
            // Each panel button is tapped twice, here and in every test below.
            tap(R.id.prevent_next);
            tap(R.id.prevent_next);
        } else if (game.advanced && card.getValue() == 5) {
            tap(cardView);
            tap(move.getPeg().getView());
        } else if (move.isBringOut()) {
            tap(cardView);
            // When the advanced king's panel is showing, k_card is the choice used for bringing
            // out; otherwise a second tap on the card plays it.
            if (game.advanced && card.getValue() == 13 && game.findViewById(R.id.k_panel).isShown()) {
                tap(R.id.k_card);
                tap(R.id.k_card);
            } else {
                tap(cardView);
            }
        } else {
            tap(move.getPeg().getView());
            tap(cardView);
            // The path length is the number of steps moved; it picks the seven slot and tells an
            // ace's 11 from its 1.
            int steps = move.getPath().size();
            if (move.isCutting()) {
                tap(R.id.k_card_13);
                tap(R.id.k_card_13);
            } else if (game.findViewById(R.id.ten_panel).isShown()) {
                tap(R.id.ten_card);
                tap(R.id.ten_card);
            } else if (move.getSecondMove() != null) {
                // A split seven picks the slot of its first part: a first part of 3 steps gives
                // index 2, seven_card_3; only parts of 1 to 6 steps have a slot.
                int slot = new int[] {R.id.seven_card_1, R.id.seven_card_2, R.id.seven_card_3, R.id.seven_card_4,
                        R.id.seven_card_5, R.id.seven_card_6}[steps - 1];
                tap(slot);
                tap(slot);
                // The second move's peg is tapped only when the screen has set choosingOther.
                if (flag("choosingOther")) {
                    tap(move.getSecondMove().getPeg().getView());
                }
            } else if (card.getValue() == 1 && steps == 11) {
                tap(R.id.ace_card_11);
                tap(R.id.ace_card_11);
            } else {
                tap(cardView);
            }
        }
    }

    /**
     * In the advanced game, the player's first chance at each special card is taken: a king's cut,
     * a ten's "prevent next" and a five on another seat's peg.
     */
    private Move specialMove(Set<String> used) {
        // Each name is added only after the move kind matched, and Set.add is true only the first
        // time, so each special is taken at most once per game, at its first chance.
        for (Move move : advancedMoves()) {
            if (move.isCutting() && used.add("king")
                    || move.isBurnNext() && used.add("ten")
                    || move.getCard().getValue() == 5 && move.getPeg().getSeat() != 1 && used.add("five")) {
                return move;
            }
        }
        return null;
    }


    /** Plays until the end screen opens, the player taking the best move or burning; returns its intent. */
    private Intent playToTheEnd(Set<String> specialsUsed) {
        // Each pass either idles 250 ms or makes one player play; the bound turns a game that
        // never ends into a failure instead of a hang.
        for (int step = 0; step < 40000; step++) {
            // peekNextStartedActivity leaves the intent queued; the end screen's intent is
            // returned so its extras can be read.
            Intent next = shadowOf(game).peekNextStartedActivity();
            if (next != null && EndScreenActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            if (!playerToPlay()) {
                idle(250);
            } else {
                playerPlays(specialsUsed);
            }
        }
        throw new AssertionError("the game did not end");
    }

    /** The player burns a card when it must, or plays its special or best move. */
    private void playerPlays(Set<String> specialsUsed) {
        if (flag("noMovesPending") || flag("passing")) {
            Card card = firstUnplayedCard();
            tap(card.getView());
            assertTrue(card.isPlayed());
        } else {
            // In the advanced game a first-time special wins over the best move, so the whole-game
            // test also covers the special cards.
            Move move = game.advanced ? specialMove(specialsUsed) : null;
            move = move != null ? move : bestMove();
            play(move);
            assertTrue("played " + move.getCard().getValue(), move.getCard().isPlayed());
        }
    }

    /** True when every peg of the team of seats a and b is finished. */
    private boolean teamHome(int a, int b) {
        // Only pegs of seats a and b are checked; the player's team is 1 and 3.
        for (Peg peg : game.pegs) {
            if ((peg.getSeat() == a || peg.getSeat() == b) && !peg.isFinished()) {
                return false;
            }
        }
        return true;
    }

    private void assertGameEnds(boolean advanced) {
        Set<String> specialsUsed = new HashSet<>();
        start(advanced);
        Intent end = playToTheEnd(specialsUsed);
        // The win extra, false when missing, must match whether the player's team finished.
        assertEquals(teamHome(1, 3), end.getBooleanExtra("win", false));
        assertTrue(teamHome(1, 3) || teamHome(2, 4));
        // The score text is compared only after 1000 ms more of looper time.
        idle(1000);
        assertEquals(String.valueOf(new GameStats(game).getScore()), game.scoreText.getText().toString());
    }

    @Test
    public void normalGameIsPlayedToTheEndScreen() {
        assertGameEnds(false);
    }

    @Test
    public void advancedGameIsPlayedToTheEndScreenWithTheSpecialCards() {
        assertGameEnds(true);
    }

    /** Puts a peg on a board spot, as a move would have left it. */
    private void place(Peg peg, int spot) {
        peg.setSpot(spot);
        peg.setOnBoard(true);
        // The peg counts as on its base only when the spot is its base spot; the board spot is
        // marked occupied by this peg, while no other spot is cleared.
        peg.setOnBase(spot == peg.getBaseSpot());
        BoardSpot boardSpot = game.spots.get(spot);
        boardSpot.setOccupied(true);
        boardSpot.setPeg(peg);
    }

    /**
     * Starts a game in which the player holds the given card values first and has its
     * pegs on the given spots, and waits for the player's first turn.
     */
    private List<Card> playerTurn(boolean advanced, int[] cardValues, int... playerPegSpots) {
        create(advanced);
        List<Card> hand = game.seats.get(0).getCards();
        // Only the first cards of the dealt hand are rewritten; the rest keep what was dealt.
        for (int i = 0; i < cardValues.length; i++) {
            hand.get(i).setValue(cardValues[i]);
        }
        for (int i = 0; i < playerPegSpots.length; i++) {
            // Entry i of the spots goes to pegs.get(i), so the first pegs of the list are taken as
            // the player's.
            place(game.pegs.get(i), playerPegSpots[i]);
        }
        show();
        // The loop has no bound, so a position in which the player's turn never comes hangs the
        // test.
        while (!playerToPlay()) {
            idle(100);
        }
        return hand;
    }

    @Test
    public void aceElevenSevenSplitAndJackSwapMoveThePegsAsChosen() {
        // Peg 0 at spot 10 with one ace: 10 plus the panel's 11 steps gives spot 21.
        List<Card> hand = playerTurn(false, new int[] {1}, 10);
        Peg peg = game.pegs.get(0);
        tap(peg.getView());
        tap(hand.get(0).getView());
        assertTrue(game.findViewById(R.id.ace_panel).isShown());
        tap(R.id.ace_card_11);
        tap(R.id.ace_card_11);
        assertEquals(21, peg.getSpot());

        // Seven split 3 and 4: peg 0 goes from 10 to 13, peg 1 from 30 to 34, its steps to home
        // from the fixed 46 to 42.
        hand = playerTurn(false, new int[] {7}, 10, 30);
        game.pegs.get(1).setStepsToHome(46);
        tap(game.pegs.get(0).getView());
        tap(hand.get(0).getView());
        tap(R.id.seven_card_3);
        tap(R.id.seven_card_3);
        assertEquals(13, game.pegs.get(0).getSpot());
        assertEquals(34, game.pegs.get(1).getSpot());
        assertEquals("the rest of 4 goes forward", 42, game.pegs.get(1).getStepsToHome());

        // Jack swap, card first: the player's peg at 10 and the peg placed at 40 trade spots, and
        // each board spot records the other peg.
        hand = playerTurn(false, new int[] {11}, 10);
        Peg opponent = game.pegs.get(4);
        place(opponent, 40);
        tap(hand.get(0).getView());
        tap(game.pegs.get(0).getView());
        tap(opponent.getView());
        assertEquals(40, game.pegs.get(0).getSpot());
        assertEquals(10, opponent.getSpot());
        assertEquals(opponent, game.spots.get(10).getPeg());
        assertEquals(game.pegs.get(0), game.spots.get(40).getPeg());
    }

    @Test
    public void sevenSplitOfFourGoesForwardAndItsRestOnlyToAPegThatCanTakeIt() {
        List<Card> hand = playerTurn(false, new int[] {7}, 10, 30, 50, 94);
        Peg first = game.pegs.get(0);
        Peg inLane = game.pegs.get(3);
        // The peg at 94 is marked safe; the assertion message below treats it as standing in the
        // lane.
        inLane.setSafe(true);
        // 66 steps to home become 62 after the first part of 4, spot 10 becoming 14.
        first.setStepsToHome(66);
        tap(first.getView());
        tap(hand.get(0).getView());
        tap(R.id.seven_card_4);
        tap(R.id.seven_card_4);
        assertTrue(flag("choosingOther"));
        // Tapping the safe peg must leave the card unplayed; the peg at 50 then takes the
        // remaining 3 and ends at 53, while the safe peg stays at 94.
        tap(inLane.getView());
        assertFalse("3 more steps do not fit in the lane", hand.get(0).isPlayed());
        tap(game.pegs.get(2).getView());
        assertEquals(14, first.getSpot());
        assertEquals(62, first.getStepsToHome());
        assertEquals(53, game.pegs.get(2).getSpot());
        assertEquals(94, inLane.getSpot());
    }

    private int playedCards(int seatIndex) {
        int played = 0;
        for (Card card : game.seats.get(seatIndex).getCards()) {
            played += card.isPlayed() ? 1 : 0;
        }
        return played;
    }

    @Test
    public void pauseRightAfterAComputerSeatMovedDoesNotLetItMoveAgain() {
        // Only create runs, so the player's hand becomes all twos and seat 2's all aces before the
        // deal ends.
        create(false);
        for (int seat = 0; seat < 2; seat++) {
            for (Card card : game.seats.get(seat).getCards()) {
                // the player burns its hand of twos; seat 2 brings out a peg with an ace
                card.setValue(seat == 0 ? 2 : 1);
            }
        }
        show();
        // Polling every 20 ms stops right after seat 2's first card is played.
        while (playedCards(1) == 0) {
            idle(20);
        }
        // Pausing and resuming at once must not let seat 2 move again: once its turn ends, exactly
        // one of its cards is played.
        controller.pause().resume();
        while (turn().getCurrentPlayer() == 2) {
            idle(50);
        }
        assertEquals(1, playedCards(1));
    }

    @Test
    public void advancedFiveTenAndKingWorkFromTheirPanels() {
        // Advanced five, card first, on the peg placed at 30, which moves 5 to 35.
        List<Card> hand = playerTurn(true, new int[] {5}, 10);
        Peg opponent = game.pegs.get(4);
        place(opponent, 30);
        tap(hand.get(0).getView());
        tap(opponent.getView());
        assertEquals(35, opponent.getSpot());

        hand = playerTurn(true, new int[] {10}, 10);
        Card nextSeatsAce = game.seats.get(1).getCards().get(0);
        // Seat 2's first card becomes an ace; after prevent next, seat 2 must play one card and
        // bring out neither peg 4 nor peg 5 before seat 3's turn.
        nextSeatsAce.setValue(1);
        tap(hand.get(0).getView());
        assertTrue(game.findViewById(R.id.ten_panel).isShown());
        tap(R.id.prevent_next);
        tap(R.id.prevent_next);
        while (turn().getCurrentPlayer() != 3) {
            idle(100);
        }
        assertEquals(1, playedCards(1));
        assertFalse(game.pegs.get(4).isOnBoard() || game.pegs.get(5).isOnBoard());

        // King cut: player peg at 10, opponent at 15, partner at 23; 13 steps end on spot 23, and
        // both pegs passed or landed on must leave the board, the partner's included.
        hand = playerTurn(true, new int[] {13}, 10);
        place(opponent = game.pegs.get(4), 15);
        Peg partner = game.pegs.get(8);
        place(partner, 23);
        tap(game.pegs.get(0).getView());
        tap(hand.get(0).getView());
        tap(R.id.k_card_13);
        tap(R.id.k_card_13);
        // The move completes over looper time, so the test waits until spot 23 records peg 0.
        while (game.spots.get(23).getPeg() != game.pegs.get(0)) {
            idle(100);
        }
        assertFalse(opponent.isOnBoard() || partner.isOnBoard());
    }

    private List<Integer> pegSpots() {
        List<Integer> spots = new ArrayList<>();
        for (Peg peg : game.pegs) {
            spots.add(peg.getSpot());
        }
        return spots;
    }

    /** Right after a reshuffle the pegs stand as at the round's start and every hand is full. */
    private void assertReshuffleRestores(List<Integer> startSpots, String reshufflesShown) {
        // performClick without tap, so the checks below see the state right after the click,
        // before any looper time passes.
        assertTrue(game.findViewById(R.id.fl_reshuffle).performClick());
        assertEquals(startSpots, pegSpots());
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(4, game.seats.get(seat).getCards().size());
            for (Card card : game.seats.get(seat).getCards()) {
                assertFalse(card.isPlayed());
            }
        }
        assertEquals(reshufflesShown, ((TextView) game.findViewById(R.id.tv_reshuffle)).getText().toString());
        // Waits for the reshuffle to end so the next step starts from a settled screen.
        while (flag("reshuffling")) {
            idle(100);
        }
    }

    @Test
    public void twoFreeReshufflesRestoreTheRoundStartAndTheThirdComesFromTheRewardedAd() {
        // No pegs are placed; two taps on the ace bring peg 0 out onto spot 1.
        List<Card> hand = playerTurn(false, new int[] {1});
        List<Integer> startSpots = pegSpots();
        tap(hand.get(0).getView());
        tap(hand.get(0).getView());
        idle(3000);
        assertEquals(1, game.pegs.get(0).getSpot());

        assertReshuffleRestores(startSpots, "1");
        assertFalse(game.spots.get(1).isOccupied());
        // The second reshuffle shows +1; the player then plays once, so the third has a changed
        // round to restore.
        assertReshuffleRestores(startSpots, "+1");
        if (playerToPlay()) {
            playerPlays(new HashSet<String>());
        }
        int played = 0;
        for (Card card : game.seats.get(0).getCards()) {
            played += card.isPlayed() ? 1 : 0;
        }
        assertTrue(played > 0);
        assertReshuffleRestores(startSpots, "+1");
        // After the third reshuffle the count read by reflection is 0.
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(game, "reshuffles"));
    }

    @Test
    public void soundToggleSilencesTheGameAndBackAsksBeforeLeaving() {
        start(false);
        tap(R.id.sound_panel);
        assertFalse(new GameStats(game).isSoundOn());
        assertEquals(R.drawable.sound_off,
                shadowOf(game.findViewById(R.id.sound_image).getBackground()).getCreatedFromResId());
        android.media.SoundPool sounds = ReflectionHelpers.getField(game, "soundPool");
        // The pool's record is emptied so only the next 20 s of computer turns are checked for the
        // ball move sound.
        shadowOf(sounds).clearPlayed();
        idle(20000);
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.ball_move));

        // Back opens a dialog: No must close it and keep the screen, Yes must start the menu and
        // finish the screen.
        game.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertEquals(MenuScreenActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }
}
