/*
 * When the dealing card lands in the own hand, this listener counts the card off the deck and
 * reveals the next own-hand card view. It then either ends the deal or sends the card on toward
 * the next occupied seat. It reads and writes the deal state kept on the Playing activity through
 * the DealAnimationRunner: deckCount, dealtCount, myCardIndex and dealingDone. The seat
 * AnimationSets it starts are the ones DealAnimationRunner built and attached listeners to.
 */
package com.selnozo.rummy;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

/** Runs when a card reaches the own hand; deals on to the next seated player. */
class CardAnimationListener implements Animation.AnimationListener {
    /**
     * The runner gives access to the Playing state and to dealCount; the three sets are the
     * flights this listener may start next.
     */
    final DealAnimationRunner runner;
    final AnimationSet setToSecondSeat;
    final AnimationSet setToThirdSeat;
    final AnimationSet setToFourthSeat;

    CardAnimationListener(DealAnimationRunner runner, AnimationSet secondSeatSet, AnimationSet thirdSeatSet, AnimationSet fourthSeatSet) {
        this.runner = runner;
        setToSecondSeat = secondSeatSet;
        setToThirdSeat = thirdSeatSet;
        setToFourthSeat = fourthSeatSet;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The finished animation is cleared first, so the card view is free to start its next
        // flight.
        if (runner.playing.dealingCard.getAnimation() != null) {
            runner.playing.dealingCard.clearAnimation();
        }
        runner.playing.deckCount--;
        runner.playing.deckCountText.setText("" + runner.playing.deckCount);
        runner.playing.dealtCount++;
        // myCardIndex picks the slot to reveal, so it must be in the range 0 to 12 on entry.
        ImageView cardView = runner.playing.myCardViews[runner.playing.myCardIndex];
        int i = 0;
        cardView.setVisibility(View.VISIBLE);
        runner.playing.myCardIndex++;
        // Own hand is full: push the counter past the end so the deal finishes
        if (runner.playing.myCardIndex == 13) {
            DealAnimationRunner dealer = runner;
            // Example: after the 13th own card, myCardIndex is 13 and dealtCount becomes dealCount
            // + 1, so the check below ends the deal at once.
            dealer.playing.dealtCount = dealer.dealCount + 1;
        }
        if (!runner.playing.dealingDone) {
            int dealt = runner.playing.dealtCount;
            DealAnimationRunner dealer = runner;
            // The deal ends once dealtCount reaches dealCount; below that, the card flies on to
            // another seat.
            if (dealt >= dealer.dealCount) {
                dealer.playing.statusText.setVisibility(View.GONE);
                runner.playing.dealingDone = true;
                if (runner.playing.dealingCard.getAnimation() != null) {
                    runner.playing.dealingCard.clearAnimation();
                }
                runner.playing.dealingCard.setVisibility(View.GONE);
                runner.playing.dealtCount = 0;
                boolean[] flags = runner.playing.seatOccupied;
                int length = flags.length;
                // Occupied seats are counted over the whole seatOccupied array; a count other than
                // 2, 3 or 4 leaves deckCount at its decremented value.
                int activeCount = 0;
                for (; i < length; i++) {
                    if (flags[i]) {
                        activeCount++;
                    }
                }
                // Cards left in the deck, by number of seated players
                if (activeCount == 2) {
                    runner.playing.deckCount = 81;
                } else if (activeCount == 3) {
                    runner.playing.deckCount = 68;
                } else if (activeCount == 4) {
                    runner.playing.deckCount = 55;
                }
                runner.playing.deckCountText.setText("" + runner.playing.deckCount);
                // onDealFinished is called only after dealingDone is set, the counter is reset and
                // the card is hidden.
                runner.playing.onDealFinished();
            } else {
                if (dealer.playing.dealingCard.getAnimation() != null) {
                    runner.playing.dealingCard.clearAnimation();
                }
                // The next target is the first occupied seat in the order second, third, fourth.
                if (runner.playing.seatOccupied[runner.playing.secondSeat]) {
                    runner.playing.dealingCard.startAnimation(setToSecondSeat);
                } else if (runner.playing.seatOccupied[runner.playing.thirdSeat]) {
                    runner.playing.dealingCard.startAnimation(setToThirdSeat);
                } else if (runner.playing.seatOccupied[runner.playing.fourthSeat]) {
                    runner.playing.dealingCard.startAnimation(setToFourthSeat);
                }
            }
        } else {
            // When the deal is already marked done, a landing only re-enables the action button
            // and hides the dealing card. updateTurn is called with an empty message when
            // seatFlags is false for the own seat.
            runner.playing.actionButton.setClickable(true);
            runner.playing.actionButton.setAlpha(1.0F);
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
        // Sound errors are caught and printed, so they cannot interrupt the animation callbacks
        // that drive the deal.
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
