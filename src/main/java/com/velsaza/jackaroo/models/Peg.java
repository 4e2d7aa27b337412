/*
 * Holds one peg's state: the views it is drawn with, its seat and index, where it stands and flags
 * for board, base, lane, finished and selection. copy and restoreFrom work as a pair. copy sets
 * the fixed identity fields itself and takes the round-changeable fields through restoreFrom. A
 * snapshot taken at the start of a round can then be written back onto the live peg with
 * restoreFrom. The snapshot holds the same ImageView and View objects as the live peg, so both
 * point at one on-screen view.
 */
package com.velsaza.jackaroo.models;

import android.view.View;
import android.widget.ImageView;

/**
 * One of a seat's four pegs. Its spot is a board spot index, or 1000 * seat + 1 + index while it waits in its home slot.
 */
public class Peg {

    private ImageView view;
    private View homeView;
    /**
     * The view of the spot the peg stands on. restoreFrom writes it back together with spot, so
     * the index and the view stay paired after a restore.
     */
    private View spotView;
    private int seat;
    private int index;
    /**
     * For a peg at home this holds 1000 * seat + 1 + index, for example seat 2, index 3 gives
     * 2004. For seats 1 to 4 that stays above every board index from 0 to 107.
     */
    private int spot;
    /**
     * Set once per peg. copy copies it, but restoreFrom never touches it, so a restore cannot move
     * a peg's home.
     */
    private int homeSpot;
    private int baseSpot;
    /**
     * The deepest spot of this seat's lane, for example 95 for seat 1. Like homeSpot and baseSpot,
     * it is fixed identity that restoreFrom leaves alone.
     */
    private int lastSafeSpot;
    private int stepsToHome;
    private boolean onBoard;
    private boolean onBase;
    private boolean safe;
    private boolean finished;
    private boolean selected;
    private boolean selectable;

    public ImageView getView() {
        return view;
    }

    public void setView(ImageView view) {
        this.view = view;
    }

    public View getHomeView() {
        return homeView;
    }

    public void setHomeView(View homeView) {
        this.homeView = homeView;
    }

    public View getSpotView() {
        return spotView;
    }

    public void setSpotView(View spotView) {
        this.spotView = spotView;
    }

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSpot() {
        return spot;
    }

    public void setSpot(int spot) {
        this.spot = spot;
    }

    public int getHomeSpot() {
        return homeSpot;
    }

    public void setHomeSpot(int homeSpot) {
        this.homeSpot = homeSpot;
    }

    public int getBaseSpot() {
        return baseSpot;
    }

    public void setBaseSpot(int baseSpot) {
        this.baseSpot = baseSpot;
    }

    public int getLastSafeSpot() {
        return lastSafeSpot;
    }

    public void setLastSafeSpot(int lastSafeSpot) {
        this.lastSafeSpot = lastSafeSpot;
    }

    public int getStepsToHome() {
        return stepsToHome;
    }

    public void setStepsToHome(int stepsToHome) {
        this.stepsToHome = stepsToHome;
    }

    public boolean isOnBoard() {
        return onBoard;
    }

    public void setOnBoard(boolean onBoard) {
        this.onBoard = onBoard;
    }

    public boolean isOnBase() {
        return onBase;
    }

    public void setOnBase(boolean onBase) {
        this.onBase = onBase;
    }

    public boolean isSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
    /** A snapshot of the peg, taken at the start of a round. */
    public static Peg copy(Peg peg) {
        Peg copy = new Peg();
        // References are copied, not new views, so moving the snapshot's view would move the live
        // peg's image.
        copy.setView(peg.getView());
        copy.setHomeView(peg.getHomeView());
        copy.setSeat(peg.getSeat());
        copy.setIndex(peg.getIndex());
        // The fixed per-peg values are set only here. Restoring onto an existing peg therefore
        // changes its position and flags but never its seat, index, home, base or lane end.
        copy.setHomeSpot(peg.getHomeSpot());
        copy.setBaseSpot(peg.getBaseSpot());
        copy.setLastSafeSpot(peg.getLastSafeSpot());
        // The remaining fields come through restoreFrom, so copy and restore cover the same set. A
        // new round-changeable field must be added to restoreFrom for both to carry it.
        copy.restoreFrom(peg);
        return copy;
    }

    /** Puts back everything a round can change: the spot, its view, the steps to home and the flags. */
    public void restoreFrom(Peg snapshot) {
        // snapshot is dereferenced without a check, so it must not be null.
        spot = snapshot.getSpot();
        spotView = snapshot.getSpotView();
        stepsToHome = snapshot.getStepsToHome();
        onBoard = snapshot.isOnBoard();
        onBase = snapshot.isOnBase();
        safe = snapshot.isSafe();
        finished = snapshot.isFinished();
        // The selection flags are restored as well, so any highlight state returns to what it was
        // when the snapshot was taken.
        selected = snapshot.isSelected();
        selectable = snapshot.isSelectable();
    }
}
