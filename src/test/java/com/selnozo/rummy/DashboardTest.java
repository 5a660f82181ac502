/*
 * Robolectric tests of the Dashboard driven through the Screens helpers startDashboard, dialog,
 * nextStarted, text and idle. Each test sets Preference or static GameHelper values before
 * starting, so that start-up reads them. It then taps views or calls Dashboard methods and checks
 * the shown text, the stored preferences, the static GameHelper fields or the intents started.
 * idle(1100) between taps keeps each tap outside the one-second window in which repeated taps are
 * ignored.
 */
package com.selnozo.rummy;

import static com.selnozo.rummy.Screens.dialog;
import static com.selnozo.rummy.Screens.idle;
import static com.selnozo.rummy.Screens.nextStarted;
import static com.selnozo.rummy.Screens.startDashboard;
import static com.selnozo.rummy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.GameHelper;
import utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void showsBalancesAndPointValues() throws Exception {
        // For example, 2,500,000 chips show as "2.5 M", 12 coins as "12", and a three-player point
        // of 250 as "250 * pt".
        Preference.setChips(2500000);
        Preference.setCoins(12);
        Preference.setThreePlayerPoint(250);
        Dashboard dashboard = startDashboard();
        assertEquals("Guest", ((TextView) dashboard.findViewById(R.id.profilename)).getText().toString());
        assertEquals("2.5 M", ((TextView) dashboard.findViewById(R.id.chipsstore)).getText().toString());
        assertEquals("12", ((TextView) dashboard.findViewById(R.id.chipsstore1)).getText().toString());
        assertEquals("250 * pt", ((TextView) dashboard.findViewById(R.id.chipsplayerentrypoint)).getText().toString());
        assertEquals("1.0", ((TextView) dashboard.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void quickPlayOpensTheTableWhenChipsSuffice() throws Exception {
        // The tap stores the table's point value in the static GameHelper.tablePointValue, here
        // 10, which is read after the intent is checked.
        Dashboard dashboard = startDashboard();
        dashboard.findViewById(R.id.threeplayerbtn).performClick();
        Intent intent = nextStarted();
        assertEquals(Playing.class.getName(), intent.getComponent().getClassName());
        // The "player" extra carries the number of seats, here 3.
        assertEquals(3, intent.getIntExtra("player", 0));
        assertEquals(10, GameHelper.tablePointValue);
    }

    @Test
    public void quickPlayWithoutChipsOffersTheStore() throws Exception {
        // 1000 chips are too few for the two-player table, so the store is offered instead of a
        // table.
        Preference.setChips(1000);
        Dashboard dashboard = startDashboard();
        dashboard.findViewById(R.id.twoplayerbtn).performClick();
        Dialog outOfChips = dialog();
        assertEquals("Out Of Chips", text(outOfChips, R.id.tvtitle));
        // Waits past the tap window before the intents started meanwhile are drained.
        idle(1100);
        while (nextStarted() != null) {
            // What Dashboard started while the dialog was up (sign-in) is not this tap's.
        }
        // button1 of the out-of-chips dialog opens the Store, starts nothing else and dismisses
        // the dialog.
        outOfChips.findViewById(R.id.button1).performClick();
        assertEquals(Store.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
        assertFalse(outOfChips.isShowing());
    }

    @Test
    public void chipGatesFollowTheStoredPointValue() throws Exception {
        // 1000 * 140 chips are needed at a 1000-point table; 100,000 cover only its minimum.
        Preference.setFourPlayerPoint(1000);
        Preference.setChips(100000);
        Dashboard dashboard = startDashboard();
        dashboard.startTableForPlayers(4);
        assertEquals("Out Of Chips", text(dialog(), R.id.tvtitle));
        // 140,000 is exactly 1000 * 140, so the gate passes at its limit and the four-player table
        // opens with tableIndex 5.
        Preference.setChips(140000);
        dashboard.startTableForPlayers(4);
        assertEquals(1000, GameHelper.tablePointValue);
        assertEquals(5, GameHelper.tableIndex);
        assertEquals(4, nextStarted().getIntExtra("player", 0));
    }

    @Test
    public void soundToggleStoresTheChoice() throws Exception {
        Dashboard dashboard = startDashboard();
        CheckBox sound = dashboard.findViewById(R.id.soundbtn);
        // Sound starts on here, and one tap stores it as off and also clears
        // SoundManager.soundEnabled.
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(Preference.isSoundOn());
        assertFalse(SoundManager.soundEnabled);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Dashboard dashboard = startDashboard();
        // Back only shows the confirm dialog, and button2 dismisses it without finishing the
        // activity.
        dashboard.onBackPressed();
        Dialog exit = dialog();
        assertEquals("Yes", text(exit, R.id.button1));
        exit.findViewById(R.id.button2).performClick();
        assertFalse(exit.isShowing());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void newDayResetsDailyQuests() throws Exception {
        Preference.setQuestKnockToday(3);
        Preference.setQuestKnockToday4Player(2);
        // Stores a day other than today, in the range 1 to 28. For example, today 28 gives 1 and
        // today 31 gives 4, and the stored day never equals today.
        Preference.setDate(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 28 + 1);
        startDashboard();
        assertEquals(0, Preference.getQuestKnockToday());
        assertEquals(0, Preference.getQuestKnockToday4Player());
        // Start-up resets both daily counters and stores today's day.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Preference.getDate());
    }

    @Test
    public void feedbackRateAndShareOpenTheirApps() throws Exception {
        Dashboard dashboard = startDashboard();
        dashboard.findViewById(R.id.feedbackbtn).performClick();
        idle(10);
        // The started intent carries the real send intent in EXTRA_INTENT, so its action and type
        // are read from there.
        Intent feedback = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("message/rfc822", feedback.getType());
        idle(1100);
        dashboard.findViewById(R.id.ratebtn).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.selnozo.rummy", nextStarted().getDataString());
        idle(1100);
        dashboard.findViewById(R.id.sharebtn).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
    }

    @Test
    public void offlineFeedbackRateAndShareSayNoInternet() throws Exception {
        // While offline, each of the three buttons shows the No Internet dialog instead of
        // starting anything.
        Screens.offline();
        Dashboard dashboard = startDashboard();
        // What the start opened (the sign-in screen) is set aside.
        while (nextStarted() != null) {
            idle(10);
        }
        for (int id : new int[]{R.id.feedbackbtn, R.id.ratebtn, R.id.sharebtn}) {
            dashboard.findViewById(id).performClick();
            idle(1100);
            assertEquals(dashboard.getString(R.string.No_Internet_title), text(dialog(), R.id.tvtitle));
            // Dismissed before the next tap, so the next check sees that tap's dialog.
            dialog().dismiss();
        }
        // None of the three taps started an activity.
        assertEquals(null, nextStarted());
    }

    @Test
    public void rateUsDialogFollowsFourTableExits() throws Exception {
        // A count of 4 shows the rate dialog at start-up and resets the count to 0.
        GameHelper.exitPromptCount = 4;
        Dashboard dashboard = startDashboard();
        Dialog rate = dialog();
        assertEquals(0, GameHelper.exitPromptCount);
        // Rate now stores the rated flag and opens a VIEW intent.
        rate.findViewById(R.id.ratenowbtn).performClick();
        assertTrue(Preference.isRated());
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        GameHelper.exitPromptCount = 4;
        // Recreating reruns start-up with the count set to 4 again.
        dashboard.recreate();
        idle(100);
        dialog().findViewById(R.id.never).performClick();
        assertTrue(Preference.isRateNever());
        GameHelper.exitPromptCount = 4;
        dashboard.recreate();
        idle(100);
        // After never is chosen, start-up neither shows the dialog nor resets the count, so it
        // stays 4.
        assertEquals(4, GameHelper.exitPromptCount);
    }

    @Test
    public void numberFormatsShortenLargeAmounts() {
        GameHelper helper = GameHelper.getInstance();
        // formatNumber groups digits below a million and shortens larger amounts, so 2,000,000
        // becomes "2.0M". formatCompact keeps up to two decimals and gives an empty string for 0.
        assertEquals("999,999", helper.formatNumber(999999));
        assertEquals("2.0M", helper.formatNumber(2000000));
        assertEquals("1.23M", helper.formatCompact(1234567));
        assertEquals("150.0K", helper.formatCompact(150000));
        assertEquals("", helper.formatCompact(0));
        assertEquals("99,999", Preference.formatCompactAmount(99999));
        // 1,999,999 gives "1.99 M", which shows the decimals are cut, not rounded (rounding would
        // give 2.00). A negative amount gives "0".
        assertEquals("1.99 M", Preference.formatCompactAmount(1999999));
        assertEquals("0", Preference.formatCompactAmount(-5));
        assertEquals("1.5 K", Preference.formatCompactNumber(1500));
        assertEquals("999", Preference.formatCompactNumber(999));
        // A comma decimal separator on the device still gives the point.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1.23M", helper.formatCompact(1234567));
            // With German as the default locale, the point separator is still used, so 1234 gives
            // "1.23 K".
            assertEquals("1.23 K", Preference.formatCompactNumber(1234));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
