/*
 * Chains the second step of a score animation. When the first animation ends, the activity's
 * movable score panel glides back to the fixed score panel at normal scale over 400 ms. The stored
 * points and target position are then passed on to ScoreUpdateListener.
 */
package com.velsaza.jackaroo.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimateToTargetListener extends AnimatorListenerAdapter {

    final PlayOneScreenActivity activity;
    final int points;
    final float targetX, targetY;


    AnimateToTargetListener(PlayOneScreenActivity context, int points, float targetX, float targetY) {
        this.activity = context;
        this.points = points;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.scoreMovablePanel.animate()
                .x(activity.scorePanel.getX())
                .y(activity.scorePanel.getY())
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(400)
                .setListener(new ScoreUpdateListener(this));
    }
}
