/*
 * Watches an animation for one seat, and when that animation ends, posts a SeatHideRunnable with
 * zero delay on a new Handler bound to the current thread's looper. Hiding the indicator therefore
 * runs in a later looper pass instead of inside the end callback.
 */
package com.selnozo.rummy;

import android.os.Handler;
import android.view.animation.Animation;

class SeatAnimationListener implements Animation.AnimationListener {
    final Playing activity;
    final int seat;

    SeatAnimationListener(Playing p, int s) {
        activity = p;
        seat = s;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // hide the seat indicator once the animation ends
        Handler handler = new Handler();
        long delayInMilliseconds = 0;
        handler.postDelayed(new SeatHideRunnable(this), delayInMilliseconds);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
