/*
 * Clears any animation on the indicator of the listener's seat and makes that indicator invisible,
 * without removing it from the layout. The seat is matched against the activity's seat fields,
 * with secondSeat, thirdSeat and fourthSeat going to the first, second and third opponent
 * indicators.
 */
package com.selnozo.rummy;

import android.view.View;

class SeatHideRunnable implements Runnable {
    final SeatAnimationListener listener;

    SeatHideRunnable(SeatAnimationListener t) {
        listener = t;
    }

    @Override
    public void run() {
        if (listener.seat == listener.activity.mySeat) {
            if (listener.activity.myIndicator.getAnimation() != null) {
                listener.activity.myIndicator.clearAnimation();
            }
            listener.activity.myIndicator.setVisibility(View.INVISIBLE);
        } else if (listener.seat == listener.activity.secondSeat) {
            if (listener.activity.firstOpponentIndicator.getAnimation() != null) {
                listener.activity.firstOpponentIndicator.clearAnimation();
            }
            listener.activity.firstOpponentIndicator.setVisibility(View.INVISIBLE);
        } else if (listener.seat == listener.activity.fourthSeat) {
            if (listener.activity.thirdOpponentIndicator.getAnimation() != null) {
                listener.activity.thirdOpponentIndicator.clearAnimation();
            }
            listener.activity.thirdOpponentIndicator.setVisibility(View.INVISIBLE);
        } else if (listener.seat == listener.activity.thirdSeat) {
            if (listener.activity.secondOpponentIndicator.getAnimation() != null) {
                listener.activity.secondOpponentIndicator.clearAnimation();
            }
            listener.activity.secondOpponentIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
