/*
 * Carries a card's data and its on-screen state; the move finders choose moves from value and
 * played alone, and copy the other fields when they split a seven.
 */
package com.velsaza.jackaroo.models;

import android.widget.ImageView;

/**
 * A playing card: value 1 (ace) to 13 (king), suit 1 clubs, 2 diamonds, 3 hearts, 4 spades, the seat that holds it and the view that shows it.
 */
public class Card {

    private int imageRes;
    /**
     * Read as 1 ace, 4 backward, 5, 7 split, 10 burn-next, 11 jack swap, 13 king; a split seven is
     * scored as two copies, for example values 3 and 4.
     */
    private int value;
    private int suit;
    private int owner;
    private ImageView view;
    /**
     * Played cards are skipped when moves are listed, so a used card must be marked played or it
     * is offered again.
     */
    private boolean played;
    private boolean selected;
    private boolean playable;

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getSuit() {
        return suit;
    }

    public void setSuit(int suit) {
        this.suit = suit;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public ImageView getView() {
        return view;
    }

    public void setView(ImageView view) {
        this.view = view;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }
}
