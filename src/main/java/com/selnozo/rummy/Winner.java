/*
 * Builds one result row per seat from the JSON array in the intent extra, and sets the title from
 * a seat flagged as winner. It reports the player's choice back to Playing through its static
 * uiHandler and then finishes. Every exit goes through closeWith, and its done flag lets only the
 * first of them send a message. Those exits are continue, leave, back and the 1102 message posted
 * after an interstitial closes. onCreate publishes the static mainHandler, and onDestroy clears it
 * only while it is still this instance's handler, so an older screen cannot clear a newer one's
 * handler.
 */
package com.selnozo.rummy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.DialogManager;
import app.ui.GameHelper;
import app.ui.PrefKeys;
import app.ui.styles.BaseActivity;
import utils.Preference;

/**
 * Result of a deal, from the JSON array ResultCountdownTimer passes: every seat's name, outcome,
 * points, chips and groups. Continue tells the table to deal again (60), leave to close it (40).
 */
public class Winner extends BaseActivity implements View.OnClickListener {
    /** Continues on 1102 once an interstitial shown before continuing is dismissed. */
    static Handler mainHandler;
    /**
     * Used only to format chip amounts.
     */
    private final GameHelper game = GameHelper.getInstance();
    Button continueButton;
    Button leaveButton;
    /**
     * Remembers which handler this instance published, so onDestroy can compare it with
     * mainHandler.
     */
    private Handler ownHandler;
    /**
     * Set by the first closeWith call. Any later continue, leave, back or 1102 then does nothing.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winner);
        // The callback returns true for every message, so all messages are consumed, but only 1102
        // acts.
        mainHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1102) {
                closeWith(60);
            }
            return true;
        });
        ownHandler = mainHandler;
        continueButton = findViewById(R.id.resultcontinue);
        leaveButton = findViewById(R.id.resultleave);
        continueButton.setOnClickListener(this);
        leaveButton.setOnClickListener(this);
        // A missing extra is shown as an empty string in the joker text.
        String hukum = getIntent().getStringExtra("hukumcard");
        ((TextView) findViewById(R.id.resultjoker)).setText(getString(R.string.winner_wild_joker, hukum == null ? "" : hukum));
        ((TextView) findViewById(R.id.resultbalance)).setText(getString(R.string.winner_balance, game.formatNumber(Preference.getChips())));
        // A missing or malformed extra is only printed, and the screen then shows no rows. If a
        // seat fails partway through, the rows added before it stay visible.
        try {
            showResults(new JSONArray(getIntent().getStringExtra(PrefKeys.dataKey)));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showResults(JSONArray results) throws JSONException {
        LinearLayout rows = findViewById(R.id.resultrows);
        for (int i = 0; i < results.length(); i++) {
            JSONObject seat = results.getJSONObject(i);
            View row = getLayoutInflater().inflate(R.layout.winner_row, rows, false);
            // getIdentifier returns 0 when no drawable has that name, and the default picture is
            // then used.
            int avatar = getResources().getIdentifier(seat.optString(PrefKeys.avatarKey), "drawable", getPackageName());
            ((ImageView) row.findViewById(R.id.rowavatar)).setImageResource(avatar != 0 ? avatar : R.drawable.defaultprofilepic);
            ((TextView) row.findViewById(R.id.rowname)).setText(seat.getString(PrefKeys.unKey));
            ((TextView) row.findViewById(R.id.rowstatus)).setText(seat.getString("st"));
            ((TextView) row.findViewById(R.id.rowpoints)).setText(getString(R.string.winner_points, seat.getInt(PrefKeys.pointsKey)));
            // The sign is built by hand around the absolute value. For example, -250 shows as "-"
            // before the formatted 250, and 0 shows with no sign.
            long change = seat.getLong("dchip");
            ((TextView) row.findViewById(R.id.rowchips)).setText((change > 0 ? "+" : change < 0 ? "-" : "") + game.formatNumber(Math.abs(change)));
            // The groups are joined into one line in the shape "type: c1 c2  |  type: c3 c4".
            StringBuilder laid = new StringBuilder();
            JSONArray groups = seat.getJSONArray(PrefKeys.declaredCardsKey);
            for (int g = 0; g < groups.length(); g++) {
                JSONObject group = groups.getJSONObject(g);
                laid.append(g > 0 ? "  |  " : "").append(group.getString(PrefKeys.tKey)).append(':');
                JSONArray cards = group.getJSONArray(PrefKeys.cardKey);
                for (int c = 0; c < cards.length(); c++) {
                    laid.append(' ').append(cards.getString(c));
                }
            }
            ((TextView) row.findViewById(R.id.rowgroups)).setText(laid);
            // The title takes the name of every seat flagged as winner, so the last flagged seat
            // wins. With no flagged seat, the title keeps its layout text.
            if (seat.optBoolean(PrefKeys.wKey)) {
                ((TextView) findViewById(R.id.resulttitle)).setText(getString(R.string.winner_title, seat.getString(PrefKeys.unKey)));
            }
            rows.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        SoundManager.playButtonClick();
        if (v == continueButton) {
            // When an interstitial is ready, closing waits for the 1102 message instead of
            // happening here.
            if (Dashboard.interstitialAd != null) {
                // Dashboard's dismiss callback posts 1102 here when the label is "Winner".
                DialogManager.getInstance().afterAdAction = "Winner";
                Dashboard.interstitialAd.show(this);
            } else {
                closeWith(60);
            }
        } else if (v == leaveButton) {
            closeWith(40);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like leave.
        closeWith(40);
    }

    /** Tells the table what to do next (60 deal again, 40 leave) and closes, once. */
    private void closeWith(int what) {
        if (done) {
            return;
        }
        done = true;
        // Without a table handler no message is sent, but the screen still closes.
        if (Playing.uiHandler != null) {
            Playing.uiHandler.sendEmptyMessage(what);
        }
        finish();
        // No enter animation is used (0), and the closefromright animation plays as the screen
        // leaves.
        overridePendingTransition(0, R.anim.closefromright);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainHandler == ownHandler) {
            mainHandler = null;
        }
    }
}
