/*
 * Shows the result of a scratch round passed in the "getscratchcoins" extra. A number brings a
 * congratulation, the chip balance and a collect button, while the losing message hides both.
 * Collecting adds the number to the stored chips and flies 15 chip images from the button toward
 * the balance. When the last one lands, it asks ScratchCard, through ScratchCard's static handler,
 * to reload, then finishes. Closing sends the same reload request at once.
 */
package com.selnozo.rummy;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.styles.BaseActivity;

import java.util.Objects;

import utils.Preference;

public class ScratchWon extends BaseActivity implements View.OnClickListener {

    TextView messageText, coinMessageText, coinStoreText;
    Button collectButton;
    ImageView closeButton;
    ConstraintLayout rootLayout;
    long wonChips = 0;
    int collectVisibility = 0,chipSize;
    String titleText = "", wonText = "0";
    int chipCount = 15;
    /**
     * Filled in onCreate only for a non-losing result; the collect branch of onClick expects them,
     * which holds because the collect button is hidden for a loss.
     */
    ImageView chipViews[] = new ImageView[chipCount];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scratchwon);

        coinStoreText = findViewById(R.id.scratchcoinstore);
        messageText = findViewById(R.id.message);
        coinMessageText = findViewById(R.id.coinmessage);
        collectButton = findViewById(R.id.coincollectbtn);
        closeButton = findViewById(R.id.close);
        rootLayout = findViewById(R.id.rootView);

        // Without the extra, the title stays empty, wonText stays "0" and collectVisibility stays 0,
        // which is View.VISIBLE.
        if (getIntent().hasExtra("getscratchcoins")) {
            wonText = Objects.requireNonNull(getIntent().getStringExtra("getscratchcoins"));
            Log.e("Constraints", "onCreate: "+wonText);
            // The comparison has to match the exact losing text ScratchCard writes, line breaks
            // included.
            if (wonText.equalsIgnoreCase("Better\nLuck\nNext\nTime")) {
                titleText = "Better Luck Next Time";
                collectVisibility = View.INVISIBLE;
            } else {
                titleText = "Congratulations";
                collectVisibility = View.VISIBLE;
            }
        }

        coinStoreText.setText(String.format("%s", Preference.getChips()));
        messageText.setText(titleText);
        coinMessageText.setText(wonText);
        // The balance text shares the collect button's visibility, so a loss hides both.
        coinStoreText.setVisibility(collectVisibility);
        collectButton.setVisibility(collectVisibility);
        collectButton.setText("Collect");

        collectButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        if (!wonText.equalsIgnoreCase("Better\nLuck\nNext\nTime")) {
            // Each chip is a square of this dimension in pixels; chips start invisible and are
            // added straight to the root layout so collection can show them.
            chipSize = (int) (getResources().getDimension(R.dimen._23sdp));
            for (int i = 0; i < chipCount; i++) {
                chipViews[i] = new ImageView(getApplicationContext());

                ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(chipSize, chipSize);
                chipViews[i].setLayoutParams(lp);
                chipViews[i].setImageResource(R.drawable.small_chips);
                chipViews[i].setVisibility(View.INVISIBLE);
                rootLayout.addView(chipViews[i]);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {

        if (view == closeButton) {

            // A message with arg1 1001 makes ScratchCard restart itself; the null check covers a
            // ScratchCard that has already finished.
            if (ScratchCard.scratchHandler!=null) {
                Message msg = new Message();
                msg.arg1 = 1001;
                ScratchCard.scratchHandler.sendMessage(msg);
            }

            finish();
        } else if (view == collectButton) {
            // wonText holds a number from 0 to 9999 for a win, or "0" when no extra was given, so
            // it parses as an int.
            wonChips = Integer.parseInt(wonText);

            // Close and collect are disabled so they cannot post a second reload, finish or
            // credit the win again while the chips fly.
            closeButton.setClickable(false);
            collectButton.setClickable(false);
            closeButton.setAlpha(.5f);

            long toSend = Preference.getChips();


            //Increase chips
            toSend +=wonChips;

            Preference.setChips(toSend);
            coinStoreText.setText(String.format("%s",Preference.getChips()));

            // Both points come from the views' positions inside their parent, read at tap time
            // when layout is done.
            int btnTop = collectButton.getTop();
            int btnEnd = collectButton.getLeft();

            int chipTop = coinStoreText.getTop();
            int chipEnd = coinStoreText.getLeft();

            for (int i = 0; i < chipCount; i++) {
                // The four values are pixel offsets from each chip's own laid-out position, moving
                // from the button's corner to the balance text's corner.
                TranslateAnimation transAnim = new TranslateAnimation(btnEnd, chipEnd, btnTop, chipTop);
                transAnim.setDuration(1000);
                // Starts are staggered 70 ms apart: chip 0 at 0 ms, chip 14 at 980 ms, so the last
                // chip lands about 1980 ms after the tap.
                transAnim.setStartOffset(i * 70);
                chipViews[i].setVisibility(View.VISIBLE);

                int finalI = i;
                chipViews[i].startAnimation(transAnim);
                transAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each chip takes itself out of the layout when its flight ends.
                        rootLayout.removeView(chipViews[finalI]);

                        // The last chip starts last and so ends last; only its end reloads
                        // ScratchCard and closes this screen.
                        if (finalI == chipCount - 1) {
                            if (ScratchCard.scratchHandler!=null) {
                                Message msg = new Message();
                                msg.arg1 = 1001;
                                ScratchCard.scratchHandler.sendMessage(msg);
                            }
                            finish();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }
}
