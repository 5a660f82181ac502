/*
 * Activity that draws the rummy table and turns the player's taps into TableEngine calls. onCreate
 * installs a main-looper Handler as the static uiHandler; the engine's events reach the event
 * methods here as JSON strings whose data object names a seat, and those methods update the seat
 * arrays and views. A deal runs as DealAnimationRunner and listener animations that end in
 * onDealFinished, which hands control back to the engine with dealDone. The own turn is timed by a
 * background Timer that counts turnSecondsLeft down and feeds applyUpdate, which has the engine
 * play the turn at zero. Win-streak rewards are kept in the reward arrays and paid on message
 * 20075.
 */
package com.selnozo.rummy;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.ui.GameHelper;
import app.ui.PrefKeys;
import app.ui.styles.BaseActivity;
import utils.Preference;

/**
 * The rummy table. A TableEngine plays the deal and reports every event to uiHandler, whose
 * MessageHandler callback (and then handleMessage here) updates these views; the player's taps go
 * back to the engine.
 */
public class Playing extends BaseActivity implements View.OnClickListener {
    /** Chips of the win-streak rewards, as multiples of the table's point value. */
    private static final int[] REWARD_STEPS = {10, 20, 50};

    /**
     * Shared by every instance and used by other classes to post to the current table; set in
     * onCreate and nulled by the owning activity's onDestroy, so readers check it for null.
     */
    static Handler uiHandler;
    /**
     * This activity's own handler, kept so onDestroy can tell whether the static uiHandler still
     * belongs to it.
     */
    private Handler ownHandler;
    final GameHelper game = GameHelper.getInstance();
    TableEngine table;
    /**
     * Seats at the table, from the intent's "player" extra, 2 when it is absent.
     */
    int playerCount;

    // Seat indices, in deal and turn order.
    final int mySeat = 0;
    final int secondSeat = 1;
    final int thirdSeat = 2;
    final int fourthSeat = 3;
    /**
     * Rebuilt on every distribute event from the seats listed in it; the deal animation and the
     * deck count read it.
     */
    final boolean[] seatOccupied = new boolean[4];
    /** The seat whose turn is shown. */
    final boolean[] seatFlags = new boolean[4];
    /**
     * Cleared on each deal; a dropped own seat shows no hand and gets no grouping prompt.
     */
    final boolean[] droppedSeats = new boolean[4];
    /**
     * Chip totals shown per seat; the update methods change this array first and then show it.
     */
    final long[] seatChips = new long[4];

    View actionButton;
    Button declareButton;
    Button groupButton;
    View dropOptionView;
    View declareOptionView;
    View discardOptionView;
    View handActionsView;
    View turnTimerView;
    LinearLayout handLayout;
    TextView amountText;
    TextView countdownText;
    TextView deckCountText;
    /** Dealing notice and drop banner. */
    TextView statusText;
    TextView infoText;
    /** Declaration banner. */
    TextView declareMessageText;
    TextView hukumView;
    TextView openCardView;
    ImageView deckView;
    ImageView dealingCard;
    View deckHighlight;
    View pileHighlight;
    View secondSeatView;
    View thirdSeatView;
    View fourthSeatView;
    TextView myNameText;
    TextView firstOpponentNameText;
    TextView secondOpponentNameText;
    TextView thirdOpponentNameText;
    ImageView myStatusLabel;
    ImageView firstOpponentStatusLabel;
    ImageView secondOpponentStatusLabel;
    ImageView thirdOpponentStatusLabel;
    View myIndicator;
    View firstOpponentIndicator;
    View secondOpponentIndicator;
    View thirdOpponentIndicator;
    TextView[] nameTexts;
    View[] indicators;
    ImageView[] statusLabels;
    final TextView[] chipsTexts = new TextView[4];
    final ImageView[] avatarViews = new ImageView[4];
    /** The own hand's 13 slots the dealt cards fly to. */
    final ImageView[] myCardViews = new ImageView[13];
    final TextView[] rewardLabels = new TextView[REWARD_STEPS.length];
    final TextView[] rewardValueTexts = new TextView[REWARD_STEPS.length];
    /**
     * rewardChips[i] is REWARD_STEPS[i] times the table's chip step, set once in onCreate.
     */
    final long[] rewardChips = new long[REWARD_STEPS.length];
    final long[] rewardValues = new long[REWARD_STEPS.length];

