/*
 * Builds a TableEngine with a fixed random seed and the app's leaderboard, with no screen
 * attached, and checks dealing, dropping and settling a round. Tests read or set the engine's
 * public arrays (order, groups, names, points, status, chips) around calls to newRound, dealDone,
 * drop, draw, discard and finishRound.
 */
package com.selnozo.rummy;

import static com.selnozo.rummy.RummyRulesTest.hand;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.GameHelper;
import utils.Preference;

/** The table engine on its own: seats, drop costs and the chips a result moves. */
@RunWith(RobolectricTestRunner.class)
public class TableEngineTest {

    @Before
    public void setUp() {
        // uiHandler is static, and clearing it stops one test's handler from reaching the next.
        Playing.uiHandler = null;
        // Seed 5 makes every deal repeat from run to run.
        TableEngine.random = new Random(5);
        // The leaderboard is a shared singleton, loaded only when it is found empty.
        if (GameHelper.getInstance().getLeaderboard().isEmpty()) {
            GameHelper.getInstance().loadLeaderboard(RuntimeEnvironment.getApplication());
        }
    }

    private static TableEngine deal(int players) {
        // The 10 is the chips per point: 39 loose points cost 390 below.
        TableEngine table = new TableEngine(players, 10, GameHelper.getInstance().getLeaderboard(), "Me", "defaultprofilepic");
        table.newRound();
        return table;
    }

    @Test
    public void seatMapsForTwoThreeAndFourPlayers() {
        int[][] seats = {{0, 3}, {0, 1, 3}, {0, 1, 2, 3}};
        for (int players = 2; players <= 4; players++) {
            TableEngine table = deal(players);
            // Seats missing from order stay empty, so two players sit at 0 and 3.
            assertArrayEquals(seats[players - 2], table.order);
            Set<String> names = new HashSet<>();
            Set<Card> all = new HashSet<>(table.deck);
            all.addAll(table.open);
            for (int seat : table.order) {
                assertEquals(13, RummyRules.flatten(table.groups[seat]).size());
                all.addAll(RummyRules.flatten(table.groups[seat]));
                names.add(table.names[seat]);
            }
            assertEquals(players, names.size());
            // Deck, open pile and hands together hold 108 distinct cards, so no card is lost or
            // dealt twice.
            assertEquals(108, all.size());
            // One card goes to the open pile. With 4 players that leaves 108 - 52 - 1 = 55.
            assertEquals(108 - 13 * players - 1, table.deck.size());
            // The hukum card lies at the bottom of the deck, at index 0.
            assertEquals(table.hukum, table.deck.get(0));
            table.dealDone();
            assertEquals(0, table.turnSeat);
        }
    }

    @Test
    public void dropCosts20BeforeTheFirstDrawAnd40Later() {
        TableEngine table = deal(2);
        table.dealDone();
        // Seat 3 can't drop while seat 0 has the turn.
        assertFalse(table.drop(3, false));
        assertTrue(table.drop(0, false));
        assertEquals(20, table.points[0]);

        table = deal(3);
        table.dealDone();
        assertTrue(table.draw(0, false));
        // Once seat 0 has drawn, it may not drop until it discards.
        assertFalse(table.drop(0, false));
        assertTrue(table.discard(0, table.lastDrawn));
        // Device time moves in 200 ms steps, up to 20 s, while seats 1 and 3 play until the turn
        // is back at 0.
        for (int i = 0; i < 100 && table.turnSeat != 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(0, table.turnSeat);
        assertTrue(table.drop(0, false));
        assertEquals(40, table.points[0]);
        // Two computer players are left, so the deal goes on.
        assertEquals(TableEngine.PLAYING, table.phase);
    }

    @Test
    public void losersPayPointsTimesPointValueToTheWinner() {
        Preference.setChips(100000);
        int games = Preference.getGamesPlayed();
        TableEngine table = deal(4);
        long[] before = table.chips.clone();
        // Rank 7 replaces the dealt wild rank, so the hands below score as the comments count
        // them.
        table.rules = new RummyRules(7);
        // Pure and second sequence (7S a joker): the loose KC QC 4D 4S 9C 2C count 39.
        table.groups[0] = hand("AS 2S 3S | 5H 6H 7S 8H | KC QC 4D 4S 9C 2C");
        // No sequence at all: capped at 80.
        table.groups[2] = hand("2C 5D 9H KS 3H 6C 10S JD 4H 8C QH AS 6D");
        // Seat 3 has dropped, so its 40 points stand.
        table.status[3] = TableEngine.DROPPED;
        table.points[3] = 40;
        table.finishRound(1);
        // Seat 0's loss, 39 * 10, comes off the chip total kept in Preference.
        assertEquals(100000 - 390, Preference.getChips());
        assertEquals(games + 1, Preference.getGamesPlayed());
        // Winner seat 1 takes 390 from seat 0, 800 for seat 2's capped 80 points, and 400 for seat
        // 3's drop.
        assertEquals(before[1] + 390 + 800 + 400, table.chips[1]);
        assertEquals(before[2] - 800, table.chips[2]);
        assertEquals(before[3] - 400, table.chips[3]);
        assertEquals(TableEngine.OVER, table.phase);
    }
}
