/*
 * Runs a paid prize wheel. A spin tap with at least 2 coins stored starts a payment animation
 * whose end deducts the coins and records where the chip counters sit on screen. Half a second
 * later it picks one of 12 slots at random and turns the wheel to it. When the wheel stops, a
 * watch-now control appears, and tapping it flies ten chips across the screen. The slot's chip
 * reward is credited as the sixth chip lands, and the spin controls return after the tenth.
 * winIndex carries the chosen slot from the spin to the collection.
 */
package com.selnozo.rummy;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.DialogManager;
import app.ui.FontLoader;
import app.ui.GameHelper;
import app.ui.styles.BaseActivity;

import java.util.Random;

import utils.Preference;

public class Spinner extends BaseActivity implements View.OnClickListener {

    TextView chipsBalanceText, spinButton, watchNowText, watchVideoText,
            spinnerText, coinAmountText,payCoinView;
    TextView closeButton, chipsText, chipsButtonText;
    ImageView spinnerWheel, spinnerOuter, diamondIcon;
    FrameLayout chipsLayout;

    FontLoader fontLoader;
    GameHelper appHelper;
    SoundManager soundManager;

    boolean spinEnabled = true;

    /**
     * Static and created with the class, so posted spins run on the looper of the thread that
     * first loaded Spinner.
     */
    private static final Handler uiHandler = new Handler();
    private final DialogManager dialogHelper = DialogManager.getInstance();

    boolean spinning = false;
    /**
     * The two arrays are read with the same index: slot i stops the wheel i * 30 degrees past six
     * full turns and pays chipRewards[i], e.g. slot 3 turns 2250 degrees and pays 8000 chips.
     */
    int[] wheelAngles = {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330};
    int[] chipRewards = {1000, 3500, 10000, 8000, 5000, 7000, 2500, 6000, 2000, 4000, 1000, 3000};

    /**
     * Both chip arrays hold ten entries; loops run to maxChips and the end listener treats index 9
     * as the last chip, so all three must change together.
     */
    TranslateAnimation[] chipAnimations = new TranslateAnimation[10];

    ImageView[] chipViews = new ImageView[10];
    /**
     * Screen coordinates, x then y, filled by getLocationOnScreen in onClick before each spin and
     * read by animateChips.
     */
    int[] chipsOrigin = new int[2];
    int[] chipsTarget = new int[2];
    private final int maxChips = 10;
    public int winIndex = 0;

    private void bindViews() {
        closeButton = findViewById(R.id.btnclose);
        chipsBalanceText = findViewById(R.id.btnchips);
        chipsButtonText = findViewById(R.id.Chipsbtn1);
        spinButton = findViewById(R.id.spinnow);
        spinButton.setVisibility(View.VISIBLE);

        payCoinView = findViewById(R.id.paycoin);

        watchNowText = findViewById(R.id.watchnow);
        watchNowText.setVisibility(View.INVISIBLE);

        watchVideoText = findViewById(R.id.watchvideotxt);
        watchVideoText.setVisibility(View.INVISIBLE);

        spinnerText = findViewById(R.id.spinnertxt);

        coinAmountText = findViewById(R.id.coinamttxt);
        diamondIcon = findViewById(R.id.diamondicon);
        chipsText = findViewById(R.id.chips);
        spinnerWheel = findViewById(R.id.spinner);
        spinnerOuter = findViewById(R.id.spinnerouter);
        chipsLayout = findViewById(R.id.chipslayout);

        closeButton.setOnClickListener(this);
        spinButton.setOnClickListener(this);
        watchNowText.setOnClickListener(this);

        // Chips are created once, stacked in chipsLayout and kept GONE; animateChips sizes, places
        // and shows them for each collection.
        for (int i = 0; i < maxChips; i++) {
            chipViews[i] = new ImageView(this);
            chipViews[i].setImageResource(R.drawable.small_chips);
            chipsLayout.addView(chipViews[i]);
            chipViews[i].setVisibility(View.GONE);
        }

    }

