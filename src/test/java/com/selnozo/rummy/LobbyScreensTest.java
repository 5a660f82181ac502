/*
 * Robolectric tests that drive the lobby screens by clicks and check what lands in Preference, in
 * static game state and in the next started activity. The screens covered are the Tables grid,
 * Store, Profile and ConvertChipsToDiamond. The Screens helpers used here start activities,
 * advance the main looper with idle, return the showing dialog and pop the next started Intent.
 * Where a screen should update Dashboard, Dashboard is started first so its views can be read
 * after idle lets the posted update run. The assertions rely on fresh default balances of 100,000
 * chips and 10 diamonds, as the convert test's 95,000 and 15 show.
 */
package com.selnozo.rummy;

import static com.selnozo.rummy.Screens.dialog;
import static com.selnozo.rummy.Screens.idle;
import static com.selnozo.rummy.Screens.nextStarted;
import static com.selnozo.rummy.Screens.start;
import static com.selnozo.rummy.Screens.startDashboard;
import static com.selnozo.rummy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.GameHelper;
import eu.janmuller.android.simplecropimage.CropImage;
import utils.Preference;

@RunWith(RobolectricTestRunner.class)
public class LobbyScreensTest {

    /**
     * Marks the Intent as coming from point selection and passes the seat count, so Tables lists
     * point tables for that count; started without extras it shows the 12-entry list instead.
     */
    private static Tables tables(int players) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Tables.class);
        intent.putExtra("isFromPointSelection", true);
        intent.putExtra("players", players);
        return start(Tables.class, intent);
    }

    /**
     * performItemClick needs a row view, so one is built from the adapter; position is passed as
     * both position and id, which reaches the grid's item-click listener as a real tap would.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void tableTapStoresPointValueAndOpensTheTable() throws Exception {
        // Started first so its entry-point label can be checked once the chosen table has been
        // opened.
        Dashboard dashboard = startDashboard();
        GridView grid = tables(3).findViewById(R.id.activitytablelist);
        // 100,000 chips reach the tables up to 500 points (500 * 140 = 70,000 minimum).
        assertEquals(5, grid.getAdapter().getCount());
        // Row 1 is the 50-point table; tapping it must both store that value and open play.
        assertEquals("50 * pt", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.pointvalue)).getText().toString());
        tap(grid, 1);
        // The chosen value is kept twice: in the three-player preference and in GameHelper's
        // static field that the table reads.
        assertEquals(50, Preference.getThreePlayerPoint());
        assertEquals(50, GameHelper.tablePointValue);
        Intent intent = nextStarted();
        assertEquals(Playing.class.getName(), intent.getComponent().getClassName());
        // The opened table gets the seat count under the key "player", not the "players" key that
        // Tables itself receives.
        assertEquals(3, intent.getIntExtra("player", 0));
        // Lets the update posted to Dashboard run before its label is read.
        idle(10);
        assertEquals("50 * pt", ((TextView) dashboard.findViewById(R.id.chipsplayerentrypoint)).getText().toString());
    }

    @Test
    public void tableGatesShowOutOfChips() {
        // Without extras Tables shows its 12 tables, which are large enough to fail the chip
        // check.
        Tables privateTable = start(Tables.class);
        GridView grid = privateTable.findViewById(R.id.activitytablelist);
        assertEquals(12, grid.getAdapter().getCount());
        // Entry fee of the 2500-point table is 200,000; 15000 points need 2,100,000 chips.
        for (long chips : new long[]{200, 150000, 2000000}) {
            // Each balance is below the entry of the tapped table: 150,000 against row 6, and both
            // 200 and 2,000,000 against row 11.
            Preference.setChips(chips);
            tap(grid, chips == 150000 ? 6 : 11);
            // The Out Of Chips dialog appears only after a delay, so the looper is run past it.
            idle(1100);
            assertEquals("Out Of Chips", text(dialog(), R.id.tvtitle));
            // Dismissed so the next pass checks a dialog opened by its own tap.
            dialog().dismiss();
        }
        // The last dialog was dismissed but its views still take clicks; its first button leads to
        // the Store.
        dialog().findViewById(R.id.button1).performClick();
        assertEquals(Store.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storeShowsPacksAndRestores() {
        Store store = start(Store.class);
        // Pack labels are shown with thousands separators and the price as a dollar string.
        assertEquals("10,000,000", ((TextView) store.findViewById(R.id.coinboxtitle1)).getText().toString());
        assertEquals("$0.99", ((TextView) store.findViewById(R.id.coinboxbuybtn4)).getText().toString());
        // coinbox6 restores purchases; the reply follows the ad-enabled flag, so without it
        // nothing is restored and with it ads are reported removed.
        store.findViewById(R.id.coinbox6).performClick();
        assertEquals("You have not purchased any Pack", text(dialog(), R.id.tvmessage));
        Preference.setAdEnabled(true);
        store.findViewById(R.id.coinbox6).performClick();
        assertEquals("Remove Ads Successfully", text(dialog(), R.id.tvmessage));
    }

    @Test
    public void offlineStoreSaysNoInternet() {
        Screens.offline();
        Store store = start(Store.class);
        // With the connection reported as off, a buy button shows the No Internet dialog.
        store.findViewById(R.id.coinboxbuybtn1).performClick();
        assertEquals(store.getString(R.string.No_Internet_title), text(dialog(), R.id.tvtitle));
    }

    @Test
    public void profileNameEditSavesTrimmedAndKeepsOnBlank() throws Exception {
        Dashboard dashboard = startDashboard();
        // openfrom must be true for Profile to be opened the way this test expects.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Profile.class).putExtra("openfrom", true);
        Profile profile = start(Profile.class, intent);
        EditText name = profile.findViewById(R.id.editnametxt);
        // Opens the name editor; the delays after typing and saving let Profile's posted steps
        // run.
        profile.findViewById(R.id.tveditname).performClick();
        name.setText("  Raj  ");
        idle(1100);
        profile.findViewById(R.id.profilechangename).performClick();
        idle(1100);
        // Surrounding spaces are trimmed before saving, and Dashboard's name label updates too.
        assertEquals("Raj", Preference.getPlayerName());
        assertEquals("Raj", ((TextView) dashboard.findViewById(R.id.profilename)).getText().toString());
        profile.findViewById(R.id.tveditname).performClick();
        // A blank name keeps the editor open and leaves the saved name unchanged.
        name.setText("   ");
        assertEquals(android.view.View.VISIBLE, name.getVisibility());
        idle(1100);
        profile.findViewById(R.id.profilechangename).performClick();
        assertEquals("Raj", ((TextView) profile.findViewById(R.id.username)).getText().toString());
        // A message with what 10 and arg1 3 marks flag 3 as selected.
        Profile.updateHandler.sendMessage(Message.obtain(Profile.updateHandler, 10, 3, 0));
        idle(10);
        assertEquals(Boolean.TRUE, profile.selectedFlags.get(3));
    }

    @Test
    public void profileAvatarIsPickedCroppedAndSaved() throws Exception {
        Dashboard dashboard = startDashboard();
        // Storage permissions are granted up front so the avatar change goes straight to picking a
        // picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Profile.class).putExtra("openfrom", true);
        Profile profile = start(Profile.class, intent);
        profile.findViewById(R.id.changeavatarbtn).performClick();
        Dialog choose = dialog();
        assertEquals("Profile Pic", text(choose, R.id.tvtitle));
        // The first button of the Profile Pic dialog starts the gallery pick whose result is faked
        // below.
        choose.findViewById(R.id.button1).performClick();
        Intent gallery = nextStarted();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 x 20 picture is used so the square check after cropping proves the crop changed
            // its shape.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's Uri as the pick result makes Profile start CropImage next.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = nextStarted();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // The crop screen is run with Profile's own Intent, and its result is handed back as if
        // the user confirmed.
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(profile).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        String path = Preference.getPickPath();
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved picture is square even though the picked one was twice as wide as tall.
        assertEquals(saved.getWidth(), saved.getHeight());
        idle(10);
        assertNotNull(((android.widget.ImageView) dashboard.findViewById(R.id.profilepic)).getDrawable());
    }

    @Test
    public void convertTradesChipsForDiamonds() {
        ConvertChipsToDiamond convert = start(ConvertChipsToDiamond.class);
        ((EditText) convert.findViewById(R.id.edtDiamond)).setText("5");
        // One diamond costs 1,000 chips, so 5 diamonds show 5000.
        assertEquals("5000", ((TextView) convert.findViewById(R.id.Chips)).getText().toString());
        convert.findViewById(R.id.Convert).performClick();
        // 100,000 - 5,000 = 95,000 chips, and 10 + 5 = 15 diamonds.
        assertEquals(95000, Preference.getChips());
        assertEquals(15, Preference.getCoins());
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().startsWith("Successfully Converted 5"));
        dialog().dismiss();
        ((EditText) convert.findViewById(R.id.edtDiamond)).setText("96");
        convert.findViewById(R.id.Convert).performClick();
        // 96 diamonds need 96,000 chips, just over the 95,000 left, so nothing is traded.
        assertEquals("You don't have enough chips..!", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().dismiss();
        ((EditText) convert.findViewById(R.id.edtDiamond)).setText("3000000");
        // 3,000,000 × 1,000 is beyond the int range yet shows in full, so the cost is worked out
        // in a wider type.
        assertEquals("3000000000", ((TextView) convert.findViewById(R.id.Chips)).getText().toString());
        convert.findViewById(R.id.Convert).performClick();
        assertEquals("You don't have enough chips..!", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Refused trades leave both balances exactly as they were.
        assertEquals(95000, Preference.getChips());
        assertEquals(15, Preference.getCoins());
    }
}
