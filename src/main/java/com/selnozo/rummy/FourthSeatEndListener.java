/*
 * Animation listener for the deal's hop to the fourth seat. Each arrival takes one card off the
 * shown deck count and adds one to dealtCount. Until dealtCount reaches the runner's dealCount, it
 * restarts the single shared dealingCard view toward the own hand, else the second seat, else the
 * third, whichever is occupied first. When the count is reached it ends the deal: it hides the
 * card, sets the remaining deck count and calls onDealFinished. All state lives on runner.playing;
 * this class only reads and updates it.
 */
package com.selnozo.rummy;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/** Runs when a card reaches the fourth seat; deals on to the next seated player. */
class FourthSeatEndListener implements Animation.AnimationListener {
    /**
     * runner.playing is the activity whose counters and views every callback changes.
     */
    final DealAnimationRunner runner;
    /**
     * Own-hand animations, one per hand slot, picked by myCardIndex.
     */
    final TranslateAnimation[] cardAnims;
    final AnimationSet setToSecondSeat;
    final AnimationSet setToThirdSeat;

    FourthSeatEndListener(DealAnimationRunner runner, TranslateAnimation[] animations, AnimationSet secondSeatSet, AnimationSet thirdSeatSet) {
        this.runner = runner;
        cardAnims = animations;
        setToSecondSeat = secondSeatSet;
        setToThirdSeat = thirdSeatSet;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Drops the finished animation from the shared card view before another is started on it.
        if (runner.playing.dealingCard.getAnimation() != null) {
            runner.playing.dealingCard.clearAnimation();
        }
        runner.playing.deckCount--;
        runner.playing.deckCountText.setText("" + runner.playing.deckCount);
        // One increment per arrival, matching the one card taken off deckCount above.
        runner.playing.dealtCount++;
        if (!runner.playing.dealingDone) {
            int dealt = runner.playing.dealtCount;
            DealAnimationRunner dealer = runner;
            // Example: with three seated players dealCount is 39, so the 39th arrival ends the
            // deal.
            if (dealt >= dealer.dealCount) {
                dealer.playing.statusText.setVisibility(View.GONE);
                if (runner.playing.dealingCard.getAnimation() != null) {
                    runner.playing.dealingCard.clearAnimation();
                }
                runner.playing.dealingCard.setVisibility(View.GONE);
                runner.playing.dealingDone = true;
                boolean[] flags = runner.playing.seatOccupied;
                int length = flags.length;
                int activeCount = 0;
                // Counting the occupied seats gives the player count; a count outside 2 to 4
                // leaves deckCount as decremented above.
                for (int i = 0; i < length; i++) {
                    if (flags[i]) {
                        activeCount++;
                    }
                }
                // Cards left in the deck, by number of seated players
                if (activeCount == 2) {
                    // Depending on the seat count, the deck shows 81, 68 or 55, falling by a
                    // 13-card hand per seat.
                    runner.playing.deckCount = 81;
                } else if (activeCount == 3) {
                    // Each value is 108 less 13 per hand and one more card, e.g. 108 − 3 × 13 − 1
                    // = 68.
                    runner.playing.deckCount = 68;
                } else if (activeCount == 4) {
                    runner.playing.deckCount = 55;
                }
                runner.playing.deckCountText.setText("" + runner.playing.deckCount);
                // Reset so the next deal starts counting from zero; this happens before
                // onDealFinished runs.
                runner.playing.dealtCount = 0;
                // onDealFinished lays out the hand and tells the engine the deal is done.
                runner.playing.onDealFinished();
            } else {
                if (dealer.playing.dealingCard.getAnimation() != null) {
                    runner.playing.dealingCard.clearAnimation();
                }
                if (runner.playing.seatOccupied[runner.playing.mySeat]) {
                    // The own hand comes first after the fourth seat, so the rotation wraps round.
                    // The slot used is myCardIndex, which stays below 13 while dealing.
                    runner.playing.dealingCard.startAnimation(cardAnims[runner.playing.myCardIndex]);
                } else if (runner.playing.seatOccupied[runner.playing.secondSeat]) {
                    // The own seat is empty here, so the card goes to the next occupied seat in
                    // order.
                    runner.playing.dealingCard.startAnimation(setToSecondSeat);
                } else if (runner.playing.seatOccupied[runner.playing.thirdSeat]) {
                    runner.playing.dealingCard.startAnimation(setToThirdSeat);
                }
            }
        } else {
            // The deal has already ended, so the button is restored, any animation still on the
            // card is dropped and the card is hidden.
            runner.playing.actionButton.setClickable(true);
            runner.playing.actionButton.setAlpha(1.0F);
            runner.playing.dealtCount = 0;
            if (runner.playing.dealingCard.getAnimation() != null) {
                runner.playing.dealingCard.clearAnimation();
            }
            runner.playing.dealingCard.setVisibility(View.GONE);
            // When the own seat flag is false, the turn display is refreshed with an empty
            // message.
            if (!runner.playing.seatFlags[runner.playing.mySeat]) {
                Playing playing = runner.playing;
                // turnInfo is the last stored turn message; updateTurn returns at once when it is
                // null.
                playing.updateTurn(playing.turnInfo, "", true);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The sound plays as each card leaves for the fourth seat; a failure is printed and
        // swallowed so it cannot end the callback with an exception.
        if (runner.playing.isSoundEnabled()) {
            try {
                SoundManager.playDealtCard();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
