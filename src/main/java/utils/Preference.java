/*
 * Holds the game's saved settings and progress in one private SharedPreferences file. As the
 * Android Application, onCreate opens the file, keeps it and one shared editor in static fields,
 * and then all the static getters and setters read and write through them. Values kept include
 * chips, coins, per-player-count point values, quest counters, rating flags, and sound, vibration
 * and ad switches. Nothing static works until onCreate has run, because prefs and prefsEditor stay
 * null until then. Number-formatting helpers and a connectivity check, which needs the stored
 * application context, sit alongside.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.selnozo.rummy.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import app.ui.AppLog;
import app.ui.DialogManager;
import app.ui.GameHelper;
import app.ui.PrefKeys;

public class Preference extends MultiDexApplication {

    public static DialogManager gameConfig = DialogManager.getInstance();

    /**
     * Only setPlayerName updates this in-memory copy; getPlayerName ignores it and reads the
     * stored value under PrefKeys.unKey.
     */
    public static String playerName = "";

    private static boolean isLoaded = false;

    public static boolean isReady;

    /**
     * One editor, created in onCreate, is shared by every commit-based setter, so each commit
     * writes whatever is pending on it.
     */
    static SharedPreferences.Editor prefsEditor;

    private static Context context;

    /**
     * getPickPath and setPickPath both use this key, so they always agree.
     */
    private static final String PREF_PICKPATH = "pickPathc";


    /**
     * Null until onCreate assigns it, so calling any getter before then throws
     * NullPointerException.
     */
    static SharedPreferences prefs;
    private static String pendingName = "";

    /**
     * Quest counters are kept under separate keys for each player count, and the 3- and 4-player
     * getters read those same keys back.
     */
    public static void setQuestKnock4Player(int qk){
        prefsEditor.putInt("quest_knock_4player", qk).commit();
    }

    public static void setQuestKnockToday4Player(int qck){
        prefsEditor.putInt("quest_knock_today_4_player", qck).commit();
    }
    public static void setQuestKnockClaimToday4Player(int qck){
        prefsEditor.putInt("quest_knock_calim_today_4player", qck).commit();
    }




    /**
     * Install day and year are stored as two separate ints, and their getters return 0 until they
     * are set.
     */
    public static void setInstallDay(int installDay) {
        prefsEditor.putInt("INSTALL_DAY", installDay).commit();
    }

    public static void setInstallYear(int installYear) {
        prefsEditor.putInt("INSTALL_YEAR", installYear).commit();

    }

    /**
     * The key is suffixed with GameHelper's versionCode. A flag therefore reads false again once
     * that value changes. isRateNever must build the same key.
     */
    public static void setRateNever(boolean isRateNever) {
        prefsEditor.putBoolean("IsRateNever" + GameHelper.getInstance().versionCode, isRateNever).commit();
    }

    /**
     * Keyed with the same versionCode suffix as isRated, so both must change together.
     */
    public static void setRated(boolean isRated) {
        prefsEditor.putBoolean("IsRated" + GameHelper.getInstance().versionCode, isRated).commit();
    }

    public static void setLastGameOpenTime(long now) {
        prefsEditor.putLong("LastGameOpenTime", now).commit();
    }

    /**
     * Shares the "Ad" key with isAdEnabled, which reads false until this is called; setShowAd
     * writes a different key.
     */
    public static void setAdEnabled(boolean status) {
        prefsEditor.putBoolean("Ad", status).commit();
    }

    /**
     * Called at the start of onCreate, so when resources are null the process ends before any
     * preference setup.
     */
    private void checkResourcesOrKill() {
        if (getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Reads 100000 until setAppDataCoins has stored a value.
     */
    public static long getAppDataCoins() {
        return prefs.getLong("appdatacoins", 100000);
    }

    /**
     * The text must be a whole number in long range or Long.valueOf throws. Example: "1234567"
     * gives "1,234,567".
     */
    public static String formatWithCommas(String value) {

        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);

        return format.format(Long.valueOf(value));

    }

    public static Double roundToTwoDecimalsBoxed(double value) {

        return roundToTwoDecimals(value);
    }






    /**
     * Unlike the other setters, this one uses a fresh editor and apply, so the write finishes in
     * the background.
     */
    public static void setAppDataCoins(long appdatacoins) {
        prefs.edit().putLong("appdatacoins", appdatacoins).apply();
    }


    /**
     * The two-, three- and four-player point getters all read 10 until their setters store a
     * value.
     */
    public static long getTwoPlayerPoint() {
        return prefs.getLong("twoPlayerPoint",10);
    }

    public static long getThreePlayerPoint() {
        return prefs.getLong("threePlayerPoint",10);
    }

    public static long getFourPlayerPoint() {
        return prefs.getLong("fourPlayerPoint",10);
    }

    public static long getChips() {
        return prefs.getLong("Chips", 100000);
    }

    public static long getCoins() {
        return prefs.getLong("coins", 10);
    }

    private static Context getAppContext() {
        return context;
    }

    public static int getGamesPlayed() {
        return prefs.getInt("gameplayed", 0);
    }

    /**
     * Reads the value setSoundOn writes under "Mute", and returns true when nothing is stored.
     */
    public static boolean isSoundOn() {
        return prefs.getBoolean("Mute", true);
    }

    public static boolean isNotificationEnabled() {
        return prefs.getBoolean("Notification", true);
    }

    public static int getAvatarImage() {
        // The default is the drawable's resource id, and stored values are resource ids as well.
        return prefs.getInt("AVATR_IMAGE", R.drawable.defaultprofilepic);
    }

    public static String getPlayerName() {
        return prefs.getString(PrefKeys.unKey, "Guest");
    }

    public static boolean isVibrateEnabled() {
        return prefs.getBoolean("Vibrate", false);
    }

    public static int getQuestKnockToday() {
        return prefs.getInt("quest_knock_today", 0);
    }

    public static Boolean isToolTipEnabled() {
        return prefs.getBoolean("TOOL_TIP", true);

    }

    public static int getDbCount() {
        return prefs.getInt("DB_COUNT", 0);
    }

    /**
     * A fixed value, never read from the preferences.
     */
    public static String getDefaultStake() {
        return "1000";
    }

    public static int getDbDate() {
        return prefs.getInt("DB_DATE", 0);
    }

    public static String getPickPath() {
        return prefs.getString(PREF_PICKPATH, "");
    }

    public static int getDate() {
        return prefs.getInt("DATE", 0);
    }


    public static boolean isAdEnabled() {
        return prefs.getBoolean("Ad", false);
    }

    public static int getQuestKnock() {
        return prefs.getInt("quest_knock", 0);
    }

    /**
     * Returns false before onCreate has stored the context, when the service is missing, and on
     * any exception, which is logged.
     */
    public static boolean isInternetConnected() {

        try {
            if (getAppContext() == null) {
                return false;
            }
            boolean status = false;
            ConnectivityManager
                    connManager = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                status = connManager.getActiveNetworkInfo() != null &&
                        connManager.getActiveNetworkInfo().isConnected();
            }
            return status;

        } catch (Exception e) {
            AppLog.logTagged("preference", "isInternetConnected: " + e);
            return false;
        }


    }

    public static int getQuestKnock3Player() {
        return prefs.getInt("quest_knock_3player", 0);
    }

    /**
     * Picks the largest unit the value reaches: 1500 becomes 1.5 and gives "1.5 K", and 1234567
     * gives "1.23 M" after rounding. Values under 1000, negatives included, are returned as plain
     * digits.
     */
    public static String formatCompactNumber(long value) {
        try {
            double newValue;
            String valueName;
            if (value >= 1000000000000L) {

                newValue = value / 1000000000000.0;
                valueName = "T";
            } else if (value >= 1000000000) {

                newValue = value / 1000000000.0;
                valueName = "B";
            } else if (value >= 1000000) {

                newValue = value / 1000000.0;
                valueName = "M";
            } else if (value >= 1000) {

                newValue = value / 1000.0;
                valueName = "K";
            } else {
                return String.valueOf(value);
            }

            // True only when newValue times ten is a multiple of ten, that is, a whole number.
            // Then the double prints with ".0", so 2000 gives "2.0 K".
            if ((newValue * 10) % 10 == 0) {
                return String.valueOf(((newValue * 10) / 10) + " " + valueName);
            } else {
                return roundToTwoDecimals(newValue) + " " + valueName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(value);
        }
    }

    public static int getQuestKnockToday3Player() {
        return prefs.getInt("quest_knock_today_3_player", 0);
    }

    public static void setTwoPlayerPoint(long selectedPointValue) {
        prefsEditor.putLong("twoPlayerPoint", selectedPointValue).commit();
    }

    public static int getQuestKnock4Player() {
        return prefs.getInt("quest_knock_4player", 0);
    }

    public static void setThreePlayerPoint(long selectedPointValue) {
        prefsEditor.putLong("threePlayerPoint", selectedPointValue).commit();
    }

    public static int getQuestKnockToday4Player() {
        return prefs.getInt("quest_knock_today_4_player", 0);
    }

    public static void setFourPlayerPoint(long selectedPointValue) {
        prefsEditor.putLong("fourPlayerPoint", selectedPointValue).commit();
    }

    public static int getInstallDay() {
        return prefs.getInt("INSTALL_DAY", 0);
    }

    /**
     * getChips reads this key and defaults to 100000.
     */
    public static void setChips(long chips) {
        Preference.prefsEditor.putLong("Chips", chips).commit();
    }

    public static int getInstallYear() {
        return prefs.getInt("INSTALL_YEAR", 0);
    }

    public static void setCoins(long coins) {
        prefsEditor.putLong("coins", coins).commit();
    }

    /**
     * Builds the same versionCode-suffixed key that setRateNever writes.
     */
    public static boolean isRateNever() {
        return prefs.getBoolean("IsRateNever" + GameHelper.getInstance().versionCode, false);
    }

    public static void setGamesPlayed(int played) {
        prefsEditor.putInt("gameplayed", played).commit();
    }

    /**
     * Reads the key setRated writes, with the same versionCode suffix.
     */
    public static boolean isRated() {
        return prefs.getBoolean("IsRated" + GameHelper.getInstance().versionCode, false);
    }

    public static void setSoundOn(boolean soundOn) {
        prefsEditor.putBoolean("Mute", soundOn).commit();
    }


    /**
     * Both null and the literal text "null" give "0"; other values are parsed and grouped as in
     * formatWithCommas.
     */
    public static String formatNumberOrZero(String value) {

        if (value == null || value.equals("null")) {
            value = "0";
            return value;
        } else {
            NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
            return format.format(Long.valueOf(value));
        }

    }

    public static void setTotalWinCount(int total_win_count) {
        prefsEditor.putInt("total_win_count", total_win_count).commit();
    }

    // Amounts below a million are shown with thousands separators, larger ones cut to two decimals
    public static String formatCompactAmount(long amount) {

        // Negative amounts are clamped to 0 and always come out as "0".
        boolean wasNegative = false;
        if (amount < 0) {
            amount = 0;
            wasNegative = true;

        }
        try {
            double newValue;
            String valueName;
            if (amount >= 1000000000000L) {

                newValue = amount / 1000000000000.0;
                valueName = " T";

            } else if (amount >= 1000000000) {

                newValue = amount / 1000000000.0;
                valueName = " B";

            } else if (amount >= 1000000) {

                newValue = amount / 1000000.0;
                valueName = " M";

            }else {
                // Below one million the value gets commas, so 999999 gives "999,999".
                String value = formatWithCommas(String.valueOf(amount));
                if (wasNegative) {
                    value = "0";
                }
                return value;

            }
            String value;
            // Cuts the decimal text instead of rounding. For 1234567, newValue is 1.234567, which
            // splits into "1" and "234567" and gives "1.23 M". For 2500000 the fraction "5" is
            // kept whole, giving "2.5 M".
            String[] parts = String.valueOf(newValue).split("\\.");
            if (parts.length > 1) {
                try {
                    if(parts[1].length() < 2) {
                        value = parts[0] + "." + parts[1].substring(0, parts[1].length()) + valueName;
                    }else{
                        value = parts[0] + "." + parts[1].substring(0, 2) + valueName;

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // If the string handling fails, the value is rounded instead of cut.
                    value = roundToTwoDecimalsBoxed(newValue) + valueName;
                }
            } else {

                // Used when no decimal point is found in the text; this path rounds instead of
                // cutting.
                value = roundToTwoDecimalsBoxed(newValue) + valueName;

            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(amount);
        }
    }

    /**
     * Updates the static field and the stored name together, so both hold the same value after the
     * call.
     */
    public static void setPlayerName(String playerName) {
        Preference.playerName = playerName;

        prefsEditor.putString(PrefKeys.unKey, playerName).commit();
    }

    /**
     * DecimalFormat rounds half-even to at most two decimals and drops trailing zeros. For
     * example, 1.999 becomes 2.0 and 2.50 becomes 2.5. The US symbols keep the point that
     * parseDouble reads.
     */
    public static double roundToTwoDecimals(double value) {

        // With the "###.##" pattern there are no grouping separators, so large values still parse
        // back.
        java.text.DecimalFormat decim = new java.text.DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));

        value = Double.parseDouble(decim.format(value));
        return value;
    }

    public static void setPickPath(String pickPath) {
        prefsEditor.putString(PREF_PICKPATH, pickPath).commit();

    }


    public static void setQuestKnockToday(int qk) {
        prefsEditor.putInt("quest_knock_today", qk).commit();
    }

    public static void setShowAd(boolean status) {
        prefsEditor.putBoolean("showAd", status).commit();

    }

    public static void setAvatarIndex(int oldIndex) {
        prefsEditor.putInt("AVATAR_INDEX", oldIndex).commit();
    }


    public static void setDbDate(int date) {

        prefsEditor.putInt("DB_DATE", date).commit();


    }


    public static void setDbCollected(boolean bln) {
        prefsEditor.putBoolean("SetDBcollected", bln).commit();
    }

    public static void setDate(int date) {

        prefsEditor.putInt("DATE", date).commit();

    }


    public static void setQuestKnock(int qk) {
        prefsEditor.putInt("quest_knock", qk).commit();
    }

    public static void setQuestKnockClaimToday(int qck) {

        prefsEditor.putInt("quest_knock_calim_today", qck).commit();
    }

    public static void setQuestKnock3Player(int qk){
        prefsEditor.putInt("quest_knock_3player", qk).commit();
    }

    public static void setQuestKnockToday3Player(int qck){
        prefsEditor.putInt("quest_knock_today_3_player", qck).commit();
    }
    public static void setQuestKnockClaimToday3Player(int qck){
        prefsEditor.putInt("quest_knock_calim_today_3player", qck).commit();
    }


    @Override
    public void onCreate() {
        // The order matters here: the resource check first, then the context, preferences and
        // editor that every static method relies on, then the font.
        super.onCreate();

        AppLog.logTagged("Preference", "onCreate: called");

        checkResourcesOrKill();


        context = getApplicationContext();
        // The file is private to the app, and every key in this class lives in it.
        prefs = this.getSharedPreferences("myGamePreferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();




        // Loads the font once and stores it on the GameHelper singleton for other code to use.
        GameHelper.getInstance().typeface = Typeface.createFromAsset(getAssets(), "font/PoetsenOne_Regular.ttf");


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, which comes before onCreate, so secondary dex classes can be
        // loaded by then.
        MultiDex.install(this);
    }





}
