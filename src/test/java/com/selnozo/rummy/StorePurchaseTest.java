/*
 * Drives the Store screen through its fourth pack's buy button, with billing's test switch set
 * either way. It checks the dialog title and the stored chip total. goOnline runs before each
 * test, and the switch is turned off after each, since it is static and would carry into later
 * tests.
 */
package com.selnozo.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.inapp.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import utils.Preference;

/**
 * Buying a chips pack in the Store as a user does: online, tap the pack's price button.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {

    @Before
    public void goOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This makes the active network a connected Wi-Fi one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @After
    public void billingUnpaidAgain() {
        IabHelper.setPaysForTest(false);
    }

    @Test
    public void unpaidPurchaseShowsPurchaseFailedAndKeepsChips() {
        long chips = Preference.getChips();
        Dialog dialog = buyFourthPack();
        assertEquals("Purchase Failed", title(dialog));
        // The stored total is unchanged from the value read before.
        assertEquals(chips, Preference.getChips());
    }

    @Test
    public void paidPurchaseAddsChipsAndShowsPurchaseDialog() {
        IabHelper.setPaysForTest(true);
        long chips = Preference.getChips();
        Dialog dialog = buyFourthPack();
        assertEquals("Purchase successfully", title(dialog));
        assertEquals(chips + 500000L, Preference.getChips());
    }

    /** The fourth pack is 500,000 chips. */
    private static Dialog buyFourthPack() {
        Store store = Robolectric.buildActivity(Store.class).setup().get();
        // This runs what the Store posted while starting, before the button is used.
        shadowOf(Looper.getMainLooper()).idle();
        // performClick calls the listener directly, without the touch path that Screens.touch
        // uses.
        store.findViewById(R.id.coinboxbuybtn4).performClick();
        // This runs whatever the click posted, so a dialog shown from posted work is up before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvtitle)).getText().toString();
    }
}
