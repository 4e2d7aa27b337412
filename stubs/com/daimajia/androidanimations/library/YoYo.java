// Stand-in for the view-animation library's entry point (served only as an Android archive):
// with(technique) starts a composer, duration(ms) sets its duration and playOn(view) plays it.
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

public class YoYo {

    /** The only technique the game asks for is the shake. */
    public static AnimationComposer with(Techniques technique) {
        // The technique is ignored; every composer plays a shake.
        return new AnimationComposer();
    }

    public static class AnimationComposer {

        private long duration = 1000;

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        /** Shakes the view sideways and brings it back to rest. */
        public void playOn(View view) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                    0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
            animator.setDuration(duration);
            animator.start();
        }
    }
}
