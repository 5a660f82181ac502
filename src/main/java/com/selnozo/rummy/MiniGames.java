/*
 * Menu screen that sends the player to the spinner, scratch card and diamond store screens, or
 * closes itself. One click handler tells the four controls apart by reference comparison. Each
 * control fades with a shared alpha animation before its screen transition. The store button shows
 * the stored coin balance in compact form and rereads it in onResume, so a conversion made on the
 * store screen shows up when the player returns.
 */
package com.selnozo.rummy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import app.ui.styles.BaseActivity;
import utils.Preference;

public class MiniGames extends BaseActivity implements View.OnClickListener {

    /**
     * One animation instance is shared by all four controls, fading from full opacity to half.
     */
    private final AlphaAnimation clickAnimation;

    Button spinnerButton, scratchCardButton, diamondStoreButton;

    ImageView closeButton;

    SoundManager soundPlayer;

    public MiniGames() {
        clickAnimation = new AlphaAnimation(1.0F, 0.5F);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppFullScreenTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.minigames);

        // Built from the application context so the sound player is not tied to this activity.
        soundPlayer = SoundManager.getInstance(getApplicationContext());

        bindViews();
    }

    private void bindViews() {

        scratchCardButton = findViewById(R.id.scratchcardbtn);
        scratchCardButton.setOnClickListener(this);
        spinnerButton = findViewById(R.id.spinnerbtn);
        spinnerButton.setOnClickListener(this);
        closeButton = findViewById(R.id.closebtn);
        closeButton.setOnClickListener(this);

        diamondStoreButton = findViewById(R.id.dimondstorebtn);
        diamondStoreButton.setOnClickListener(this);
        // Same text as refreshDiamondLabel; onResume runs right after onCreate and sets it again.
        diamondStoreButton.setText(String.format("%s", Preference.formatCompactAmount(Preference.getCoins())));
    }

    @Override
    public void onBackPressed() {
        // Unlike the store screen, back is allowed here and uses the default finish.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == spinnerButton) {
            spinnerButton.startAnimation(clickAnimation);
            startActivity(new Intent(getApplicationContext(), Spinner.class));
            overridePendingTransition(R.anim.slideinrightexit, R.anim.none);
        } else if (v == scratchCardButton) {
            scratchCardButton.startAnimation(clickAnimation);
            startActivity(new Intent(getApplicationContext(), ScratchCard.class));
            overridePendingTransition(R.anim.slideinrightexit, R.anim.none);
        } else if (v == closeButton) {
            // Only the close action plays a click sound; the other three just animate and
            // navigate.
            SoundManager.playButtonClick();
            closeButton.startAnimation(clickAnimation);
            finish();
            // The transition is set after finish so this screen's exit uses the close animation.
            overridePendingTransition(R.anim.none, R.anim.closefromright);
        } else if (v == diamondStoreButton) {
            diamondStoreButton.startAnimation(clickAnimation);
            startActivity(new Intent(getApplicationContext(), ConvertChipsToDiamond.class));
            overridePendingTransition(R.anim.slideinrightexit, R.anim.none);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing 0 removes the close button's background drawable when the screen is destroyed.
        closeButton.setBackgroundResource(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDiamondLabel();
    }

    private void refreshDiamondLabel() {
        diamondStoreButton.setText(String.format("%s", Preference.formatCompactAmount(Preference.getCoins())));
    }
}
