/*
 * Holds app-wide game state and shared helpers: static int fields, plus one lazily created
 * instance with screen size, formatting, a leaderboard list and dialogs. computeScreenSize fills
 * screenWidth and screenHeight, which scaleWidth depends on, so it must run first. loadLeaderboard
 * reads leader.json through loadAssetText into maps keyed by the instance's key fields. The
 * rate-us and info dialogs go through showDialogSafely. showPurchaseDialog relies on other code
 * having set the activity, context and typeface fields beforehand.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnozo.rummy.R;
import com.selnozo.rummy.SoundManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import utils.MagicTextView;
import utils.Preference;

public  class GameHelper {
    /**
     * Created by createInstance on the first getInstance call; later calls return the same object.
     */
    private static GameHelper instance;
    public static int currentState;
    public static int currentMode;
    public static int currentIndex;
    public static int currentLevel;
    public static int currentCount;
    // Point value and index of the table being played, the win streak, and the table exits counted
    // for the rate-us prompt.
    public static int tablePointValue;
    public static int tableIndex;
    public static int winStreak;
    public static int exitPromptCount;
    public Context context;
    /**
     * Groups digits in threes with the default locale's separator, e.g. 1234567 becomes 1,234,567
     * with an English locale.
     */
    public final NumberFormat numberFormat;
    public Typeface typeface;
    private Dialog purchaseDialog;
    public int screenWidth;
    public static boolean adsRemoved;
    public String versionName;
    public String deviceId;
    public long timestamp;
    /**
     * These five equal the codes getTypeCode returns, from f as typeZero through any unmatched
     * string as typeFour.
     */
    public final int typeZero = 0;
    public final int typeOne = 1;
    public final int typeTwo = 2;
    public final int typeThree = 3;
    public final int typeFour = 4;
    public int month;
    public int dayOfYear;
    public int adLoadFailures = 0;
    public int[] chipSteps = new int[]{10, 50, 100, 250, 500, 1000, 2500, 5000, 7500, 10000, 12500, 15000};
    public boolean paused;
    public String imageKey;
    public String nameKey;
    public String idKey;
    /**
     * Filled by loadLeaderboard. getLeaderboard returns this same list object, so callers see
     * later additions and their own changes affect it.
     */
    private ArrayList leaderboard;
    public int screenHeight;
    private Dialog rateDialog;
    public boolean rated;
    public long lastPointValue;
    public long lastPurchaseTime;
    public long lastRewardTime;
    public int pageSize;
    public int pageIndex;
    public int year;
    public int dailyBonusCount;
    public int collectedRewards;
    public long versionCode;
    public int dayOfMonth;
    public Activity activity;

    /**
     * Rounds to at most two decimals using DecimalFormat's default half-even mode, e.g. 1.234
     * becomes 1.23 and 1.5 stays 1.5, through Preference's locale-proof rounding.
     */
    private double roundTwoDecimals(double value) {
        return Preference.roundToTwoDecimals(value);
    }

    /**
     * Builds a new one-button dialog on each call and keeps no reference to it. It stays
     * cancelable, so the OK button or the back key closes it. The message parameter comes before
     * title.
     */
    private void showInfoDialog(final Activity activity, String message, String title) {
        Dialog dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        TextView title_text = dialog.findViewById(R.id.tvtitle);
        title_text.setTypeface(typeface);
        title_text.setText(title);

        TextView message_text = dialog.findViewById(R.id.tvmessage);
        message_text.setTypeface(this.typeface);

        Button ok_btn = dialog.findViewById(R.id.button1);
        ok_btn.setTypeface(this.typeface);
        ok_btn.setText("OK");

        Button cancel_btn = dialog.findViewById(R.id.button2);
        cancel_btn.setVisibility(View.GONE);

        message_text.setText(message);

        ok_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                SoundManager.playButtonClick();
            }
        });
        showDialogSafely(activity, dialog);
    }

    /**
     * For a context whose base is not an activity, shows the dialog with no liveness check. For an
     * activity base, shows it only while that activity is neither finishing nor destroyed. A
     * visible dialog or one without a window is left alone, and a context that is not a
     * ContextWrapper makes the cast throw into the outer catch.
     */
    private void showDialogSafely(Activity activity, Dialog dialog) {
        try {
            Context context = dialog.getContext();
            if (!(((ContextWrapper) context).getBaseContext() instanceof Activity)) {
                try {
                    if (!dialog.isShowing() && dialog.getWindow() != null) {
                        // The dialog is shown while not focusable (FLAG_NOT_FOCUSABLE),
                        // takes the activity's system UI flags, and only then becomes focusable.
                        // This way, gaining focus does not bring back bars the activity hid.
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        dialog.show();
                        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!((Activity) ((ContextWrapper) context).getBaseContext()).isFinishing() && !((Activity) ((ContextWrapper) context).getBaseContext()).isDestroyed() && !dialog.isShowing()) {
                try {
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        dialog.show();
                        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static GameHelper getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static void createInstance() {
        if (instance == null) {
            instance = new GameHelper();
        }
    }

    /**
     * Hides the status and navigation bars and lays the content out under them with stable insets.
     * With plain IMMERSIVE rather than the sticky variant, a swipe from the screen edge brings the
     * bars back.
     */
    public void hideSystemUi(View rootView) {
      rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Finds the largest 16:9 landscape area that fits the display. Width is first made the longer
     * side, then the side too long for 16:9 is cut. For example, 2400 by 1080 gives 2400 * 0.5625
     * = 1350, more than 1080, so width becomes 1080 * 16/9 = 1920. For 1280 by 800, 720 fits, so
     * height becomes 720.
     */
    public void computeScreenSize(Context context) {
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (this.screenHeight > this.screenWidth) {
            this.screenWidth = context.getResources().getDisplayMetrics().heightPixels;
            this.screenHeight = context.getResources().getDisplayMetrics().widthPixels;
        }
        int scaledRatio = (int) (((double) this.screenWidth) * 0.5625d);
        if (scaledRatio > this.screenHeight) {
            this.screenWidth = (int) (((double) this.screenHeight) * 1.7777777777777777d);
        } else {
            this.screenHeight = scaledRatio;
        }
    }

    /**
     * str prefixes the event names passed to logEvent. Any earlier rate dialog is dismissed
     * through dismissDialog before the field is replaced.
     */
    public void showRateUsDialog(final Activity activity, final String str) {
        dismissDialog(activity, rateDialog);

        rateDialog = new Dialog(activity, R.style.Theme_Transparent);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.rateus);
        if (rateDialog.getWindow() != null) {
            rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        MagicTextView okbtn = rateDialog.findViewById(R.id.ratenowbtn);

        MagicTextView never = rateDialog.findViewById(R.id.never);

        never.setVisibility(Preference.isRated() ? View.VISIBLE : View.GONE);

        Button close = rateDialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.playButtonClick();
                rateDialog.dismiss();
            }
        });
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonClick();
                rateDialog.dismiss();
                logEvent(str + " Never Click");
                Preference.setRateNever(true);

            }
        });

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonClick();
                rateDialog.dismiss();
                // When Preference.isInternetConnected() is false, the no-internet message is shown instead of
                // opening the store page.
                if (Preference.isInternetConnected()) {
                    logEvent(str + " Rate Now Click");
                    Preference.setRated(true);
                    // The store link is built from this app's own package name, so it opens this
                    // app's listing.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                } else {
                    showInfoDialog(activity, activity.getString(R.string.No_Internet_Msg), activity.getString(R.string.No_Internet_title));
                }
            }
        });

        // When the activity is finishing, the dialog is built but never shown.
        if (!activity.isFinishing()) {
            showDialogSafely(activity, rateDialog);
        }
    }

    /**
     * Uses the activity field to reach the UI thread and the context field to build the dialog, so
     * both must be set first. Called off the UI thread, the runnable runs later and its exceptions
     * escape this try; on the UI thread it runs at once inside it. Position 4 gets the ads-removed
     * text. Any other position shows chip in the message, e.g. 5000 gives 5000 Chips added in your
     * account.
     */
    public void showPurchaseDialog(final String chip, final int position) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancels and drops an earlier purchase dialog so only the newest one is open.
                    if (purchaseDialog != null) {
                        if (purchaseDialog.isShowing()) {
                            purchaseDialog.cancel();
                        }
                        purchaseDialog = null;
                    }
                    purchaseDialog = new Dialog(context, R.style.Theme_Transparent);
                    purchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    purchaseDialog.setContentView(R.layout.dialog);
                    TextView title = purchaseDialog.findViewById(R.id.tvtitle);
                    title.setTypeface(typeface);
                    title.setText("Purchase successfully");

                    TextView message = purchaseDialog.findViewById(R.id.tvmessage);
                    message.setTypeface(typeface);

                    Button ok = purchaseDialog.findViewById(R.id.button1);
                    ok.setTypeface(typeface);
                    ok.setText("OK");

                    Button no = purchaseDialog.findViewById(R.id.button2);
                    no.setVisibility(View.GONE);

                    if (position != 4) {
                        message.setText(chip + " Chips added in your account.");
                    } else {
                        message.setText("Ads Removed Successfully!!");
                    }

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoundManager.playButtonClick();
                            purchaseDialog.dismiss();
                        }
                    });
                    // Shown with show() rather than showDialogSafely, so the activity's system UI
                    // flags are not copied onto it.
                    if (!activity.isFinishing())
                        purchaseDialog.show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a showing dialog whose activity is non-null, not destroyed and not finishing;
     * otherwise nothing happens. An exception is logged as a warning, not thrown.
     */
    public void dismissDialog(Activity activity, Dialog dialog) {
        try {
            if (activity != null
                    && !activity.isDestroyed()
                    && !activity.isFinishing()
                    && dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            Log.w("C", "closeDialog: [activity, dialog]", e);
        }
    }

    /**
     * Matches ignoring case: f gives 0, c gives 1, k gives 2, l gives 3. Any other string, such as
     * ff, gives 4, and a null argument throws a NullPointerException.
     */
    public int getTypeCode(String str) {
        if (str.equalsIgnoreCase("f")) {
            return 0;
        }
        if (str.equalsIgnoreCase("l")) {
            return 3;
        }
        if (str.equalsIgnoreCase("c")) {
            return 1;
        }
        if (str.equalsIgnoreCase("k")) {
            return 2;
        }
        return 4;
    }

    /**
     * Private, so only createInstance builds it. It sets the map key names loadLeaderboard uses,
     * starts paging at index 0 with 10 per page, and leaves the leaderboard empty.
     */
    private GameHelper() {
        this.numberFormat = new DecimalFormat("###,###,###,###,###,###,###,###,###,###,###,###,###");
        this.publicKey = "YOUR_PLAY_BILLING_PUBLIC_KEY";
        this.paused = false;
        this.imageKey = "image";
        this.nameKey = "name";
        this.idKey = "_id";
        this.deviceId = "";
        this.rated = false;
        this.lastPointValue = 0;
        this.lastRewardTime = 0;
        this.pageSize = 10;
        this.pageIndex = 0;
        this.leaderboard = new ArrayList();
    }




    /**
     * Below one million the full grouped number is returned, e.g. 999999 gives 999,999. From one
     * million, formatCompact shortens it. Negative values are always below the limit, so they
     * print in full.
     */
    public String formatNumber(long number) {
        if (number < 1000000) {
            return this.numberFormat.format(number);
        }
        return formatCompact(number);
    }

    public ArrayList getLeaderboard() {
        return this.leaderboard;
    }

    // Scales a size given for a 1280 px wide layout to the current screen width
    public int scaleWidth(int value) {
        // Multiplying before dividing keeps integer precision: with a 1920 px width, 100 gives
        // 1920 * 100 / 1280 = 150. The result is 0 until computeScreenSize has set screenWidth.
        return this.screenWidth * value / 1280;
    }

    /**
     * Each JSON object becomes a HashMap with every value read as a string. Each call appends, so
     * a second call adds the same entries again. A missing field, bad JSON or a null text from
     * loadAssetText throws, the loop stops, and maps added before stay in the list.
     */
    public void loadLeaderboard(Context context) {
        try {
            JSONArray array = new JSONArray(loadAssetText(context, "leader.json"));
            for (int index = 0; index < array.length(); index++) {
                HashMap map = new HashMap();
                map.put(this.idKey, array.getJSONObject(index).getString("_id"));
                map.put(this.nameKey, array.getJSONObject(index).getString("un"));
                map.put(this.imageKey, array.getJSONObject(index).getString("pp"));
                map.put("chips", array.getJSONObject(index).getString("chip"));
                map.put("played", array.getJSONObject(index).getString("HP"));
                map.put("win", array.getJSONObject(index).getString("HW"));
                map.put("big_won", array.getJSONObject(index).getString("BHW"));
                this.leaderboard.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads into a buffer sized by available() with a single read and decodes it as UTF-8. On an
     * IOException it prints the error and returns null, so callers must handle null.
     */
    public String loadAssetText(Context context, String fileName) {
        try {
            InputStream stream = context.getAssets().open(fileName);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Shortens large amounts with a K, M, B or T suffix
    public String formatCompact(long number) {
        if (number == 0) {
            return "";
        }
        try {
            // Zero returns an empty string before this check. Up to 100000 the full grouped number
            // is returned, so the K branch covers only 100001 to 999999, e.g. 250000 becomes
            // 250.0K.
            if (number <= 100000) {
                return this.numberFormat.format(number);
            }
            double value;
            String suffix;
            if (number >= 1000000000000L) {
                value = number / 1.0E12;
                suffix = "T";
            } else if (number >= 1000000000L) {
                value = number / 1.0E9;
                suffix = "B";
            } else if (number >= 1000000L) {
                value = number / 1.0E6;
                suffix = "M";
            } else {
                value = number / 1000.0;
                suffix = "K";
            }
            // If value times ten ends in zero, value is whole: 3000000 gives 3.0 and 30.0, so 3.0M
            // is returned. Otherwise, as with 2500000 giving 2.5 and 25.0, the value goes through
            // roundTwoDecimals.
            double tenths = value * 10.0;
            if (tenths % 10.0 == 0.0) {
                return tenths / 10.0 + suffix;
            }
            return roundTwoDecimals(value) + suffix;
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(number);
        }
    }

    public void logEvent(String type) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "" + this.deviceId);
            bundle.putString("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String publicKey;

}
