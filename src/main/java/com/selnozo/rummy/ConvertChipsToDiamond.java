/*
 * Turns a diamond count typed by the player into a chips price and, on confirmation, moves that
 * value from the stored chip balance into the stored coin balance. The text watcher on the input
 * keeps the chips label equal to the typed count times 1000. The convert button reads that label,
 * not the input, to decide what to charge. Balances live in Preference and are read and written
 * there directly, so other screens see the change. Every result message goes through one shared
 * dialog builder.
 */
package com.selnozo.rummy;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.styles.BaseActivity;
import utils.Preference;

public class ConvertChipsToDiamond extends BaseActivity {

    TextView chipsValueText, enterDiamondText, chipsText;
    Button convertButton;
    EditText diamondInput;
    AlertDialog.Builder dialogBuilder;
    /**
     * Last value parsed from the input; it is written by the text watcher but not read by the
     * click handler.
     */
    int diamondCount;
    ImageView closeButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the full-screen style applies before any
        // window content is built.
        setTheme(R.style.AppFullScreenTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_chips_to_diamond);
        bindViews();
    }

    private void bindViews() {
        enterDiamondText = findViewById(R.id.enterDiamond);
        chipsText = findViewById(R.id.txtChips);
        chipsValueText = findViewById(R.id.Chips);

        closeButton = findViewById(R.id.close);
        convertButton = findViewById(R.id.Convert);
        diamondInput = findViewById(R.id.edtDiamond);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon is the only way out of this screen, because onBackPressed is
                // overridden to do nothing.
                finish();
            }
        });
        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price comes from the label the watcher fills. Example: typing 3 shows 3000,
                // so 3000 chips are charged.
                long chips = Long.parseLong(chipsValueText.getText().toString().trim());
                Log.e("ConvertChipsToDiamond", "onClick: "+chips+" ::: "+ Preference.getChips());

                // An equal balance is enough. With 3000 chips held, a 3000 chip conversion passes
                // and leaves 0.
                if (chips <= Preference.getChips()){
                    Preference.setChips(Preference.getChips()-chips);

                    // 1000 chips make one diamond
                    long diamond = chips/1000;
                    // Diamonds are credited to the coins preference, the same value MiniGames
                    // shows on its diamond store button.
                    Preference.setCoins(Preference.getCoins()+diamond);
                    showAlert("Success", "Successfully Converted " + diamond + " Diamond.");
                    // Clearing the input fires the watcher's empty branch, which also sets the
                    // label to 0, so the next line repeats that result.
                    diamondInput.setText("");
                    chipsValueText.setText("0");

                } else {
                    showAlert("Alert", "You don't have enough chips..!");
                }
            }
        });

        // Created here, after the listeners are attached but before any click can run, so
        // showAlert always has a builder.
        dialogBuilder = new AlertDialog.Builder(this);
        diamondInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    if (s.length() == 0) {
                        // An empty field means a price of 0 rather than a parse failure.
                        chipsValueText.setText("0");
                    } else {
                        String str = String.valueOf(s);
                        diamondCount = Integer.parseInt(str);
                        // The multiply uses a long literal, so the product is computed as a long.
                        // Example: 2500000 diamonds gives 2500000000, beyond int range.
                        chipsValueText.setText("" + (diamondCount * 1000L));

                    }
                } catch (NumberFormatException e) {
                    // Text that is not an int leaves the label at its previous value.
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    private void showAlert(String title, String msg) {
        // The builder is reused across calls, so each call overwrites the title and message set by
        // the one before.
        dialogBuilder.setMessage(msg).setTitle(title);
        dialogBuilder.setMessage(msg)
                .setCancelable(false).setPositiveButton("OK", (dialog, id) ->
                        dismissDialog(dialog, id));


        AlertDialog alertDialog = dialogBuilder.create();
        // The title is applied again on the built dialog, after create.
        alertDialog.setTitle(title);
        alertDialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
