/*
 * Runs a paid three-card scratch game. A tap on the scratch button with at least 2 coins stored
 * fills the cards with two random numbers and one losing message in shuffled order. It then plays
 * a payment animation whose end deducts the coins. Scratching any card first locks it as the
 * choice and covers the other two, and a full reveal opens ScratchWon with that card's text.
 * ScratchWon can later reload this screen through the static scratchHandler, which onCreate
 * creates and finish clears.
 */
package com.selnozo.rummy;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.DialogManager;
import app.ui.GameHelper;
import app.ui.styles.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import utils.Preference;
import utils.ScratchTextView;

public class ScratchCard extends BaseActivity implements ScratchTextView.RevealListener, View.OnClickListener {

    public GameHelper appHelper = GameHelper.getInstance();
    TextView messageText;
    Button scratchButton;
    ImageView closeButton;
    ScratchTextView firstCard;
    TextView coinStoreText,payCoinView;
    /**
     * The view arrays below are sized from this value when the object is built, and bindViews
     * looks up ids numbered 1 to cardCount, so the layout must hold that many scratchcard and
     * covercard ids.
     */
    int cardCount = 3;
    ImageView[] coverCards = new ImageView[cardCount];
    ScratchTextView[] scratchCards = new ScratchTextView[cardCount];
    String wonValue = "";
    boolean revealed = false;
    boolean revealStarted = false;
    boolean cardsReady = false;
    /**
     * Static so ScratchWon can reach the live instance; it is set in onCreate and nulled in
     * finish, so senders must check for null.
     */
    public static Handler scratchHandler;
    private DialogManager dialogHelper = DialogManager.getInstance();
    int selectedIndex;
    boolean paused = false;
    boolean payEnabled = true;
    boolean spinPending = false;

    private void bindViews() {
        ScratchTextView mScratchCard;
        ImageView mcoverCard;
        for (int i = 0; i < cardCount; i++) {
            // Ids are resolved by name, e.g. i = 0 gives scratchcard1 and covercard1; a name
            // missing from the layout resolves to 0, findViewById finds no view and the
            // setRevealListener call below throws. Must run after setContentView.
            mScratchCard = findViewById(getResources().getIdentifier("scratchcard" + (i + 1), "id", getPackageName()));
            mcoverCard = findViewById(getResources().getIdentifier("covercard" + (i + 1), "id", getPackageName()));
            scratchCards[i] = mScratchCard;
            coverCards[i] = mcoverCard;
            scratchCards[i].setRevealListener(this);
        }
    }

