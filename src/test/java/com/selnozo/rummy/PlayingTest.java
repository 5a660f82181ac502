/*
 * Robolectric tests that open the table from Dashboard's quick play and play whole deals by
 * tapping Playing's views. A seeded TableEngine.random makes each deal repeatable, and the Winner
 * screen's rows and chip totals are checked against the engine's state. open records chipsBefore
 * and gamesBefore, and result needs them, so calls go open, then play by playOut or by give, group
 * and drawAndDeclare, then result, and optionally continueToNextDeal. Idle loops with caps wait
 * for phase changes rather than fixed times, so a stuck phase fails an assertion rather than
 * hanging.
 */
package com.selnozo.rummy;

import static com.selnozo.rummy.RummyRulesTest.card;
import static com.selnozo.rummy.Screens.dialog;
import static com.selnozo.rummy.Screens.idle;
import static com.selnozo.rummy.Screens.nextStarted;
import static com.selnozo.rummy.Screens.startDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ui.DialogManager;
import app.ui.GameHelper;
import utils.Preference;

/** Whole deals at the real table, opened from Dashboard's quick play and played by taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class PlayingTest {
    /**
     * The balance just before the table starts; result compares the final chips against it.
     */
    private long chipsBefore;
    private int gamesBefore;

    @Before
    public void seed() {
        // The random source is static and shared, so every test reseeds it; the streak and
        // collected rewards are reset so a win earns exactly the first streak reward.
        TableEngine.random = new Random(11);
        GameHelper.winStreak = 0;
        GameHelper.getInstance().collectedRewards = 0;
    }

    /** Quick play for that many players; returns the table once its deal animation has ended. */
    private Playing open(int players) throws Exception {
        Dashboard dashboard = startDashboard();
        // Indexed by player count; slots 0 and 1 are never used.
        int[] buttons = {0, 0, R.id.twoplayerbtn, R.id.threeplayerbtn, R.id.fourplayerbtn};
        dashboard.findViewById(buttons[players]).performClick();
        Intent intent = nextStarted();
        chipsBefore = Preference.getChips();
        gamesBefore = Preference.getGamesPlayed();
        Playing playing = Robolectric.buildActivity(Playing.class, intent).setup().get();
        // Waits at most 200 × 50 ms of looper time for dealing to end.
        for (int i = 0; i < 200 && playing.table.phase == TableEngine.DEALING; i++) {
            idle(50);
        }
        assertEquals("the deal animation reaches onDealFinished", TableEngine.PLAYING, playing.table.phase);
        // Each seat takes 13 of the 108 cards and one more leaves the deck; for 3 players that is
        // 108 - 39 - 1 = 68.
        assertEquals(108 - 13 * players - 1, playing.deckCount);
        assertEquals("" + playing.deckCount, playing.deckCountText.getText().toString());
        assertEquals(13, playing.handLayout.getChildCount());
        for (int seat = 0; seat < 4; seat++) {
            // Seats 0 and 3 are always used, seat 1 from three players and seat 2 only with four;
            // two players therefore face each other on 0 and 3.
            boolean seated = seat == 0 || seat == 3 || seat == 1 && players > 2 || seat == 2 && players == 4;
            assertEquals(seated, playing.seatOccupied[seat]);
        }
        for (View slot : playing.myCardViews) {
            assertEquals(View.INVISIBLE, slot.getVisibility());
        }
        return playing;
    }

    private static View cardView(Playing playing, Card card) {
        for (int i = 0; i < playing.handLayout.getChildCount(); i++) {
            // Matched by identity: each hand view's tag holds the very Card object the engine
            // holds.
            if (playing.handLayout.getChildAt(i).getTag() == card) {
                return playing.handLayout.getChildAt(i);
            }
        }
        throw new AssertionError("not in hand: " + card);
    }

    private static void tap(Playing playing, Card... cards) {
        for (Card card : cards) {
            cardView(playing, card).performClick();
        }
    }

    /** The player draws from the deck and discards that card until the deal ends. */
    private static void playOut(Playing playing) {
        TableEngine table = playing.table;
        // Caps the deal at 2000 steps; the player acts only on their own turn, and idle lets the
        // opponents move between steps.
        for (int i = 0; i < 2000 && table.phase != TableEngine.OVER; i++) {
            if (playing.turnInProgress && table.turnSeat == table.mySeat) {
                playing.deckView.performClick();
                idle(50);
                // Selecting the drawn card is what brings up the discard option.
                tap(playing, table.lastDrawn);
                assertEquals(View.VISIBLE, playing.discardOptionView.getVisibility());
                playing.discardOptionView.performClick();
            }
            idle(300);
        }
        assertEquals(TableEngine.OVER, table.phase);
    }

    /** After the result countdown the Winner screen opens; checks it against the table's hands. */
    private Winner result(Playing playing) {
        TableEngine table = playing.table;
        idle(6000);
        Intent intent = nextStarted();
        assertNotNull(intent);
        assertEquals(Winner.class.getName(), intent.getComponent().getClassName());
        Winner winner = Robolectric.buildActivity(Winner.class, intent).setup().get();
        ViewGroup rows = winner.findViewById(R.id.resultrows);
        assertEquals(table.order.length, rows.getChildCount());
        long total = 0;
        long mine = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            int seat = table.order[i];
            // Winner scores 0, a dropped seat keeps its recorded penalty, a wrong declaration
            // costs 80, and any other hand is scored from its groups.
            int points = seat == table.winner ? 0 : table.status[seat] == TableEngine.DROPPED ? table.points[seat]
                    : table.status[seat] == TableEngine.WRONG ? 80 : table.rules.points(table.groups[seat]);
            assertTrue(points <= 80);
            assertEquals(points + " pts", text(rows.getChildAt(i), R.id.rowpoints));
            // Each point costs pointValue chips, so 20 points at a 10-point table is -200.
            long change = -points * table.pointValue;
            if (seat != table.winner) {
                // The winner takes the sum of everyone else's losses; losers on 20 and 35 points
                // at 10 give 550.
                total += points * table.pointValue;
                // A loser with no points shows an empty chips cell, not "-0".
                assertEquals(change == 0 ? "" : "-" + GameHelper.getInstance().formatNumber(-change), text(rows.getChildAt(i), R.id.rowchips));
            } else {
                assertEquals("Won", text(rows.getChildAt(i), R.id.rowstatus));
            }
            mine = seat == table.mySeat ? change : mine;
        }
        // The winner's chips cell carries a leading "+", dropped before comparing.
        assertEquals(GameHelper.getInstance().formatNumber(total), text(rows.getChildAt(indexOf(table, table.winner)), R.id.rowchips).replace("+", ""));
        // A win also collects the first streak reward, 10 x the point value.
        long expected = table.winner == table.mySeat ? chipsBefore + total + 10 * table.pointValue : chipsBefore + mine;
        // A losing player loses only their own penalty; the win branch adds the pot and the streak
        // reward.
        assertEquals(expected, Preference.getChips());
        // Exactly one game is counted per finished deal.
        assertEquals(gamesBefore + 1, Preference.getGamesPlayed());
        return winner;
    }

    private static int indexOf(TableEngine table, int seat) {
        int i = 0;
        // The seat must be in table.order; the loop does not stop otherwise.
        while (table.order[i] != seat) {
            i++;
        }
        return i;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Continue goes through the interstitial, then the table deals again. */
    private static void continueToNextDeal(Playing playing, Winner winner) {
        winner.findViewById(R.id.resultcontinue).performClick();
        // Continue is routed through the interstitial, which records Winner as the action to take
        // after it.
        assertEquals("Winner", DialogManager.getInstance().afterAdAction);
        idle(100);
        assertTrue(winner.isFinishing());
        for (int i = 0; i < 200 && playing.table.phase != TableEngine.PLAYING; i++) {
            idle(50);
        }
        assertEquals(TableEngine.PLAYING, playing.table.phase);
        // The new deal is round 2, with a full 13-card hand again.
        assertEquals(2, playing.table.round);
        assertEquals(13, playing.handLayout.getChildCount());
    }

    private void wholeRound(int players) throws Exception {
        Playing playing = open(players);
        playOut(playing);
        continueToNextDeal(playing, result(playing));
    }

    @Test
    public void twoPlayerRoundWithATurnThatRunsOut() throws Exception {
        Playing playing = open(2);
        // The turn timer is running and on screen at the player's first turn.
        assertTrue(playing.timerRunning);
        assertEquals(View.VISIBLE, playing.turnTimerView.getVisibility());
        // The timer's last tick, as its thread posts it: the turn draws and discards by itself.
        new UiPostRunnable(playing, 0).run();
        // After the automatic move no seat holds the turn, and the drawn card sits on top of the
        // open pile.
        assertEquals(-1, playing.table.turnSeat);
        assertEquals(playing.table.lastDrawn, playing.table.open.get(playing.table.open.size() - 1));
        assertFalse(playing.timerRunning);
        idle(50);
        assertEquals("the discard hint is gone", View.INVISIBLE, playing.infoText.getVisibility());
        assertEquals(13, playing.handLayout.getChildCount());
        playOut(playing);
        continueToNextDeal(playing, result(playing));
    }

    @Test
    public void threePlayerRound() throws Exception {
        wholeRound(3);
    }

    @Test
    public void fourPlayerRound() throws Exception {
        wholeRound(4);
    }

    /** Puts these cards in the player's hand as one group, swapping them with cards held elsewhere. */
    private static void give(TableEngine table, String codes) {
        // Seat 0's hand keeps its size: each wanted card it lacks is swapped with one spare card
        // it holds but does not want, wherever that wanted card was.
        List<Card> wanted = new ArrayList<>();
        for (String code : codes.split(" ")) {
            wanted.add(card(code, 0));
        }
        List<Card> held = RummyRules.flatten(table.groups[0]);
        List<Card> spare = new ArrayList<>(held);
        spare.removeAll(wanted);
        List<List<Card>> places = new ArrayList<>();
        // The deck, the open pile and every other seat's groups are searched; seat 0 adds an empty
        // list so its own groups are skipped.
        places.add(table.deck);
        places.add(table.open);
        for (int seat : table.order) {
            places.addAll(seat == 0 ? new ArrayList<>() : table.groups[seat]);
        }
        for (Card card : wanted) {
            if (!held.contains(card)) {
                Card out = spare.remove(0);
                for (List<Card> place : places) {
                    if (place.indexOf(card) >= 0) {
                        // The spare card takes the wanted card's slot there, so no card is lost or
                        // doubled.
                        place.set(place.indexOf(card), out);
                    }
                }
            }
        }
        // All wanted cards become one group; group() later splits them as the test needs.
        table.groups[0] = new ArrayList<>();
        table.groups[0].add(wanted);
    }

    /** Selects the cards and taps Group. */
    private static void group(Playing playing, String codes) {
        for (String code : codes.split(" ")) {
            tap(playing, card(code, 0));
        }
        // Group turns the selected cards into a new group in the engine's groups for seat 0.
        playing.groupButton.performClick();
    }

    /** The player draws from the deck and declares with the drawn card as the finishing card. */
    private static void drawAndDeclare(Playing playing) {
        playing.deckView.performClick();
        idle(50);
        tap(playing, playing.table.lastDrawn);
        // Declare is offered only once the drawn card is selected as the finishing card.
        assertEquals(View.VISIBLE, playing.declareOptionView.getVisibility());
        playing.declareButton.performClick();
        // Waits at most 100 × 100 ms for the declaration to be judged.
        for (int i = 0; i < 100 && playing.table.phase != TableEngine.OVER; i++) {
            idle(100);
        }
    }

    @Test
    public void ownValidDeclarationWins() throws Exception {
        Playing playing = open(3);
        // A pure sequence AS 2S 3S, the run 5H to 8H, three nines and QD KD AD make a valid hand.
        give(playing.table, "AS 2S 3S 5H 6H 7H 8H 9S 9D 9C QD KD AD");
        // The hand views are rebuilt so they show the swapped cards.
        playing.showHand();
        group(playing, "AS 2S 3S");
        group(playing, "5H 6H 7H 8H");
        group(playing, "9S 9D 9C");
        group(playing, "QD KD AD");
        // Four groups, one per group() call, replace the single group give made.
        assertEquals(4, playing.table.groups[0].size());
        drawAndDeclare(playing);
        assertEquals(playing.table.mySeat, playing.table.winner);
        result(playing);
        // The first reward slot is marked as collected after the win.
        assertEquals("Collected", playing.rewardLabels[0].getText().toString());
        assertEquals(1, GameHelper.winStreak);
    }

    @Test
    public void wrongDeclarationCosts80() throws Exception {
        Playing playing = open(2);
        // No run or set can be made from these cards, so the declaration is judged wrong.
        give(playing.table, "2S 4S 6S AS 5H 7H 10H 9C JC QC 3D 8D KD");
        playing.showHand();
        drawAndDeclare(playing);
        assertEquals(TableEngine.WRONG, playing.table.status[0]);
        Winner winner = result(playing);
        View mine = ((ViewGroup) winner.findViewById(R.id.resultrows)).getChildAt(0);
        assertEquals("Wrong Declaration", text(mine, R.id.rowstatus));
        assertEquals("80 pts", text(mine, R.id.rowpoints));
        // A wrong declaration costs 80 × the point value.
        assertEquals(chipsBefore - 80 * playing.table.pointValue, Preference.getChips());
    }

    @Test
    public void dropBeforeTheFirstDrawCosts20() throws Exception {
        Playing playing = open(2);
        // Dropping is offered before the player's first draw, at a cost of 20 points.
        assertEquals(View.VISIBLE, playing.dropOptionView.getVisibility());
        playing.dropOptionView.performClick();
        idle(2000);
        // The dropped player's hand is cleared from the table.
        assertEquals(0, playing.handLayout.getChildCount());
        Winner winner = result(playing);
        View mine = ((ViewGroup) winner.findViewById(R.id.resultrows)).getChildAt(0);
        assertEquals("Dropped", text(mine, R.id.rowstatus));
        assertEquals("20 pts", text(mine, R.id.rowpoints));
        assertEquals(chipsBefore - 20 * playing.table.pointValue, Preference.getChips());
        int exits = GameHelper.exitPromptCount;
        // Leave closes the table and raises the exit prompt count by one.
        winner.findViewById(R.id.resultleave).performClick();
        idle(100);
        assertTrue(playing.isFinishing());
        assertEquals(exits + 1, GameHelper.exitPromptCount);
    }

    /** Continue at a 10-point table with 500 chips: the table closes and Dashboard says why. */
    @Test
    public void continueWithTooFewChipsClosesTheTableAndDashboardSaysWhy() throws Exception {
        Playing playing = open(2);
        // Set after open, so the drop and the continue check use 500 chips.
        Preference.setChips(500);
        playing.dropOptionView.performClick();
        // Covers the drop delay and the result countdown, after which Winner has been started.
        idle(8000);
        Winner winner = Robolectric.buildActivity(Winner.class, nextStarted()).setup().get();
        winner.findViewById(R.id.resultcontinue).performClick();
        idle(100);
        assertTrue(playing.isFinishing());
        // Dashboard shows the Out Of Chips dialog once the table has closed.
        assertTrue(dialog().isShowing());
        assertEquals("Out Of Chips", Screens.text(dialog(), R.id.tvtitle));
        assertEquals(playing.getString(R.string.You_dont_have_sufficient_chips_to_play_on_this_table), Screens.text(dialog(), R.id.tvmessage));
    }
}
