/*
 * Measures the screen positions of the three other seats, the deck and the 13 own-hand slots,
 * builds the dealing card's flights and starts the first one. Each flight is a TranslateAnimation
 * that moves the card from the deck by the offset to its target. Seat flights are wrapped in
 * AnimationSets together with the shared base and alpha animations. Listeners then chain the deal:
 * each own-hand translate gets a CardAnimationListener, and each seat set's translate gets an end
 * listener that chooses the next target.
 */
package com.selnozo.rummy;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animates the deal: the dealing card flies from the deck to each seated player in turn,
 * in the order own seat, second, third and fourth seat.
 */
class DealAnimationRunner implements Runnable {
    final Playing playing;
    /**
     * These arrays are passed in and filled by getLocationOnScreen in run, so their contents are
     * overwritten each time.
     */
    final int[] secondSeatLoc;
    final int[] fourthSeatLoc;
    final int[] thirdSeatLoc;
    final int[] cardLoc;
    /**
     * The number of cards after which CardAnimationListener ends the deal, compared against
     * playing.dealtCount.
     */
    final int dealCount;

    DealAnimationRunner(Playing playing, int[] secondSeatLocation, int[] fourthSeatLocation, int[] thirdSeatLocation, int[] cardLocation, int count) {
        this.playing = playing;
        secondSeatLoc = secondSeatLocation;
        fourthSeatLoc = fourthSeatLocation;
        thirdSeatLoc = thirdSeatLocation;
        cardLoc = cardLocation;
        dealCount = count;
    }

