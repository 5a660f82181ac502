/*
 * Robolectric tests for the mini-games menu, the spinner, the scratch card and its result screen,
 * all driven by clicks, touches and looper time. Each test begins with default balances of 10
 * diamonds and 100,000 chips, which is why one paid round leaves 8 diamonds and won chips are
 * added to 100,000. Rewards pass from game to result screen as an Intent extra, and the result
 * screen credits Preference once. The Screens helpers start screens, run the looper and return the
 * next started Intent or the showing dialog.
 */
package com.selnozo.rummy;

import static com.selnozo.rummy.Screens.dialog;
import static com.selnozo.rummy.Screens.idle;
import static com.selnozo.rummy.Screens.nextStarted;
import static com.selnozo.rummy.Screens.start;
import static com.selnozo.rummy.Screens.text;
import static com.selnozo.rummy.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.Preference;
import utils.ScratchTextView;

@RunWith(RobolectricTestRunner.class)
public class MiniGamesTest {

    @Test
    public void menuOpensEachGameAndCloses() {
        Preference.setCoins(1500);
        MiniGames menu = start(MiniGames.class);
        // The diamond balance is shown on the store button with thousands separators.
        assertEquals("1,500", ((TextView) menu.findViewById(R.id.dimondstorebtn)).getText().toString());
        // Buttons and screens are parallel arrays; button i must start screen i.
        int[] buttons = {R.id.spinnerbtn, R.id.scratchcardbtn, R.id.dimondstorebtn};
        Class<?>[] screens = {Spinner.class, ScratchCard.class, ConvertChipsToDiamond.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        menu.findViewById(R.id.closebtn).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void spinCostsTwoDiamondsAndCreditsTheSegment() {
        Spinner spinner = start(Spinner.class);
        spinner.findViewById(R.id.spinnow).performClick();
        // Long enough for the spin animation to stop; the 2-diamond cost takes 10 down to 8.
        idle(9000);
        assertEquals(8, Preference.getCoins());
        View watchNow = spinner.findViewById(R.id.watchnow);
        assertEquals(View.VISIBLE, watchNow.getVisibility());
        // Watch now pays the segment the wheel stopped on, read from the spinner's own reward
        // table.
        watchNow.performClick();
        idle(2000);
        assertEquals(100000 + spinner.chipRewards[spinner.winIndex], Preference.getChips());
        // Once paid, the spin button is offered again.
        assertEquals(View.VISIBLE, spinner.findViewById(R.id.spinnow).getVisibility());
    }

    @Test
    public void gamesWithoutDiamondsSaySo() {
        // A round costs 2, so a single diamond is not enough.
        Preference.setCoins(1);
        Spinner spinner = start(Spinner.class);
        spinner.findViewById(R.id.spinnow).performClick();
        // The lack of diamonds is reported under the NoInternetAvailable1 title string.
        assertEquals(spinner.getString(R.string.NoInternetAvailable1), text(dialog(), R.id.tvtitle));
        ScratchCard scratch = start(ScratchCard.class);
        scratch.findViewById(R.id.scratchcardbtn).performClick();
        assertEquals(scratch.getString(R.string.NoInternetAvailable1), text(dialog(), R.id.tvtitle));
        idle(1500);
        // Neither refusal takes any diamond, even after the scratch card's delay has passed.
        assertEquals(1, Preference.getCoins());
    }

    @Test
    public void scratchedCardIsWonAndCollected() {
        ScratchCard scratch = start(ScratchCard.class);
        scratch.findViewById(R.id.scratchcardbtn).performClick();
        // The scratch card charges its 2 diamonds once its delay has run.
        idle(1500);
        assertEquals(8, Preference.getCoins());
        ScratchTextView card = null;
        // Cards scratchcard1 to 3 are looked up by id name; any without "Luck" in its text is a
        // winner, and the last one found is used, so the deal must contain at least one.
        for (int i = 1; i <= 3; i++) {
            ScratchTextView candidate = scratch.findViewById(scratch.getResources().getIdentifier("scratchcard" + i, "id", scratch.getPackageName()));
            if (!candidate.getText().toString().contains("Luck")) {
                card = candidate;
            }
        }
        String value = card.getText().toString();
        // Rubbing across the card uncovers it; past half of it the card is revealed.
        for (int x = 0; x < card.getWidth(); x += card.getWidth() / 10) {
            for (int y = 0; y < card.getHeight(); y += card.getHeight() / 10) {
                long now = SystemClock.uptimeMillis();
                card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        Intent won = nextStarted();
        // The revealed amount is handed to the result screen as a string extra.
        assertEquals(value, won.getStringExtra("getscratchcoins"));
        ScratchWon result = start(ScratchWon.class, won);
        assertEquals("Congratulations", ((TextView) result.findViewById(R.id.message)).getText().toString());
        // Collect is touched twice, yet chips rise by the value only once.
        touch(result.findViewById(R.id.coincollectbtn));
        touch(result.findViewById(R.id.coincollectbtn));
        assertEquals(100000 + Long.parseLong(value), Preference.getChips());
        // After the collect delay both the result and the scratch screen close.
        idle(2500);
        assertTrue(result.isFinishing());
        assertTrue(scratch.isFinishing());
    }

    @Test
    public void losingCardShowsBetterLuck() {
        // A losing card's text holds line breaks; the result joins it with spaces and hides the
        // collect button.
        Intent lost = new Intent(RuntimeEnvironment.getApplication(), ScratchWon.class).putExtra("getscratchcoins", "Better\nLuck\nNext\nTime");
        ScratchWon result = start(ScratchWon.class, lost);
        assertEquals("Better Luck Next Time", ((TextView) result.findViewById(R.id.message)).getText().toString());
        assertEquals(View.INVISIBLE, result.findViewById(R.id.coincollectbtn).getVisibility());
    }
}
