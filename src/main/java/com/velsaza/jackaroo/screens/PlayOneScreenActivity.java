/*
 * Runs a four-seat peg-and-card board game. Seat 1 is the player and seats 2 to 4 are computer
 * seats, with seat 3 as the player's partner; cards are dealt in rounds of 4, 4 and 5 per seat. On
 * each turn the player taps a peg and a card, sometimes through a choice panel for the ace, king,
 * seven, ten, jack or five, while a computer seat gets its move from MoveFinder or, in basic mode,
 * from BasicMoveFinder. resolveMove turns a move into card and peg animations, and their landing
 * callbacks call scheduleNextTurn, which posts advanceTurn and nextTurnStep on the main-thread
 * Handler, so animation ends drive the turn loop. The methods share the spots, pegs, seats and
 * deck lists, plus pending-move fields and flags such as paused, passing and reshuffling.
 * Snapshots taken at the start of each round let a reshuffle, counted or earned through rewarded
 * ads, deal that round again.
 */
package com.velsaza.jackaroo.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velsaza.jackaroo.R;
import com.velsaza.jackaroo.core.AppInitializer;
import com.velsaza.jackaroo.image_layout.ImageLayout;
import com.velsaza.jackaroo.logic.BasicMoveFinder;
import com.velsaza.jackaroo.logic.MoveFinder;
import com.velsaza.jackaroo.models.BoardSpot;
import com.velsaza.jackaroo.models.Card;
import com.velsaza.jackaroo.models.Move;
import com.velsaza.jackaroo.models.Peg;
import com.velsaza.jackaroo.models.Seat;
import com.velsaza.jackaroo.models.Turn;
import com.velsaza.jackaroo.utils.BoardLayout;
import com.velsaza.jackaroo.utils.GameStats;
import com.velsaza.jackaroo.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class PlayOneScreenActivity extends AppCompatActivity {


    /**
     * The ten choice panel. tenCard offers the ten as a move of the selected peg, and
     * preventNextText plays it as a burn that makes the next seat discard. handleTenCard runs both
     * through the same steps: one tap raises the choice and a second tap confirms it.
     */
    private ImageView tenCard;
    private TextView preventNextText;
    private LinearLayout closeTenPanel;
    /**
     * The king choice panel. kCard brings an off-board peg out to its base, and kCard13 moves the
     * selected on-board peg using the moves MoveFinder.findKingMoves lists. handleKingCard stores
     * the chosen move in kingMove.
     */
    private RelativeLayout kPanel;
    private ImageView kCard, kCard13;
    private LinearLayout closeKPanel;
    /**
     * The ace choice panel. aceCard1 plays the ace as 1 and aceCard11 as 11 for the selected peg,
     * both through handleAceCard.
     */
    private RelativeLayout acePanel;
    private ImageView aceCard1, aceCard11;
    private LinearLayout closeAcePanel;
    /**
     * Holds the round (1 to 3) and the seat whose turn it is (1 to 4), plus the played and dealt
     * card lists that dealRound clears at every deal.
     */
    private Turn turn;
    /**
     * Created in setupSounds and released in onDestroy; the three ids below are the sample ids its
     * load calls returned.
     */
    private SoundPool soundPool;
    /**
     * scoreMovablePanel is the floating label that showScoreChange grows and flies into
     * scorePanel; scoreText shows the running total kept in stats.
     */
    LinearLayout scorePanel, scoreMovablePanel;
    TextView scoreText, scoreMovableText;
    private int ballMoveSound, cardMoveSound, shuffleSound;
    /**
     * The cancel control that showCross shows while a card or peg choice is open and that
     * hideCross fades out.
     */
    private LinearLayout crossPanel;
    /**
     * Marker placed by moveRingTo on the selected peg or on the spot a pending move would reach.
     */
    private ImageView ringView;
    /**
     * Keeps the score, the sound switch and the new-user flag; onCreate resets the score to 0.
     */
    private GameStats stats;

    /**
     * Read from the "isAdvanced" extra, defaulting to true. When set, moves come from MoveFinder
     * and the five, ten and king choice flows open. Otherwise BasicMoveFinder is used and those
     * cards go through the ordinary peg-then-card path.
     */
    boolean advanced;
    /**
     * The loaded rewarded ad, or null while none is ready; it is dropped once shown and a new one
     * is requested.
     */
    RewardedAd rewardedAd;

    /**
     * The seven split panel. sevenCards lists its seven choice views in value order 1 to 7, so a
     * view's position plus one is the number of steps it offers.
     */
    private RelativeLayout sevenPanel;
    private LinearLayout closeSevenPanel;
    private ImageView sevenCard7, sevenCard6, sevenCard5, sevenCard4, sevenCard3, sevenCard2, sevenCard1;

    /**
     * Sets the moved peg's flags and spot from the move's destination after executeMove has
     * started the animation, then marks the card played. resolveMove calls it for the main move
     * and for a seven's second move. For a bring-out it also starts a jump animation whose end
     * occupies the base spot and schedules the next turn.
     */
    private void applyMove(Move selectedMove) {

        Peg movingPeg = selectedMove.getPeg();
        BoardSpot toSpot = spots.get(selectedMove.getToSpot());
        Card playedCard = selectedMove.getCard();
        // beforeSpot is read from toSpot, so it carries the destination index used by every branch
        // below.
        int beforeSpot = toSpot.getIndex();
        // The ranges come from createBoardSpots: 92 to 107 are the lane spots typed SAFE, four per
        // seat, and 76 to 91 are the HOME spots where off-board pegs wait. A destination in 92 to
        // 107 gets setSafe(true); one in 76 to 91 takes the peg off the board.
        if (toSpot.getIndex() > 91 && toSpot.getIndex() < 108) {
            movingPeg.setSafe(true);
        } else if (toSpot.getIndex() > 75 && toSpot.getIndex() < 92) {
            movingPeg.setOnBoard(false);
        } else if (toSpot.getIndex() == movingPeg.getLastSafeSpot()) {
            movingPeg.setSafe(true);
            movingPeg.setFinished(true);
        }
        // An ordinary move puts the peg on the destination, marks it as on its base when that is
        // its own base spot, and finishes it when targetType is 2.
        if (!selectedMove.isBringOut()) {

            if (beforeSpot == movingPeg.getBaseSpot()) {
                movingPeg.setOnBase(true);
            }
            movingPeg.setSpot(beforeSpot);
            if (selectedMove.getTargetType() == 2) {
                movingPeg.setFinished(true);
            }
            movingPeg.setSelected(false);

        } else {
            // A bring-out jumps straight to the base. Because the spot is passed to animateToSpot,
            // the landing occupies the spot, sends any other peg there home and schedules the next
            // turn.
            animateMoveStep(selectedMove, false, true);
            movingPeg.setOnBase(true);
            movingPeg.setOnBoard(true);
            movingPeg.setSelected(false);
            movingPeg.setSpot(beforeSpot);
        }
        // Marking the card played keeps it out of the unplayed scans in nextTurnStep,
        // scheduleNextTurn and findLowestCard.
        playedCard.setPlayed(true);

    }


    /**
     * Keeps each peg recorded on one spot only. After the peg lands on newSpotIndex, any other
     * spot that still names a peg of the same seat and index is emptied. It runs at the end of
     * every landing and in resetPegPositions.
     */
    private void clearOtherSpots(Peg movingPeg, int newSpotIndex) {
        for (BoardSpot boardSpot : spots) {
            if (boardSpot.getIndex() == newSpotIndex) {
                continue;
            }
            if (boardSpot.getPeg() != null) {
                // Pegs are matched by seat and index, the same pair findPegCopy uses, not by
                // object identity.
                if (boardSpot.getPeg().getSeat() == movingPeg.getSeat() && boardSpot.getPeg().getIndex() == movingPeg.getIndex()) {
                    boardSpot.setOccupied(false);
                    boardSpot.setPeg(null);
                }
            }
        }
    }

    /**
     * Starts the deal animation for all four seats at once. Only the end of seat 4's last card
     * clears reshuffling and calls nextTurnStep to start play, so that seat must be animated on
     * every deal.
     */
    private void animateAllSeats() {
        animateSeatCards(seats.get(0));
        animateSeatCards(seats.get(1));
        animateSeatCards(seats.get(2));
        animateSeatCards(seats.get(3));
    }


    /**
     * Attaches the full-screen callbacks to a freshly loaded ad. loadAd's success callback calls
     * it, so every loaded ad has them before it can be shown.
     */
    private void setAdCallbacks() {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // onPause set paused while the ad covered the screen; it is cleared here only when
                // the reward left a reshuffle to spend.
                if (reshuffles > 0) {
                    paused = false;
                }
                rewardedAd = null;
                loadAd();
                // reshuffle then spends an earned reshuffle. With none left it offers an ad again,
                // which finds rewardedAd null and either requests a new load or shows the
                // connection notice.
                reshuffle();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                showNotice(R.string.sorry_no_ad_to_show, false);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // A rewarded ad can be shown only once, so the shown one is dropped and the next
                // one starts loading straight away.
                rewardedAd = null;
                loadAd();
            }
        });
    }


    private ImageLayout boardView;
    private View fireView;

    /**
     * Dims the system bars, turns the navigation bar black where the platform version allows it,
     * and sets the window to full screen; onCreate runs it once.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Finds the ace panel views and wires its close control; showAceChoice sets the listeners on
     * the choice cards each time the panel opens.
     */
    private void setupAcePanel() {
        acePanel = findViewById(R.id.ace_panel);
        aceCard1 = findViewById(R.id.ace_card_1);
        aceCard11 = findViewById(R.id.ace_card_11);

        closeAcePanel = findViewById(R.id.close_panel);
        // Returning true consumes every touch on the panel, so taps do not fall through to the
        // board, pegs or cards behind it.
        acePanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Closing cancels only the ace choice: the selected peg stays selected, the raised card
        // drops, and the choice cards go back to the hidden offset for the next opening.
        closeAcePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acePanel.setVisibility(View.GONE);
                ringView.setVisibility(View.GONE);
                // moveRingTo makes the ring visible again. Because the ring was just hidden, it
                // jumps to the peg with duration 0 instead of gliding.
                if (selectedIndex != -1) {
                    View pegView = seats.get(0).getPegs().get(selectedIndex).getView();
                    moveRingTo(pegView.getX(), pegView.getY());
                }
                clearPending();
                selectedCard = null;
                aceCard1.setTranslationY(getResources().getDimension(R.dimen.card_hide_move));
                aceCard11.setTranslationY(getResources().getDimension(R.dimen.card_hide_move));

            }
        });
    }

    /**
     * Builds one Peg per BoardLayout.pegIds entry. Positions 0–3, 4–7, 8–11 and 12–15 go to seats
     * 1, 2, 3 and 4, each with its home spots, base spot, deepest lane spot and its own tap rules.
     */
    private void setupPegs() {

        for (int i = 0; i < BoardLayout.pegIds.size(); i++) {
            final Peg peg = new Peg();
            peg.setView(findViewById(BoardLayout.pegIds.get(i)));

            if (i <= 3) {
                // Home spot numbers above 1000 mean the peg is off the board; sendPegHome and
                // resetPegPositions use the 1000 boundary to tell them from board spots. Seat 1's
                // peg 2 gets 1003.
                peg.setSpot(1001 + i);
                peg.setHomeSpot(1001 + i);
                peg.setSeat(1);
                // Seat 1 enters the ring at spot 1 and ends at lane spot 95, the top of its lane
                // 92–95.
                peg.setBaseSpot(1);
                peg.setIndex(i);
                peg.setLastSafeSpot(95);
                peg.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For the player's own pegs, a selectable peg starts or changes the
                        // choice. An on-board peg that is not selectable asks the player to cancel
                        // first, and an off-board peg needs an ace or king.
                        if (peg.isSelectable()) {
                            onPegClicked(peg);
                        } else if (peg.isOnBoard()) {
                            // Seat 1's first peg reports seat 3 only after awardHomeBonus has
                            // handed seat 1 its partner's pegs, so this picks the message for that
                            // case.
                            if (seats.get(0).getPegs().get(0).getSeat() != 3)
                                showToast(R.string.you_cannot_choos_this_ball_press_x);
                            else
                                showNotice(R.string.your_balls_were_done_choose_from_partner_balls, false);
                        } else {
                            showNotice(
                                    R.string.play_ace_or_k_to_move_ball_to_base, false);
                        }
                    }
                });
            } else if (i > 3 && i <= 7) {
                // i % 4 gives the position within the seat: i = 6 yields home spot 2003 and index
                // 2. Seat 2 enters at spot 58 and ends at lane spot 99.
                peg.setSpot(2001 + (i % 4));
                peg.setHomeSpot(2001 + (i % 4));
                peg.setSeat(2);
                peg.setBaseSpot(58);
                peg.setLastSafeSpot(99);
                peg.setIndex(i - 4);
                peg.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opponent pegs answer taps only while a jack swap or a five split is
                        // pending, and then only when they are on the board and not marked by
                        // setSafe.
                        if (splitMove != null || swapMove != null) {
                            if (!peg.isSafe() && peg.isOnBoard()) {
                                if (peg.isSelectable()) {
                                    onPegClicked(peg);
                                } else {
                                    showToast(R.string.you_cannot_choos_this_ball_press_x);
                                }
                            }
                        }
                    }
                });
            } else if (i > 7 && i <= 11) {
                // Seat 3 is the partner, with home spots 3001 to 3004, entry spot 39 and deepest
                // lane spot 103.
                peg.setSpot(3001 + (i % 8));
                peg.setHomeSpot(3001 + (i % 8));
                peg.setSeat(3);
                peg.setBaseSpot(39);
                peg.setLastSafeSpot(103);
                peg.setIndex(i - 8);
                peg.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once awardHomeBonus has given seat 1 these pegs, seats.get(0) holds them
                        // and they behave like the player's own. Before that they follow the
                        // opponent rule used for seats 2 and 4.
                        if (seats.get(0).getPegs().contains(peg)) {
                            if (peg.isSelectable()) {
                                onPegClicked(peg);
                            } else if (peg.isOnBoard()) {
                                showToast(R.string.you_cannot_choos_this_ball_press_x);
                            } else {
                                showNotice(
                                        R.string.play_ace_or_k_to_move_ball_to_base, false);

                            }
                        } else {
                            if (splitMove != null || swapMove != null) {
                                if (!peg.isSafe() && peg.isOnBoard()) {
                                    if (peg.isSelectable()) {
                                        onPegClicked(peg);
                                    } else {
                                        showToast(R.string.you_cannot_choos_this_ball_press_x);
                                    }
                                }
                            }
                        }
                    }
                });
            } else if (i > 11 && i <= 15) {
                // Seat 4 has home spots 4001 to 4004, entry spot 20 and deepest lane spot 107.
                peg.setSpot(4001 + (i % 12));
                peg.setHomeSpot(4001 + (i % 12));
                peg.setSeat(4);
                peg.setBaseSpot(20);
                peg.setLastSafeSpot(107);
                peg.setIndex(i - 12);
                peg.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (splitMove != null || swapMove != null) {
                            if (!peg.isSafe() && peg.isOnBoard()) {
                                if (peg.isSelectable()) {
                                    onPegClicked(peg);
                                } else {
                                    showToast(R.string.you_cannot_choos_this_ball_press_x);
                                }
                            }
                        }
                    }
                });
            }

            // pegs keeps pegIds order, which pegsForSeat relies on when it takes positions 0–3,
            // 4–7, 8–11 and 12–15.
            pegs.add(peg);
        }
    }

    /**
     * Takes a fresh snapshot of every peg. This runs in onCreate and at the start of each round,
     * so a reshuffle can return the pegs to where the round began.
     */
    private void copyPegs() {
        pegsCopy.clear();
        for (Peg peg : pegs) {
            pegsCopy.add(Peg.copy(peg));
        }
    }

    /**
     * Runs the two-tap choice on an ace panel card. buttonCard carries the chosen value (1 or 11)
     * and the tapped choice view, while playedCard is the real hand card. The first tap looks up
     * the move and the second tap plays it.
     */
    private void handleAceCard(final Card buttonCard, final Peg p, final int aceChoice, Card playedCard) {

        // A choice view whose translation is 0 has not been picked yet. raiseCard moves it off 0,
        // so a later tap on it lands in the confirm branch.
        if (buttonCard.getView().getTranslationY() == 0) {
            // findMove also moves the ring to the destination, or shakes the choice view when
            // there is no move.
            aceMove = findMove(buttonCard, p, false);
            if (aceMove != null) {
                if (aceChoice == 1) {
                    raiseCard(aceCard1);
                    hideCardDown(aceCard11);
                } else {
                    raiseCard(aceCard11);
                    hideCardDown(aceCard1);
                }
            } else {
                if (aceChoice == 1) {
                    YoYo.with(Techniques.Shake).duration(700).playOn(aceCard1);
                } else {
                    YoYo.with(Techniques.Shake).duration(700).playOn(aceCard11);
                }
            }
        } else {
            // On the confirming tap the view drops to the hidden offset whether or not a move was
            // stored.
            selectedCard = null;
            buttonCard.getView().setTranslationY(getResources().getDimension(R.dimen.card_hide_move));
            if (aceMove != null) {
                if (aceChoice == 1) {
                    // The hand card briefly takes the chosen value, so executeMove's step count
                    // reads 1 or 11.
                    playedCard.setValue(1);
                } else {
                    playedCard.setValue(11);
                }
                aceMove.setCard(playedCard);
                resolveMove(aceMove, seats.get(0), null);
                ringView.setVisibility(View.GONE);
                acePanel.setVisibility(View.GONE);
                // resolveMove has already used the value synchronously, so the card goes back to 1
                // and reads as an ace in later checks.
                playedCard.setValue(1);
            }
        }
    }

    /**
     * Undealt cards. dealCards removes what it deals, while createDeck and resetDeckCards add
     * cards back.
     */
    List<Card> deck = new ArrayList<>();
    /**
     * One BoardSpot per BoardLayout.spotIds entry. A spot's list position equals its index (ring
     * 0–75, HOME 76–91, lane 92–107), which is why the code reads spots.get(index) everywhere.
     */
    List<BoardSpot> spots = new ArrayList<>();
    /**
     * All pegs in pegIds order; each Seat's peg list holds four of these same objects.
     */
    List<Peg> pegs = new ArrayList<>();
    /**
     * Card views for the current round only, rebuilt by setupCardViews; animateSeatCards binds
     * seat n's cards to the n-th quarter.
     */
    List<ImageView> cardViews = new ArrayList<>();
    /**
     * Card views appended round after round. resetHandCards uses them to lay the table back out
     * and empties the list before round 1 starts again.
     */
    List<ImageView> handViews = new ArrayList<>();
    /**
     * Seats 1 to 4 at positions 0 to 3; seat 1 is the player and seat 3 the partner.
     */
    List<Seat> seats = new ArrayList<>();
    /**
     * seatsCopy and pegsCopy are the snapshots taken at each round start, which doReshuffle
     * restores.
     */
    List<Seat> seatsCopy = new ArrayList<>();
    /**
     * Laid-out card view positions. Round one's views come first, recorded by
     * setupGlobalLayoutListeners, and later rounds are appended by setupCardViews; resetHandCards
     * and resetDeckCards read them by position.
     */
    List<Float> xPositions = new ArrayList<>();
    List<Float> yPositions = new ArrayList<>();
    List<Peg> pegsCopy = new ArrayList<>();

    /**
     * Appends one card per BoardLayout.cardImages entry without clearing the deck. Values cycle
     * from 1 to 13 and the suit rises every 13 images, so position 27 is value 2 of suit 3.
     */
    private void createDeck() {
        for (int i = 0; i < BoardLayout.cardImages.size(); i++) {
            Card card = new Card();
            card.setImageRes(BoardLayout.cardImages.get(i));
            card.setValue((i % 13) + 1);
            card.setSuit((i / 13) + 1);
            deck.add(card);
        }
    }


    /**
     * Shows a signed score change and adds the points to the stored score. Callers pass "+" for
     * gains and an empty sign for losses, because a negative number prints its own minus: (-10,
     * "") shows -10.
     */
    private void showScoreChange(int points, String sign) {

        // Stopping any running flight first keeps two changes from moving the label at once; the
        // new one restarts from wherever the label is.
        scoreMovablePanel.animate().cancel();
        scoreMovablePanel.clearAnimation();

        String signedScore = sign + points;
        scoreMovableText.setText(signedScore);
        scoreMovablePanel.setScaleX(0.0f);
        scoreMovablePanel.setScaleY(0.0f);
        scoreMovablePanel.setVisibility(View.VISIBLE);
        // The score is stored before the animation, but scoreText shows it only when the label has
        // landed, so the two can differ for about 800 ms.
        stats.setScore(stats.getScore() + points);
        // Saved so the label can return to its start after flying to scorePanel.
        final float startX = scoreMovablePanel.getX();
        final float startY = scoreMovablePanel.getY();

        // The label grows from scale 0 to 3 over 300 ms, then flies to the score panel while
        // shrinking back to 1 over 500 ms.
        scoreMovablePanel.animate().scaleX(3.0f).scaleY(3.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
                // fly the gained points into the score panel, then put the label back
                scoreMovablePanel.animate().x(scorePanel.getX()).y(scorePanel.getY()).scaleX(1.0f).scaleY(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator _animation) {
                        super.onAnimationCancel(_animation);
                        _animation.removeListener(this);
                    }

                    @Override
                    public void onAnimationEnd(Animator _animation) {
                        super.onAnimationEnd(_animation);
                        scoreMovablePanel.setVisibility(View.GONE);
                        scoreMovablePanel.setX(startX);
                        scoreMovablePanel.setY(startY);
                        scoreText.setText(String.valueOf(stats.getScore()));
                    }
                });
            }
        });

    }


    /**
     * Wires the sound switch, which flips the stored preference and its icon, and the reshuffle
     * control.
     */
    private void setupClickListeners() {

        soundPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stats.isSoundOn()) {
                    stats.setSoundOn(false);
                    soundImage.setBackgroundResource(R.drawable.sound_off);
                } else {
                    stats.setSoundOn(true);
                    soundImage.setBackgroundResource(R.drawable.sound_on);
                }
            }
        });

        // A tap spends a stored reshuffle or, with none left, offers a rewarded ad (see
        // reshuffle).
        reshuffleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reshuffle();
            }
        });
    }


    private LinearLayout soundPanel;
    private ImageView soundImage;
    private FrameLayout reshuffleFrame;
    private TextView reshuffleText;

    /**
     * Binds each of the seat's cards to its view and slides it in from off-screen. The end of the
     * last card for seat 4 clears reshuffling and starts the turn loop with nextTurnStep.
     */
    private void animateSeatCards(final Seat seat) {

        final List<Card> seatCards = seat.getCards();

        for (int i = 0; i < seatCards.size(); i++) {
            // Seat n uses the n-th block of cardViews. With 5 cards per seat, seat 3's third card
            // (i = 2) takes view 5 × 2 + 2 = 12.
            seatCards.get(i).setView(cardViews.get(seatCards.size() * (seat.getNumber() - 1) + i));
            // The tag links the view to its Card, so the click handlers and playCard can read the
            // card back from the view.
            seatCards.get(i).getView().setTag(seatCards.get(i));
            seatCards.get(i).getView().setVisibility(View.VISIBLE);
            final int index = i;
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                    animator.removeListener(this);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Only the last card of seat 4 reacts. Durations are the same across seats, so
                    // it ends together with the other seats' last cards.
                    if (index == seatCards.size() - 1) {
                        if (seat.getNumber() == 4) {
                            reshuffling = false;
                            nextTurnStep();
                        }
                    }
                }
            };
            if (seat.getNumber() == 1) {

                // Only seat 1's cards get their face image; the other seats keep the back until
                // playCard reveals a card.
                seatCards.get(i).getView().setBackgroundResource(seatCards.get(i).getImageRes());
                seatCards.get(i).getView().setTranslationY(getResources().getDimension(R.dimen.invisible_card));

                // Each later card takes 200 ms longer, so with 4 cards they land at 300, 500, 700
                // and 900 ms.
                seatCards.get(i).getView().animate().translationY(0).setDuration(300 + i * 200).setListener(listener);

            } else if (seat.getNumber() == 2) {
                // Seats 2 and 4 slide in sideways along X; seats 1 and 3 slide in vertically along
                // Y.
                seatCards.get(i).getView().setTranslationX(getResources().getDimension(R.dimen.card_no_move));
                seatCards.get(i).getView().animate().translationX(0).setDuration(300 + i * 200).setListener(listener);
            } else if (seat.getNumber() == 3) {
                seatCards.get(i).getView().setTranslationY(getResources().getDimension(R.dimen.invisible_card_player_3));
                seatCards.get(i).getView().animate().translationY(0).setDuration(300 + i * 200).setListener(listener);
            } else if (seat.getNumber() == 4) {
                seatCards.get(i).getView().setTranslationX(getResources().getDimension(R.dimen.card_show_move));
                seatCards.get(i).getView().animate().translationX(0).setDuration(300 + i * 200).setListener(listener);
            }
        }
    }

    /**
     * A game starts in round 1 with seat 1 to play.
     */
    private void setupTurn() {
        turn = new Turn();
        turn.setRound(1);
        turn.setCurrentPlayer(1);
    }


    /**
     * Finds the king panel views and wires its close control; showKingChoice sets the choice
     * listeners.
     */
    private void setupKPanel() {

        kPanel = findViewById(R.id.k_panel);
        kCard = findViewById(R.id.k_card);
        kCard13 = findViewById(R.id.k_card_13);

        closeKPanel = findViewById(R.id.close_k_panel);
        // Consumes every touch so it cannot reach the board behind the panel.
        kPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Closing keeps the selected peg, drops the chosen card and returns both choice views to
        // the hidden offset.
        closeKPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kPanel.setVisibility(View.GONE);
                ringView.setVisibility(View.GONE);
                if (selectedIndex != -1) {
                    View pegView = seats.get(0).getPegs().get(selectedIndex).getView();
                    moveRingTo(pegView.getX(), pegView.getY());
                }
                clearPending();
                selectedCard = null;
                kCard.setTranslationY(getResources().getDimension(R.dimen.card_hide_move));
                kCard13.setTranslationY(getResources().getDimension(R.dimen.card_hide_move));

            }
        });
    }

    /**
     * Called when a peg completes its seat's four home-lane spots. If the partner still has an
     * unfinished peg, the seat goes on by moving the partner's pegs; otherwise the team is done
     * and the game ends. Seat 1 also scores: 40 or 20 on the switch, 30 or 10 at the end, taking
     * the larger amount while the opponents have not both finished.
     */
    private void awardHomeBonus(Peg p) {
        Seat seat = seats.get(p.getSeat() - 1);
        List<Peg> partnerPegs = seats.get(seat.getPartner() - 1).getPegs();

        // Any single unfinished partner peg is enough to switch seats.
        boolean partnerHasPegLeft = false;
        // won is recomputed on every call and stays false unless the team of seats 1 and 3
        // finishes.
        won = false;
        for (Peg partnerPeg : partnerPegs) {
            if (!partnerPeg.isFinished()) {
                partnerHasPegLeft = true;
                break;
            }
        }
        if (partnerHasPegLeft) {
            // this seat goes on playing its partner's pegs
            seat.setPegs(partnerPegs);
            if (seat.getNumber() == 1) {
                // bothSeatsHome takes 0-based positions, hence the -1 on the seat numbers.
                if (!bothSeatsHome(seat.getFirstOpponent() - 1, seat.getSecondOpponent() - 1)) {
                    showScoreChange(40, "+");
                } else {
                    showScoreChange(20, "+");
                }
            }
        } else {
            if (seat.getNumber() == 1 || seat.getNumber() == 3) {
                won = true;
            }
            if (seat.getNumber() == 1) {
                if (!bothSeatsHome(seat.getFirstOpponent() - 1, seat.getSecondOpponent() - 1)) {
                    showScoreChange(30, "+");
                } else {
                    showScoreChange(10, "+");
                }
            }
            // animatePegAlong reads gameOver at its end and opens the end screen once the
            // finishing move lands.
            gameOver = true;
        }
    }

    /**
     * Position of the selected peg inside seats.get(0).getPegs(), or -1 when none is selected;
     * after the partner switch it indexes the partner's pegs.
     */
    private int selectedIndex = -1;
    /**
     * Set by awardHomeBonus during executeMove and acted on in animatePegAlong's end callback.
     */
    private boolean gameOver = false;
    /**
     * Result passed to the end screen as the "win" extra.
     */
    private boolean won;

    /**
     * Loads the three game sounds into a SoundPool on the music stream; playSound later plays them
     * by the returned ids.
     */
    private void setupSounds() {
        // The hardware volume keys then change the music stream this screen plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // At most six sounds play at the same time.
        soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        // The load listener only writes to the log.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (sampleId == 2) Log.i("abcd", "Sound Loaded");
                else Log.i("abcd", "Sound Error " + sampleId);
            }
        });
        shuffleSound = soundPool.load(this, R.raw.shuffle, 1);
        ballMoveSound = soundPool.load(this, R.raw.ball_move, 1);
        cardMoveSound = soundPool.load(this, R.raw.card_move, 1);
    }

    /**
     * True only when every peg of both seats is finished. It takes 0-based seat positions, and a
     * seat with no pegs counts as finished.
     */
    private boolean bothSeatsHome(int seatA, int seatB) {
        for (Peg peg : seats.get(seatA).getPegs()) {
            if (!peg.isFinished()) {
                return false;
            }
        }
        for (Peg peg : seats.get(seatB).getPegs()) {
            if (!peg.isFinished()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Creates one BoardSpot per BoardLayout.spotIds entry and sets its type. Positions 0–75 form
     * the ring, with BASE spots 1, 20, 39 and 58 and BLOCK spots just before them. Positions 76–91
     * are HOME spots and 92–107 are lane spots typed SAFE, four per seat. This must run after
     * createSeats, because the HOME spots hand their views to the seats' pegs.
     */
    private void createBoardSpots() {
        for (int i = 0; i < BoardLayout.spotIds.size(); i++) {
            BoardSpot boardSpot = new BoardSpot();

            boardSpot.setView(findViewById(BoardLayout.spotIds.get(i)));
            if (i <= 75) {
                boardSpot.setIndex(i);
                // Ring sections are 19 spots long: spot 40 is in section 3, and spot 75 gives 75 /
                // 19 + 1 = 4.
                boardSpot.setSection((i / 19) + 1);
            }
            if (i == 1) {
                boardSpot.setType(BoardLayout.SpotType.BASE);
                boardSpot.setBaseOf(1);
            } else if (i == 20) {
                boardSpot.setType(BoardLayout.SpotType.BASE);
                boardSpot.setBaseOf(4);
            } else if (i == 39) {
                boardSpot.setType(BoardLayout.SpotType.BASE);
                boardSpot.setBaseOf(3);
            } else if (i == 58) {
                boardSpot.setType(BoardLayout.SpotType.BASE);
                boardSpot.setBaseOf(2);
            } else if (i == 75) {
                boardSpot.setType(BoardLayout.SpotType.BLOCK);
                boardSpot.setBlockOf(1);
            } else if (i == 18) {
                boardSpot.setType(BoardLayout.SpotType.BLOCK);
                boardSpot.setBlockOf(4);
            } else if (i == 37) {
                boardSpot.setType(BoardLayout.SpotType.BLOCK);
                boardSpot.setBlockOf(3);
            } else if (i == 56) {
                boardSpot.setType(BoardLayout.SpotType.BLOCK);
                boardSpot.setBlockOf(2);
            } else if (i > 75 && i <= 79) {
                boardSpot.setType(BoardLayout.SpotType.HOME);
                boardSpot.setHomeOf(1);
                boardSpot.setIndex(i);
                seats.get(0).getPegs().get(i - 76).setHomeView(boardSpot.getView());
            } else if (i > 79 && i <= 83) {
                boardSpot.setType(BoardLayout.SpotType.HOME);
                boardSpot.setHomeOf(2);
                boardSpot.setIndex(i);
                seats.get(1).getPegs().get(i - 80).setHomeView(boardSpot.getView());
            } else if (i > 83 && i <= 87) {
                boardSpot.setType(BoardLayout.SpotType.HOME);
                boardSpot.setHomeOf(3);
                boardSpot.setIndex(i);
                seats.get(2).getPegs().get(i - 84).setHomeView(boardSpot.getView());
            } else if (i > 87 && i <= 91) {
                boardSpot.setType(BoardLayout.SpotType.HOME);
                boardSpot.setHomeOf(4);
                boardSpot.setIndex(i);
                seats.get(3).getPegs().get(i - 88).setHomeView(boardSpot.getView());
            } else if (i > 91 && i <= 95) {
                boardSpot.setType(BoardLayout.SpotType.SAFE);
                boardSpot.setSafeOf(1);
                boardSpot.setIndex(i);
            } else if (i > 95 && i <= 99) {
                boardSpot.setType(BoardLayout.SpotType.SAFE);
                boardSpot.setSafeOf(2);
                boardSpot.setIndex(i);
            } else if (i > 99 && i <= 103) {
                boardSpot.setType(BoardLayout.SpotType.SAFE);
                boardSpot.setSafeOf(3);
                boardSpot.setIndex(i);
            } else if (i > 103 && i <= 107) {
                boardSpot.setType(BoardLayout.SpotType.SAFE);
                boardSpot.setSafeOf(4);
                boardSpot.setIndex(i);
            } else {
                // Every other position is a plain ring spot; positions past 107 would get no
                // index.
                boardSpot.setType(BoardLayout.SpotType.NORMAL);
            }
            // Spots are added in order, so the list position equals the index set above.
            spots.add(boardSpot);
        }
    }


    /**
     * Gives seat 1 five points when a five move it plays pushes an opponent peg (seat 2 or 4)
     * further from home.
     */
    private void awardMoveBonus(Move m) {
        Peg opponentPeg;


        if (m.getPeg() != null) {

            if (m.getPeg().getSeat() == 2 || m.getPeg().getSeat() == 4) {
                opponentPeg = m.getPeg();
                int stepsAfterMove = stepsToHome(m.getToSpot(), m.getPeg().getBaseSpot());
                // Compares the steps left before and after the move. A seat 4 peg (base 20) with
                // 10 steps left, moved to spot 5, gets 18 - 5 + 1 = 14, which is more, so +5.
                if (opponentPeg.getStepsToHome() < stepsAfterMove) {
                    showScoreChange(5, "+");

                }
            }
        }
    }

    /**
     * Creates seats 1 to 4 with their pegs and neighbours, then deals round 1; turn, deck, pegs
     * and cardViews must be ready first.
     */
    private void createSeats() {
        for (int i = 0; i < 4; i++) {
            Seat seat = new Seat();
            seat.setNumber(i + 1);
            seat.setPegs(pegsForSeat(i));
            seat.setPosition(i + 1);
            // Partner: i = 0 gives 3, i = 1 gives 4, i = 2 gives 5 % 4 = 1 and i = 3 gives 6 % 4 =
            // 2, so seats 1 and 3 pair up, as do 2 and 4.
            seat.setPartner((i + 3) == 4 ? 4 : (i + 3) % 4);
            // Next player: seat 1 goes to 2, 2 to 3, 3 to 4, and seat 4 to 5 % 4 = 1.
            seat.setNextPlayer((i + 2) == 4 ? 4 : (i + 2) % 4);
            // Previous player: seat 1 gets 4, and seats 2 to 4 get 1 to 3.
            seat.setPreviousPlayer((i + 4) == 4 ? 4 : (i + 4) % 4);
            seats.add(seat);
        }
        // The end of the deal animation starts the first turn.
        dealRound();
    }

    /**
     * Scores a jack swap for seat 1 before the pegs change places, so pegA is still on its own
     * spot and pegB's spot is where pegA will land. Only the first peg found within 10 steps of
     * home is judged. Losing such a peg of seat 1 or 3 to a spot more than 20 steps from its home
     * costs 5. Pushing such an opponent peg more than 30 steps away gains 5.
     */
    private void scoreSwap(Peg pegA, Peg pegB) {

        if (pegA.getStepsToHome() <= 10) {
            if (pegA.getSeat() != 2 && pegA.getSeat() != 4) {
                // A seat 1 peg with 8 steps left, swapped onto spot 40, gets stepsToHome(40, 1) =
                // 75 - 40 + 1 = 36, which is above 20, so -5.
                if (stepsToHome(pegB.getSpot(), pegA.getBaseSpot()) > 20) {
                    showScoreChange(-5, "");
                }
            } else if (stepsToHome(pegB.getSpot(), pegA.getBaseSpot()) > 30) {
                // A seat 2 peg (base 58) with 5 steps left, swapped onto spot 10, gets 56 - 10 + 1
                // = 47, which is above 30, so +5.
                showScoreChange(5, "+");
            }
        } else if (pegB.getStepsToHome() <= 10) {
            if (pegB.getSeat() != 2 && pegB.getSeat() != 4) {
                if (stepsToHome(pegA.getSpot(), pegB.getBaseSpot()) > 20) {
                    showScoreChange(-5, "");
                }
            } else if (stepsToHome(pegA.getSpot(), pegB.getBaseSpot()) > 30) {
                showScoreChange(5, "+");
            }
        }
    }

    /**
     * Snapshot of every seat, restored by restoreSeats on a reshuffle; in nextTurnStep it is taken
     * just before dealRound.
     */
    private void copySeats() {
        seatsCopy.clear();
        for (Seat seat : seats) {
            seatsCopy.add(Seat.copy(seat));
        }
    }

    /**
     * True while a seven's second peg must be picked. Card taps then only warn, and the next peg
     * tap completes the seven in onPegClicked.
     */
    private boolean choosingOther = false;

    /**
     * Handles a tap on one of seat 1's cards. In discard mode any card is thrown away. Otherwise a
     * jack, or in advanced mode a five, ten or king, opens its own choice. Any other card is
     * played against the selected peg in two taps: the first finds the move and raises the card,
     * the second plays it. With no peg selected, an ace or king brings a peg out instead.
     */
    private void onCardClicked(ImageView cardImage) {


        // The view tag was set by animateSeatCards.
        final Card handCard = (Card) cardImage.getTag();


        Peg selectedPeg = null;
        // noMovesPending follows a hand with no legal move, and passing follows a ten burn; in
        // both cases the tapped card is discarded and the turn moves on.
        if (noMovesPending || passing) {
            playCard(handCard.getView(), false, false, true);
            handCard.setPlayed(true);
            noMovesPending = false;
            scheduleNextTurn(false);
            passing = false;
        } else {
            if (handCard.getValue() == 11) {
                // A null result means no pair of pegs can be swapped, so the jack shakes.
                if (MoveFinder.findSwapPegs(pegs) != null) {

                    swapCandidates.clear();
                    swapCandidates.addAll(MoveFinder.findSwapPegs(pegs));
                    selectCard(handCard);
                    // The swap finishes in onPegClicked after two peg taps from different seats.
                    swapMove = new Move();
                    swapMove.setCard(handCard);
                    swapMove.setSwap(true);
                    swapMove.setSwapCandidates(swapCandidates);
                    ringView.setVisibility(View.GONE);
                    highlightPegs(swapCandidates);
                    showNotice(R.string.choos_first_ball, false);
                    showCross();
                } else {
                    YoYo.with(Techniques.Shake).duration(700).playOn(handCard.getView());
                    clearPending();
                    ringView.setVisibility(View.GONE);
                }
            } else if (advanced && handCard.getValue() == 5) {
                // Each option moves one peg, which may belong to another seat; the opponents'
                // click handlers accept taps only while splitMove is set.
                List<Move> splitMoves = MoveFinder.findFiveMoves(handCard, seats.get(0), pegs, spots);
                if (splitMoves.size() > 0) {
                    selectCard(handCard);
                    splitMove = new Move();
                    splitMove.setCard(handCard);
                    // Seat roles as seen from seat 1: partner 3, next 2, previous 4.
                    splitMove.setPlayerSeat(1);
                    splitMove.setPartnerSeat(3);
                    splitMove.setNextSeat(2);
                    splitMove.setPreviousSeat(4);
                    splitMove.setOptions(splitMoves);
                    ringView.setVisibility(View.GONE);
                    List<Peg> movablePegs = new ArrayList<>();
                    for (Move m : splitMoves) {
                        movablePegs.add(m.getPeg());
                    }
                    highlightPegs(movablePegs);
                    showCross();
                } else {
                    YoYo.with(Techniques.Shake).duration(700).playOn(handCard.getView());
                    clearPending();
                    ringView.setVisibility(View.GONE);
                }
            } else if (advanced && handCard.getValue() == 10 && MoveFinder.findTenMove(handCard, seats.get(0), seats) != null) {
                // The ten panel then offers a move of the selected peg or a burn of the next seat.
                selectCard(handCard);
                showTenChoice(handCard);
                showCross();
                // If a ten move was already computed in the panel, its burn target is refreshed
                // from the finder.
                if (tenMove != null) {
                    tenMove.setBurnTarget(MoveFinder.findTenMove(handCard, seats.get(0), seats).getBurnTarget());
                }
            } else if (advanced && handCard.getValue() == 13 && MoveFinder.findKingMoves(handCard, seats.get(0), spots).size() > 0) {
                // The king panel offers bringing a peg out or a 13 move of the selected peg.
                selectCard(handCard);
                showKingChoice(handCard);
                showCross();
            } else {
                // The ordinary path. activePegs counts the player's pegs that are on the board and
                // unfinished, and is used only to choose which hint to show.
                List<Peg> activePegs = new ArrayList<>();
                Seat playerSeat = seats.get(0);
                for (int i = 0; i < playerSeat.getPegs().size(); i++) {
                    if (playerSeat.getPegs().get(i).isOnBoard() && !playerSeat.getPegs().get(i).isFinished()) {
                        activePegs.add(playerSeat.getPegs().get(i));
                    }
                }
                if (selectedIndex != -1) {
                    selectedPeg = seats.get(0).getPegs().get(selectedIndex);
                    // A first tap on this card finds the move; a tap on an already raised card
                    // confirms it below.
                    if (!handCard.isSelected()) {
                        pendingMove = findMove(handCard, selectedPeg, false);
                        if (pendingMove != null) {
                            selectCard(handCard);
                            showCross();
                        } else {
                            // An off-board peg can only come out with a king or an ace, so any
                            // other card clears the whole selection through replay and shows a
                            // hint.
                            if (!selectedPeg.isOnBoard() && (handCard.getValue() != 13 && handCard.getValue() != 1)) {
                                replay(null);
                                if (activePegs.size() > 0) {
                                    showToast(R.string.choos_ball_befor_play);
                                } else {
                                    showNotice(R.string.please_choose_ace_or_king, false);
                                }
                            } else {
                                clearPending();
                                YoYo.with(Techniques.Shake).duration(700).playOn(handCard.getView());
                            }
                        }
                        // An ace with a move for an on-board peg also opens the 1-or-11 panel,
                        // even after the plain move was found above.
                        if (handCard.getValue() == 1 && selectedPeg.isOnBoard() && MoveFinder.findAceMove(handCard, selectedPeg, spots) != null) {
                            showAceChoice(handCard);
                        } else if (handCard.getValue() == 7 && selectedPeg.isOnBoard()) {
                            // A seven opens the split panel only when at least two of the player's
                            // pegs are on the board and unfinished; with one, it stays a plain
                            // seven.
                            List<Peg> seatPegs = new ArrayList<>();
                            Seat seat = seats.get(0);
                            for (int i = 0; i < seat.getPegs().size(); i++) {
                                if (seat.getPegs().get(i).isOnBoard() && !seat.getPegs().get(i).isFinished()) {
                                    seatPegs.add(seat.getPegs().get(i));
                                }
                            }
                            if (seatPegs.size() >= 2) {
                                showSevenChoice(handCard);
                            }
                        }
                    } else {
                        // Second tap: plays the stored move. The flags then follow its target type
                        // (2 finished, 1 lane) or whether it ends on the base spot.
                        selectedCard = null;
                        if (pendingMove != null) {
                            resolveMove(pendingMove, seats.get(0), null);
                            ringView.setVisibility(View.GONE);
                            if (pendingMove.getTargetType() == 2) {
                                selectedPeg.setFinished(true);
                            } else if (pendingMove.getTargetType() == 1) {
                                selectedPeg.setSafe(true);
                            } else if (pendingMove.getToSpot() == selectedPeg.getBaseSpot()) {
                                selectedPeg.setOnBase(true);
                            }
                        }
                    }
                } else {
                    // With no peg selected, the card can only bring a peg out.
                    List<Peg> homePegs = new ArrayList<>();
                    boolean pegOnBase = false;

                    for (Peg peg : seats.get(0).getPegs()) {
                        if (!peg.isOnBoard()) {
                            homePegs.add(peg);
                        }
                        if (peg.isOnBase()) {
                            pegOnBase = true;
                        }
                    }
                    // A bring-out needs an off-board peg, a king or an ace, and no own peg already
                    // standing on its base.
                    if (homePegs.size() > 0 && (handCard.getValue() == 13 || handCard.getValue() == 1) && !pegOnBase) {
                        // All pegs shrink and stop taking taps while the bring-out waits for its
                        // confirming tap.
                        for (Peg p : pegs) {
                            p.getView().animate().scaleX(1).scaleY(1).setDuration(400).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationCancel(Animator _animation) {
                                    super.onAnimationCancel(_animation);
                                    _animation.removeListener(this);
                                }

                                @Override
                                public void onAnimationEnd(Animator _animation) {
                                    super.onAnimationEnd(_animation);
                                }
                            });
                            p.setSelectable(false);
                        }
                        showCross();
                        // Setting selectedIndex sends the next tap on this raised card through the
                        // confirm branch above, which plays pendingMove.
                        selectedIndex = homePegs.get(0).getIndex();
                        selectCard(handCard);
                        // The ring goes on the base spot, shifted by the ringEzaha dimension as in
                        // findMove.
                        moveRingTo(spots.get(homePegs.get(0).getBaseSpot()).getView().getX() - getResources().getDimension(R.dimen.ringEzaha), spots.get(homePegs.get(0).getBaseSpot()).getView().getY() - getResources().getDimension(R.dimen.ringEzaha));
                        pendingMove = new Move();
                        pendingMove.setPeg(homePegs.get(0));
                        pendingMove.setCard(handCard);
                        pendingMove.setToSpot(homePegs.get(0).getBaseSpot());
                        pendingMove.setBringOut(true);
                        // Any peg on the base here must belong to another seat, since pegOnBase
                        // was false; it is recorded as eaten.
                        if (spots.get(homePegs.get(0).getBaseSpot()).isOccupied()) {
                            pendingMove.setEatenPeg(spots.get(homePegs.get(0).getBaseSpot()).getPeg());
                        }
                    } else {
                        if (activePegs.size() > 0) {
                            showToast(R.string.choos_ball_befor_play);
                        } else {
                            showNotice(R.string.please_choose_ace_or_king, false);
                        }
                        // A tap with no usable selection also abandons a started jack swap.
                        if (swapMove != null) {
                            replay(null);
                        }
                    }
                }
            }
        }
    }


    /**
     * Loads the current round's card views, attaches tap handlers to the player's share and
     * records their positions. Views are appended to cardViews and handViews in id order, so the
     * first quarter is seat 1's hand.
     */
    private void setupCardViews() {
        cardViews.clear();
        List<Integer> cardViewIds = new ArrayList<>();

        // A round outside 1 to 3 loads no views.
        if (turn.getRound() == 1) {
            cardViewIds.addAll(BoardLayout.roundOneCardIds);
        } else if (turn.getRound() == 2) {
            cardViewIds.addAll(BoardLayout.roundTwoCardIds);
        } else if (turn.getRound() == 3) {
            cardViewIds.addAll(BoardLayout.roundThreeCardIds);
        }

        for (int i = 0; i < cardViewIds.size(); i++) {
            final ImageView cardView = findViewById(cardViewIds.get(i));

            // The first quarter is seat 1's hand: with 16 views that is 16 / 4 = 4, and with round
            // 3's 20 views it is 5.
            if (i < cardViewIds.size() / 4) {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Card card = (Card) cardView.getTag();
                        if (!card.isPlayed()) {
                            // Taps count only on the player's turn and while no card is flying;
                            // moving is cleared by the next turn's runnable.
                            if (turn.getCurrentPlayer() == 1 && !moving) {
                                if (choosingOther) {
                                    showWarning(R.string.choose_other_ball);
                                } else {
                                    onCardClicked(cardView);
                                }
                            }
                        }
                    }
                });
            }

            cardViews.add(cardView);
            handViews.add(cardView);
            // The view at position 3 starts INVISIBLE; for round one's views,
            // setupGlobalLayoutListeners turns INVISIBLE into GONE after the first layout.
            if (i == 3) {
                cardView.setVisibility(View.INVISIBLE);
            }
        }
        // A view that has not been laid out yet reports x 0 and is skipped. In onCreate this skips
        // all of round one, whose positions the layout listeners record instead. Later rounds are
        // appended after them, which matches the +16 and +32 offsets in resetDeckCards.
        for (int i = 0; i < cardViews.size(); i++) {
            if (cardViews.get(i).getX() != 0) {
                xPositions.add(cardViews.get(i).getX());
                yPositions.add(cardViews.get(i).getY());
            }
        }
    }

    /**
     * Returns the four pegs of seat position seatIndex (0 to 3) from the shared pegs list; any
     * other index gives an empty list.
     */
    private List<Peg> pegsForSeat(int seatIndex) {
        List<Peg> seatPegs = new ArrayList<>();
        if (seatIndex == 0) {
            seatPegs.add(pegs.get(0));
            seatPegs.add(pegs.get(1));
            seatPegs.add(pegs.get(2));
            seatPegs.add(pegs.get(3));

        } else if (seatIndex == 1) {
            seatPegs.add(pegs.get(4));
            seatPegs.add(pegs.get(5));
            seatPegs.add(pegs.get(6));
            seatPegs.add(pegs.get(7));

        } else if (seatIndex == 2) {
            seatPegs.add(pegs.get(8));
            seatPegs.add(pegs.get(9));
            seatPegs.add(pegs.get(10));
            seatPegs.add(pegs.get(11));


        } else if (seatIndex == 3) {
            seatPegs.add(pegs.get(12));
            seatPegs.add(pegs.get(13));
            seatPegs.add(pegs.get(14));
            seatPegs.add(pegs.get(15));

        }
        return seatPegs;

    }

    /**
     * Finds the seven panel views and wires its close control; showSevenChoice sets the choice
     * images and listeners on each opening.
     */
    private void setupSevenPanel() {
        sevenPanel = findViewById(R.id.seven_panel);
        closeSevenPanel = findViewById(R.id.close_seven_panel);
        sevenCard7 = findViewById(R.id.seven_card_7);
        sevenCard6 = findViewById(R.id.seven_card_6);
        sevenCard5 = findViewById(R.id.seven_card_5);
        sevenCard4 = findViewById(R.id.seven_card_4);
        sevenCard3 = findViewById(R.id.seven_card_3);
        sevenCard2 = findViewById(R.id.seven_card_2);
        sevenCard1 = findViewById(R.id.seven_card_1);
        // Added in value order, so sevenCards.get(i) offers i + 1 steps.
        sevenCards.add(sevenCard1);
        sevenCards.add(sevenCard2);
        sevenCards.add(sevenCard3);
        sevenCards.add(sevenCard4);
        sevenCards.add(sevenCard5);
        sevenCards.add(sevenCard6);
        sevenCards.add(sevenCard7);
        // Closing keeps the selected peg, drops the choice cards and sets every seven in the hand
        // back to 7, since handleSevenCard and findSevenMove rewrite the played card's value.
        closeSevenPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sevenPanel.setVisibility(View.GONE);
                ringView.setVisibility(View.GONE);
                if (selectedIndex != -1) {
                    View pegView = seats.get(0).getPegs().get(selectedIndex).getView();
                    moveRingTo(pegView.getX(), pegView.getY());
                }
                clearPending();
                selectedCard = null;
                for (ImageView sevenCard : sevenCards) {
                    sevenCard.setTranslationY(getResources().getDimension(R.dimen.card_hide_move));

                }
                // Sevens are recognised by image because their value may have been changed.
                for (Card c : seats.get(0).getCards()) {
                    if (c.getImageRes() == R.drawable.clubs_seven || c.getImageRes() == R.drawable.diamonds_seven || c.getImageRes() == R.drawable.hearts_seven || c.getImageRes() == R.drawable.spades_seven) {
                        c.setValue(7);
                    }
                }


            }
        });
    }

    /**
     * Picks the unplayed card a computer seat discards, treating an ace as high. A non-ace
     * replaces the current minimum when it is smaller, and any 2 to 12 replaces an ace. Hand A, K,
     * 5 gives 5; hand K, A gives K; a hand with every card played gives null.
     */
    private Card findLowestCard(Seat seat) {

        Card min = null;

        for (Card c : seat.getCards()) {
            if (c.isPlayed()) {
                continue;
            }
            if (min == null) {
                min = c;
            } else if (min.getValue() > c.getValue() && c.getValue() != 1) {
                min = c;
            } else if (min.getValue() == 1 && c.getValue() > 1 && c.getValue() < 13) {
                min = c;
            }
        }
        return min;
    }

    /**
     * The last posted turn step, kept so doReshuffle can cancel it.
     */
    private Runnable nextTurnRunnable;

    private RelativeLayout tenPanel;

    /**
     * Finds the ten panel views and wires its close control; showTenChoice sets the choice
     * listeners.
     */
    private void setupTenPanel() {
        tenPanel = findViewById(R.id.ten_panel);
        tenCard = findViewById(R.id.ten_card);
        preventNextText = findViewById(R.id.prevent_next);


        closeTenPanel = findViewById(R.id.close_ten_panel);
        closeTenPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tenPanel.setVisibility(View.GONE);
                ringView.setVisibility(View.GONE);

                if (selectedIndex != -1) {
                    View pegView = seats.get(0).getPegs().get(selectedIndex).getView();
                    moveRingTo(pegView.getX(), pegView.getY());
                }
                clearPending();
                selectedCard = null;

                tenCard.setTranslationY(getResources().getDimension(R.dimen.card_hide_move));
                preventNextText.setTranslationY(getResources().getDimension(R.dimen.card_hide_move));
            }
        });
    }

    /**
     * Finds a peg's snapshot by seat and index; returns null when copyPegs has not run for it.
     */
    private Peg findPegCopy(Peg peg) {
        for (Peg pegCopy : pegsCopy) {
            if (pegCopy.getIndex() == peg.getIndex() && pegCopy.getSeat() == peg.getSeat()) {
                return pegCopy;
            }
        }
        return null;
    }

    /**
     * Runs the two-tap choice on a seven panel card. buttonCard holds the chosen part (1 to 7) and
     * the tapped view, sevenChoice is its slot in sevenCards, and playCard is the hand seven. The
     * first tap checks the split with findSevenMove; the second plays it or asks for the second
     * peg.
     */
    private void handleSevenCard(final Card buttonCard, final Peg p, final int sevenChoice, Card playCard) {

        if (buttonCard.getView().getTranslationY() == 0) {
            sevenMove = findSevenMove(buttonCard, p, playCard);
            if (sevenMove != null) {
                // Only the picked slot rises; the other six drop.
                for (int i = 0; i < sevenCards.size(); i++) {
                    if (sevenChoice == i) {
                        raiseCard(sevenCards.get(sevenChoice));
                    } else {
                        hideCardDown(sevenCards.get(i));
                    }
                }
            } else {
                // No split works for this part, so every choice drops and the view shakes.
                for (int i = 0; i < sevenCards.size(); i++) {
                    hideCardDown(sevenCards.get(i));
                }
                YoYo.with(Techniques.Shake).duration(700).playOn(buttonCard.getView());
            }
        } else {
            selectedCard = null;
            buttonCard.getView().setTranslationY(getResources().getDimension(R.dimen.card_hide_move));

            if (sevenMove != null) {
                // The hand seven takes the part's value. With a part of 3, the first peg moves 3
                // steps and the second move carries the other 4.
                playCard.setValue(buttonCard.getValue());
                sevenMove.setCard(playCard);
                sevenMove.setSplit(true);
                // When more than one peg can take the rest, the player chooses; onPegClicked
                // finishes the move through its choosingOther branch.
                if (sevenMove.getSecondMoves() != null && sevenMove.getSecondMoves().size() > 1) {
                    hideCross();
                    // Card taps now only show a warning until the second peg is picked.
                    choosingOther = true;
                    showNotice(R.string.choose_other_ball, false);

                    for (Move option : sevenMove.getSecondMoves()) {
                        Peg peg = option.getPeg();
                        if (peg.isOnBoard() && !peg.isFinished()) {
                            // The first peg is left out, so only the other pegs grow and become
                            // tappable.
                            if (peg.getIndex() != sevenMove.getPeg().getIndex()) {
                                peg.getView().animate().scaleX(1.4f).scaleY(1.4f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationCancel(Animator _animation) {
                                        super.onAnimationCancel(_animation);
                                        _animation.removeListener(this);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator _animation) {
                                        super.onAnimationEnd(_animation);
                                    }
                                });
                                peg.setSelectable(true);
                            }
                        }
                    }

                    sevenPanel.setVisibility(View.GONE);

                } else {
                    // A single candidate is taken directly. A null list means the full seven goes
                    // to one peg, which is then played as a plain move.
                    if (sevenMove.getSecondMoves() != null) {
                        sevenMove.setSecondMove(sevenMove.getSecondMoves().get(0));
                    } else {
                        sevenMove.setSplit(false);
                    }
                    resolveMove(sevenMove, seats.get(0), null);
                    ringView.setVisibility(View.GONE);

                    sevenPanel.setVisibility(View.GONE);
                    for (ImageView sevenCard : sevenCards) {
                        sevenCard.animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationCancel(Animator _animation) {
                                super.onAnimationCancel(_animation);
                                _animation.removeListener(this);
                            }

                            @Override
                            public void onAnimationEnd(Animator _animation) {
                                super.onAnimationEnd(_animation);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Draws cardsToDeal random cards from deck for one seat, removing each one and marking its
     * owner. The deck must hold at least that many cards, because Random.nextInt rejects a bound
     * of 0.
     */
    private List<Card> dealCards(int seatNumber) {
        List<Card> dealtCards = new ArrayList<>();
        // Rounds 1 and 2 deal 4 cards per seat and round 3 deals 5, so the four seats take 16, 16
        // and 20 cards.
        int cardsToDeal = turn.getRound() == 3 ? 5 : 4;
        for (int i = 0; i < cardsToDeal; i++) {
            int index = new Random().nextInt(deck.size());
            Card dealtCard = deck.get(index);

            dealtCard.setOwner(seatNumber);
            dealtCards.add(dealtCard);
            deck.remove(index);
        }
        return dealtCards;
    }


    /**
     * Set when the player's turn has no legal move; the next card tap then discards that card.
     */
    private boolean noMovesPending = false;

    /**
     * Starts the player's turn. It asks the move finder for every legal move with the hand,
     * enlarges the player's pegs in play and lowers the cards whose value has no move. With no
     * legal move at all it calls resolveMove with null, which either burns the hand or waits for a
     * discard tap.
     */
    private void highlightMovablePegs(Seat seat) {
        List<Move> validMoves;
        List<Peg> opponentPegs = new ArrayList<>();
        List<Peg> partnerPegs = new ArrayList<>();
        for (int i = 0; i < pegs.size(); i++) {
            Peg peg = pegs.get(i);
            if (peg.getSeat() == 3) {
                partnerPegs.add(peg);
            } else if (peg.getSeat() == 2 || peg.getSeat() == 4) {
                opponentPegs.add(peg);
            }
        }
        if (advanced) {
            validMoves = MoveFinder.findValidMoves(seats.get(0).getCards(), seats.get(0).getPegs(), opponentPegs, seats.get(0), pegs, spots, seats);
        } else {
            validMoves = BasicMoveFinder.findValidMoves(seats.get(0).getCards(), seats.get(0).getPegs(), opponentPegs, pegs, spots);
        }
        List<Card> playableCards = new ArrayList<Card>();
        List<Integer> playableCardNumbers = new ArrayList<>();

        // Playability goes by value: one legal move with a 6 marks every 6 in the hand as
        // playable.
        for (Move m : validMoves) {
            if (!playableCards.contains(m.getCard())) {
                playableCards.add(m.getCard());
                playableCardNumbers.add(m.getCard().getValue());
            }
        }
        // With no legal move, resolveMove decides between burning the hand and letting the player
        // discard.
        if (validMoves.size() == 0) {
            resolveMove(null, seats.get(0), null);
        } else {
            // Every peg on the board and unfinished becomes tappable, not only those with moves;
            // findMove checks the pairing later.
            for (int i = 0; i < seat.getPegs().size(); i++) {
                if (seat.getPegs().get(i).isOnBoard() && !seat.getPegs().get(i).isFinished()) {
                    // Brought to the front so the enlarged peg draws over neighbouring views.
                    seat.getPegs().get(i).getView().bringToFront();

                    seat.getPegs().get(i).getView().animate().scaleX(1.4f).scaleY(1.4f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator _animation) {
                            super.onAnimationCancel(_animation);
                            _animation.removeListener(this);
                        }

                        @Override
                        public void onAnimationEnd(Animator _animation) {
                            super.onAnimationEnd(_animation);
                        }
                    });
                    seat.getPegs().get(i).setSelectable(true);
                }
            }
            for (Card c : seat.getCards()) {
                if (c.isPlayed()) {
                    continue;
                }
                // Unplayable cards slide to the card_no_move offset; playCard later drops cards at
                // exactly that offset to card_hide_move.
                if (!playableCardNumbers.contains(c.getValue())) {
                    c.getView().animate().translationY(getResources().getDimension(R.dimen.card_no_move)).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator _animation) {
                            super.onAnimationCancel(_animation);
                            _animation.removeListener(this);
                        }

                        @Override
                        public void onAnimationEnd(Animator _animation) {
                            super.onAnimationEnd(_animation);
                        }
                    });
                } else {
                    c.setPlayable(true);
                }
            }
        }
    }

    /**
     * Fades the cancel control out over 300 ms and removes it from the layout at the end; does
     * nothing when it is not visible.
     */
    private void hideCross() {
        if (crossPanel.getVisibility() == View.VISIBLE) {
            crossPanel.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator _animation) {
                    super.onAnimationCancel(_animation);
                    _animation.removeListener(this);
                }

                @Override
                public void onAnimationEnd(Animator _animation) {
                    super.onAnimationEnd(_animation);
                    crossPanel.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Enlarges and enables exactly the pegs in the given list and shrinks and disables all others.
     * The parameter hides the field, hence this.pegs for the full set.
     */
    private void highlightPegs(List<Peg> pegs) {
        for (Peg p : this.pegs) {
            if (pegs.contains(p)) {
                p.getView().animate().scaleX(1.4f).scaleY(1.4f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator _animation) {
                        super.onAnimationCancel(_animation);
                        _animation.removeListener(this);
                    }

                    @Override
                    public void onAnimationEnd(Animator _animation) {
                        super.onAnimationEnd(_animation);
                    }
                });
                p.setSelectable(true);
            } else {
                p.getView().animate().scaleX(1).scaleY(1).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator _animation) {
                        super.onAnimationCancel(_animation);
                        _animation.removeListener(this);
                    }

                    @Override
                    public void onAnimationEnd(Animator _animation) {
                        super.onAnimationEnd(_animation);
                    }
                });
                p.setSelectable(false);
            }
        }
    }

    /**
     * Hides the first 16 entries of handViews; when round 3 starts, these are round one's views.
     */
    private void hideHandViews() {
        for (int i = 0; i < 16; i++) {
            handViews.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Makes the cancel hint appear only on the first showCross of this screen.
     */
    private boolean firstHint = true;

    /**
     * Shows the cancel control, fades it in over 300 ms and brings it to the front.
     */
    private void showCross() {
        crossPanel.setVisibility(View.VISIBLE);
        crossPanel.animate().alpha(0.0f).setDuration(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
            }
        });
        crossPanel.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
            }
        });
        crossPanel.bringToFront();
        if (firstHint) {
            showNotice(R.string.press_x_to_cancel_move, false);
            firstHint = false;
        }
    }

    /**
     * Slides a view to the card_hide_move offset over 200 ms; used to lower both hand cards and
     * choice views.
     */
    private void hideCardDown(View view) {
        view.animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
            }
        });
    }

    /**
     * Opens the ace panel for playedCard. One view shows the ace itself and the other the same
     * suit's eleven, chosen by suit 1 to 4. Each tap builds a new Card with the chosen value,
     * bound to the tapped view, and passes it to handleAceCard with the selected peg.
     */
    private void showAceChoice(final Card playedCard) {
        acePanel.setVisibility(View.VISIBLE);
        aceCard1.setBackgroundResource(playedCard.getImageRes());
        // Suit numbers follow createDeck's (position / 13) + 1; an unknown suit leaves the eleven
        // view unchanged.
        switch (playedCard.getSuit()) {
            case 1:
                aceCard11.setBackgroundResource(R.drawable.clubs_eleven);
                break;
            case 2:
                aceCard11.setBackgroundResource(R.drawable.diamonds_eleven);
                break;
            case 3:
                aceCard11.setBackgroundResource(R.drawable.hearts_eleven);
                break;
            case 4:
                aceCard11.setBackgroundResource(R.drawable.spades_eleven);
                break;
        }
        aceCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both choices need a selected peg; without one, only a hint shows.
                if (selectedIndex != -1) {
                    final Card buttonCard = new Card();
                    buttonCard.setView((ImageView) v);
                    buttonCard.setValue(1);
                    buttonCard.setOwner(playedCard.getOwner());
                    buttonCard.setImageRes(playedCard.getImageRes());
                    buttonCard.setSuit(playedCard.getSuit());
                    Peg p = seats.get(0).getPegs().get(selectedIndex);
                    handleAceCard(buttonCard, p, 1, playedCard);
                } else {
                    showToast(R.string.choos_ball_befor_play);
                }
            }
        });
        aceCard11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedIndex != -1) {
                    final Card buttonCard = new Card();
                    buttonCard.setView((ImageView) v);
                    buttonCard.setValue(11);
                    buttonCard.setOwner(playedCard.getOwner());
                    buttonCard.setImageRes(playedCard.getImageRes());
                    buttonCard.setSuit(playedCard.getSuit());
                    Peg p = seats.get(0).getPegs().get(selectedIndex);
                    handleAceCard(buttonCard, p, 2, playedCard);
                } else {
                    showToast(R.string.choos_ball_befor_play);
                }
            }
        });
    }

    /**
     * Cycles the current seat through 1, 2, 3, 4 and back to 1.
     */
    private void advanceTurn() {
        if (turn.getCurrentPlayer() == 4) {
            turn.setCurrentPlayer(1);
        } else {
            turn.setCurrentPlayer(turn.getCurrentPlayer() + 1);
        }
    }

    private void showToast(final int text) {
        d.a.a.e.b(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The seat that opens rounds 2 and 3, each new round 1 after advanceDealer moves it on, and a
     * redeal from doReshuffle.
     */
    private int dealer = 1;

    private void advanceDealer() {
        if (dealer == 4) {
            dealer = 1;
        } else {
            dealer++;
        }
    }

    /**
     * Looks up the shared views once; the board image is loaded through Glide.
     */
    private void findViews() {
        crossPanel = findViewById(R.id.cross_panel);
        scorePanel = findViewById(R.id.score_panel);
        scoreMovablePanel = findViewById(R.id.score_movable_panel);
        scoreText = findViewById(R.id.score_text);
        scoreMovableText = findViewById(R.id.score_movable_text);
        ringView = findViewById(R.id.ring);
        fireView = findViewById(R.id.fire);
        boardView = findViewById(R.id.jackaroo_board);
        ImageView boardViewImage = findViewById(R.id.jackaroo_board_image);
        Glide.with(this).load(R.drawable.jackaroo_board).into(boardViewImage);
        soundPanel = findViewById(R.id.sound_panel);
        soundImage = findViewById(R.id.sound_image);
        reshuffleFrame = findViewById(R.id.fl_reshuffle);
        reshuffleText = findViewById(R.id.tv_reshuffle);

    }

    /**
     * Created on the main thread along with the activity, so posted turn steps and sounds run
     * there.
     */
    Handler handler = new Handler();

    private void showNotice(int text, boolean shouldWatchAd) {
        d.a.a.e.d(this, text, Toast.LENGTH_SHORT).show();

    }


    private void showWarning(int text) {
        d.a.a.e.f(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the two-tap choice for a king panel card. kingChoice 1 is the bring-out view, with p
     * the off-board peg found by showKingChoice, and kingChoice 2 is the 13 move with the selected
     * peg. With isKing true, findMove picks from findKingMoves for an on-board peg and completes a
     * plain move otherwise.
     */
    private void handleKingCard(Card buttonCard, Peg p, int kingChoice, final Card playedCard) {
        if (buttonCard.getView().getTranslationY() == 0) {
            // p is null when every peg of the seat is on the board, and no move is looked up then.
            if (p != null) {
                kingMove = findMove(buttonCard, p, true);
                if (kingMove != null) {
                    if (kingChoice == 1) {
                        raiseCard(kCard);
                        hideCardDown(kCard13);
                    } else {
                        raiseCard(kCard13);
                        hideCardDown(kCard);
                    }
                } else {
                    if (kingChoice == 1) {
                        YoYo.with(Techniques.Shake).duration(700).playOn(aceCard1);
                    } else {
                        YoYo.with(Techniques.Shake).duration(700).playOn(aceCard11);
                    }
                }
            } else {
                if (kingChoice == 1) {
                    YoYo.with(Techniques.Shake).duration(700).playOn(aceCard1);
                } else {
                    YoYo.with(Techniques.Shake).duration(700).playOn(aceCard11);
                }
            }

        } else {
            selectedCard = null;
            buttonCard.getView().setTranslationY(getResources().getDimension(R.dimen.card_hide_move));
            // The hand king goes on the stored move unchanged; resolveMove then plays it and the
            // panel closes.
            if (kingMove != null) {
                kingMove.setCard(playedCard);
                resolveMove(kingMove, seats.get(0), null);
                ringView.setVisibility(View.GONE);
                kPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the king panel: kCard shows the king and kCard13 the same suit's thirteen image.
     */
    private void showKingChoice(final Card playedCard) {
        kPanel.setVisibility(View.VISIBLE);
        kCard.setBackgroundResource(playedCard.getImageRes());
        switch (playedCard.getSuit()) {
            case 1:
                kCard13.setBackgroundResource(R.drawable.clubs_thirteen);
                break;
            case 2:
                kCard13.setBackgroundResource(R.drawable.diamonds_thirteen);
                break;
            case 3:
                kCard13.setBackgroundResource(R.drawable.hearts_thirteen);
                break;
            case 4:
                kCard13.setBackgroundResource(R.drawable.spades_thirteen);
                break;
        }
        kCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Card buttonCard = new Card();
                buttonCard.setView((ImageView) v);
                buttonCard.setValue(13);
                buttonCard.setOwner(playedCard.getOwner());
                buttonCard.setImageRes(playedCard.getImageRes());
                buttonCard.setSuit(playedCard.getSuit());
                Peg p = null;
                // Picks the last off-board peg in seat order, or null if there is none; the
                // bring-out needs no selected peg.
                for (Peg peg : seats.get(0).getPegs()) {
                    if (!peg.isOnBoard()) {
                        p = peg;
                    }
                }

                handleKingCard(buttonCard, p, 1, playedCard);
            }
        });
        kCard13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedIndex != -1) {
                    final Card buttonCard = new Card();
                    buttonCard.setView((ImageView) v);
                    buttonCard.setValue(13);
                    buttonCard.setOwner(playedCard.getOwner());
                    buttonCard.setImageRes(playedCard.getImageRes());
                    buttonCard.setSuit(playedCard.getSuit());
                    Peg p = seats.get(0).getPegs().get(selectedIndex);
                    handleKingCard(buttonCard, p, 2, playedCard);
                } else {
                    showToast(R.string.choos_ball_befor_play);
                }
            }
        });
    }


    /**
     * Returns an eaten peg to its home view and clears its flags and spot. Pegs already at home
     * (spot above 1000) are left alone. On the player's turn, losing an own or partner peg costs
     * 10 and sending an opponent home gains 10; computer turns do not score.
     */
    private void sendPegHome(Peg peg) {
        if (peg.getSpot() > 1000) {
            return;
        }
        peg.setSelectable(false);
        peg.setOnBoard(false);
        peg.setOnBase(false);
        // The board spot is freed before the peg's spot number changes to its home slot.
        spots.get(peg.getSpot()).setOccupied(false);
        peg.setSpot(peg.getHomeSpot());
        // No target spot is passed, so this jump neither occupies a spot nor schedules a turn.
        animateToSpot(peg.getHomeView(), peg, 5, null);


        // This runs from a landing callback before the delayed advanceTurn, so the current player
        // is still the one who moved.
        if (peg.getSeat() == 1) {
            if (turn.getCurrentPlayer() == 1) {
                showScoreChange(-10, "");
            }
        } else if (peg.getSeat() == 3) {
            if (turn.getCurrentPlayer() == 1) {
                showScoreChange(-10, "");
            }
        } else {
            if (turn.getCurrentPlayer() == 1) {
                showScoreChange(10, "+");
            }
        }
    }

    /**
     * Completes a move for a card and a peg. In advanced mode a king on an on-board peg takes that
     * peg's entry from findKingMoves; every other case fills in the destination through
     * completeMove of the active finder. On success the ring moves to the destination, otherwise
     * the card view shakes. Returns null when no move exists.
     */
    private Move findMove(final Card card, final Peg p, final boolean isKing) {

        Move requiredMove = null;


        final Move request = new Move();
        request.setPeg(p);
        request.setCard(card);
        if (advanced) {
            // findKingMoves lists moves for the whole seat, so the peg's own entry is picked out;
            // if there is none, the result stays null.
            if (isKing && p.isOnBoard()) {
                List<Move> kingMoves = MoveFinder.findKingMoves(card, seats.get(p.getSeat() - 1), spots);
                for (Move m : kingMoves) {
                    if (p.equals(m.getPeg())) {
                        requiredMove = m;
                        break;
                    }
                }
            } else {
                requiredMove = MoveFinder.completeMove(request, spots);
            }
        } else {
            requiredMove = BasicMoveFinder.completeMove(request, spots);
        }

        if (requiredMove != null) {
            // The ring sits on the destination, shifted by the ringEzaha dimension.
            moveRingTo(spots.get(requiredMove.getToSpot()).getView().getX() - getResources().getDimension(R.dimen.ringEzaha), spots.get(requiredMove.getToSpot()).getView().getY() - getResources().getDimension(R.dimen.ringEzaha));
        } else {
            YoYo.with(Techniques.Shake).duration(700).playOn(card.getView());
        }
        return requiredMove;
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Logs a one-time NEW_USER event, clearing the stored flag, and a Start_Game event for every
     * game; both carry the mode.
     */
    private void trackStartGame() {
        Bundle params = new Bundle();

        if (stats.isNewUser()) {
            params.putBoolean("advanced", advanced);
            mFirebaseAnalytics.logEvent("NEW_USER", params);
            stats.setNewUser(false);
        }
        Bundle params2 = new Bundle();
        params2.putBoolean("advanced", advanced);
        mFirebaseAnalytics.logEvent("Start_Game", params2);
    }

    /**
     * Shows a loaded rewarded ad. Without one it requests a load when connected, so a later tap
     * can show it, or asks the player to connect.
     */
    private void offerReshuffleAd() {
        if (rewardedAd != null) {
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d("TAG", "The user earned the reward.");
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();
                    // Each earned reward adds its amount to the reshuffle count; the reshuffle
                    // itself runs in onAdDismissedFullScreenContent.
                    reshuffles += rewardAmount;

                }
            });
        } else {

            // Only a non-zero NetworkUtil status triggers a load.
            if (NetworkUtil.getConnectivityStatus(PlayOneScreenActivity.this) != 0) {
                loadAd();
            } else {
                showNotice(R.string.connect_to_the_internet_to_watch_ad, true);
            }

            Log.d("TAG", "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * The delayed shuffle sound, kept so doReshuffle can cancel it.
     */
    private Runnable soundRunnable;

    /**
     * Starts the visual move for a main move. With animation, the peg leaves its current spot and
     * walks the move's path step by step. Without animation, the peg jumps to the destination, and
     * the landing occupies the spot and schedules the next turn. isBeingEaten is passed on as
     * animatePegAlong's shouldProcessNextTurn.
     */
    private void animateMoveStep(Move m, boolean isBeingEaten, boolean dontDoAnimation) {

        BoardSpot spot = spots.get(m.getToSpot());
        Peg p = m.getPeg();
        // A view's animator reports every end to its latest listener, so a highlight scale still
        // running on the peg would end a step early: finish it at scale 1 before the move starts.
        p.getView().animate().cancel();
        p.getView().setScaleX(1f);
        p.getView().setScaleY(1f);


        if (!dontDoAnimation) {
            // Freed here, before the caller updates the peg's spot number, so it is the old spot
            // that empties.
            spots.get(p.getSpot()).setOccupied(false);
            animatePegAlong(p, m.getPath(), 0, m.isCutting(), isBeingEaten);
        } else {
            animateToSpot(spot.getView(), p, 7, !dontDoAnimation ? null : spot);
        }
    }

    /**
     * Moves the ring to (x, y) minus 1 dp and shows it. A hidden ring jumps there with duration 0;
     * a visible one glides for 500 ms.
     */
    private void moveRingTo(float x, float y) {
        ringView.animate().x(x - getResources().getDimension(R.dimen._1dp)).y(y - getResources().getDimension(R.dimen._1dp)).setDuration(ringView.getVisibility() == View.GONE ? 0 : 500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
            }
        });
        ringView.setVisibility(View.VISIBLE);
    }

    /**
     * The second-move counterpart of animateMoveStep. A walk uses animatePegSimple, which eats
     * only at the last spot, while isBeingEaten or no animation makes the peg jump with the spot
     * as its target.
     */
    private void animateMoveSimple(Move m, boolean isBeingEaten, boolean dontDoAnimation) {

        BoardSpot spot = spots.get(m.getToSpot());
        Peg p = m.getPeg();
        // A view's animator reports every end to its latest listener, so a highlight scale still
        // running on the peg would end a step early: finish it at scale 1 before the move starts.
        p.getView().animate().cancel();
        p.getView().setScaleX(1f);
        p.getView().setScaleY(1f);


        if (isBeingEaten || dontDoAnimation) {
            animateToSpot(spot.getView(), p, 7, !dontDoAnimation ? null : spot);
        } else {
            spots.get(p.getSpot()).setOccupied(false);
            animatePegSimple(p, m.getPath(), 0);
        }
    }

    /**
     * Slides a view to the card_show_move offset over 200 ms to mark it as chosen.
     */
    private void raiseCard(View view) {
        view.animate().translationY(getResources().getDimension(R.dimen.card_show_move)).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
            }
        });
    }

    /**
     * Walks peg p through spotsToAnimate one spot per call, recursing from each step's end, at 190
     * ms per step or 10 ms while paused. A cutting move sends home every peg it passes; otherwise
     * only a peg on the final spot is sent home. The last step occupies the spot, schedules the
     * next turn and opens the end screen when gameOver is set.
     */
    private void animatePegAlong(final Peg p, final List<BoardSpot> spotsToAnimate, final int position, final boolean isCut, final boolean shouldProcessNextTurn) {
        final BoardSpot nextSpot = spotsToAnimate.get(position);
        float x = nextSpot.getView().getX() - getResources().getDimension(R.dimen.ballXMove);
        float y = nextSpot.getView().getY() - getResources().getDimension(R.dimen.ballYMove);
        p.getView().bringToFront();
        p.getView().animate().x(x).y(y).setDuration(paused ? 10 : 190).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
                // When cutting, every occupied spot on the way loses its peg, the last one
                // included.
                if (isCut && nextSpot.isOccupied()) {
                    sendPegHome(nextSpot.getPeg());
                }
                playSound(ballMoveSound);
                if (position != spotsToAnimate.size() - 1) {

                    animatePegAlong(p, spotsToAnimate, position + 1, isCut, shouldProcessNextTurn);

                } else {
                    // Without cutting, only the landing spot eats.
                    if (!isCut && nextSpot.isOccupied()) {
                        sendPegHome(nextSpot.getPeg());
                    }
                }
                if (position == spotsToAnimate.size() - 1) {
                    nextSpot.setOccupied(true);
                    nextSpot.setPeg(p);
                    clearOtherSpots(p, nextSpot.getIndex());
                    // For a seven's first part, shouldProcessNextTurn is true and the turn is
                    // scheduled only for a path of at least 4 spots. The second part schedules the
                    // same way, so with parts of 3 and 4 spots only the 4-spot part schedules.
                    if (shouldProcessNextTurn) {
                        if (spotsToAnimate.size() >= 4) {
                            scheduleNextTurn(false);
                        }
                    } else {
                        scheduleNextTurn(false);
                    }


                    // gameOver was set during executeMove, before this landing, so the end screen
                    // opens once the finishing peg arrives.
                    if (gameOver) {
                        Intent i = new Intent(PlayOneScreenActivity.this, EndScreenActivity.class);
                        i.putExtra("win", won);
                        i.putExtra("advance", true);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);

                        Bundle params = new Bundle();
                        params.putBoolean("End_Advance", true);
                        params.putBoolean("win", won);
                        params.putBoolean("advanced", advanced);
                        mFirebaseAnalytics.logEvent("END_Game", params);
                    }

                }
            }
        });
    }

    /**
     * Reshuffles left. It starts at 2, drops by one in doReshuffle and grows by each ad reward.
     */
    private int reshuffles = 2;

    /**
     * Checks a seven split for peg p. The first part (sevenCard's value, 1 to 7) must be playable
     * by p. Unless it is the full 7, the remaining 7 − value steps must be playable by at least
     * one other of the player's pegs in play. Returns a move for p that lists every possible
     * second move, the plain move for a full 7, or null after a shake.
     */
    private Move findSevenMove(Card sevenCard, Peg p, Card playCard) {
        final List<Peg> pegsList = seats.get(0).getPegs();

        List<Move> sevenMoves = new ArrayList<>();
        List<Peg> pegsInPlay = new ArrayList<>();
        for (int i = 0; i < pegsList.size(); i++) {
            if (pegsList.get(i).isOnBoard() && !pegsList.get(i).isFinished()) {
                pegsInPlay.add(pegsList.get(i));
            }
        }

        Move sevenRequest = new Move();
        sevenRequest.setPeg(p);

        // The finder gets its own Card carrying the part's value, so the hand seven keeps its
        // value while the split is checked.
        Card buttonCard = new Card();
        buttonCard.setView(sevenCard.getView());
        buttonCard.setOwner(sevenCard.getOwner());
        buttonCard.setSuit(sevenCard.getSuit());
        buttonCard.setImageRes(sevenCard.getImageRes());
        buttonCard.setValue(sevenCard.getValue());
        sevenRequest.setSplit(true);
        sevenRequest.setCard(buttonCard);

        Move sevenMove;
        if (advanced) {
            sevenMove = MoveFinder.completeMove(sevenRequest, spots);
        } else {
            sevenMove = BasicMoveFinder.completeMove(sevenRequest, spots);
        }
        // A full 7 on one peg needs no second part, so the finder's move is returned as it is.
        if (sevenCard.getValue() == 7 && sevenMove != null) {
            moveRingTo(spots.get(sevenMove.getToSpot()).getView().getX() - getResources().getDimension(R.dimen.ringEzaha), spots.get(sevenMove.getToSpot()).getView().getY() - getResources().getDimension(R.dimen.ringEzaha));

            return sevenMove;
        } else {
            if (sevenMove != null) {
                if (7 - sevenCard.getValue() != 0) {
                    // the remaining steps of the seven must fit another peg
                    for (int j = 0; j < pegsInPlay.size(); j++) {
                        // Other pegs are told apart by index, within the player's seat.
                        if (pegsInPlay.get(j).getIndex() != sevenMove.getPeg().getIndex()) {


                            final Move m = new Move();
                            m.setPeg(pegsInPlay.get(j));
                            Card otherCard = new Card();
                            otherCard.setView(sevenCard.getView());
                            otherCard.setOwner(sevenCard.getOwner());
                            otherCard.setSuit(sevenCard.getSuit());
                            otherCard.setImageRes(sevenCard.getImageRes());
                            // The second part: with a first part of 3, each other peg is tried
                            // with 4 steps.
                            otherCard.setValue(7 - sevenCard.getValue());
                            m.setSplit(true);
                            m.setCard(otherCard);

                            Move sevenMove2 = null;
                            if (advanced) {
                                sevenMove2 = MoveFinder.completeMove(m, spots);
                            } else {
                                sevenMove2 = BasicMoveFinder.completeMove(m, spots);
                            }
                            if (sevenMove2 != null) {
                                sevenMoves.add(sevenMove2);
                            }
                        }
                    }
                } else {
                    sevenRequest.setSplit(false);
                }
            } else {
                YoYo.with(Techniques.Shake).duration(700).playOn(sevenCard.getView());
                return null;
            }
        }

        // No other peg can take the rest, so this part is refused.
        if (sevenMoves.size() == 0) {

            YoYo.with(Techniques.Shake).duration(700).playOn(sevenCard.getView());
            return null;
        } else {
            moveRingTo(spots.get(sevenMove.getToSpot()).getView().getX() - getResources().getDimension(R.dimen.ringEzaha), spots.get(sevenMove.getToSpot()).getView().getY() - getResources().getDimension(R.dimen.ringEzaha));
            // The result copies the first part's destination, path, eaten peg and target type, and
            // carries every possible second move; handleSevenCard then picks one or asks the
            // player.
            Move finalSevenMove = new Move();
            finalSevenMove.setPeg(p);

            finalSevenMove.setToSpot(sevenMove.getToSpot());
            finalSevenMove.setPath(sevenMove.getPath());
            finalSevenMove.setEatenPeg(sevenMove.getEatenPeg());
            finalSevenMove.setTargetType(sevenMove.getTargetType());

            // The hand seven now holds the part's value; closing the panel or calling replay sets
            // it back to 7.
            playCard.setValue(sevenCard.getValue());

            finalSevenMove.setCard(playCard);
            finalSevenMove.setSecondMoves(sevenMoves);

            return finalSevenMove;
        }
    }

    /**
     * Walks a second move's peg through its path like animatePegAlong, but eats only at the last
     * spot and schedules the next turn only for a path of at least 4 spots.
     */
    private void animatePegSimple(final Peg p, final List<BoardSpot> spotsToAnimate, final int position) {
        final BoardSpot nextSpot = spotsToAnimate.get(position);
        float x = nextSpot.getView().getX() - getResources().getDimension(R.dimen.ballXMove);
        float y = nextSpot.getView().getY() - getResources().getDimension(R.dimen.ballYMove);

        p.getView().bringToFront();
        p.getView().animate().x(x).y(y).setDuration(paused ? 10 : 190).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
                playSound(ballMoveSound);
                if (position != spotsToAnimate.size() - 1) {
                    animatePegSimple(p, spotsToAnimate, position + 1);
                } else {
                    if (nextSpot.isOccupied()) {
                        sendPegHome(nextSpot.getPeg());
                    }
                    nextSpot.setOccupied(true);
                    nextSpot.setPeg(p);
                    clearOtherSpots(p, nextSpot.getIndex());
                    if (spotsToAnimate.size() >= 4) {
                        scheduleNextTurn(false);
                    }
                }
            }
        });
    }

    private Move sevenMove;
    private Move aceMove;

    /**
     * Opens the seven panel. The seven view shows the hand card, and the six others show the same
     * suit's ace to six, chosen by suit 1 to 4. Tapping slot i asks handleSevenCard for a split
     * whose first part is i + 1.
     */
    private void showSevenChoice(final Card card) {

        sevenPanel.setVisibility(View.VISIBLE);
        sevenCard7.setBackgroundResource(card.getImageRes());
        switch (card.getSuit()) {
            case 1:
                sevenCard6.setBackgroundResource(R.drawable.clubs_six);
                sevenCard5.setBackgroundResource(R.drawable.clubs_five);
                sevenCard4.setBackgroundResource(R.drawable.clubs_four);
                sevenCard3.setBackgroundResource(R.drawable.clubs_three);
                sevenCard2.setBackgroundResource(R.drawable.clubs_two);
                sevenCard1.setBackgroundResource(R.drawable.clubs_ace);
                break;
            case 2:
                sevenCard6.setBackgroundResource(R.drawable.diamonds_six);
                sevenCard5.setBackgroundResource(R.drawable.diamonds_five);
                sevenCard4.setBackgroundResource(R.drawable.diamonds_four);
                sevenCard3.setBackgroundResource(R.drawable.diamonds_three);
                sevenCard2.setBackgroundResource(R.drawable.diamonds_two);
                sevenCard1.setBackgroundResource(R.drawable.diamonds_ace);
                break;
            case 3:
                sevenCard6.setBackgroundResource(R.drawable.hearts_six);
                sevenCard5.setBackgroundResource(R.drawable.hearts_five);
                sevenCard4.setBackgroundResource(R.drawable.hearts_four);
                sevenCard3.setBackgroundResource(R.drawable.hearts_three);
                sevenCard2.setBackgroundResource(R.drawable.hearts_two);
                sevenCard1.setBackgroundResource(R.drawable.hearts_ace);
                break;
            case 4:
                sevenCard6.setBackgroundResource(R.drawable.spades_six);
                sevenCard5.setBackgroundResource(R.drawable.spades_five);
                sevenCard4.setBackgroundResource(R.drawable.spades_four);
                sevenCard3.setBackgroundResource(R.drawable.spades_three);
                sevenCard2.setBackgroundResource(R.drawable.spades_two);
                sevenCard1.setBackgroundResource(R.drawable.spades_ace);
                break;
        }
        for (int i = 0; i < sevenCards.size(); i++) {
            final int slot = i;
            sevenCards.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Card buttonCard = new Card();
                    buttonCard.setView((ImageView) v);
                    buttonCard.setValue(slot + 1);
                    buttonCard.setOwner(card.getOwner());
                    buttonCard.setImageRes(card.getImageRes());
                    buttonCard.setSuit(card.getSuit());

                    if (selectedIndex != -1) {
                        Peg p = seats.get(0).getPegs().get(selectedIndex);
                        handleSevenCard(buttonCard, p, slot, card);
                    } else {
                        showToast(R.string.choos_ball_befor_play);
                    }
                }
            });
        }
    }

    /**
     * Jumps a peg's view to a spot's view in 400 ms, offset by the ball dimensions. With a target
     * spot, the landing sends any different occupant home, occupies the spot, clears the player's
     * highlights and schedules the next turn. Without a target it only moves the view.
     */
    private void animateToSpot(View view, final Peg peg, int speed, final BoardSpot targetSpot) {
        float x = view.getX() - getResources().getDimension(R.dimen.ballXMove);
        float y = view.getY() - getResources().getDimension(R.dimen.ballYMove);
        if (targetSpot != null) {
            peg.getView().bringToFront();
        }
        peg.getView().animate().x(x).y(y).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
                if (targetSpot != null) {
                    // When the spot already records this same peg, it is left in place rather than
                    // sent home.
                    if (targetSpot.isOccupied() && !targetSpot.getPeg().equals(peg)) {
                        sendPegHome(targetSpot.getPeg());
                    }
                    targetSpot.setOccupied(true);
                    targetSpot.setPeg(peg);
                    clearOtherSpots(peg, targetSpot.getIndex());
                    clearPendingHighlight();
                    scheduleNextTurn(false);
                }
                playSound(ballMoveSound);
            }
        });
    }

    /**
     * Opens the ten panel. tenCard needs a selected peg and goes through handleTenCard as a 10
     * move; preventNextText needs no peg and becomes the burn.
     */
    private void showTenChoice(final Card playedCard) {
        tenPanel.setVisibility(View.VISIBLE);
        tenCard.setBackgroundResource(playedCard.getImageRes());
        tenCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedIndex != -1) {
                    final Card buttonCard = new Card();
                    buttonCard.setView((ImageView) v);
                    buttonCard.setValue(10);
                    buttonCard.setOwner(playedCard.getOwner());
                    buttonCard.setImageRes(playedCard.getImageRes());
                    buttonCard.setSuit(playedCard.getSuit());
                    Peg p = seats.get(0).getPegs().get(selectedIndex);
                    handleTenCard(buttonCard, p, 1, playedCard);
                } else {
                    showToast(R.string.choos_ball_befor_play);
                }
            }
        });
        preventNextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Card buttonCard = new Card();
                handleTenCard(buttonCard, null, 2, playedCard);
            }
        });
    }

    /**
     * Plays a loaded sound when sound is on and the screen is not paused, scaled by the music
     * stream volume. The shuffle sound waits 200 ms, so doReshuffle can still cancel it.
     */
    private void playSound(final int which) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Relative volume: a stream level of 6 out of 15 gives 0.4 on both channels.
        final float volume = actualVolume / maxVolume;

        if (stats.isSoundOn() && !paused) {
            if (which == shuffleSound) {
                soundRunnable = new Runnable() {
                    @Override
                    public void run() {
                        soundPool.play(which, volume, volume, 1, 0, 1f);
                        Log.e("Test", "Played sound");
                    }
                };
                handler.postDelayed(soundRunnable, 200);
            } else {
                soundPool.play(which, volume, volume, 1, 0, 1f);
                Log.e("Test", "Played sound");
            }
        }
    }

    /**
     * One step of the turn loop, run after a deal animation, from scheduleNextTurn's runnable and
     * from onResume. When every dealt card has been played, it starts the next round. Otherwise a
     * computer seat plays its best move or discards, or the player's turn is prepared. While
     * paused, it only records that the loop stopped.
     */
    private void nextTurnStep() {
        // A call while paused leaves turnStopped true, so onResume knows to call this again.
        turnStopped = paused;
        clearPendingHighlight();
        // The unplayed cards across all four seats decide whether the round is over.
        List<Card> deckCardsLeft = new ArrayList<>();
        for (Seat seat : seats) {
            for (Card c : seat.getCards()) {
                if (!c.isPlayed()) {
                    deckCardsLeft.add(c);
                }
            }
        }
        if (!paused) {
            final Seat seat = seats.get(turn.getCurrentPlayer() - 1);

            // A round ends only when no card is left unplayed and at least one resolveMove has run
            // since the last deal. Each round change snapshots pegs and seats before dealing, so a
            // reshuffle can return to this point; the deal animation's end then calls this method
            // again to begin the round.
            if (deckCardsLeft.size() == 0 && turn.getRound() == 1 && !needsDeal) {
                turn.setRound(2);
                setupCardViews();
                copyPegs();
                copySeats();
                dealRound();
                // The dealer starts rounds 2 and 3.
                turn.setCurrentPlayer(dealer);
                needsDeal = true;
            } else if (deckCardsLeft.size() == 0 && turn.getRound() == 2 && !needsDeal) {
                turn.setRound(3);
                setupCardViews();
                copyPegs();
                copySeats();
                dealRound();
                hideHandViews();
                turn.setCurrentPlayer(dealer);
                needsDeal = true;
            } else if (deckCardsLeft.size() == 0 && turn.getRound() == 3 && !needsDeal) {
                // After round 3 the hand views are reset, the deck is refilled and the dealer role
                // moves on, so with dealer 1 the new round 1 goes to seat 2.
                turn.setRound(1);
                resetHandCards();
                createDeck();
                setupCardViews();
                copyPegs();
                copySeats();
                dealRound();
                advanceDealer();
                turn.setCurrentPlayer(dealer);
                needsDeal = true;
            } else {

                List<Card> seatCardsLeft = new ArrayList<>();
                for (int j = 0; j < seat.getCards().size(); j++) {
                    if (!seat.getCards().get(j).isPlayed()) {
                        seatCardsLeft.add(seat.getCards().get(j));
                    }
                }

                // Computer seats play at once; a seat with no cards left is skipped after 10 ms.
                if (turn.getCurrentPlayer() != 1) {
                    if (seatCardsLeft.size() > 0) {
                        // A seat burned by a ten discards its lowest card instead of moving.
                        if (!passing) {
                            Move aiMove = null;

                            if (advanced) {
                                aiMove = MoveFinder.findBestMove(turn.getCurrentPlayer(), turn, seats, pegs, spots);
                            } else {
                                aiMove = BasicMoveFinder.findBestMove(turn.getCurrentPlayer(), seats, pegs, spots);
                            }
                            resolveMove(aiMove, seat, null);
                        } else {
                            resolveMove(null, seat, null);
                        }
                    } else {
                        scheduleNextTurn(true);
                    }
                } else {
                    if (seatCardsLeft.size() > 0) {
                        showNotice(R.string.now_your_turn, false);
                        // Highlighting is skipped while the player must discard.
                        if (turn.getCurrentPlayer() == 1 && !noMovesPending && !passing) {
                            highlightMovablePegs(seat);
                        }
                    } else {
                        scheduleNextTurn(true);
                    }
                }
            }
        }
        // Re-opens scheduleNextTurn's gate for the player's turn.
        nextTurnReady = true;
    }

    /**
     * True just after a deal and cleared by resolveMove, so a round cannot end until some move or
     * discard follows the deal.
     */
    private boolean needsDeal = true;
    /**
     * Gate for scheduleNextTurn on the player's turn: only the first request after a turn step
     * goes through.
     */
    private boolean nextTurnReady = true;

    /**
     * Deals the current round's cards to all four seats and starts the deal animation, whose end
     * calls nextTurnStep; turn and cardViews must already be set up for the round.
     */
    private void dealRound() {

        turn.clearPlayedCards();
        turn.clearDealtCards();
        for (int i = 0; i < 4; i++) {
            List<Card> dealtCards = dealCards(i + 1);
            seats.get(i).setCards(dealtCards);
            turn.addDealtCards(dealtCards);
        }
        playSound(shuffleSound);
        animateAllSeats();
    }


    /**
     * Records each round-one card view's laid-out position once, in id order, and turns views left
     * INVISIBLE into GONE; each listener removes itself after the first layout.
     */
    private void setupGlobalLayoutListeners() {
        for (Integer id : BoardLayout.roundOneCardIds) {
            final ImageView cardView = findViewById(id);
            cardView.getViewTreeObserver().
                    addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            xPositions.add(cardView.getX());
                            yPositions.add(cardView.getY());
                            if (cardView.getVisibility() == View.INVISIBLE) {
                                cardView.setVisibility(View.GONE);
                            }
                            cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }

    }

    /**
     * Plays a chosen move for the seat, or handles the seat having none. With a null move it
     * either burns the whole hand when nothing at all can move, makes a computer seat discard one
     * card (the given one or its lowest), or puts the player into discard mode. With a move it
     * plays the card and runs a swap, a split with its optional second move, a burn on the next
     * seat, or a plain peg move.
     */
    private void resolveMove(Move move, Seat seat, Card card) {
        needsDeal = false;
        if (move == null) {
            // Pegs that could still be moved: those on the board and not marked by setSafe.
            List<Peg> movablePegs = new ArrayList<>();
            for (int i = 0; i < seat.getPegs().size(); i++) {
                if (seat.getPegs().get(i).isOnBoard() && !seat.getPegs().get(i).isSafe()) {
                    movablePegs.add(seat.getPegs().get(i));
                }
            }
            boolean partnerHasCards = false;
            // The partner's cards count only when this seat is already playing the partner's pegs.
            if (seat.getPegs().get(0).getSeat() == seat.getPartner()) {
                for (Card partnerCard : seats.get(seat.getPartner() - 1).getCards()) {
                    if (!partnerCard.isPlayed()) {
                        partnerHasCards = true;
                        break;
                    }
                }
            }
            // When nothing can move and no partner play is possible, every unplayed card is
            // discarded.
            if (movablePegs.size() <= 0 && !passing && !partnerHasCards && !canPlayOnSeat(seat)) {
                // nothing can move: burn the whole hand
                boolean firstCard = true;
                for (int i = 0; i < seat.getCards().size(); i++) {
                    if (!seat.getCards().get(i).isPlayed()) {
                        // Only the first discard schedules the next turn, so a burned hand
                        // advances the turn once; the sound plays once after the loop.
                        playCard(seat.getCards().get(i).getView(), firstCard, false, false);
                        seat.getCards().get(i).setPlayed(true);
                        firstCard = false;
                    }
                }
                playSound(cardMoveSound);
            } else if (seat.getNumber() != 1) {
                // A computer seat discards the given card or its lowest one. endTurn true lets
                // that card's landing schedule the next turn, and any burn on this seat is now
                // used up.
                if (card == null) {
                    card = findLowestCard(seat);
                }
                playCard(card.getView(), false, true, true);
                card.setPlayed(true);
                passing = false;
            } else {
                // The player waits for a card tap, which onCardClicked turns into a discard.
                noMovesPending = true;
                showWarning(R.string.no_moves_purn_card);
            }
        } else {
            if (move.isSwap()) {
                playCard(move.getCard().getView(), false, false, true);
                // swapPegs schedules the next turn itself.
                swapPegs(move);
            } else if (move.isSplit()) {
                playCard(move.getCard().getView(), false, false, true);
                // For each part, executeMove starts the animation and applyMove settles the flags,
                // first part then second.
                executeMove(move);
                applyMove(move);
                if (move.getSecondMove() != null) {
                    executeSecondMove(move.getSecondMove());
                    applyMove(move.getSecondMove());
                }
                choosingOther = false;
            } else if (move.isBurnNext()) {
                // A burn ends the turn when the card lands and makes the next seat discard.
                playCard(move.getCard().getView(), false, true, true);
                passing = true;
            } else if (move.getPeg() != null) {
                // playCard does not end the turn here; the peg's landing does.
                playCard(move.getCard().getView(), false, false, true);
                executeMove(move);
                applyMove(move);
            }
            // After the player's peg move, the selection is cleared for the next turn.
            if (seat.getNumber() == 1 && move.getPeg() != null) {
                clearSelection(move.getPeg());
            }
        }
    }

    /**
     * Runs the two-tap choice on the ten panel. tenChoice 1 moves the selected peg 10 steps
     * through findMove; tenChoice 2 is the burn, which needs no peg and sets burn target 2.
     */
    private void handleTenCard(Card buttonCard, Peg p, int tenChoice, Card playedCard) {
        // Whether this is a first or a confirming tap depends on whether the tapped view's
        // translation is still 0.
        if ((tenChoice == 1 ? tenCard : preventNextText).getTranslationY() == 0) {
            if (tenChoice == 1) {
                tenMove = findMove(buttonCard, p, false);
                if (tenMove != null) {
                    raiseCard(tenCard);
                    hideCardDown(preventNextText);
                } else {
                    YoYo.with(Techniques.Shake).duration(700).playOn(aceCard1);
                }
            } else {
                raiseCard(preventNextText);
                hideCardDown(tenCard);
                // A burn moves no peg, so the destination ring is hidden.
                if (ringView.getVisibility() == View.VISIBLE) {
                    ringView.setVisibility(View.GONE);
                }
            }
        } else {
            selectedCard = null;
            (tenChoice == 1 ? tenCard : preventNextText).setTranslationY(getResources().getDimension(R.dimen.card_hide_move));
            if (tenChoice == 1) {
                if (tenMove != null) {
                    playedCard.setValue(10);
                    tenMove.setCard(playedCard);
                }
                // A missing move reaches resolveMove as null, which takes the no-move path.
                resolveMove(tenMove, seats.get(0), null);
                ringView.setVisibility(View.GONE);
                tenPanel.setVisibility(View.GONE);
            } else {
                // The burn plays the hand ten with no peg; resolveMove then sets passing so the
                // next seat discards.
                tenMove = new Move();
                tenMove.setCard(playedCard);
                tenMove.setBurnNext(true);
                tenMove.setBurnTarget(2);
                resolveMove(tenMove, seats.get(0), null);
                ringView.setVisibility(View.GONE);
                tenPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies a peg move to the model and starts its animation; resolveMove calls it for the first
     * part of a split and for every plain move. An ordinary move updates the base flag, spot,
     * finished flag, steps left and home-lane state. A bring-out places the peg on its base with
     * 75 steps left.
     */
    private void executeMove(Move move) {
        Peg peg = move.getPeg();
        int toSpot = move.getToSpot();
        int fromSpot = peg.getSpot();
        if (!move.isBringOut()) {
            peg.setOnBase(false);
            // The source spot is freed before the animation starts and before setSpot runs.
            spots.get(peg.getSpot()).setOccupied(false);
            BoardSpot spot = spots.get(toSpot);
            // This runs before setSpot because animateMoveStep reads the peg's current spot to
            // free it. A non-null second move marks a split's first part, which changes when the
            // walk schedules the turn (see animatePegAlong).
            animateMoveStep(move, move.getSecondMove() != null, false);
            peg.setSpotView(spot.getView());
            if (toSpot == peg.getBaseSpot()) {
                peg.setOnBase(true);
            }
            peg.setSpot(toSpot);
            if (move.getTargetType() == 2) {
                peg.setFinished(true);
            }
            peg.setSelected(false);
            // stepsToHome counts down on forward moves and wraps at the 76-spot ring. A 4 that is
            // not part of a split moves backward, so it adds. For example, 74 + 4 gives 2 (mod 76),
            // and 3 − 5 gives 74.
            if (!peg.isSafe()) {
                if (move.getCard().getValue() == 4 && !move.isSplit()) {
                    peg.setStepsToHome((peg.getStepsToHome() + move.getCard().getValue()) % 76);
                } else if (peg.getStepsToHome() - move.getCard().getValue() <= 0) {
                    peg.setStepsToHome(peg.getStepsToHome() - move.getCard().getValue() + 76);
                } else {
                    peg.setStepsToHome(peg.getStepsToHome() - move.getCard().getValue());
                }
            } else {
                peg.setStepsToHome(0);
            }
            Seat seat = seats.get(peg.getSeat() - 1);
            // The home lane is the four spots ending at lastSafeSpot, 92 to 95 for seat 1. A peg
            // is finished when every deeper lane spot is already occupied; otherwise it is only
            // marked with setSafe.
            if (toSpot >= peg.getLastSafeSpot() - 3 && toSpot <= peg.getLastSafeSpot()) {
                int lastSpot = peg.getLastSafeSpot();
                if (move.getToSpot() == lastSpot) {
                    peg.setFinished(true);
                    peg.setSafe(true);
                    // The bonus goes only to seat 1's own pegs entering from the ring (fromSpot up
                    // to 75).
                    if (seat.getNumber() != 2 && seat.getNumber() != 4 && seat.getNumber() == 1 && fromSpot <= 75) {
                        showScoreChange(5, "+");
                    }
                } else {
                    int secondSpot = lastSpot - 1;
                    // For seat 1, reaching 94 finishes the peg only when 95 is occupied.
                    if (move.getToSpot() == secondSpot && spots.get(lastSpot).isOccupied()) {
                        peg.setFinished(true);
                        peg.setSafe(true);
                        if (seat.getNumber() != 2 && seat.getNumber() != 4 && seat.getNumber() == 1 && fromSpot <= 75) {
                            showScoreChange(5, "+");
                        }
                    } else {
                        int thirdSpot = lastSpot - 2;
                        if (move.getToSpot() == thirdSpot && spots.get(secondSpot).isOccupied() && spots.get(lastSpot).isOccupied()) {
                            peg.setFinished(true);
                            peg.setSafe(true);
                            if (seat.getNumber() != 2 && seat.getNumber() != 4 && seat.getNumber() == 1 && fromSpot <= 75) {
                                showScoreChange(5, "+");
                            }
                        } else if (move.getToSpot() == lastSpot - 3 && spots.get(thirdSpot).isOccupied() && spots.get(secondSpot).isOccupied() && spots.get(lastSpot).isOccupied()) {
                            // all four pegs of this seat are home
                            peg.setFinished(true);
                            peg.setSafe(true);
                            if (seat.getNumber() != 2 && seat.getNumber() != 4 && seat.getNumber() == 1 && fromSpot <= 75) {
                                showScoreChange(5, "+");
                            }
                            // awardHomeBonus then switches the seat to its partner's pegs or ends
                            // the game.
                            awardHomeBonus(peg);
                        } else {
                            peg.setSafe(true);
                        }
                    }
                }
            }
        } else {
            // On a bring-out the peg stands on its base with 75 steps left, the value
            // stepsToHome(1, 1) gives for seat 1.
            BoardSpot spot = spots.get(toSpot);
            animateMoveStep(move, false, true);
            peg.setOnBase(true);
            peg.setOnBoard(true);
            peg.setSelected(false);
            peg.setSpot(toSpot);
            peg.setStepsToHome(75);
            peg.setSpotView(spot.getView());
        }
    }

    /**
     * The same model update as executeMove, for a split's second move; the walk uses
     * animateMoveSimple, which eats only at the last spot.
     */
    private void executeSecondMove(Move move) {
        Peg peg = move.getPeg();
        int toSpot = move.getToSpot();
        int fromSpot = peg.getSpot();
        if (!move.isBringOut()) {
            peg.setOnBase(false);
            spots.get(peg.getSpot()).setOccupied(false);
            BoardSpot spot = spots.get(toSpot);
            animateMoveSimple(move, false, false);
            peg.setSpotView(spot.getView());
            if (toSpot == peg.getBaseSpot()) {
                peg.setOnBase(true);
            }
            peg.setSpot(toSpot);
            if (move.getTargetType() == 2) {
                peg.setFinished(true);
            }
            peg.setSelected(false);
            if (!peg.isSafe()) {
                if (move.getCard().getValue() == 4 && !move.isSplit()) {
                    peg.setStepsToHome((peg.getStepsToHome() + move.getCard().getValue()) % 76);
                } else if (peg.getStepsToHome() - move.getCard().getValue() <= 0) {
                    peg.setStepsToHome(peg.getStepsToHome() - move.getCard().getValue() + 76);
                } else {
                    peg.setStepsToHome(peg.getStepsToHome() - move.getCard().getValue());
                }
            } else {
                peg.setStepsToHome(0);
            }
            Seat seat = seats.get(peg.getSeat() - 1);
            // The same home-lane rule as in executeMove.
            if (toSpot >= peg.getLastSafeSpot() - 3 && toSpot <= peg.getLastSafeSpot()) {
                int lastSpot = peg.getLastSafeSpot();
                if (move.getToSpot() == lastSpot) {
                    peg.setFinished(true);
                    peg.setSafe(true);
                    if (seat.getNumber() != 2 && seat.getNumber() != 4 && seat.getNumber() == 1 && fromSpot <= 75) {
                        showScoreChange(5, "+");
                    }
                } else {
                    int secondSpot = lastSpot - 1;
                    if (move.getToSpot() == secondSpot && spots.get(lastSpot).isOccupied()) {
                        peg.setFinished(true);
                        peg.setSafe(true);
                        if (seat.getNumber() != 2 && seat.getNumber() != 4 && seat.getNumber() == 1 && fromSpot <= 75) {
                            showScoreChange(5, "+");
                        }
                    } else {
                        int thirdSpot = lastSpot - 2;
                        if (move.getToSpot() == thirdSpot && spots.get(secondSpot).isOccupied() && spots.get(lastSpot).isOccupied()) {
                            peg.setFinished(true);
                            peg.setSafe(true);
                            if (seat.getNumber() != 2 && seat.getNumber() != 4 && seat.getNumber() == 1 && fromSpot <= 75) {
                                showScoreChange(5, "+");
                            }
                        } else if (move.getToSpot() == lastSpot - 3 && spots.get(thirdSpot).isOccupied() && spots.get(secondSpot).isOccupied() && spots.get(lastSpot).isOccupied()) {
                            // all four pegs of this seat are home
                            peg.setFinished(true);
                            peg.setSafe(true);
                            if (seat.getNumber() != 2 && seat.getNumber() != 4 && seat.getNumber() == 1 && fromSpot <= 75) {
                                showScoreChange(5, "+");
                            }
                            awardHomeBonus(peg);
                        } else {
                            peg.setSafe(true);
                        }
                    }
                }
            }
        } else {
            BoardSpot spot = spots.get(toSpot);
            animateMoveSimple(move, false, true);
            peg.setOnBase(true);
            peg.setOnBoard(true);
            peg.setSelected(false);
            peg.setSpot(toSpot);
            peg.setStepsToHome(75);
            peg.setSpotView(spot.getView());
        }
    }

    /**
     * Flies a card view to a random point around the discard area on the board and marks the card
     * played. With endTurn or firstDiscard set, the landing schedules the next turn. It also drops
     * the player's lowered cards to the hidden offset and hides the cancel control.
     */
    private void playCard(ImageView cardImage, final boolean firstDiscard, final boolean endTurn, boolean withSound) {
        // Blocks card taps until the next turn's runnable clears the flag.
        moving = true;
        Card card = (Card) cardImage.getTag();
        turn.addPlayedCard(card);
        card.setPlayed(true);
        // Computer cards show their face only once played.
        if (card.getOwner() != 1) {
            cardImage.setBackgroundResource(card.getImageRes());
        }
        cardImage.bringToFront();
        Random random = new Random();
        // Random spread: an x offset of -45 to 44, a y offset of -30 to 29 and a rotation of 120
        // to 359 degrees, at half size.
        int offsetX = random.nextInt(90) - 45;
        int offsetY = random.nextInt(60) - 30;
        int rotation = random.nextInt(240) + 120;
        float x = boardView.getX() + fireView.getX() - 20.0f + offsetX;
        float y = boardView.getY() + fireView.getY() - 20.0f + offsetY;
        cardImage.animate().x(x).y(y).rotation(rotation).scaleY(0.5f).scaleX(0.5f).setDuration(550).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
                if (endTurn || firstDiscard) {
                    scheduleNextTurn(false);
                }
            }
        });
        if (withSound) {
            playSound(cardMoveSound);
        }
        // Only cards resting exactly at card_no_move, set there by highlightMovablePegs, move;
        // every hand card stops being playable.
        for (Card c : seats.get(0).getCards()) {
            if (c.getView().getTranslationY() == getResources().getDimension(R.dimen.card_no_move)) {
                c.getView().animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator _animation) {
                        super.onAnimationCancel(_animation);
                        _animation.removeListener(this);
                    }

                    @Override
                    public void onAnimationEnd(Animator _animation) {
                        super.onAnimationEnd(_animation);
                    }
                });
            }
            c.setPlayable(false);
        }
        if (crossPanel.getVisibility() == View.VISIBLE) {
            hideCross();
        }
    }

    /**
     * Logs the request with the count left, then spends a reshuffle or offers an ad.
     */
    private void reshuffle() {
        Bundle params = new Bundle();
        params.putInt("availableReshuffles", reshuffles);
        params.putBoolean("advanced", advanced);
        mFirebaseAnalytics.logEvent("Reshuffle", params);
        if (reshuffles > 0) {
            doReshuffle();
        } else {
            offerReshuffleAd();
        }
    }

    /**
     * Queues the next turn after 1000 ms, or after 10 ms when immediately is set. It is ignored
     * during a reshuffle deal. On the player's turn with cards left, only the first call after a
     * turn step gets through; on computer turns, and when the player's hand is empty, every call
     * does.
     */
    public void scheduleNextTurn(boolean immediately) {
        if (reshuffling) {
            return;
        }
        List<Card> cardsLeft = new ArrayList<>();
        for (Card c : seats.get(0).getCards()) {
            if (!c.isPlayed()) {
                cardsLeft.add(c);
            }
        }
        if (nextTurnReady || turn.getCurrentPlayer() != 1 || cardsLeft.size() == 0) {
            nextTurnReady = false;
            nextTurnRunnable = new Runnable() {
                @Override
                public void run() {
                    // moving is cleared first so the next player's card taps work.
                    moving = false;
                    advanceTurn();
                    // While paused, the turn has advanced but the step waits; turnStopped tells
                    // onResume to run it.
                    if (!paused) {
                        nextTurnStep();
                    } else {
                        turnStopped = true;
                    }
                }
            };
            handler.postDelayed(nextTurnRunnable, immediately ? 10 : 1000);
        }
    }


    /**
     * Back asks for confirmation instead of leaving.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }


    /**
     * Builds the game in dependency order. Panels and turn come first, then the deck, pegs and
     * card views that createSeats deals into. Next come the board spots, which give the pegs their
     * home views, and then the first snapshots. The deal animation started by createSeats runs the
     * first turn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_one_screen);
        // The mode comes from the launching intent; without the extra, the advanced rules apply.
        advanced = getIntent().getBooleanExtra("isAdvanced",true);
        hideSystemUi();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        stats = new GameStats(this);
        setupSounds();
        findViews();
        setupTenPanel();
        setupKPanel();
        setupAcePanel();
        setupSevenPanel();
        setupTurn();
        createDeck();
        setupPegs();
        setupCardViews();
        // createSeats deals at once, so turn, deck, pegs and cardViews must exist before it runs.
        createSeats();
        createBoardSpots();
        // The first snapshots, used by a reshuffle in round one.
        copyPegs();
        copySeats();
        setupGlobalLayoutListeners();
        setupClickListeners();
        if (stats.isSoundOn()) {
            soundImage.setBackgroundResource(R.drawable.sound_on);
        } else {
            soundImage.setBackgroundResource(R.drawable.sound_off);
        }
        // Each game starts from a score of 0.
        stats.setScore(0);
        AppInitializer.getInstance().reset();
        loadAd();
        trackStartGame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded sounds.
        soundPool.release();
    }

    private boolean paused = false;
    /** True when the turn loop stopped while paused, so that onResume has a step to restart. */
    private boolean turnStopped = false;

    @Override
    protected void onPause() {
        super.onPause();
        // This only sets a flag. Animations and posted steps keep running, but peg steps hurry to
        // 10 ms, sounds are muted and nextTurnStep skips its turn logic while the flag is set.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the loop, if the pause stopped it. A turn still queued runs by itself.
        if (paused) {
            paused = false;
            if (turnStopped) {
                nextTurnStep();
            }
        }
    }

    /**
     * Cancels every pending choice on the player's side. It clears a started swap or split with
     * its highlights, forgets stored moves and re-enables the player's pegs in play. It also drops
     * the cards, closes every panel with its choice views, sets sevens back to 7 and hides the
     * cancel control. It is public with a View parameter; onCardClicked calls it with null.
     */
    public void replay(View view) {
        if (swapMove != null || splitMove != null) {
            swapMove = null;
            splitMove = null;
            for (Peg p : pegs) {
                p.getView().animate().scaleX(1).scaleY(1).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator _animation) {
                        super.onAnimationCancel(_animation);
                        _animation.removeListener(this);
                    }

                    @Override
                    public void onAnimationEnd(Animator _animation) {
                        super.onAnimationEnd(_animation);
                    }
                });
                p.setSelectable(false);
            }
        }
        tenMove = null;
        sevenMove = null;
        aceMove = null;
        pendingMove = null;
        kingMove = null;
        choosingOther = false;
        // Pegs on the board and unfinished grow and become tappable again, as at the start of a
        // turn.
        List<Peg> pegsInPlay = new ArrayList<>();
        Seat playerSeat = seats.get(0);
        for (int i = 0; i < playerSeat.getPegs().size(); i++) {
            if (playerSeat.getPegs().get(i).isOnBoard() && !playerSeat.getPegs().get(i).isFinished()) {
                pegsInPlay.add(playerSeat.getPegs().get(i));
                playerSeat.getPegs().get(i).getView().animate().scaleX(1.4f).scaleY(1.4f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator _animation) {
                        super.onAnimationCancel(_animation);
                        _animation.removeListener(this);
                    }

                    @Override
                    public void onAnimationEnd(Animator _animation) {
                        super.onAnimationEnd(_animation);
                    }
                });
                playerSeat.getPegs().get(i).setSelectable(true);
                playerSeat.getPegs().get(i).setSelected(false);
            }
        }
        // No peg stays selected after a cancel.
        selectedIndex = -1;
        for (Card c : playerSeat.getCards()) {
            if (c.isPlayed()) continue;
            c.getView().animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator _animation) {
                    super.onAnimationCancel(_animation);
                    _animation.removeListener(this);
                }

                @Override
                public void onAnimationEnd(Animator _animation) {
                    super.onAnimationEnd(_animation);
                }
            });
            c.setSelected(false);
        }
        selectedCard = null;
        ringView.setVisibility(View.GONE);
        sevenPanel.setVisibility(View.GONE);
        for (ImageView sevenCard : sevenCards) {
            sevenCard.animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator _animation) {
                    super.onAnimationCancel(_animation);
                    _animation.removeListener(this);
                }

                @Override
                public void onAnimationEnd(Animator _animation) {
                    super.onAnimationEnd(_animation);
                }
            });
        }
        // A seven may hold a split value, so it is found by image and set back to 7.
        for (Card c : seats.get(0).getCards()) {
            if (c.getImageRes() == R.drawable.clubs_seven || c.getImageRes() == R.drawable.diamonds_seven || c.getImageRes() == R.drawable.hearts_seven || c.getImageRes() == R.drawable.spades_seven) {
                c.setValue(7);
            }
        }
        tenCard.animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
            }
        });
        preventNextText.animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
            }
        });
        tenPanel.setVisibility(View.GONE);
        aceCard1.animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
            }
        });
        aceCard11.animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
            }
        });
        acePanel.setVisibility(View.GONE);
        kCard.animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
            }
        });
        kCard13.animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator _animation) {
                super.onAnimationCancel(_animation);
                _animation.removeListener(this);
            }

            @Override
            public void onAnimationEnd(Animator _animation) {
                super.onAnimationEnd(_animation);
            }
        });
        kPanel.setVisibility(View.GONE);
        hideCross();
    }

    public void selectAce(View view) {
        final Card buttonCard = new Card();
        buttonCard.setView((ImageView) view);
        buttonCard.setValue(1);
    }

    /**
     * Returns the steps left on the 76-spot ring for the given base. For base 1: spot 10 gives
     * 75 − 10 + 1 = 66. For base 58: spot 40 gives 17, and spot 60 gives −3 + 76 = 73.
     */
    private int stepsToHome(int currentSpot, int baseSpot) {
        // Base 1 is handled apart because its last ring spot is 75 rather than 1 - 2 = -1. Every
        // other base's last ring spot is base - 2 (18, 37 or 56), the BLOCK spots from
        // createBoardSpots. A result of 0 or less wraps by 76, so a base-20 peg on spot 19 gives 0
        // and becomes 76.
        if (baseSpot - 2 == -1)
            return 75 - currentSpot + 1 <= 0 ? 75 - currentSpot + 1 + 76 : 75 - currentSpot + 1;
        else
            return (baseSpot - 2) - currentSpot + 1 <= 0 ? (baseSpot - 2) - currentSpot + 1 + 76 : (baseSpot - 2) - currentSpot + 1;
    }

    /**
     * The raised hand card, or null; clearPending lowers it.
     */
    private Card selectedCard;


    /**
     * Asks before leaving. Yes opens the menu screen, resets AppInitializer and finishes this
     * screen; no only closes the dialog.
     */
    private void showExitDialog(){

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(R.layout.exit_alert, false);
        final MaterialDialog dialog = builder.build();
        Button yesButton = dialog.getCustomView().findViewById(R.id.yes_button);
        Button noButton = dialog.getCustomView().findViewById(R.id.no_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(PlayOneScreenActivity.this,MenuScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                AppInitializer.getInstance().reset();
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * True from doReshuffle until the redeal animation ends; scheduleNextTurn ignores calls
     * meanwhile.
     */
    private boolean reshuffling = false;

    /**
     * Redeals the current round from its starting snapshot. It spends a reshuffle, cancels the
     * queued sound and turn, and puts the round's cards back in the deck. It then restores pegs
     * and seats, gives the dealer the turn, clears every pending flag, move and panel, and deals
     * again. A second call while the redeal runs does nothing.
     */
    private void doReshuffle() {
        if (!reshuffling) {
            reshuffling = true;

            reshuffles--;

            // Shows the count left, or +1 once none remain.
            reshuffleText.setText(reshuffles == 0 ? "+1" : reshuffles + "");


            handler.removeCallbacks(soundRunnable);
            handler.removeCallbacks(nextTurnRunnable);
            // Cards return to the deck before dealRound draws from it again.
            resetDeckCards();
            resetPegPositions();
            restoreSeats();
            // The dealer opens the redealt round.
            turn.setCurrentPlayer(dealer);
            passing = false;
            noMovesPending = false;
            choosingOther = false;
            moving = false;

            sevenPanel.setVisibility(View.GONE);
            tenPanel.setVisibility(View.GONE);
            acePanel.setVisibility(View.GONE);
            kPanel.setVisibility(View.GONE);
            crossPanel.setVisibility(View.GONE);

            tenMove = null;
            sevenMove = null;
            aceMove = null;
            pendingMove = null;
            kingMove = null;
            dealRound();

            hideCross();

            ringView.setVisibility(View.GONE);
            needsDeal = true;
        }
    }

    /**
     * Puts every peg back where the snapshot says. It empties all spots, stops peg animations and
     * restores each peg's state. It then re-occupies the peg's board spot (a snapshot spot below
     * 1000) and glides its view there or to its home view.
     */
    private void resetPegPositions() {
        for (BoardSpot bs : spots) {
            bs.setOccupied(false);
        }
        for (int i = 0; i < pegs.size(); i++) {
            final Peg peg = pegs.get(i);

            peg.getView().animate().cancel();
            peg.getView().clearAnimation();
            Peg pegCopy = findPegCopy(peg);

            peg.restoreFrom(pegCopy);
            if (pegCopy.getSpot() < 1000) {
                spots.get(pegCopy.getSpot()).setOccupied(true);
                spots.get(pegCopy.getSpot()).setPeg(peg);
                clearOtherSpots(peg, pegCopy.getSpot());
            }
            float x = (pegCopy.getSpot() < 1000 ? spots.get(pegCopy.getSpot()).getView() : pegCopy.getHomeView()).getX() - getResources().getDimension(R.dimen.ballXMove);
            float y = (pegCopy.getSpot() < 1000 ? spots.get(pegCopy.getSpot()).getView() : pegCopy.getHomeView()).getY() - getResources().getDimension(R.dimen.ballYMove);
            peg.getView().animate().scaleX(1f).scaleY(1f).x(x).y(y).setDuration(400).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator _animation) {
                    super.onAnimationCancel(_animation);
                    _animation.removeListener(this);
                }

                @Override
                public void onAnimationEnd(Animator _animation) {
                    super.onAnimationEnd(_animation);
                }
            });

        }
    }

    /**
     * Resets every card view used since the last round 1, before a new deal. Each view moves to
     * the back of its parent, loses its rotation and is hidden. Other seats' views turn face down,
     * with the side seats' views rotated 90 degrees, and every view returns to its recorded
     * position. Finally handViews is emptied.
     */
    private void resetHandCards() {

        for (int i = 0; i < handViews.size(); i++) {
            final ImageView cardImage = handViews.get(i);
            final ViewGroup parent = (ViewGroup) cardImage.getParent();
            if (parent != null) {
                // Re-adding the view at position 0 makes it draw under its siblings.
                parent.removeView(cardImage);
                parent.addView(cardImage, 0);
            }
            cardImage.invalidate();
            cardImage.setRotation(0);
            cardImage.setVisibility(View.GONE);

            // Round one's views are 0–15: 4–15 belong to seats 2 to 4, and 4–7 and 12–15 (seats 2
            // and 4) lie rotated. Round two repeats this at 16–31. Round three, with five cards
            // per seat, uses 37–51 and rotates 37–41 and 47–51.
            if (i > 3 && i < 16) {
                cardImage.setBackgroundResource(R.drawable.cardback2);
                if (i < 8 || i > 11) {
                    cardImage.setRotation(90f);
                }
            } else if (i > 19 && i < 32) {
                cardImage.setBackgroundResource(R.drawable.cardback2);
                if (i < 24 || i > 27) {
                    cardImage.setRotation(90f);
                }
            } else if (i > 36 && i < 52) {
                cardImage.setBackgroundResource(R.drawable.cardback2);
                if (i < 42 || i > 46) {
                    cardImage.setRotation(90f);
                }
            }

            // xPositions must hold one entry per hand view, in the same order.
            cardImage.setX(xPositions.get(i));
            cardImage.setY(yPositions.get(i));
            cardImage.setScaleX(1f);
            cardImage.setScaleY(1f);
        }
        handViews.clear();
    }

    /**
     * Returns the current round's cards to the deck for a redeal. It stops their animations,
     * restacks the views and turns computer seats' views face down, with the side seats rotated.
     * Each view is placed at its recorded position for the round and hidden, and its card is
     * unmarked.
     */
    private void resetDeckCards() {
        for (int i = 0; i < cardViews.size(); i++) {
            final ImageView cardView = this.cardViews.get(i);
            cardView.animate().cancel();
            cardView.clearAnimation();
        }
        for (int i = 0; i < cardViews.size(); i++) {

            final ImageView cardImage = cardViews.get(i);
            final ViewGroup parent = (ViewGroup) cardImage.getParent();
            if (parent != null) {
                parent.removeView(cardImage);
                parent.addView(cardImage, 0);
            }
            cardImage.invalidate();
            cardImage.setRotation(0);
            // Rounds 1 and 2 have four cards per seat, so views 4–15 are computer cards. Round 3
            // has five per seat, so views 5–19 are, with 5–9 and 15–19 rotated.
            if (turn.getRound() != 3) {
                if (i > 3 && i < 16) {
                    cardImage.setBackgroundResource(R.drawable.cardback2);
                    if (i < 8 || i > 11) {
                        cardImage.setRotation(90f);
                    }
                }
            } else {
                if (i > 4 && i < 20) {
                    cardImage.setBackgroundResource(R.drawable.cardback2);
                    if (i < 10 || i > 14) {
                        cardImage.setRotation(90f);
                    }
                }
            }


            // Round-two views sit from position 16 onwards in the position lists and round-three
            // views from 32 onwards, after the 16 of each earlier round.
            if (turn.getRound() == 3) {
                cardImage.setX(xPositions.get(i + 32));
                cardImage.setY(yPositions.get(i + 32));
            } else if (turn.getRound() == 2) {
                cardImage.setX(xPositions.get(i + 16));
                cardImage.setY(yPositions.get(i + 16));
            } else {
                cardImage.setX(xPositions.get(i));
                cardImage.setY(yPositions.get(i));
            }

            cardImage.setScaleX(1f);
            cardImage.setScaleY(1f);
            cardImage.setVisibility(View.GONE);
            Card card = (Card) cardImage.getTag();
            card.setPlayed(false);
            card.setSelected(false);
            deck.add(card);
        }
    }

    /**
     * Restores each seat from the snapshot at the same position.
     */
    private void restoreSeats() {
        for (int i = 0; i < seats.size(); i++) {
            seats.get(i).restoreFrom(seatsCopy.get(i));
        }
    }

    /**
     * Handles a tap on a tappable peg in one of four modes: picking the two pegs of a jack swap,
     * picking the peg of a five split, picking the second peg of a seven, or selecting the
     * player's peg for the ordinary card flow.
     */
    private void onPegClicked(final Peg peg) {
        if (swapMove != null) {
            // For the first swap peg, the peg shrinks and stops taking taps, and the ring marks
            // it.
            if (swapMove.getFirstSwapPeg() == null) {
                swapMove.setFirstSwapPeg(peg);
                peg.getView().animate().scaleX(1).scaleY(1).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator _animation) {
                        super.onAnimationCancel(_animation);
                        _animation.removeListener(this);
                    }

                    @Override
                    public void onAnimationEnd(Animator _animation) {
                        super.onAnimationEnd(_animation);
                    }
                });
                peg.setSelectable(false);
                moveRingTo(peg.getView().getX(), peg.getView().getY());
                showNotice(R.string.chose_second_ball_from_other_team, false);

            } else {
                // The second peg must belong to another seat. The swap is then scored on the old
                // positions before swapPegs moves the pegs.
                if (peg.getSeat() != swapMove.getFirstSwapPeg().getSeat()) {
                    swapMove.setSecondSwapPeg(peg);
                    playCard(swapMove.getCard().getView(), false, false, true);
                    swapMove.getCard().setSelected(false);

                    selectedCard = null;
                    scoreSwap(swapMove.getFirstSwapPeg(), swapMove.getSecondSwapPeg());
                    swapPegs(swapMove);

                    for (Peg p : pegs) {
                        p.getView().animate().scaleX(1).scaleY(1).setDuration(400).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationCancel(Animator _animation) {
                                super.onAnimationCancel(_animation);
                                _animation.removeListener(this);
                            }

                            @Override
                            public void onAnimationEnd(Animator _animation) {
                                super.onAnimationEnd(_animation);
                            }
                        });
                        p.setSelectable(false);
                    }
                    ringView.setVisibility(View.GONE);
                    swapMove = null;
                } else {
                    showToast(R.string.chose_from_other_team);
                }
            }
        } else if (splitMove != null) {
            // The option whose peg matches becomes the move; if several match, the last one wins.
            for (Move m : splitMove.getOptions()) {
                if (m.getPeg().equals(peg)) {
                    splitMove = m;
                }
            }

            // Scored before the move changes the peg's steps left.
            awardMoveBonus(splitMove);
            playCard(splitMove.getCard().getView(), false, false, true);

            splitMove.getCard().setSelected(false);
            selectedCard = null;
            for (Peg p : pegs) {
                p.getView().animate().scaleX(1).scaleY(1).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator _animation) {
                        super.onAnimationCancel(_animation);
                        _animation.removeListener(this);
                    }

                    @Override
                    public void onAnimationEnd(Animator _animation) {
                        super.onAnimationEnd(_animation);
                    }
                });
                p.setSelectable(false);
            }
            resolveMove(splitMove, seats.get(0), splitMove.getCard());
            ringView.setVisibility(View.GONE);
            splitMove = null;

        } else {
            // For a seven's second peg, the matching candidate becomes the second move and the
            // whole seven plays.
            if (choosingOther) {

                for (Peg p : pegs) {
                    p.getView().animate().scaleX(1).scaleY(1).setDuration(400).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator _animation) {
                            super.onAnimationCancel(_animation);
                            _animation.removeListener(this);
                        }

                        @Override
                        public void onAnimationEnd(Animator _animation) {
                            super.onAnimationEnd(_animation);
                        }
                    });
                    p.setSelectable(false);
                }
                if (sevenMove.getSecondMoves() != null) {
                    for (Move m : sevenMove.getSecondMoves()) {
                        if (m.getPeg().equals(peg)) {
                            sevenMove.setSecondMove(m);
                        }
                    }
                }
                resolveMove(sevenMove, seats.get(0), null);
                ringView.setVisibility(View.GONE);
                tenPanel.setVisibility(View.GONE);
                kPanel.setVisibility(View.GONE);
                acePanel.setVisibility(View.GONE);
                sevenPanel.setVisibility(View.GONE);
                for (ImageView sevenCard : sevenCards) {
                    sevenCard.animate().translationY(getResources().getDimension(R.dimen.card_hide_move)).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator _animation) {
                            super.onAnimationCancel(_animation);
                            _animation.removeListener(this);
                        }

                        @Override
                        public void onAnimationEnd(Animator _animation) {
                            super.onAnimationEnd(_animation);
                        }
                    });
                }
            } else {
                // For an ordinary selection, all pegs shrink and stop taking taps, so picking a
                // different peg needs the cancel control first.
                for (Peg p : pegs) {
                    p.getView().animate().scaleX(1).scaleY(1).setDuration(400).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator _animation) {
                            super.onAnimationCancel(_animation);
                            _animation.removeListener(this);
                        }

                        @Override
                        public void onAnimationEnd(Animator _animation) {
                            super.onAnimationEnd(_animation);
                        }
                    });
                    p.setSelectable(false);
                }
                if (selectedIndex != -1) {
                    clearSelection(seats.get(0).getPegs().get(selectedIndex));
                }
                // selectedIndex is the peg's index within its seat, which matches its position in
                // seats.get(0).getPegs().
                selectedIndex = peg.getIndex();
                moveRingTo(peg.getView().getX(), peg.getView().getY());
                peg.setSelected(true);
                showCross();
            }

        }
    }

    /**
     * Raises a card and records it as selected, doing nothing if it already is. clearPending runs
     * first to lower any other raised card and drop a pending swap.
     */
    private void selectCard(Card c) {
        if (!c.isSelected()) {
            raiseCard(c.getView());
            clearPending();
            selectedCard = c;
            c.setSelected(true);
        }
    }

    /**
     * Exchanges two pegs' places. Each view jumps to the other's spot, the next turn is queued at
     * once, and the spots, spot views, spot numbers, base flags and steps left are swapped. The
     * spot updates must come before the spot numbers change: with A on 10 and B on 40, spot 40
     * gets A and spot 10 gets B, and then A takes 40 and B takes 10.
     */
    private void swapPegs(Move m) {
        Peg pegA = m.getFirstSwapPeg();
        Peg pegB = m.getSecondSwapPeg();

        m.getCard().setPlayed(true);

        // No target spot is passed, so neither jump eats a peg or schedules a turn.
        animateToSpot(spots.get(pegA.getSpot()).getView(), pegB, 5, null);
        animateToSpot(spots.get(pegB.getSpot()).getView(), pegA, 5, null);
        scheduleNextTurn(false);
        spots.get(pegB.getSpot()).setPeg(pegA);
        spots.get(pegA.getSpot()).setPeg(pegB);
        pegA.setSpotView(spots.get(pegB.getSpot()).getView());
        pegB.setSpotView(spots.get(pegA.getSpot()).getView());
        int tempSpot = pegB.getSpot();
        pegB.setSpot(pegA.getSpot());
        pegA.setSpot(tempSpot);
        pegB.setOnBase(pegB.getSpot() == pegB.getBaseSpot());
        pegA.setOnBase(pegA.getSpot() == pegA.getBaseSpot());
        spots.get(pegA.getSpot()).setOccupied(true);
        spots.get(pegB.getSpot()).setOccupied(true);

        // Steps left are recomputed for the new spots, since the old counts belong to the other
        // peg's position.
        pegB.setStepsToHome(stepsToHome(pegB.getSpot(), pegB.getBaseSpot()));
        pegA.setStepsToHome(stepsToHome(pegA.getSpot(), pegA.getBaseSpot()));

    }

    /**
     * Deselects the peg and clears selectedIndex.
     */
    private void clearSelection(Peg p) {
        p.setSelected(false);
        selectedIndex = -1;

    }

    /**
     * Set by a ten burn: the next seat to act discards instead of moving, and the flag clears when
     * it does.
     */
    private boolean passing = false;

    /**
     * Moves built by the choice panels and the ordinary flow; replay and doReshuffle set them all
     * to null.
     */
    private Move tenMove;
    private Move kingMove;
    /**
     * swapMove and splitMove are non-null only while the player is picking pegs for a jack or a
     * five; the opponents' peg taps check them.
     */
    private Move swapMove = null;
    private Move splitMove = null;
    /**
     * The move that the next tap on the raised card plays, from findMove or a bring-out.
     */
    private Move pendingMove;
    /**
     * The pegs MoveFinder.findSwapPegs allows for the current jack.
     */
    List<Peg> swapCandidates = new ArrayList<>();
    List<ImageView> sevenCards = new ArrayList<>();
    /**
     * True from playCard until the next turn's runnable runs; card taps are ignored meanwhile.
     */
    private boolean moving = false;

    /**
     * True only when the seat is playing its partner's pegs and the partner still holds an
     * unplayed card.
     */
    private boolean canPlayOnSeat(Seat seat) {
        boolean partnerPegInPlay = seat.getPegs().get(0).getSeat() == seat.getPartner();

        boolean partnerHasCard = false;
        for (Card c : seats.get(seat.getPartner() - 1).getCards()) {
            if (!c.isPlayed()) {
                partnerHasCard = true;
                break;
            }
        }
        return partnerPegInPlay & partnerHasCard;
    }

    /**
     * Lowers the selected card if it is in seat 1's hand, and cancels a pending swap with its
     * highlights; splitMove and the stored moves are left alone.
     */
    private void clearPending() {
        if (selectedCard != null) {
            for (Card c : seats.get(0).getCards()) {
                if (c.equals(selectedCard)) {
                    hideCardDown(c.getView());
                    c.setSelected(false);
                }
            }
        }
        selectedCard = null;

        if (swapMove != null) {
            swapMove = null;

            for (Peg p : pegs) {
                p.getView().animate().scaleX(1).scaleY(1).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator _animation) {
                        super.onAnimationCancel(_animation);
                        _animation.removeListener(this);
                    }

                    @Override
                    public void onAnimationEnd(Animator _animation) {
                        super.onAnimationEnd(_animation);
                    }
                });
                p.setSelectable(false);
            }
        }
    }

    /**
     * On the player's turn only, shrinks every peg over 100 ms and stops them taking taps.
     */
    private void clearPendingHighlight() {
        if (turn.getCurrentPlayer() == 1) {
            for (Peg p : pegs) {
                p.getView().animate().scaleX(1).scaleY(1).setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator _animation) {
                        super.onAnimationCancel(_animation);
                        _animation.removeListener(this);
                    }

                    @Override
                    public void onAnimationEnd(Animator _animation) {
                        super.onAnimationEnd(_animation);
                    }
                });
                p.setSelectable(false);
            }
        }
    }


    /**
     * Requests a rewarded ad. On success the ad is stored and given its full-screen callbacks; on
     * failure a notice shows.
     */
    private void loadAd() {
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                showNotice(R.string.sorry_no_ad_to_show, false);
            }

            @Override
            public void onAdLoaded(RewardedAd _rewardedAd) {

                rewardedAd = _rewardedAd;
                setAdCallbacks();
            }
        });
    }


}
