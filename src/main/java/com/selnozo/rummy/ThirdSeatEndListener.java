/*
 * Handles the end of one card's flight to the third seat by taking that card off the deck count
 * and counting it as dealt. It then either ends the deal or sends the same dealing card on to the
 * next occupied seat. All state it reads and changes lives on the Playing object reached through
 * the runner, and the other seat listeners share that state, so each card's end handler chooses
 * the next flight. When the deal was already marked done, it instead re-enables the action button
 * and hides the card.
 */
package com.selnozo.rummy;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/** Runs when a card reaches the third seat; deals on to the next seated player. */
class ThirdSeatEndListener implements Animation.AnimationListener {
    /**
     * Gives access to the shared Playing state and to dealCount, the number of cards that ends the
     * deal.
     */
    final DealAnimationRunner runner;
    final AnimationSet setToFourthSeat;
    /**
     * Indexed by playing.myCardIndex, with one flight for each card of the own hand.
     */
    final TranslateAnimation[] cardAnims;
    final AnimationSet setToSecondSeat;

    ThirdSeatEndListener(DealAnimationRunner runner, AnimationSet fourthSeatSet, TranslateAnimation[] animations, AnimationSet secondSeatSet) {
        this.runner = runner;
        setToFourthSeat = fourthSeatSet;
        cardAnims = animations;
        setToSecondSeat = secondSeatSet;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clears the finished animation so the card view can start a new one or be hidden without
        // the old one still attached.
        if (runner.playing.dealingCard.getAnimation() != null) {
            runner.playing.dealingCard.clearAnimation();
        }
        runner.playing.deckCount--;
        runner.playing.deckCountText.setText("" + runner.playing.deckCount);
        runner.playing.dealtCount++;
        // True when another listener has already closed the deal, which leads to the clean-up
        // branch below.
        boolean finished = runner.playing.dealingDone;
        int i = 0;
        if (!finished) {
            int dealt = runner.playing.dealtCount;
            DealAnimationRunner dealer = runner;
            // Using >= rather than == still ends the deal when the own-hand listener has pushed
            // dealtCount to dealCount + 1.
            if (dealt >= dealer.dealCount) {
                dealer.playing.statusText.setVisibility(View.GONE);
                if (runner.playing.dealingCard.getAnimation() != null) {
                    runner.playing.dealingCard.clearAnimation();
                }
                runner.playing.dealingCard.setVisibility(View.GONE);
                runner.playing.dealingDone = true;
                // Reset before the seat count and onDealFinished so the next deal starts from
                // zero.
                runner.playing.dealtCount = 0;
                boolean[] flags = runner.playing.seatOccupied;
                int length = flags.length;
                int activeCount = 0;
                // Counts the occupied seats, reusing i from 0. The count selects the
                // remaining-deck value set just below.
                for (; i < length; i++) {
                    if (flags[i]) {
                        activeCount++;
                    }
                }
                // Cards left in the deck, by number of seated players
                if (activeCount == 2) {
                    // Deck size after dealing is 81, 68 or 55 for 2, 3 or 4 seats, 13 cards apart.
                    runner.playing.deckCount = 81;
                } else if (activeCount == 3) {
                    runner.playing.deckCount = 68;
                } else if (activeCount == 4) {
                    runner.playing.deckCount = 55;
                }
                // The display shows the value that replaces the per-card count. onDealFinished
                // runs last, so it sees dealingDone set, dealtCount at zero and the final deck
                // count.
                runner.playing.deckCountText.setText("" + runner.playing.deckCount);
                runner.playing.onDealFinished();
            } else {
                if (dealer.playing.dealingCard.getAnimation() != null) {
                    runner.playing.dealingCard.clearAnimation();
                }
                // The next seat is chosen in the order fourth, own hand, second. If none of them
                // is occupied, no animation starts and the chain stops here. For example, with the
                // fourth seat empty, the own seat taken and myCardIndex 5, cardAnims[5] starts.
                if (runner.playing.seatOccupied[runner.playing.fourthSeat]) {
                    runner.playing.dealingCard.startAnimation(setToFourthSeat);
                } else if (runner.playing.seatOccupied[runner.playing.mySeat]) {
                    // myCardIndex is below 13 here, because reaching 13 ends the deal in the
                    // own-hand listener.
                    runner.playing.dealingCard.startAnimation(cardAnims[runner.playing.myCardIndex]);
                } else if (runner.playing.seatOccupied[runner.playing.secondSeat]) {
                    runner.playing.dealingCard.startAnimation(setToSecondSeat);
                }
            }
        } else {
            // The deal is already over, so the action button is re-enabled at full opacity and the
            // card is hidden. The turn display is refreshed when the own seat flag is false.
            runner.playing.actionButton.setClickable(true);
            runner.playing.actionButton.setAlpha(1.0F);
            // Zeroed so that a later deal counts from the start.
            runner.playing.dealtCount = 0;
            if (runner.playing.dealingCard.getAnimation() != null) {
                runner.playing.dealingCard.clearAnimation();
            }
            runner.playing.dealingCard.setVisibility(View.GONE);
            if (!runner.playing.seatFlags[runner.playing.mySeat]) {
                Playing playing = runner.playing;
                playing.updateTurn(playing.turnInfo, "", true);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The deal sound is played at the start of every flight to the third seat, and only while
        // sound is enabled.
        if (runner.playing.isSoundEnabled()) {
            // Errors from the sound are only printed, so the animation chain goes on.
            try {
                SoundManager.playDealtCard();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Repeats need no handling, because each flight ends in onAnimationEnd.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