    private void createHandler() {
        // Message 1001 reloads this screen
        scratchHandler = new Handler(msg ->{
            switch (msg.arg1) {
                case 1001 :
                    restartActivity();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        });
    }

    private void populateCards() {
        Random random = new Random();
        ArrayList<String> values = new ArrayList<>();
        boolean ismulti = true;
        // Draws until cardCount - 1 distinct values from 0 to 9999 are held, e.g. two numbers for
        // three cards; a repeated draw is skipped, so the loop can take more than two passes.
        while (ismulti) {
            int i = random.nextInt(10000);
            if (!values.contains(String.valueOf(i))) {
                values.add(String.valueOf(i));
            }
            if (values.size() == cardCount - 1) {
                ismulti = false;
            }
        }
        cardsReady = true;
        // The losing card is stored as "0" so the shuffle puts it in a random slot; the fill loop
        // below turns it into the message text.
        values.add("0");
        Collections.shuffle(values);
        for (int i = 0; i < cardCount; i++) {
            coverCards[i].setVisibility(View.GONE);
            scratchCards[i].setVisibility(View.VISIBLE);
            String cardValue = values.get(i);
            if (values.get(i).equals("0"))
                cardValue = "Better\nLuck\nNext\nTime";
            scratchCards[i].setText(cardValue);
            scratchCards[i].setBackgroundResource(R.color.colorPrimary);
        }
        messageText.setText(R.string.start_game_msg);
        messageText.setVisibility(View.VISIBLE);
        scratchButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReveal(ScratchTextView sTV, float percent) {
        // Only the first reveal report after populateCards counts: revealed then stays true, so
        // later reports from this or another card change nothing.
        if (!revealed && cardsReady) {
            revealed = true;
            revealStarted = true;
            for (int i = 0; i < cardCount; i++) {
                if (sTV == scratchCards[i]) {
                    selectedIndex = i;
                    // The chosen card's text becomes wonValue, which onRevealComplete hands to
                    // ScratchWon; every other card is hidden behind its cover and emptied.
                    wonValue = (String) scratchCards[i].getText();
                } else {
                    coverCards[i].setVisibility(View.VISIBLE);
                    scratchCards[i].setVisibility(View.INVISIBLE);
                    scratchCards[i].setText("");
                }
            }
        }
    }

    @Override
    public void onRevealComplete(ScratchTextView sTV) {
        if (cardsReady) {
            Intent scratchWon = new Intent(ScratchCard.this, ScratchWon.class);
            // ScratchWon reads this key: a number is credited there as chips, while the losing
            // message text hides its collect button.
            scratchWon.putExtra("getscratchcoins", wonValue);
            startActivity(scratchWon);
        }
    }

    public void animatePayment(View view) {
        view.setVisibility(View.VISIBLE);
        // Moves the view 200 pixels down over one second; the listener added after start still
        // gets the end callback, which comes after the one-second run.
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

                // Hiding the view and putting its offset back to 0 lets the next payment start
                // from the original spot.
                view.setVisibility(View.INVISIBLE);
                view.setTranslationY(0);

                if (payEnabled){
                    Log.e("1", "pay");
                    scratchButton.setClickable(false);
                    firstCard.setVisibility(View.VISIBLE);

                    // The coins go only when the animation ends, about one second after the tap;
                    // onClick checked the balance before starting it.
                    deductCoins();
                    spinPending = false;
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

    @Override
    public void finish() {
        super.finish();
        // Clearing the handler stops ScratchWon from sending reload messages to a closed screen;
        // after restartActivity, the next instance's onCreate sets it again.
        if (scratchHandler!=null) {
            scratchHandler = null;
        }
    }

    void deductCoins(){
        long toSend = Preference.getCoins();

        //Deduct 2 coins
        toSend -= 2;

        Preference.setCoins(toSend);
        coinStoreText.setText(String.format("%s", Preference.getCoins()));
    }

    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0,0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // finish runs before startActivity, so the handler is cleared first and the new instance
        // built from the same intent creates its own; the no-animation flag and both
        // overridePendingTransition(0, 0) calls keep the swap from showing a transition.
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            finish();
        } else if(view == scratchButton){
            // A round costs 2 coins, so fewer than 2 can't pay for it.
            if (Preference.getCoins() >= 2) {
                populateCards();
                Log.e("setOnClickListener", "btnpay");
                payEnabled = true;
                scratchButton.setClickable(false);
                animatePayment(payCoinView);
            }else {
                dialogHelper.showDialog(ScratchCard.this, getApplicationContext().getResources().getString(R.string.NoInternetAvailable1), getApplicationContext().getResources().getString(R.string.NoInternetDetails1), getApplicationContext().getResources().getString(R.string.ok), "", false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scratchcard);

        coinStoreText = findViewById(R.id.scratchcoinstore);
        messageText = findViewById(R.id.message);
        closeButton = findViewById(R.id.close);
        scratchButton = findViewById(R.id.scratchcardbtn);
        // This is the same view that bindViews puts in the first card slot; the payment
        // animation's end makes it visible.
        firstCard = findViewById(R.id.scratchcard1);

        coinStoreText.setText(String.format("%s",Preference.getCoins()));

        closeButton.setOnClickListener(this);
        scratchButton.setOnClickListener(this);

        payCoinView = findViewById(R.id.paycoin);

        closeButton.setOnClickListener(this);
        scratchButton.setOnClickListener(this);

        long coin = Preference.getCoins();

        // A stored negative balance is reset to 0.
        if(coin < 0)
            Preference.setCoins(0);

        bindViews();

        createHandler();
    }

}