    private void startSpin() {
        Random random = new Random();
        // nextInt(12) gives 0 to 11, one index for each wheel slot.
        winIndex = random.nextInt(12);
        spinWheel(winIndex);
    }

    public void animatePayment(View view) {
        view.setVisibility(View.VISIBLE);
        // Drops the view 200 pixels over one second; the end callback hides it and resets its
        // offset so the next payment starts from the original spot.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", 200);
        animation.setDuration(1000);//1 sec
        animation.start();


        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                //start
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                view.setVisibility(View.INVISIBLE);
                view.setTranslationY(0);


                if (spinEnabled){
                    Log.e("1", "pay");
                    spinButton.setClickable(false);

                    spinButton.setVisibility(View.INVISIBLE);

                    // Coins go about 1000 ms after the tap, after the wheel has already started
                    // turning at 500 ms.
                    deductCoins();
                    spinning = false;
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                //cancel
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                //repeat
            }
        });

    }


    //Method called to animate chips
    public void animateChips(int rewardIndex) {

        //Calculate Chip’s size from screen size
        int size = appHelper.screenWidth;
        // Scales a 50-pixel chip on a 1280-pixel-wide screen; multiplying before dividing keeps
        // precision, e.g. width 1080 gives 54000 / 1280 = 42.
        size = 50 * size / 1280;

        //Initialize FrameLayout LayoutParams with width & height
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        // One params object is shared by all ten chips, and its margins come from chipsText's
        // screen coordinates, so every chip starts at the same spot.
        params.leftMargin = chipsOrigin[0];
        params.topMargin = chipsOrigin[1];

        int pause = 400;

        //Loop to setup chip starting position, target position and start offset
        for (int i = 0; i < maxChips; i++) {
            chipViews[i].setLayoutParams(params);

            //Define starting and target position
            chipAnimations[i] = new TranslateAnimation(0, chipsTarget[0] + (chipsTarget[0] >> 1) - chipsOrigin[0], 0, chipsTarget[1] + (chipsTarget[1] >> 1) - chipsOrigin[1]);
            chipAnimations[i].setFillAfter(false);
            chipAnimations[i].setDuration(500);
            chipAnimations[i].setStartOffset(pause);
            // Starts are 40 ms apart from 400 ms, so with 500 ms flights chip 5 ends at 1100 ms
            // and chip 9, the last, at 1260 ms.
            pause = pause + 40;
        }

        //Loop to start chip’s animation
        for (int i = 0; i < maxChips; i++) {
            //Show a chip
            chipViews[i].setVisibility(View.VISIBLE);

            //Start chip animation
            chipViews[i].startAnimation(chipAnimations[i]);

            int finalI = i;
            //Add AnimationListener
            chipAnimations[i].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    //When an animation ends hide the chip
                    chipViews[finalI].setVisibility(View.GONE);

                    // The credit comes from this one chip's end, once per collection, using the
                    // slot passed in; e.g. slot 2 adds 10000 chips.
                    if (finalI == 5) {
                        //When sixth chip reaches reward area add chips
                        Preference.setChips(Preference.getChips() + chipRewards[rewardIndex]);

                        //Update reward chip value
                        chipsBalanceText.setText(Preference.formatCompactNumber(Preference.getChips()));
                    } else if (finalI == 9) {
                        //When last chip reaches reward text enable button controls
                        if (spinnerWheel.getAnimation() != null) {
                            // Clearing the wheel's animation drops its kept rotation, so the wheel
                            // is drawn at its starting angle again for the next spin.
                            spinnerWheel.clearAnimation();
                        }
                        for (View view : chipViews) {
                            if (view.getAnimation() != null) {
                                view.clearAnimation();
                            }
                        }

                        // Spin, close and watch-now come back only here, so a new spin cannot
                        // begin while chips are still flying.
                        spinButton.setEnabled(true);
                        spinButton.setClickable(true);
                        watchNowText.setClickable(true);

                        closeButton.setEnabled(true);
                        watchNowText.setVisibility(View.INVISIBLE);
                        diamondIcon.setVisibility(View.INVISIBLE);
                        chipsButtonText.setVisibility(View.INVISIBLE);
                        watchVideoText.setVisibility(View.INVISIBLE);
                        chipsBalanceText.setVisibility(View.VISIBLE);
                        spinButton.setVisibility(View.VISIBLE);
                        spinnerText.setVisibility(View.VISIBLE);
                        coinAmountText.setVisibility(View.INVISIBLE);
                        chipsBalanceText.setText(Preference.formatCompactAmount(Preference.getCoins()));
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    //When first chip starts animating play sound
                    if (finalI == 0) {
                        // Only chip 0's start plays the sound, so it sounds once per collection.
                        SoundManager.playMeld();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

    }

    public void spinWheel(int winIndex) {
        //Set wheel rotation based on win index
        RotateAnimation rotate = new RotateAnimation(0, 2160 + wheelAngles[winIndex], Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setRepeatMode(0);
        // Fill-after keeps the wheel at the chosen slot after the seven seconds, until
        // animateChips clears it.
        rotate.setFillAfter(true);
        rotate.setDuration(7000);

        //Add animation to spinner image
        spinnerWheel.startAnimation(rotate);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Stopping swaps the spin controls for watch-now, which starts the collection;
                // close comes back, while spin stays hidden until the chips finish.
                watchNowText.setVisibility(View.VISIBLE);
                chipsButtonText.setVisibility(View.INVISIBLE);
                watchVideoText.setVisibility(View.VISIBLE);
                spinButton.setVisibility(View.INVISIBLE);
                spinnerText.setVisibility(View.INVISIBLE);
                coinAmountText.setVisibility(View.INVISIBLE);
                closeButton.setEnabled(true);
                chipsBalanceText.setVisibility(View.VISIBLE);
                chipsBalanceText.setText(Preference.formatCompactAmount(Preference.getChips()));
            }

            @Override
            public void onAnimationStart(Animation animation) {
                //Play sound for wheel spin
                SoundManager.playDiscard();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    void deductCoins(){
        long toSend = Preference.getCoins();

        //Deduct 2 coins
        toSend -= 2;

        Preference.setCoins(toSend);
        chipsBalanceText.setText(String.format("%s",Preference.getCoins()));

    }

    @Override
    public void onClick(View view) {
        if (view == spinButton) {
            dialogHelper.animateClick(view);

            SoundManager.playButtonClick();
            // Needs the 2 coins that the charge takes later, when the payment animation ends.
            if (Preference.getCoins() >= 2) {
                dialogHelper.animateClick(view);

                SoundManager.playButtonClick();
                spinEnabled = true;
                spinButton.setClickable(false);
                animatePayment(payCoinView);

                //Get Chip textview position on the screen
                chipsBalanceText.getLocationOnScreen(chipsTarget);
                chipsText.getLocationOnScreen(chipsOrigin);

                //Disable controls on game start
                spinButton.setEnabled(false);
                // Close stays disabled until the wheel stops, and spin until the last chip lands.
                closeButton.setEnabled(false);

                //Post delay for random win and action
                uiHandler.postDelayed(() -> startSpin(), 500);
            }else {
                dialogHelper.showDialog(Spinner.this, getApplicationContext().getResources().getString(R.string.NoInternetAvailable1), getApplicationContext().getResources().getString(R.string.NoInternetDetails1), getApplicationContext().getResources().getString(R.string.ok), "", false);

            }
        } else if (view == watchNowText) {
            // One tap collects; the chips' end makes it tappable again for the next spin.
            watchNowText.setClickable(false);
            dialogHelper.animateClick(view);
            SoundManager.playButtonClick();
            animateChips(winIndex);
        } else if (view == closeButton) {
            SoundManager.playButtonClick();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinner);

        appHelper = GameHelper.getInstance();
        fontLoader = new FontLoader(getAssets());
        try {
            // If this fails, soundManager stays null. Sounds elsewhere go through SoundManager's
            // static calls.
            soundManager = SoundManager.getInstance();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        bindViews();
        chipsBalanceText.setVisibility(View.VISIBLE);
        chipsBalanceText.setText(Preference.formatCompactNumber(Preference.getCoins()));
    }
}
