// Stand-in for the view-animation library's entry point, under the names the game calls:
// c(technique) starts a composer, g(ms) sets its duration and h(view) plays it on the view.
package c.c.a.a;

import android.animation.ObjectAnimator;
import android.view.View;

public class c_2 {

    /** The only technique the game asks for is the shake. */
    public static b_2 c(c.c.a.a.b_2 technique) {
        return new b_2();
    }

    public static class b_2 {

        private long duration = 1000;

        public b_2 g(long duration) {
            this.duration = duration;
            return this;
        }

        /** Shakes the view sideways and brings it back to rest. */
        public ObjectAnimator h(View view) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                    0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
            animator.setDuration(duration);
            animator.start();
            return animator;
        }
    }
}
