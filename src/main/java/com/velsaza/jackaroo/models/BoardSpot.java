/*
 * Holds one board spot's state for the move finders, which read its index, occupied flag and peg,
 * and build move paths from these same spot objects. Since equals is not overridden, a path is
 * searched by object identity, so each spot must be the one stored in the spots list.
 */
package com.velsaza.jackaroo.models;

import android.view.View;
import com.velsaza.jackaroo.utils.BoardLayout;

/**
 * One spot of the board. Its index is its place in BoardLayout.spotIds; base, block, home and safe spots name the seat they belong to.
 */
public class BoardSpot {

    private View view;
    private int index;
    private int section;
    private BoardLayout.SpotType type;
    private int baseOf;
    private int blockOf;
    private int homeOf;
    private int safeOf;
    /**
     * pegAt reads peg only while this flag is set, so clearing the flag alone empties the spot for
     * move finding.
     */
    private boolean occupied;
    private Peg peg;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * stepMove takes a move's destination from the last path spot's index, and the finders fetch
     * spots with spots.get(index), so index must equal the list position: ring spots 0 to 75, then
     * lane spots from 92.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public BoardLayout.SpotType getType() {
        return type;
    }

    public void setType(BoardLayout.SpotType type) {
        this.type = type;
    }

    public int getBaseOf() {
        return baseOf;
    }

    public void setBaseOf(int baseOf) {
        this.baseOf = baseOf;
    }

    public int getBlockOf() {
        return blockOf;
    }

    public void setBlockOf(int blockOf) {
        this.blockOf = blockOf;
    }

    public int getHomeOf() {
        return homeOf;
    }

    public void setHomeOf(int homeOf) {
        this.homeOf = homeOf;
    }

    public int getSafeOf() {
        return safeOf;
    }

    public void setSafeOf(int safeOf) {
        this.safeOf = safeOf;
    }

    public boolean isOccupied() {
        return occupied;
    }

    public void setOccupied(boolean occupied) {
        this.occupied = occupied;
    }

    public Peg getPeg() {
        return peg;
    }

    public void setPeg(Peg peg) {
        this.peg = peg;
    }
}
