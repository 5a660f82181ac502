/*
 * Handles the end of a dealing card's flight to the second seat during the deal animation. It
 * counts the card off the deck display, then either ends the deal once dealtCount reaches the
 * runner's dealCount, or sends the same card view on toward the next occupied seat. The third
 * seat, fourth seat and player's own card positions are tried in that order, using the animation
 * sets given to the constructor. All counters and views it touches live on runner.playing.
 */
package com.selnozo.rummy;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/** Runs when a card reaches the second seat; deals on to the next seated player. */
class SecondSeatEndListener implements Animation.AnimationListener {
    final DealAnimationRunner runner;
    final AnimationSet setToThirdSeat;
    final AnimationSet setToFourthSeat;
    /**
     * Flights to the player's own card slots, indexed by myCardIndex.
     */
    final TranslateAnimation[] cardAnims;

    SecondSeatEndListener(DealAnimationRunner runner, AnimationSet thirdSeatSet, AnimationSet fourthSeatSet, TranslateAnimation[] animations) {
        this.runner = runner;
        setToThirdSeat = thirdSeatSet;
        setToFourthSeat = fourthSeatSet;
        cardAnims = animations;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The finished animation is cleared so the same view can start its next flight.
        if (runner.playing.dealingCard.getAnimation() != null) {
            runner.playing.dealingCard.clearAnimation();
        }
        // Each arrival takes one card off the shown deck count, until the total is reset at the
        // end of the deal.
        runner.playing.deckCount--;
        runner.playing.deckCountText.setText("" + runner.playing.deckCount);
        runner.playing.dealtCount++;
        if (!runner.playing.dealingDone) {
            int dealt = runner.playing.dealtCount;
            DealAnimationRunner dealer = runner;
            // dealtCount counts arrivals at every seat; dealCount is the total reached before
            // onDealFinished runs.
            if (dealt >= dealer.dealCount) {
                dealer.playing.statusText.setVisibility(View.GONE);
                if (runner.playing.dealingCard.getAnimation() != null) {
                    runner.playing.dealingCard.clearAnimation();
                }
                runner.playing.dealingCard.setVisibility(View.GONE);
                runner.playing.dealingDone = true;
                // Counts occupied seats to set the real number of cards left in the deck.
                boolean[] flags = runner.playing.seatOccupied;
                int length = flags.length;
                int activeCount = 0;
                for (int i = 0; i < length; i++) {
                    if (flags[i]) {
                        activeCount++;
                    }
                }
                // Cards left in the deck, by number of seated players
                if (activeCount == 2) {
                    // 13 fewer cards per extra seated player. A count of 0, 1 or more than 4 seats
                    // leaves the counted-down value.
                    runner.playing.deckCount = 81;
                } else if (activeCount == 3) {
                    runner.playing.deckCount = 68;
                } else if (activeCount == 4) {
                    runner.playing.deckCount = 55;
                }
                runner.playing.deckCountText.setText("" + runner.playing.deckCount);
                // Cleared before onDealFinished so a new deal counts from zero.
                runner.playing.dealtCount = 0;
                runner.playing.onDealFinished();
            } else {
                if (dealer.playing.dealingCard.getAnimation() != null) {
                    runner.playing.dealingCard.clearAnimation();
                }
                // The card goes to the first occupied seat after this one. If none of the three is
                // occupied, no flight starts and the deal waits.
                if (runner.playing.seatOccupied[runner.playing.thirdSeat]) {
                    runner.playing.dealingCard.startAnimation(setToThirdSeat);
                } else if (runner.playing.seatOccupied[runner.playing.fourthSeat]) {
                    runner.playing.dealingCard.startAnimation(setToFourthSeat);
                } else if (runner.playing.seatOccupied[runner.playing.mySeat]) {
                    // myCardIndex stays below 13 here, since the own-hand listener ends the deal
                    // when it reaches 13.
                    runner.playing.dealingCard.startAnimation(cardAnims[runner.playing.myCardIndex]);
                }
            }
        } else {
            // The card arrived after the deal ended, so the action button is made usable again
            // and the card is hidden.
            runner.playing.actionButton.setClickable(true);
            // Full opacity undoes any dimming of the button during the deal.
            runner.playing.actionButton.setAlpha(1.0F);
            runner.playing.dealtCount = 0;
            if (runner.playing.dealingCard.getAnimation() != null) {
                runner.playing.dealingCard.clearAnimation();
            }
            runner.playing.dealingCard.setVisibility(View.GONE);
            // seatFlags, not seatOccupied, decides whether the turn display is refreshed here.
            if (!runner.playing.seatFlags[runner.playing.mySeat]) {
                Playing playing = runner.playing;
                playing.updateTurn(playing.turnInfo, "", true);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The deal sound plays at the start of each flight only when sound is on.
        if (runner.playing.isSoundEnabled()) {
            // A failing sound must not stop the deal, so errors are only printed.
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
