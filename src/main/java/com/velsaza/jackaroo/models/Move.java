/*
 * Describes one candidate play built by the move finders and read by the computer's scoring; which
 * fields matter depends on its kind. A step move fills peg, path, toSpot, targetType and eatenPeg,
 * a bring-out also sets bringOut, a swap sets the two swap pegs, a seven links its second part,
 * and a burn sets the target seat. The finders set the played card on each move they return.
 */
package com.velsaza.jackaroo.models;

import java.util.List;

/**
 * A move of one card: a peg's steps to a spot along a path, a bring-out, a swap of two pegs, a split (seven or advanced five) or a burn of the next seat's card.
 */
public class Move {

    private Peg peg;
    private Card card;
    /**
     * Index of the last path spot; for a bring-out, the peg's base spot.
     */
    private int toSpot;
    /**
     * Spots passed in order, start excluded, landing last; for a cut, scoring counts every peg on
     * them as sent home.
     */
    private List<BoardSpot> path;
    /**
     * 0 outside the peg's own lane, 1 in it with a deeper spot free, 2 when every deeper spot is
     * taken; the lane's last spot always gives 2.
     */
    private int targetType;
    /**
     * The peg on the landing spot, or null; a non-cutting move never lands on its own seat's peg.
     */
    private Peg eatenPeg;
    private boolean bringOut;
    /**
     * Set only by the king's 13-step cut, which may also land on its own seat's peg.
     */
    private boolean cutting;
    private boolean swap;
    private List<Peg> swapCandidates;
    /**
     * The mover's own peg, also stored as peg; the second swap peg belongs to another seat.
     */
    private Peg firstSwapPeg;
    private Peg secondSwapPeg;
    /**
     * On a request, the card moves its peg forward only and never brings one out.
     */
    private boolean split;
    /**
     * The seven's second part, carrying a card copy of value 7 minus the first part's value.
     */
    private Move secondMove;
    private List<Move> secondMoves;
    private List<Move> options;
    private boolean burnNext;
    /**
     * Seat number of the next player, who must burn a card.
     */
    private int burnTarget;
    private int playerSeat;
    private int partnerSeat;
    private int nextSeat;
    private int previousSeat;

    public Peg getPeg() {
        return peg;
    }

    public void setPeg(Peg peg) {
        this.peg = peg;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public int getToSpot() {
        return toSpot;
    }

    public void setToSpot(int toSpot) {
        this.toSpot = toSpot;
    }

    public List<BoardSpot> getPath() {
        return path;
    }

    public void setPath(List<BoardSpot> path) {
        this.path = path;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public Peg getEatenPeg() {
        return eatenPeg;
    }

    public void setEatenPeg(Peg eatenPeg) {
        this.eatenPeg = eatenPeg;
    }

    public boolean isBringOut() {
        return bringOut;
    }

    public void setBringOut(boolean bringOut) {
        this.bringOut = bringOut;
    }

    public boolean isCutting() {
        return cutting;
    }

    public void setCutting(boolean cutting) {
        this.cutting = cutting;
    }

    public boolean isSwap() {
        return swap;
    }

    public void setSwap(boolean swap) {
        this.swap = swap;
    }

    public List<Peg> getSwapCandidates() {
        return swapCandidates;
    }

    public void setSwapCandidates(List<Peg> swapCandidates) {
        this.swapCandidates = swapCandidates;
    }

    public Peg getFirstSwapPeg() {
        return firstSwapPeg;
    }

    public void setFirstSwapPeg(Peg firstSwapPeg) {
        this.firstSwapPeg = firstSwapPeg;
    }

    public Peg getSecondSwapPeg() {
        return secondSwapPeg;
    }

    public void setSecondSwapPeg(Peg secondSwapPeg) {
        this.secondSwapPeg = secondSwapPeg;
    }

    public boolean isSplit() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }

    public Move getSecondMove() {
        return secondMove;
    }

    public void setSecondMove(Move secondMove) {
        this.secondMove = secondMove;
    }

    public List<Move> getSecondMoves() {
        return secondMoves;
    }

    public void setSecondMoves(List<Move> secondMoves) {
        this.secondMoves = secondMoves;
    }

    public List<Move> getOptions() {
        return options;
    }

    public void setOptions(List<Move> options) {
        this.options = options;
    }

    public boolean isBurnNext() {
        return burnNext;
    }

    public void setBurnNext(boolean burnNext) {
        this.burnNext = burnNext;
    }

    public int getBurnTarget() {
        return burnTarget;
    }

    public void setBurnTarget(int burnTarget) {
        this.burnTarget = burnTarget;
    }

    public int getPlayerSeat() {
        return playerSeat;
    }

    public void setPlayerSeat(int playerSeat) {
        this.playerSeat = playerSeat;
    }

    public int getPartnerSeat() {
        return partnerSeat;
    }

    public void setPartnerSeat(int partnerSeat) {
        this.partnerSeat = partnerSeat;
    }

    public int getNextSeat() {
        return nextSeat;
    }

    public void setNextSeat(int nextSeat) {
        this.nextSeat = nextSeat;
    }

    public int getPreviousSeat() {
        return previousSeat;
    }

    public void setPreviousSeat(int previousSeat) {
        this.previousSeat = previousSeat;
    }
}
