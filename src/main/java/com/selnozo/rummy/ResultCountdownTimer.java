/*
 * A CountDownTimer that ignores its ticks and, on finish, ends the game screen and opens the
 * Winner activity. It cancels and nulls the activity's resultTimer and turnTimer, then hides and
 * empties the countdown text and clears the table. Finally it starts Winner with the results JSON
 * as a string and the hukum card.
 */
package com.selnozo.rummy;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import java.util.Timer;

import org.json.JSONArray;

import app.ui.AppLog;
import app.ui.PrefKeys;

/** Stops the game timers when it runs out and opens the winner screen with the results. */
class ResultCountdownTimer extends CountDownTimer {
    final MessageHandler handler;
    final JSONArray results;

    ResultCountdownTimer(MessageHandler handler, long millisInFuture, long countDownInterval, JSONArray results) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
        this.results = results;
    }

    @Override
    public void onFinish() {
        // Each timer is cancelled and its field set to null, so a repeat call finds nothing to
        // cancel.
        if (handler.activity.resultTimer != null) {
            handler.activity.resultTimer.cancel();
            handler.activity.resultTimer = null;
        }
        Timer timer = handler.activity.turnTimer;
        if (timer != null) {
            timer.cancel();
            handler.activity.turnTimer = null;
        }
        handler.activity.countdownText.setVisibility(View.GONE);
        handler.activity.countdownText.setText("");
        try {
            // clearTable has its own try block, so a failure there still lets the Winner screen
            // open.
            handler.activity.clearTable();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            Intent intent = new Intent(handler.activity.getApplicationContext(), Winner.class);
            // The JSONArray is passed as its string form under PrefKeys.dataKey, so the receiver
            // has to parse it back.
            intent.putExtra(PrefKeys.dataKey, results.toString());
            intent.putExtra("hukumcard", handler.activity.hukumCard);
            handler.activity.startActivity(intent);
            handler.activity.overridePendingTransition(R.anim.openfromright, 0);
            AppLog.logPlain(" result array :- " + String.valueOf(results));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
