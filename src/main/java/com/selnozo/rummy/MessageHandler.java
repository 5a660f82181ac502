/*
 * Routes Android Handler messages for the rummy table screen to updates on the Playing activity,
 * choosing the action by the integer code in msg.what: leaving or rejoining the table, card
 * events, declares, drops, round results, turn end, wallet balance and daily rewards. Most
 * payloads arrive as JSON text in msg.obj with their fields nested under PrefKeys.dataKey and the
 * seat number under PrefKeys.siKey. A seat is turned into views by comparing it with mySeat,
 * secondSeat, thirdSeat and fourthSeat, which map to the player's own views and to the first,
 * second and third opponent views. All state lives in activity fields and in GameHelper and
 * Preference statics. Follow-up work is posted as delayed runnables that receive this handler.
 */
package com.selnozo.rummy;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AppLog;
import app.ui.GameHelper;
import app.ui.PrefKeys;

import utils.Preference;

class MessageHandler implements Handler.Callback {
    /**
     * The table screen whose fields and methods every case reads and writes; this callback keeps
     * no state of its own, so each message works only on what the activity currently holds.
     */
    final Playing activity;

    MessageHandler(Playing activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A code with no matching case does nothing and falls through to the final return.
        switch (msg.what) {
            case 40:

                // Dashboard.mainHandler is a static that may be unset, so the 1001 notice is
                // skipped when it is null, but the screen still closes.
                if (Dashboard.mainHandler != null) {
                    Dashboard.mainHandler.sendEmptyMessage(1001);
                }
                activity.finish();
                break;

            case 60: {
                // The chip threshold is computed as a long through 130L, so the product cannot
                // overflow int. For example, tablePointValue = 10 needs 1300 chips.
                long requiredChips = GameHelper.tablePointValue * 130L;

                // Any open dialog is dismissed first, and the reference is cleared even if it was
                // no longer showing, so neither branch below leaves a stale dialog behind.
                if (activity.activeDialog != null) {
                    if (activity.activeDialog.isShowing())
                        activity.activeDialog.dismiss();
                    activity.activeDialog = null;
                }

                // Player has enough chips: rejoin
                if (Preference.getChips() >= requiredChips) {
                    activity.rejoinGame(0);
                } else {
                    // Not enough chips: leave the table, and Dashboard says why on 1063
                    activity.game.paused = true;
                    if (Dashboard.mainHandler != null) {
                        Dashboard.mainHandler.sendEmptyMessage(1063);
                    }
                    activity.finish();
                }
                // Both branches re-enable the action button and restore full alpha, undoing the
                // 0.5-alpha disabled state that case 20075 sets when results arrive.
                activity.actionButton.setClickable(true);
                activity.actionButton.setAlpha(1.0f);
                break;
            }

            // Cases 1012, 1084, 1085 and 1086 pass msg.obj.toString() straight on, so the sender
            // must always attach a non-null obj.
            case 1012:
                activity.onMoveEvent(msg.obj.toString());
                break;

            case 1084:
                activity.onDistributeEvent(msg.obj.toString());
                break;

            case 1085:
                activity.onDiscardEvent(msg.obj.toString());
                break;

            case 1086:
                activity.onDeclareReadyEvent(msg.obj.toString());
                break;

            case 1063:
                String pointValueText = "";
                // Values above 100000 use the compact format, and values from 1 to 100000 use
                // numberFormat. Zero or negative values show a single space. For example, 250000
                // goes to formatCompact and 5000 to numberFormat, and the result is padded with
                // one space on each side.
                if (activity.game.lastPointValue > 100000L)
                    pointValueText = activity.game.lastPointValue > 0 ? activity.game.formatCompact(activity.game.lastPointValue) : " ";
                else
                    pointValueText = activity.game.lastPointValue > 0 ? activity.game.numberFormat.format(activity.game.lastPointValue) : " ";

                activity.amountText.setText(String.format(" %s ", pointValueText));
                break;

            // Applies a seat's chip change and marks that seat with the declare label, without any
            // notice text; a JSON error only logs and skips the rest.
            case 30108:
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    JSONObject data = json.getJSONObject(PrefKeys.dataKey);
                    int seat = data.getInt(PrefKeys.siKey);
                    int chipChange = data.getInt("dchip");
                    AppLog.logMessage("CHIPS ON WINNING 111 >>>> Seat >> " + seat + " Chips >>" + chipChange);
                    activity.updateSeatChips(seat, chipChange, true);
                    // A seat that matches none of the four seat fields still gets its chip update
                    // but no label change.
                    if (seat == activity.mySeat) {
                        activity.myStatusLabel.setVisibility(View.VISIBLE);
                        activity.myStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                    } else if (seat == activity.secondSeat) {
                        activity.firstOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.firstOpponentStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                    } else if (seat == activity.thirdSeat) {
                        activity.secondOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.secondOpponentStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                    } else if (seat == activity.fourthSeat) {
                        activity.thirdOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.thirdOpponentStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Same chip update and label as 30108, and also shows a "<name> Declared.." notice and
            // the declare view while the game is running.
            case 20076:
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    JSONObject data = json.getJSONObject(PrefKeys.dataKey);
                    int seat = data.getInt(PrefKeys.siKey);
                    int chipChange = data.getInt("dchip");
                    AppLog.logMessage("CHIPS ON WINNING 222 >>>> Seat >> " + seat + " Chips >>" + chipChange);
                    activity.updateSeatChips(seat, chipChange, true);
                    String userName = "";
                    if (seat == activity.mySeat) {
                        // The player's own name comes from Preference here, while case 998 reads
                        // it from myNameText.
                        userName = Preference.getPlayerName();
                        activity.myStatusLabel.setVisibility(View.VISIBLE);
                        activity.myStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                    } else if (seat == activity.secondSeat) {
                        userName = activity.firstOpponentNameText.getText().toString();
                        activity.firstOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.firstOpponentStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                    } else if (seat == activity.thirdSeat) {
                        userName = activity.secondOpponentNameText.getText().toString();
                        activity.secondOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.secondOpponentStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                    } else if (seat == activity.fourthSeat) {
                        userName = activity.thirdOpponentNameText.getText().toString();
                        activity.thirdOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.thirdOpponentStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                    }

                    activity.declareMessageText.setVisibility(View.VISIBLE);
                    // If the seat matched no seat field, userName stays empty and the notice reads
                    // " Declared..".
                    activity.declareMessageText.setText(String.format("%s Declared..", userName));
                    // new Handler() binds to the looper of the thread running this callback, and
                    // HideNoticeRunnable runs 3000 ms after the notice is shown.
                    new Handler().postDelayed(new HideNoticeRunnable(this), 3000);

                    if (activity.isGameRunning())
                        activity.showDeclare(seat);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


            // Round results: locks the action button, settles any pending card selection, picks
            // the winner from the results array, updates streaks and quest counters, and then
            // starts a countdown with the same results.
            case 20075: {

                if (activity.activeDialog != null) {
                    if (activity.activeDialog.isShowing())
                        activity.activeDialog.dismiss();
                    activity.activeDialog = null;
                }


                // The button stays disabled until a later case 60 re-enables it.
                activity.actionButton.setClickable(false);
                activity.actionButton.setAlpha(0.5f);

                activity.resultDelay = 5000;

                // When the player is leaving, the handler returns here with the button still
                // disabled and without touching streaks, quests or the result timer.
                if (activity.isLeaving)
                    return false;

                activity.declareButton.setClickable(true);
                activity.game.pageSize = 10;

                // A player whose own seat was marked dropped by case 996 has had the hand cleared,
                // so the pending selection is processed only for a player still in the round.
                if (activity.selectedCards.size() > 0 && !activity.droppedSeats[activity.mySeat]) {
                    activity.selectionActive = false;
                    activity.processSelectedCards(activity.selectedCards, "", true);
                }

                JSONArray results;
                try {
                    JSONObject map = new JSONObject(msg.obj.toString());
                    JSONObject data = map.getJSONObject(PrefKeys.dataKey);
                    results = data.getJSONArray(PrefKeys.piKey);
                    // If no entry has the win flag set to true, winner stays at fourthSeat.
                    // If several do, the last one wins.
                    int winner = activity.fourthSeat;

                    // Entries without the win key are skipped. For example,
                    // [{si:0,w:false},{si:2,w:true}] gives winner = 2.
                    for (int i = 0; i < results.length(); i++) {
                        if (results.getJSONObject(i).has(PrefKeys.wKey))
                            if (results.getJSONObject(i).getBoolean(PrefKeys.wKey))
                                winner = results.getJSONObject(i).getInt(PrefKeys.siKey);
                    }

                    // A win resets lossStreak and increments winStreak. Quest counters advance
                    // only for 2, 3 or 4 players.
                    if (winner == activity.mySeat) {
                        activity.lossStreak = 0;
                        GameHelper.winStreak++;
                        // Any other player count still updates the streaks and the total below,
                        // but no quest counter.
                        int seatCount = activity.playerCount;
                        if (seatCount == 2) {
                            Preference.setQuestKnock(Preference.getQuestKnock() + 1);
                            Preference.setQuestKnockToday(Preference.getQuestKnockToday() + 1);
                        } else if (seatCount == 3) {
                            Preference.setQuestKnock3Player(Preference.getQuestKnock3Player() + 1);
                            Preference.setQuestKnockToday3Player(Preference.getQuestKnockToday3Player() + 1);
                        } else if (seatCount == 4) {
                            Preference.setQuestKnock4Player(Preference.getQuestKnock4Player() + 1);
                            Preference.setQuestKnockToday4Player(Preference.getQuestKnockToday4Player() + 1);
                        }
                        // The total is the sum of the three all-time counters, not the daily ones.
                        // For example, 5 + 2 + 1 gives 8.
                        Preference.setTotalWinCount(Preference.getQuestKnock() + Preference.getQuestKnock3Player() + Preference.getQuestKnock4Player());
                    } else {
                        // A loss resets winStreak to 0 and extends the loss streak.
                        GameHelper.winStreak = 0;
                        activity.lossStreak++;
                    }
                } catch (JSONException e) {
                    // This break leaves the switch, so a malformed result never starts the result
                    // timer and resetAfterError is the only recovery.
                    activity.resetAfterError();
                    e.printStackTrace();
                    break;
                }

                try {
                    // The 5000 and 1000 passed here match the resultDelay of 5000 set above; any
                    // failure while building or starting the timer also goes to resetAfterError.
                    activity.resultTimer = new ResultCountdownTimer(this, 5000, 1000, results);
                    activity.resultTimer.start();

                } catch (Exception e) {
                    activity.resetAfterError();
                    e.printStackTrace();
                }
            }
            break;

            // Winner of the game: labels the seat, shows the "Declared.." notice, calls showWinner
            // whether or not the game is running, and then posts a turn runnable for that seat.
            case 998:
                String userName = "";
                AppLog.logTagged("Playing", "handleMessage: winner of game ");

                try {
                    JSONObject jObj = new JSONObject(msg.obj.toString());
                    JSONObject jData = jObj.getJSONObject(PrefKeys.dataKey);
                    // The tKey value is the seconds that showWinner is given with the seat.
                    int seconds = jData.getInt(PrefKeys.tKey);
                    int seat = jData.getInt(PrefKeys.siKey);

                    if (seat == activity.mySeat) {
                        activity.myStatusLabel.setVisibility(View.VISIBLE);
                        activity.myStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                        // Unlike case 20076, the player's own name is read from myNameText.
                        userName = activity.myNameText.getText().toString();
                    } else if (seat == activity.secondSeat) {
                        activity.firstOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.firstOpponentStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                        userName = activity.firstOpponentNameText.getText().toString();
                    } else if (seat == activity.thirdSeat) {
                        activity.secondOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.secondOpponentStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                        userName = activity.secondOpponentNameText.getText().toString();
                    } else if (seat == activity.fourthSeat) {
                        activity.thirdOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.thirdOpponentStatusLabel.setBackgroundResource(R.drawable.declarelabel);
                        userName = activity.thirdOpponentNameText.getText().toString();
                    }

                    activity.declareMessageText.setVisibility(View.VISIBLE);
                    activity.declareMessageText.setText(String.format("%s Declared..", userName));
                    // The notice is followed 3000 ms later by HideNoticeDelayedRunnable rather
                    // than by the HideNoticeRunnable used in 20076.
                    new Handler().postDelayed(new HideNoticeDelayedRunnable(this), 3000);

                    // Only the showDeclare call depends on isGameRunning. showWinner runs in both
                    // branches, with the same seconds and seat.
                    if (activity.isGameRunning()) {
                        activity.showDeclare(seat);
                        activity.showWinner(seconds, seat);
                    } else {
                        activity.showWinner(seconds, seat);
                        AppLog.logTagged("Playing", "handleMessage: winnerofgame sorry game not on");
                    }

                    // Playing.uiHandler is used here without the null check that case 8584 makes,
                    // and any exception it throws is swallowed by the catch below.
                    Playing.uiHandler.postDelayed(new PlayerTurnRunnable(this, seat), 1200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Drop: labels the seat with the drop label, shows the dropped chips while the game
            // runs, records the seat as dropped and, for the player's own seat, clears the hand.
            case 996:
                try {
                    JSONObject jObj = new JSONObject(msg.obj.toString());
                    int seat = jObj.getJSONObject(PrefKeys.dataKey).getInt(PrefKeys.siKey);
                    // dchip is read as a long here, while cases 30108 and 20076 read it with
                    // getInt.
                    long dropChips = jObj.getJSONObject(PrefKeys.dataKey).getLong("dchip");
                    if (seat == activity.mySeat) {
                        activity.myStatusLabel.setVisibility(View.VISIBLE);
                        activity.myStatusLabel.setBackgroundResource(R.drawable.droplabel);
                    } else if (seat == activity.secondSeat) {
                        activity.firstOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.firstOpponentStatusLabel.setBackgroundResource(R.drawable.droplabel);
                    } else if (seat == activity.thirdSeat) {
                        activity.secondOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.secondOpponentStatusLabel.setBackgroundResource(R.drawable.droplabel);
                    } else if (seat == activity.fourthSeat) {
                        activity.thirdOpponentStatusLabel.setVisibility(View.VISIBLE);
                        activity.thirdOpponentStatusLabel.setBackgroundResource(R.drawable.droplabel);
                    }
                    AppLog.logMessage("CHIPS ON WINNING 333 >>>> Seat >> " + seat + " Chips >>" + dropChips);
                    activity.myIndicator.setVisibility(View.VISIBLE);
                    if (activity.isGameRunning())
                        activity.showDropChips(seat, dropChips);

                    // The seat indexes droppedSeats directly. An out-of-range seat throws here,
                    // and the broad catch then skips the hand reset and the status text.
                    activity.droppedSeats[seat] = true;

                    // For the player's own seat, selection is switched off, the hand views are
                    // removed and reset, and then any selected cards are cleared.
                    if (seat == activity.mySeat) {
                        if (activity.selectedCards.size() > 0)
                            activity.selectionActive = false;
                        activity.handActionsView.setVisibility(View.GONE);
                        activity.handLayout.removeAllViews();
                        activity.resetHand();
                        if (activity.selectedCards.size() > 0)
                            activity.selectedCards.clear();
                    }

                    // "guest" is shown only when the seat matches none of the four seat fields.
                    String user = "guest";
                    if (seat == activity.mySeat)
                        user = activity.myNameText.getText().toString();
                    else if (seat == activity.secondSeat)
                        user = activity.firstOpponentNameText.getText().toString();
                    else if (seat == activity.fourthSeat)
                        user = activity.thirdOpponentNameText.getText().toString();
                    else if (seat == activity.thirdSeat)
                        user = activity.secondOpponentNameText.getText().toString();


                    activity.statusText.bringToFront();
                    activity.statusText.setVisibility(View.VISIBLE);
                    activity.statusText.setText(String.format("%s Drop Cards.", user));

                    // The status text is followed by HideStatusTextRunnable 5000 ms later on a
                    // handler bound to the current thread.
                    new Handler().postDelayed(new HideStatusTextRunnable(this), 5000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Turn end: clears the turn and timer flags, hides the drop, declare and discard
            // options and the turn timer, disables the cards, and stops and hides both highlight
            // views.
            case 8584:
                activity.turnInProgress = false;
                activity.timerRunning = false;
                activity.resetTurnViews();
                activity.resetTimerViews();
                activity.dropOptionView.setVisibility(View.GONE);
                activity.declareOptionView.setVisibility(View.GONE);
                activity.discardOptionView.setVisibility(View.GONE);
                activity.turnTimerView.setVisibility(View.INVISIBLE);
                activity.setCardsEnabled(false);
                // Removes a pending message with the same code that this handler routes to
                // onDeclareReadyEvent.
                activity.removePendingMessage(1086);
                // A highlight's animation is cleared only when one is attached. Both highlights
                // are hidden either way.
                if (activity.deckHighlight.getAnimation() != null) {
                    activity.deckHighlight.clearAnimation();
                }
                if (activity.pileHighlight.getAnimation() != null) {
                    activity.pileHighlight.clearAnimation();
                }
                activity.deckHighlight.setVisibility(View.INVISIBLE);
                activity.pileHighlight.setVisibility(View.INVISIBLE);
                // Sends 1098 with arg1 = 1 on the static uiHandler, and is skipped when that
                // handler is unset.
                if (Playing.uiHandler != null) {
                    Message cMsg = new Message();
                    cMsg.what = 1098;
                    cMsg.arg1 = 1;
                    Playing.uiHandler.sendMessage(cMsg);
                }
                break;

            case 147877:
                try {
                    JSONObject jObj = new JSONObject(msg.obj.toString());
                    // Read as a long and applied to the wallet only when the seat is the player's
                    // own; other seats are parsed and ignored.
                    long ctchip = jObj.getJSONObject(PrefKeys.dataKey).getLong("ctchip");
                    int seat = jObj.getJSONObject(PrefKeys.dataKey).getInt(PrefKeys.siKey);
                    if (seat == activity.mySeat)
                        activity.updateWalletBalance(ctchip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 6678: {
                // collectedRewards indexes the reward arrays and must be below their length.
                activity.rewardLabels[activity.game.collectedRewards].setText("Collected");
                activity.rewardValueTexts[activity.game.collectedRewards].setText("" + activity.formatRewardValue(activity.rewardValues[activity.game.collectedRewards]));
                activity.refreshRewards();
                activity.game.collectedRewards++;
                // After the last reward, the index wraps to 0 and every label returns to its chip
                // amount. For example, with 3 entries in rewardChips and collectedRewards = 2,
                // index 2 is marked, the counter becomes 3, and it resets to 0.
                if (activity.game.collectedRewards >= activity.rewardChips.length) {
                    activity.game.collectedRewards = 0;
                    for (int i = 0; i < activity.rewardLabels.length; i++)
                        activity.rewardLabels[i].setText(activity.rewardChips[i] + " Chips");
                }
            }
            break;

            case 502: {
                // Unlike the other cases, obj is cast straight to JSONObject with no try block, so
                // the sender must attach a JSONObject rather than JSON text.
                JSONObject jData = (JSONObject) msg.obj;
                activity.handleLatestCard(jData);
            }
            break;
        }
        // Returning false lets the Handler also run its own handleMessage for every message,
        // including the isLeaving return in case 20075.
        return false;
    }

}
