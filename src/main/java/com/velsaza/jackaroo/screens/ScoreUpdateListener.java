/*
 * Completes the score animation by hiding the movable panel, adding the points to the shown score,
 * and parking the panel at the stored target.
 */
package com.velsaza.jackaroo.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ScoreUpdateListener extends AnimatorListenerAdapter {

    private final AnimateToTargetListener listener;

    ScoreUpdateListener(AnimateToTargetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        listener.activity.scoreMovablePanel.setVisibility(View.INVISIBLE);
        // The text must parse as an integer, or Integer.valueOf throws. For example, text 40 plus
        // 15 points shows 55.
        listener.activity.scoreText.setText(String.valueOf(listener.points + Integer.valueOf(listener.activity.scoreText.getText().toString())));
        listener.activity.scoreMovablePanel.setX(listener.targetX);
        listener.activity.scoreMovablePanel.setY(listener.targetY);
    }
}