    @Override
    public void run() {
        // All positions are screen-absolute and only their difference from the deck is used, so
        // the views must already be laid out when this runs.
        playing.secondSeatView.getLocationOnScreen(secondSeatLoc);
        int[] secondSeatPos = secondSeatLoc;
        int i = 0;
        int secondSeatX = secondSeatPos[0];
        int secondSeatY = secondSeatPos[1];
        playing.fourthSeatView.getLocationOnScreen(fourthSeatLoc);
        int[] fourthSeatPos = fourthSeatLoc;
        int fourthSeatX = fourthSeatPos[0];
        int fourthSeatY = fourthSeatPos[1];
        playing.thirdSeatView.getLocationOnScreen(thirdSeatLoc);
        int[] thirdSeatPos = thirdSeatLoc;
        int thirdSeatX = thirdSeatPos[0];
        int thirdSeatY = thirdSeatPos[1];
        playing.deckView.getLocationOnScreen(playing.deckLocation);
        int deckX = playing.deckLocation[0];
        int deckY = playing.deckLocation[1];
        // The offset is the target minus the deck. With the deck at (500, 900) and the third seat
        // at (100, 300), the card moves by (-400, -600) in 90 ms. Because fillAfter is false, the
        // card returns to the deck position afterwards.
        Animation toThirdSeatAnim = new TranslateAnimation(0.0F, thirdSeatX - deckX, 0.0F, thirdSeatY - deckY);
        toThirdSeatAnim.setDuration(90L);
        toThirdSeatAnim.setFillAfter(false);
        Animation toSecondSeatAnim = new TranslateAnimation(0.0F, secondSeatX - deckX, 0.0F, secondSeatY - deckY);
        toSecondSeatAnim.setDuration(90L);
        toSecondSeatAnim.setFillAfter(false);
        Animation toFourthSeatAnim = new TranslateAnimation(0.0F, fourthSeatX - deckX, 0.0F, fourthSeatY - deckY);
        toFourthSeatAnim.setDuration(90L);
        toFourthSeatAnim.setFillAfter(false);
        Animation rotateAnim = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
        rotateAnim.setStartOffset(45L);
        rotateAnim.setDuration(81L);
        // Alpha goes from 1.0 to 1.0, so this step changes nothing visible over its 81 ms.
        Animation alphaAnim = new AlphaAnimation(1.0F, 1.0F);
        alphaAnim.setDuration(81L);
        // Each set adds the shared dealBaseAnimation and alphaAnim before its own translate, so
        // index 2 is that set's unique translate; a listener on index 0 or 1 would be shared by
        // all three sets.
        AnimationSet setToSecondSeat = new AnimationSet(true);
        setToSecondSeat.addAnimation(playing.dealBaseAnimation);
        setToSecondSeat.addAnimation(alphaAnim);
        setToSecondSeat.addAnimation(toSecondSeatAnim);
        AnimationSet setToFourthSeat = new AnimationSet(true);
        setToFourthSeat.addAnimation(playing.dealBaseAnimation);
        setToFourthSeat.addAnimation(alphaAnim);
        setToFourthSeat.addAnimation(toFourthSeatAnim);
        // One animation per slot of the own hand
        TranslateAnimation[] cardAnims = new TranslateAnimation[13];
        for (int idx = 0; idx < 13; idx++) {
            // cardLoc is reused for every slot; both values are copied out before the next call
            // overwrites them.
            playing.myCardViews[idx].getLocationOnScreen(cardLoc);
            int[] cardPos = cardLoc;
            int cardX = cardPos[0];
            int cardY = cardPos[1];
            (cardAnims[idx] = new TranslateAnimation(0.0F, cardX - deckX, 0.0F, cardY - deckY)).setDuration(90L);
            cardAnims[idx].setFillAfter(false);
        }
        AnimationSet setToThirdSeat = new AnimationSet(true);
        setToThirdSeat.addAnimation(playing.dealBaseAnimation);
        setToThirdSeat.addAnimation(alphaAnim);
        setToThirdSeat.addAnimation(toThirdSeatAnim);
        // Own-hand dealing restarts at slot 0; CardAnimationListener advances this index after
        // each own card lands.
        playing.myCardIndex = 0;
        playing.statusText.bringToFront();
        playing.statusText.setText("Dealing Cards");
        playing.statusText.setVisibility(View.VISIBLE);
        // Only an occupied own seat clears and hides the info text.
        if (playing.seatOccupied[playing.mySeat]) {
            playing.infoText.setText("");
            playing.infoText.setVisibility(View.INVISIBLE);
        }
        // The first card goes to the own seat if it is occupied, otherwise to the first occupied
        // seat in the order second, fourth, third.
        if (playing.seatOccupied[playing.mySeat]) {
            if (!playing.dealStarted) {
                playing.dealStarted = true;
            }
            playing.dealingCard.startAnimation(cardAnims[playing.myCardIndex]);
        } else if (playing.seatOccupied[playing.secondSeat]) {
            playing.dealingCard.startAnimation(setToSecondSeat);
        } else if (playing.seatOccupied[playing.fourthSeat]) {
            playing.dealingCard.startAnimation(setToFourthSeat);
        } else if (playing.seatOccupied[playing.thirdSeat]) {
            playing.dealingCard.startAnimation(setToThirdSeat);
        }
        // Every one of the 13 own-hand translates gets its own CardAnimationListener sharing this
        // runner and the three seat sets.
        for (; i < 13; i++) {
            cardAnims[i].setAnimationListener(new CardAnimationListener(this, setToSecondSeat, setToThirdSeat, setToFourthSeat));
        }
        // The translate step (index 2) of each set decides where the next card goes
        setToSecondSeat.getAnimations().get(2).setAnimationListener(new SecondSeatEndListener(this, setToThirdSeat, setToFourthSeat, cardAnims));
        setToFourthSeat.getAnimations().get(2).setAnimationListener(new FourthSeatEndListener(this, cardAnims, setToSecondSeat, setToThirdSeat));
        setToThirdSeat.getAnimations().get(2).setAnimationListener(new ThirdSeatEndListener(this, setToFourthSeat, cardAnims, setToSecondSeat));
    }
}