    Animation dealBaseAnimation;
    boolean dealStarted;
    boolean dealingDone;
    /**
     * Cards that have arrived during the current deal; FourthSeatEndListener counts it up and
     * resets it to 0.
     */
    int dealtCount;
    /**
     * Cards shown on the deck: 108 at the start of a deal, one less per arrival, then set from the
     * engine's "dc" values.
     */
    int deckCount;
    /**
     * Own-hand slot the next dealt card flies to; reset to 0 with each deal.
     */
    int myCardIndex;
    final int[] deckLocation = new int[2];
    /** The last turn message (1012). */
    String turnInfo;
    String hukumCard = "";

    boolean turnInProgress;
    boolean timerRunning;
    /**
     * True while any card is selected; kept in step with selectedCards.
     */
    boolean selectionActive;
    /**
     * Card taps are ignored while false; it also gates the group button.
     */
    boolean cardsEnabled;
    /**
     * Set while leaving so a result message does not start reward handling; cleared when the next
     * deal is posted.
     */
    boolean isLeaving;
    /**
     * Holds the same Card instances as the engine's groups, so contains and remove match by
     * identity.
     */
    final ArrayList<Card> selectedCards = new ArrayList<>();
    Timer turnTimer;
    /**
     * Decremented on the Timer thread and reset on the main thread, hence volatile.
     */
    volatile int turnSecondsLeft;
    ResultCountdownTimer resultTimer;
    /**
     * Milliseconds; shown in whole seconds, e.g. 4500 reads as 4.
     */
    int resultDelay;
    int lossStreak;
    /**
     * The leave dialog, if one is shown; kept so a second one is not stacked and so onDestroy can
     * dismiss it.
     */
    Dialog activeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playing);
        SoundManager.getInstance(getApplicationContext());
        playerCount = getIntent().getIntExtra("player", 2);
        // Handler calls MessageHandler first; the anonymous handleMessage below runs only when
        // that callback returns false for the message.
        uiHandler = new Handler(Looper.getMainLooper(), new MessageHandler(this)) {
            @Override
            public void handleMessage(Message msg) {
                onTableMessage(msg);
            }
        };
        ownHandler = uiHandler;
        // Views must be bound before the reward labels below are filled.
        bindViews();
        // A tableIndex past the end of chipSteps uses the last step; e.g. step 100 gives rewards
        // of 1000, 2000 and 5000 chips.
        int step = game.chipSteps[Math.min(GameHelper.tableIndex, game.chipSteps.length - 1)];
        for (int i = 0; i < rewardChips.length; i++) {
            rewardChips[i] = (long) REWARD_STEPS[i] * step;
            rewardValues[i] = rewardChips[i];
            // Slots below collectedRewards show as collected: with collectedRewards 1 the first
            // reads "Collected" with its "+" amount, while the others read "2000 Chips"/"Win 2"
            // and "5000 Chips"/"Win 3" for step 100.
            rewardLabels[i].setText(i < game.collectedRewards ? "Collected" : rewardChips[i] + " Chips");
            rewardValueTexts[i].setText(i < game.collectedRewards ? formatRewardValue(rewardValues[i]) : "Win " + (i + 1));
        }
        refreshRewards();
        // A 90 ms shrink to 80% about the view's centre, built once here and kept on the activity.
        dealBaseAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        dealBaseAnimation.setDuration(90);
        // The leaderboard list is passed into the engine below, so it is loaded first when empty.
        if (game.getLeaderboard().isEmpty()) {
            game.loadLeaderboard(this);
        }
        String avatar = "defaultprofilepic";
        try {
            // Any lookup failure keeps the default avatar name.
            avatar = getResources().getResourceEntryName(Preference.getAvatarImage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        table = new TableEngine(playerCount, GameHelper.tablePointValue, game.getLeaderboard(), Preference.getPlayerName(), avatar);
        game.paused = false;
        // paused is cleared before newRound, and the round's events then come back through
        // uiHandler.
        table.newRound();
    }

    /**
     * Seat-indexed arrays are built in seat order 0 to 3, matching mySeat to fourthSeat, so every
     * seat method can index them directly.
     */
    private void bindViews() {
        actionButton = findViewById(R.id.leavebtn);
        declareButton = findViewById(R.id.declarebtn);
        groupButton = findViewById(R.id.groupbtn);
        dropOptionView = findViewById(R.id.dropbtn);
        declareOptionView = findViewById(R.id.declareoption);
        discardOptionView = findViewById(R.id.discardbtn);
        handActionsView = findViewById(R.id.handactions);
        turnTimerView = findViewById(R.id.turntimer);
        handLayout = findViewById(R.id.hand);
        amountText = findViewById(R.id.amounttext);
        countdownText = findViewById(R.id.countdown);
        deckCountText = findViewById(R.id.deckcount);
        statusText = findViewById(R.id.statustext);
        infoText = findViewById(R.id.infotext);
        declareMessageText = findViewById(R.id.declaremessage);
        hukumView = findViewById(R.id.hukumcard);
        openCardView = findViewById(R.id.opencard);
        deckView = findViewById(R.id.deck);
        dealingCard = findViewById(R.id.dealingcard);
        deckHighlight = findViewById(R.id.deckglow);
        pileHighlight = findViewById(R.id.pileglow);
        secondSeatView = findViewById(R.id.secondseat);
        thirdSeatView = findViewById(R.id.thirdseat);
        fourthSeatView = findViewById(R.id.fourthseat);
        myNameText = findViewById(R.id.myname);
        firstOpponentNameText = findViewById(R.id.secondname);
        secondOpponentNameText = findViewById(R.id.thirdname);
        thirdOpponentNameText = findViewById(R.id.fourthname);
        myStatusLabel = findViewById(R.id.mystatus);
        firstOpponentStatusLabel = findViewById(R.id.secondstatus);
        secondOpponentStatusLabel = findViewById(R.id.thirdstatus);
        thirdOpponentStatusLabel = findViewById(R.id.fourthstatus);
        myIndicator = findViewById(R.id.myindicator);
        firstOpponentIndicator = findViewById(R.id.secondindicator);
        secondOpponentIndicator = findViewById(R.id.thirdindicator);
        thirdOpponentIndicator = findViewById(R.id.fourthindicator);
        nameTexts = new TextView[]{myNameText, firstOpponentNameText, secondOpponentNameText, thirdOpponentNameText};
        indicators = new View[]{myIndicator, firstOpponentIndicator, secondOpponentIndicator, thirdOpponentIndicator};
        statusLabels = new ImageView[]{myStatusLabel, firstOpponentStatusLabel, secondOpponentStatusLabel, thirdOpponentStatusLabel};
        int[] chipIds = {R.id.mychips, R.id.secondchips, R.id.thirdchips, R.id.fourthchips};
        int[] avatarIds = {R.id.myavatar, R.id.secondavatar, R.id.thirdavatar, R.id.fourthavatar};
        for (int seat = 0; seat < 4; seat++) {
            chipsTexts[seat] = findViewById(chipIds[seat]);
            avatarViews[seat] = findViewById(avatarIds[seat]);
        }
        int[] slotIds = {R.id.slot1, R.id.slot2, R.id.slot3, R.id.slot4, R.id.slot5, R.id.slot6, R.id.slot7,
                R.id.slot8, R.id.slot9, R.id.slot10, R.id.slot11, R.id.slot12, R.id.slot13};
        for (int i = 0; i < slotIds.length; i++) {
            myCardViews[i] = findViewById(slotIds[i]);
        }
        int[] labelIds = {R.id.rewardlabel1, R.id.rewardlabel2, R.id.rewardlabel3};
        int[] valueIds = {R.id.rewardvalue1, R.id.rewardvalue2, R.id.rewardvalue3};
        for (int i = 0; i < labelIds.length; i++) {
            rewardLabels[i] = findViewById(labelIds[i]);
            rewardValueTexts[i] = findViewById(valueIds[i]);
        }
        // Hand card views are created later in showHand and get this listener there.
        for (View view : new View[]{actionButton, declareButton, groupButton, dropOptionView, discardOptionView, deckView, openCardView}) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; hand cards are recognised by the Card in their tag.
        if (v == actionButton) {
            SoundManager.playButtonClick();
            showLeaveDialog();
        } else if (v == deckView || v == openCardView) {
            // The draw happens only during the own turn, from the open pile when the open card was
            // tapped and from the deck otherwise; the sound plays only when the engine accepts the
            // draw.
            if (turnInProgress && table.draw(mySeat, v == openCardView) && isSoundEnabled()) {
                SoundManager.playCardPickDiscard();
            }
        } else if (v == groupButton) {
            // These act on the current selection and always clear it.
            processSelectedCards(selectedCards, "group", true);
        } else if (v == discardOptionView) {
            processSelectedCards(selectedCards, "discard", true);
        } else if (v == declareButton) {
            processSelectedCards(selectedCards, "declare", true);
        } else if (v == dropOptionView) {
            table.drop(mySeat, false);
        } else if (v.getTag() instanceof Card) {
            onCardTapped(v);
        }
    }

    /** Back asks to leave like the leave button, and not while a result is counting down. */
    @Override
    public void onBackPressed() {
        // The leave button's clickable flag doubles as the permission to leave.
        if (actionButton.isClickable()) {
            showLeaveDialog();
        }
    }

    /** Asks before leaving; leaving a deal still being played counts as a drop. */
    private void showLeaveDialog() {
        // Only one leave dialog is shown at a time.
        if (activeDialog != null && activeDialog.isShowing()) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        ((TextView) dialog.findViewById(R.id.tvtitle)).setText(R.string.table_leave_title);
        // A seat still active while the phase is PLAYING or earlier is warned of the drop penalty:
        // MIDDLE_DROP once it has drawn, FIRST_DROP before, times the point value.
        boolean playing = table.phase <= TableEngine.PLAYING && table.status[mySeat] == TableEngine.ACTIVE;
        ((TextView) dialog.findViewById(R.id.tvmessage)).setText(playing
                ? getString(R.string.table_leave_drop_message, (table.drew[mySeat] ? RummyRules.MIDDLE_DROP : RummyRules.FIRST_DROP) * table.pointValue)
                : getString(R.string.table_leave_message));
        Button yes = dialog.findViewById(R.id.button1);
        yes.setText(R.string.table_yes);
        yes.setOnClickListener(view -> {
            dialog.dismiss();
            leaveTable();
        });
        Button no = dialog.findViewById(R.id.button2);
        no.setText(R.string.table_no);
        no.setOnClickListener(view -> dialog.dismiss());
        activeDialog = dialog;
        dialog.show();
    }

    private void leaveTable() {
        // Set first so a result arriving during leave skips the rewards; the turn timer is stopped
        // before the engine is told.
        isLeaving = true;
        resetTimerViews();
        table.leave();
        if (uiHandler != null) {
            // Message 40 goes through the same handler as the engine's events.
            uiHandler.sendEmptyMessage(40);
        }
    }

    /** Leaving the table is counted for the rate-us prompt. */
    @Override
    public void finish() {
        // isFinishing is true after the first call, so a repeated finish counts once.
        if (!isFinishing()) {
            GameHelper.exitPromptCount++;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The engine is stopped first so it posts no more events while the views are released.
        if (table != null) {
            table.stop();
        }
        resetTimerViews();
        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        // A newer table may have replaced uiHandler already.
        if (uiHandler != null && uiHandler == ownHandler) {
            // Removes all pending messages and posted runnables, including a pending rejoinGame
            // round, before clearing the static.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    // ---- Messages from the table ----

    /** Runs after MessageHandler: a win on a streak collects the next reward. */
    private void onTableMessage(Message msg) {
        // Only message 20075 is handled here, and only while the player is not leaving.
        if (msg.what != 20075 || isLeaving) {
            return;
        }
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(getString(R.string.table_result_in, resultDelay / 1000));
        // collectedRewards is the index of the next reward to pay.
        int slot = game.collectedRewards;
        if (GameHelper.winStreak == 0) {
            // The streak broke: the rewards start over.
            if (slot > 0) {
                game.collectedRewards = 0;
                for (int i = 0; i < rewardLabels.length; i++) {
                    rewardLabels[i].setText(rewardChips[i] + " Chips");
                    rewardValueTexts[i].setText("Win " + (i + 1));
                }
                refreshRewards();
            }
        } else if ((GameHelper.winStreak - 1) % rewardChips.length == slot) {
            rewardValues[slot] = rewardChips[slot];
            // The chips are added to the saved balance first; message 6678 then carries the seat
            // and the amount as JSON.
            Preference.setChips(Preference.getChips() + rewardChips[slot]);
            uiHandler.sendMessage(uiHandler.obtainMessage(6678, TableEngine.json(PrefKeys.dataKey,
                    TableEngine.json(PrefKeys.siKey, mySeat, "chip", rewardChips[slot])).toString()));
        }
    }

    /**
     * Every event carries its fields in a nested object under PrefKeys.dataKey; a missing key
     * throws JSONException, which each caller catches.
     */
    private static JSONObject data(String message) throws JSONException {
        return new JSONObject(message).getJSONObject(PrefKeys.dataKey);
    }

    /** 1084: the seats, the wild joker and the deal animation. */
    void onDistributeEvent(String message) {
        try {
            JSONObject data = data(message);
            // The last deal's views and selection are cleared before the new seats are filled in.
            clearTable();
            Arrays.fill(seatOccupied, false);
            Arrays.fill(droppedSeats, false);
            JSONArray seats = data.getJSONArray("seats");
            for (int i = 0; i < seats.length(); i++) {
                JSONObject seat = seats.getJSONObject(i);
                int index = seat.getInt(PrefKeys.siKey);
                seatOccupied[index] = true;
                nameTexts[index].setText(seat.getString(PrefKeys.unKey));
                seatChips[index] = seat.getLong(PrefKeys.chipsKey);
                chipsTexts[index].setText(game.formatNumber(seatChips[index]));
                // getIdentifier returns 0 for an unknown drawable name, which falls back to the
                // default picture.
                int avatar = getResources().getIdentifier(seat.getString(PrefKeys.avatarKey), "drawable", getPackageName());
                avatarViews[index].setImageResource(avatar != 0 ? avatar : R.drawable.defaultprofilepic);
            }
            // INVISIBLE keeps an empty seat's space in the layout, so the other seats do not move.
            secondSeatView.setVisibility(seatOccupied[secondSeat] ? View.VISIBLE : View.INVISIBLE);
            thirdSeatView.setVisibility(seatOccupied[thirdSeat] ? View.VISIBLE : View.INVISIBLE);
            fourthSeatView.setVisibility(seatOccupied[fourthSeat] ? View.VISIBLE : View.INVISIBLE);
            // hk is the wild-joker card id; its text form is kept in hukumCard, e.g. "10H".
            Card hukum = Card.of(data.getInt("hk"));
            hukumCard = hukum.toString();
            showCard(hukumView, hukum);
            declareButton.setClickable(true);
            actionButton.setClickable(true);
            actionButton.setAlpha(1.0f);
            // The shown deck starts full and loses one per arriving card until
            // FourthSeatEndListener sets the remaining count.
            deckCount = 108;
            deckCountText.setText("" + deckCount);
            dealingDone = false;
            dealStarted = false;
            dealtCount = 0;
            myCardIndex = 0;
            dealingCard.setVisibility(View.VISIBLE);
            int players = 0;
            for (boolean seated : seatOccupied) {
                players += seated ? 1 : 0;
            }
            // Every seated player gets 13 cards, e.g. 3 players make a 39-card deal; the animation
            // starts 300 ms later on the UI handler.
            uiHandler.postDelayed(new DealAnimationRunner(this, new int[2], new int[2], new int[2], new int[2], 13 * players), 300);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The last card reached its seat: the hand is shown and the first turn starts. */
    void onDealFinished() {
        // The 13 landing slots are hidden because the hand is now drawn as card views in
        // handLayout; dealDone is called only after the hand is on screen.
        for (ImageView slot : myCardViews) {
            slot.setVisibility(View.INVISIBLE);
        }
        showHand();
        table.dealDone();
    }

    /** 1012: a turn starts, or a seat draws. */
    void onMoveEvent(String message) {
        try {
            JSONObject data = data(message);
            int seat = data.getInt(PrefKeys.siKey);
            // A turn message is kept in turnInfo so the turn can be shown again after the deal
            // animation ends.
            if ("turn".equals(data.getString("mv"))) {
                turnInfo = message;
                updateTurn(message, seat == mySeat ? getString(R.string.table_your_turn) : "", true);
                return;
            }
            // Any other move is a draw, and dc is the new deck count.
            deckCount = data.getInt("dc");
            deckCountText.setText("" + deckCount);
            // After the own draw, the drop option and the draw highlights go away and the hand is
            // redrawn with the new card.
            if (seat == mySeat) {
                dropOptionView.setVisibility(View.GONE);
                deckHighlight.clearAnimation();
                pileHighlight.clearAnimation();
                deckHighlight.setVisibility(View.INVISIBLE);
                pileHighlight.setVisibility(View.INVISIBLE);
                infoText.setText(R.string.table_discard_hint);
                showHand();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Shows whose turn it is; on the player's own turn opens the draw, the drop and the timer. */
    void updateTurn(String info, String message, boolean animate) {
        // Nothing is shown before the first turn message or when that message holds no seat.
        if (info == null) {
            return;
        }
        int seat;
        try {
            seat = data(info).getInt(PrefKeys.siKey);
        } catch (JSONException e) {
            return;
        }
        // Only one seat is marked at a time.
        resetTurnViews();
        seatFlags[seat] = true;
        infoText.setText(message);
        infoText.setVisibility(message.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        indicators[seat].setVisibility(View.VISIBLE);
        if (animate) {
            // The indicator fades over the turn time and is hidden when that runs out.
            Animation fade = new AlphaAnimation(1f, 0.2f);
            // Long multiplication; the fade lasts exactly the turn time.
            fade.setDuration(TableEngine.TURN_SECONDS * 1000L);
            fade.setAnimationListener(new SeatAnimationListener(this, seat));
            indicators[seat].startAnimation(fade);
        }
        // The own controls open only when the engine also has the turn on the own seat with no
        // card drawn yet, so showing the turn again after a draw does not reopen the draw.
        if (seat == mySeat && table.turnSeat == mySeat && !table.drawn) {
            turnInProgress = true;
            handActionsView.setVisibility(View.VISIBLE);
            dropOptionView.setVisibility(View.VISIBLE);
            deckHighlight.setVisibility(View.VISIBLE);
            pileHighlight.setVisibility(View.VISIBLE);
            deckHighlight.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scalebounceinfinite));
            pileHighlight.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scalebounceinfinite));
            setCardsEnabled(true);
            // startTurnTimer cancels any earlier timer first.
            startTurnTimer();
            if (isSoundEnabled()) {
                SoundManager.playUserTurn();
            }
        }
    }

    /** 1085: a discard becomes the open card. */
    void onDiscardEvent(String message) {
        try {
            JSONObject data = data(message);
            // cd is the discarded card id and dc the deck count after it.
            showCard(openCardView, Card.of(data.getInt("cd")));
            deckCount = data.getInt("dc");
            deckCountText.setText("" + deckCount);
            // After the own discard, the discard and declare options close and the hand is redrawn
            // without the card.
            if (data.getInt(PrefKeys.siKey) == mySeat) {
                discardOptionView.setVisibility(View.GONE);
                declareOptionView.setVisibility(View.GONE);
                infoText.setText("");
                infoText.setVisibility(View.INVISIBLE);
                showHand();
            }
            if (isSoundEnabled()) {
                SoundManager.playCardPickDiscard();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 1086: the player holds 14 cards and may discard or declare. */
    void onDeclareReadyEvent(String message) {
        // Ignored outside the own turn.
        if (turnInProgress) {
            discardOptionView.setVisibility(View.VISIBLE);
            declareOptionView.setVisibility(View.VISIBLE);
            updateHandActions();
        }
    }

    /** 502: the open pile's top card (or none). */
    void handleLatestCard(JSONObject data) {
        // A missing cd reads as -1 and empties the open card view.
        int id = data.optInt("cd", -1);
        showCard(openCardView, id < 0 ? null : Card.of(id));
    }

    /** A declaration is shown: a wrong one names its 80 points and puts the seat out. */
    void showDeclare(int seat) {
        boolean wrong = table.status[seat] == TableEngine.WRONG;
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(getString(wrong ? R.string.table_wrong_declaration : R.string.table_valid_declaration,
                nameTexts[seat].getText(), RummyRules.WRONG_DECLARATION));
        // A wrong own declaration empties the hand and disables card taps.
        if (wrong && seat == mySeat) {
            handActionsView.setVisibility(View.GONE);
            handLayout.removeAllViews();
            resetHand();
        }
    }

    /** A valid declaration wins; the others still playing have seconds to group their cards. */
    void showWinner(int seconds, int seat) {
        // The own win only plays a sound.
        if (seat == mySeat) {
            if (isSoundEnabled()) {
                SoundManager.playWinner();
            }
            return;
        }
        // A seat still active and not dropped gets the given seconds to group: card taps are
        // enabled and the hand actions shown.
        if (table.status[mySeat] == TableEngine.ACTIVE && !droppedSeats[mySeat]) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(getString(R.string.table_group_now, seconds));
            handActionsView.setVisibility(View.VISIBLE);
            setCardsEnabled(true);
        }
    }

    void passTurn(int seat) {
        table.passTurn(seat);
    }

    /** With three players the third seat is empty, so the given seat is always a seated one. */
    void passTurnThreePlayers(int seat) {
        passTurn(seat);
    }

    boolean isGameRunning() {
        return table != null && (table.phase == TableEngine.PLAYING || table.phase == TableEngine.SHOW);
    }

    boolean isSoundEnabled() {
        return SoundManager.soundEnabled;
    }

    /** A seat's chips move by change; animate shows the change on the seat for a moment. */
    void updateSeatChips(int seat, int change, boolean animate) {
        // change may be negative: -250 shows "-250" on the seat for 2 seconds, then the new total.
        seatChips[seat] += change;
        showChips(seat, animate ? (change >= 0 ? "+" : "-") + game.formatNumber(Math.abs(change)) : null);
    }

    void showDropChips(int seat, long chips) {
        seatChips[seat] -= chips;
        showChips(seat, "-" + game.formatNumber(chips));
    }

    private void showChips(int seat, String change) {
        TextView text = chipsTexts[seat];
        text.setText(change != null ? change : game.formatNumber(seatChips[seat]));
        if (change != null) {
            // The total is read when the delay ends, so changes made meanwhile are included.
            text.postDelayed(() -> text.setText(game.formatNumber(seatChips[seat])), 2000);
        }
    }

    void updateWalletBalance(long chips) {
        // Sets rather than adds: the own seat shows the saved wallet balance.
        seatChips[mySeat] = chips;
        chipsTexts[mySeat].setText(game.formatNumber(chips));
    }

    String formatRewardValue(long chips) {
        return "+" + game.formatNumber(chips);
    }

    /** Collected rewards are dimmed; the wallet shows the balance. */
    void refreshRewards() {
        for (int i = 0; i < rewardLabels.length; i++) {
            // Collected slots are drawn at half opacity.
            float alpha = i < game.collectedRewards ? 0.5f : 1f;
            rewardLabels[i].setAlpha(alpha);
            rewardValueTexts[i].setAlpha(alpha);
        }
        // The own seat's chips are replaced by the saved balance, so a paid reward shows at once.
        updateWalletBalance(Preference.getChips());
    }

    // ---- The player's hand ----

    /** Lays out the player's groups as cards showing rank and suit, a gap between groups. */
    void showHand() {
        // Redrawn from scratch on each call; a seat that is no longer active or has dropped shows
        // an empty hand.
        handLayout.removeAllViews();
        if (table.status[mySeat] != TableEngine.ACTIVE || droppedSeats[mySeat]) {
            return;
        }
        int gap = getResources().getDimensionPixelSize(R.dimen.table_group_gap);
        int lift = getResources().getDimensionPixelSize(R.dimen.table_card_lift);
        // Groups come from the engine in order; each card view carries its Card as tag for
        // onClick.
        for (List<Card> group : table.groups[mySeat]) {
            for (int i = 0; i < group.size(); i++) {
                Card card = group.get(i);
                TextView view = (TextView) getLayoutInflater().inflate(R.layout.playing_card, handLayout, false);
                showCard(view, card);
                view.setTag(card);
                view.setOnClickListener(this);
                // A selected card is lifted by table_card_lift pixels and given the selected
                // background.
                if (selectedCards.contains(card)) {
                    view.setTranslationY(-lift);
                    view.setBackgroundResource(R.drawable.table_card_selected);
                }
                // The first card of every group after the first gets the gap as its left margin.
                if (i == 0 && handLayout.getChildCount() > 0) {
                    ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin = gap;
                }
                handLayout.addView(view);
            }
        }
        // The group, discard and declare buttons follow the selection after each redraw.
        updateHandActions();
    }

    private void showCard(TextView view, Card card) {
        // A null card shows an empty slot and keeps the last text color.
        view.setText(card == null ? "" : card.face());
        view.setBackgroundResource(card == null ? R.drawable.table_card_empty : R.drawable.table_card_face);
        if (card != null) {
            // Printed jokers and, once the engine has rules, the wild cards take the joker color;
            // other cards are colored by suit.
            boolean joker = card.rank == 0 || table.rules != null && table.rules.isJoker(card);
            view.setTextColor(joker ? Color.rgb(0x6A, 0x1B, 0x9A) : card.isRed() ? Color.rgb(0xC6, 0x28, 0x28) : Color.BLACK);
        }
    }

    private void onCardTapped(View view) {
        // Taps count only while cards are enabled.
        if (!cardsEnabled) {
            return;
        }
        Card card = (Card) view.getTag();
        // remove returns false for an unselected card, so a tap toggles it.
        if (!selectedCards.remove(card)) {
            selectedCards.add(card);
        }
        selectionActive = !selectedCards.isEmpty();
        showHand();
    }

    /** Group needs a selection; discard and declare need exactly one card. */
    private void updateHandActions() {
        groupButton.setEnabled(cardsEnabled && !selectedCards.isEmpty());
        // Discard and declare need exactly one card but not cardsEnabled.
        discardOptionView.setEnabled(selectedCards.size() == 1);
        declareButton.setEnabled(selectedCards.size() == 1);
    }

    /**
     * Applies action ("group", "discard", "declare", or "" to just let go) to the selected cards and
     * clears the selection; refresh lays the hand out again.
     */
    void processSelectedCards(ArrayList<Card> cards, String action, boolean refresh) {
        // The selection is copied before it is cleared, since cards may be selectedCards itself.
        List<Card> chosen = new ArrayList<>(cards);
        cards.clear();
        selectionActive = false;
        // An unknown action, or "", only drops the selection.
        if ("group".equals(action)) {
            table.group(mySeat, chosen);
        } else if ("discard".equals(action) && chosen.size() == 1) {
            table.discard(mySeat, chosen.get(0));
        } else if ("declare".equals(action) && chosen.size() == 1 && table.declare(mySeat, chosen.get(0))) {
            declareButton.setClickable(false);
        }
        if (refresh) {
            showHand();
        }
    }

    void setCardsEnabled(boolean enabled) {
        cardsEnabled = enabled;
        updateHandActions();
    }

    void resetHand() {
        selectedCards.clear();
        selectionActive = false;
        setCardsEnabled(false);
    }

    // ---- Turn and timer ----

    private void startTurnTimer() {
        // Any previous timer is cancelled first so only one counts down.
        resetTimerViews();
        timerRunning = true;
        turnSecondsLeft = TableEngine.TURN_SECONDS;
        turnTimerView.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.VISIBLE);
        countdownText.setText("" + turnSecondsLeft);
        // A daemon timer, so its thread does not keep the process alive.
        turnTimer = new Timer(true);
        // First tick after 1000 ms, then every 1000 ms; each tick decrements turnSecondsLeft on
        // the timer thread and hands the value to UiPostRunnable.
        turnTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new UiPostRunnable(Playing.this, --turnSecondsLeft).run();
            }
        }, 1000, 1000);
    }

    /** A tick of the turn timer; at zero the turn plays itself (draw, then discard that card). */
    void applyUpdate(long secondsLeft) {
        // Ticks still queued after the timer was reset are ignored.
        if (!timerRunning) {
            return;
        }
        // The display never shows below 0.
        countdownText.setText("" + Math.max(0, secondsLeft));
        if (secondsLeft <= 0) {
            resetTimerViews();
            if (turnInProgress) {
                // The selection is dropped without a redraw, then the engine plays the turn for
                // the seat.
                processSelectedCards(selectedCards, "", false);
                table.autoPlay(mySeat);
            }
        }
    }

    void resetTimerViews() {
        timerRunning = false;
        // Cancelling stops further ticks; timerRunning already guards any that were posted.
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
        // countdownText is null when this runs before bindViews.
        if (countdownText != null) {
            countdownText.setText("");
        }
    }

    void resetTurnViews() {
        Arrays.fill(seatFlags, false);
        for (View indicator : indicators) {
            indicator.clearAnimation();
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing once the handler has been cleared in onDestroy.
     */
    void removePendingMessage(int what) {
        if (uiHandler != null) {
            uiHandler.removeMessages(what);
        }
    }

    // ---- Rounds ----

    /** Clears the cards, banners and labels of the last deal. */
    void clearTable() {
        // Stops the timer, clears turn markers and the selection, and disables card taps before
        // the views are emptied.
        resetTimerViews();
        resetTurnViews();
        resetHand();
        turnInProgress = false;
        handLayout.removeAllViews();
        for (ImageView slot : myCardViews) {
            slot.setVisibility(View.INVISIBLE);
        }
        for (ImageView label : statusLabels) {
            label.setVisibility(View.INVISIBLE);
        }
        showCard(openCardView, null);
        dropOptionView.setVisibility(View.GONE);
        declareOptionView.setVisibility(View.GONE);
        discardOptionView.setVisibility(View.GONE);
        // The hand action row is shown again, since a wrong declaration may have hidden it.
        handActionsView.setVisibility(View.VISIBLE);
        turnTimerView.setVisibility(View.INVISIBLE);
        deckHighlight.clearAnimation();
        pileHighlight.clearAnimation();
        deckHighlight.setVisibility(View.INVISIBLE);
        pileHighlight.setVisibility(View.INVISIBLE);
        declareMessageText.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
        infoText.setText("");
    }

    /** The next deal starts after delay milliseconds. */
    void rejoinGame(int delay) {
        // Runs on uiHandler after delay ms; isLeaving is cleared so result messages are handled
        // again.
        uiHandler.postDelayed(() -> {
            isLeaving = false;
            game.paused = false;
            table.newRound();
        }, delay);
    }

    /** A result that could not be read leaves a clear table the player can leave. */
    void resetAfterError() {
        clearTable();
        actionButton.setClickable(true);
        actionButton.setAlpha(1.0f);
    }
}
