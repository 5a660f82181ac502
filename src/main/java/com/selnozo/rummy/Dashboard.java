/*
 * Runs the game's main menu screen. It binds the menu views, shows chip and coin balances and
 * per-table point values read from Preference, and turns each click into a sound, an animation and
 * usually the start of another activity. Other code reaches this screen through the static
 * mainHandler, whose messages handleUiMessage dispatches on the main thread to refresh labels,
 * reload the profile, open a feedback email or show dialogs. onCreate sets up views, analytics,
 * ads and Google sign-in, fills the shared GameHelper date fields and resets daily counters.
 * onResume refreshes labels and, on the first resume only, runs GameLoadTask, which loads the
 * leaderboard off the main thread and then enables the table buttons.
 */
package com.selnozo.rummy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.FirebaseApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.DialogManager;
import app.ui.GameHelper;
import app.ui.styles.BaseActivity;
import model.TableItem;

import utils.Preference;


/**
 * Serves as its own click listener: onClick dispatches on view id for every view registered with
 * this, both in setClickListeners and later in GameLoadTask.
 */
public class Dashboard extends BaseActivity implements View.OnClickListener {
    
    /**
     * Public and static; set by a successful load in loadInterstitialAd and set back to null when
     * the ad is shown, fails to show, is dismissed or fails to load.
     */
    public static InterstitialAd interstitialAd;
    private final String className = this.getClass().getSimpleName();
    private GoogleSignInAccount signedInAccount;
    /**
     * onResume re-syncs its system UI flags while it is showing, and message 9091 dismisses it
     * when it is showing.
     */
    Dialog pendingDialog;
    GameHelper gameData;
    SoundManager soundManager;
    CheckBox soundCheckBox;
    TextView chipsView, profileName;
    Button profileContainer, convertChipsButton;
    CircleImageView profilePic;
    Animation bounceAnimation;
    /**
     * Starts at 2 and is overwritten by the two, three and four player buttons just before
     * startTableForPlayers runs.
     */
    int selectedPlayers = 2;
    String appVersion = "";
    ImageView fourPlayerButton, twoPlayerButton, threePlayerButton;
    Dialog exitDialog;
    private TextView chipsTwoPlayer, chipsThreePlayer, chipsFourPlayer;
    TextView versionView, signInEmailView;
    Dialog messageDialog;
    ImageView feedbackButton, leaderboardButton, miniGamesButton;
    /**
     * Elapsed-realtime stamp of the last accepted click. onClick drops clicks within 1000 ms of
     * it, and the fallback branch of handleUiMessage also moves it forward; e.g. a stamp of 5000
     * blocks a click at 5900 but lets one at 6000 through.
     */
    private long lastClickTime = 0;
    Animation pressAnimation;
    ImageView privateTableButton, rateButton, shareButton;
    /**
     * True until the first onResume, which uses it to run GameLoadTask and the profile and
     * table-point setup only once per activity instance.
     */
    private boolean firstResume = true;
    /**
     * Shared singleton whose afterAdAction field tells the interstitial dismissal callback what to
     * do after an ad closes.
     */
    DialogManager dialogManager = DialogManager.getInstance();
    /**
     * Holds the result of checkDailyEligibility computed in onCreate.
     */
    boolean dailyEligible;
    /**
     * Today's day of month taken in onCreate and compared with the stored date to decide whether
     * the daily quest counters reset.
     */
    int dayOfMonth;
    /**
     * Static entry point for posting UI work to this screen. It is created in initMainHandler and
     * set to null in finish, so senders have to check it for null, as the feedback branch of
     * onClick does.
     */
    public static Handler mainHandler;

    /**
     * Makes a dialog keep the activity's current system UI visibility when it appears;
     * showMessageDialog, showExitDialog and showOutOfChipsDialog repeat the same three steps
     * inline.
     */
    private void syncDialogSystemUi(Dialog dialog) {
        // FLAG_NOT_FOCUSABLE is set while the activity's system UI visibility is copied onto the
        // dialog's decor view, then cleared, so the dialog is focusable when shown.
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Binds the handler to the main looper, so handleUiMessage always runs on the UI thread even
     * when a message is sent from a background thread.
     */
    private void initMainHandler() {
        mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return Dashboard.this.handleUiMessage(msg);
            }
        });
    }

    /**
     * Buy Chips button of the out-of-chips dialog: opens Store with the slide-in transition and
     * then dismisses messageDialog, which showOutOfChipsDialog has just created.
     */
    private void onBuyChipsClicked(View view) {
        SoundManager.playButtonClick();
        chipsView.startAnimation(pressAnimation);
        Intent storeIntent=new Intent(this, Store.class);
        startActivity(storeIntent);
        this.overridePendingTransition(R.anim.openfromright,0);
        messageDialog.dismiss();
    }

    /**
     * Close icon of the out-of-chips dialog; it dismisses without the click sound the other
     * buttons play.
     */
    private void onOutOfChipsCloseClicked(View view) {
        messageDialog.dismiss();
    }

    /**
     * Dispatches on msg.what. Code 1063 is tested on its own, and every code then goes through the
     * else-if chain, whose last branch catches any code not listed there except 1001. Returning
     * false leaves the message unconsumed, so the Handler's own handleMessage also runs.
     */
    private boolean handleUiMessage(Message msg) {
        // Because this test stands apart from the chain below, 1063 also ends in the final
        // fallback branch after the labels are refreshed.
        if (msg.what == 1063) {
            updateChipLabels();
        }

        // arg1 carries the player count; only 2, 3 or 4 change a label in updatePlayerChips.
        if (msg.what == 9865) {
            updatePlayerChips(msg.arg1);
        } else if (msg.what == 6789) {
            // Message 6789 reloads the profile picture from the stored path or avatar.
            loadProfilePicture();
        } else if (msg.what == 7898) {
            // Message 7898 reloads the player name from preferences.
            profileName.setText(Preference.getPlayerName());
        } else if (msg.what == 5353) {
            SoundManager.playButtonClick();

            // The feedback email is only attempted with a connection; without one an info dialog
            // with the no-internet strings is shown.
            if (Preference.isInternetConnected()) {
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Indian Rummy Android Feedback (Android V" + pInfo.versionName + ")");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    // The message/rfc822 type narrows the matching activities to email clients.
                    intent.setType("message/rfc822");
                    // Lists every activity that can handle this send intent so the loop below can
                    // choose one.
                    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
                    ResolveInfo best = null;

                    // Prefer a Gmail client when one is installed
                    for (ResolveInfo info : resInfo)
                        if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
                    // When several entries match, the last one in the resolver's list wins. With a
                    // match the intent is pinned to that activity and started directly; otherwise
                    // the user picks from a chooser.
                    if (best != null)
                        intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                    if (best != null) {
                        startActivity(intent);
                    } else {
                        Intent chooser = Intent.createChooser(intent, "Choose an Email client :");
                        startActivity(chooser);
                    }
                } catch (ActivityNotFoundException ex) {
                    // An ActivityNotFoundException from either start call ends in a long toast
                    // instead of a crash.
                    Toast.makeText(getApplicationContext(), "There no app installed to perform this action.", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            } else {
                showInfoDialog(getString(R.string.No_Internet_title), getString(R.string.No_Internet_Msg));
            }
        } else if (msg.what == 9091) {
            // Dismisses only when showing; a null or hidden pendingDialog is left alone.
            if (pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.dismiss();
            }
        } else if (msg.what != 1001) {
            // Fallback for any other code: stamping lastClickTime blocks clicks for the next
            // second. The insufficient-chips message is shown only when gameData.paused was set,
            // and the flag is cleared first, so one pause gives one dialog.
            lastClickTime = SystemClock.elapsedRealtime();
            if (gameData.paused) {
                gameData.paused = false;
                showMessageDialog(this.getResources().getString(R.string.You_dont_have_sufficient_chips_to_play_on_this_table), this.getString(R.string.out_of_chips_title));
            }
        }

        return false;
    }

    /**
     * Buy Now button of showMessageDialog; it opens Store and dismisses the dialog only if it is
     * still showing.
     */
    private void onBuyNowClicked(View view) {
        SoundManager.playButtonClick();
        Intent storeIntent=new Intent(this, Store.class);
        startActivity(storeIntent);
        this.overridePendingTransition(R.anim.openfromright,0);
        if (messageDialog.isShowing())
            messageDialog.dismiss();
    }

    private void onMessageCloseClicked(View view) {
        SoundManager.playButtonClick();

        if (messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    /**
     * Dismisses the dialog, finishes the activity, which also clears mainHandler through the
     * finish override, and then ends the whole process; System.exit only runs if killProcess
     * returns.
     */
    private void onExitConfirmed(View view) {
        SoundManager.playButtonClick();
        exitDialog.dismiss();
        Dashboard.this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * No button of the exit dialog; the user stays on the menu.
     */
    private void onExitCancelled(View view) {
        SoundManager.playButtonClick();
        exitDialog.dismiss();
    }

    /**
     * setSoundOn and SoundManager.soundEnabled always get the same value, the checkbox state.
     * bindViews and setClickListeners read it back through isSoundOn, so the two must stay in step.
     */
    private void onSoundToggled(CompoundButton buttonView, boolean isChecked) {
        SoundManager.playButtonClick();

        if (soundCheckBox.isChecked()) {
            SoundManager.soundEnabled = true;
            Preference.setSoundOn(true);
        } else {
            SoundManager.soundEnabled = false;
            Preference.setSoundOn(false);
        }
    }

    /**
     * Success listener for showLeaderboard. Request code 9004 is the one onActivityResult
     * recognises as the leaderboard screen.
     */
    private void startLeaderboardActivity(Intent intent) {
        Log.e(this.className, "onClick: leader board load on success listener ");
        this.startActivityForResult(intent, 9004);
    }

    /**
     * Static helper for the OK button of showInfoDialog; the view parameter only matches the click
     * listener shape.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        SoundManager.playButtonClick();
        dialog.dismiss();
    }

    /**
     * Completion listener for silentSignIn. Success stores the account and shows its email;
     * failure falls back to the interactive flow, whose result returns to onActivityResult with
     * code 5000.
     */
    private void onSilentSignInResult(Task<GoogleSignInAccount> task) {
        Log.e(this.className, "signInSilently: signInSilently 1 " + task.isSuccessful());

        if (task.isSuccessful()) {
            Log.e(this.className, "signInSilently: Sign In Success");
            this.signedInAccount = task.getResult();
            this.signInEmailView.setText(Objects.requireNonNull(this.signedInAccount).getEmail());
        } else {
            Log.e(this.className, "signInSilently: signInSilently 2 " + task.getException());
            this.startSignInIntent();
        }

    }

    /**
     * Note the argument order, body first and then title, the reverse of showInfoDialog. Any
     * existing messageDialog is dismissed and replaced, so the field tracks at most one dialog.
     * The new one is not cancelable, so back does not close it; only the close icon or Buy Now
     * does.
     */
    private void showMessageDialog(String body, String title) {
        if (Dashboard.this.messageDialog != null) {
            if (Dashboard.this.messageDialog.isShowing()) {
                Dashboard.this.messageDialog.dismiss();
            }

            Dashboard.this.messageDialog = null;
        }

        Dashboard.this.messageDialog = new Dialog(Dashboard.this, R.style.Theme_Transparent);
        Dashboard.this.messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dashboard.this.messageDialog.setContentView(R.layout.dialog);
        Dashboard.this.messageDialog.setCancelable(false);
        TextView heading = Dashboard.this.messageDialog.findViewById(R.id.tvtitle);
        ImageView close = Dashboard.this.messageDialog.findViewById(R.id.close);
        TextView tvmessage = Dashboard.this.messageDialog.findViewById(R.id.tvmessage);
        Button button1 = Dashboard.this.messageDialog.findViewById(R.id.button1);
        Button button2 = Dashboard.this.messageDialog.findViewById(R.id.button2);
        // Only the Buy Now button remains.
        button2.setVisibility(View.GONE);
        // Concatenating with an empty string turns a null title or body into the text null instead
        // of throwing.
        heading.setText("" + title);
        heading.setTypeface(gameData.typeface,Typeface.BOLD);
        tvmessage.setText("" + body);
        tvmessage.setTypeface(gameData.typeface,Typeface.BOLD);
        button1.setText("Buy Now");
        button1.setTypeface(gameData.typeface,Typeface.BOLD);
        button1.setOnClickListener(this::onBuyNowClicked);
        close.setOnClickListener(this::onMessageCloseClicked);
        // The focus flag is set only for a live activity, but the visibility copy and the flag
        // clear below run either way.
        if (!Dashboard.this.isFinishing()) {
            Objects.requireNonNull(Dashboard.this.messageDialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        Objects.requireNonNull(Dashboard.this.messageDialog.getWindow()).getDecorView().setSystemUiVisibility(Dashboard.this.getWindow().getDecorView().getSystemUiVisibility());
        Dashboard.this.messageDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        Dashboard.this.messageDialog.show();
    }

    /**
     * Yes/No confirmation built on the popup layout. Like showMessageDialog it discards any
     * previous instance first and cannot be cancelled with back, so the user must choose.
     */
    private void showExitDialog() {
        if (this.exitDialog != null) {
            if (this.exitDialog.isShowing()) {
                this.exitDialog.dismiss();
            }

            this.exitDialog = null;
        }

        this.exitDialog = new Dialog(this, R.style.Theme_Transparent);
        this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.exitDialog.setContentView(R.layout.popup);
        this.exitDialog.setCancelable(false);
        TextView heading = this.exitDialog.findViewById(R.id.tvtitle);
        heading.setTypeface(gameData.typeface,Typeface.BOLD);
        heading.setText("Exit Gxame");
        TextView tvmessage = this.exitDialog.findViewById(R.id.tvmessage);
        tvmessage.setTypeface(gameData.typeface,Typeface.BOLD);
        Button button1 = this.exitDialog.findViewById(R.id.button1);
        button1.setTypeface(gameData.typeface,Typeface.BOLD);
        button1.setText("Yes");
        Button button2 = this.exitDialog.findViewById(R.id.button2);
        button2.setTypeface(gameData.typeface,Typeface.BOLD);
        button2.setText("No");
        tvmessage.setText("Are you sure, want to quit game?");
        button1.setOnClickListener(this::onExitConfirmed);
        button2.setOnClickListener(this::onExitCancelled);
        if (!Dashboard.this.isFinishing()) {
            Objects.requireNonNull(Dashboard.this.exitDialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        Objects.requireNonNull(Dashboard.this.exitDialog.getWindow()).getDecorView().setSystemUiVisibility(Dashboard.this.getWindow().getDecorView().getSystemUiVisibility());
        Dashboard.this.exitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        Dashboard.this.exitDialog.show();
    }

    /**
     * Called from onResume inside its own try block, so a label failure does not stop the rest of
     * onResume.
     */
    private void refreshChipLabels() {
        updateChipLabels();
    }

    /**
     * Attaches onSoundToggled as the checkbox change listener. A repeat call, as on each sound
     * button click, replaces the listener with the same one.
     */
    private void setupSoundToggle() {
        soundCheckBox.setOnCheckedChangeListener(this::onSoundToggled);
    }

    /**
     * Every field used here is assigned in bindViews, which has to run first.
     */
    private void applyTypefaces() {
        chipsTwoPlayer.setTypeface(gameData.typeface,Typeface.BOLD);
        chipsThreePlayer.setTypeface(gameData.typeface,Typeface.BOLD);
        chipsFourPlayer.setTypeface(gameData.typeface,Typeface.BOLD);
        versionView.setTypeface(gameData.typeface,Typeface.BOLD);
        profileName.setTypeface(gameData.typeface,Typeface.BOLD);
        chipsView.setTypeface(gameData.typeface,Typeface.BOLD);
        convertChipsButton.setTypeface(gameData.typeface,Typeface.BOLD);
    }

    /**
     * Any failure to build or start the share chooser is caught and only logged.
     */
    private void shareApp() {
        try {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Join me on world's first Indian Rummy" + Uri.parse("https://share.example/app"));
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "Share Via..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Dialogue
    private void showInfoDialog(String title, String body) {
        // Cancelable dialog with a single OK button. Unlike the other dialogs it is kept in no
        // field, so each call creates an independent instance that only its own OK button or back
        // dismisses.
        Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        TextView heading = dialog.findViewById(R.id.tvtitle);
        heading.setTypeface(gameData.typeface,Typeface.BOLD);
        heading.setText(title);
        TextView tvmessage = dialog.findViewById(R.id.tvmessage);
        tvmessage.setTypeface(gameData.typeface,Typeface.BOLD);
        Button button1 = dialog.findViewById(R.id.button1);
        button1.setTypeface(gameData.typeface,Typeface.BOLD);
        button1.setText("OK");
        Button button2 = dialog.findViewById(R.id.button2);
        button2.setVisibility(View.GONE);
        tvmessage.setText(body);
        button1.setOnClickListener((view)-> dismissDialog(dialog, view));

        if (!Dashboard.this.isFinishing()) {
            syncDialogSystemUi(dialog);
        }

        dialog.show();
    }
    //endregion

    private void trySilentSignIn() {
        // Reuses the last signed-in account when it already holds the scopes these options
        // request, skipping a sign-in call. Otherwise silentSignIn runs and reports to
        // onSilentSignInResult. Both paths need signInEmailView bound first.
        GoogleSignInOptions signInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestEmail().build();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray())) {
            Log.e(this.className, "signInSilently: has permission " + Arrays.toString(signInOption.getScopeArray()));
            Log.e(this.className, "signInSilently: Sign In Success 1111111111111 ");
            signedInAccount = account;
            signInEmailView.setText(Objects.requireNonNull(signedInAccount).getEmail());
        } else {
            GoogleSignIn.getClient(this, signInOption).silentSignIn().addOnCompleteListener(this, this::onSilentSignInResult);
        }

    }

    private void startSignInIntent() {
        // Requests a server auth code for the client_id resource, the games scopes and the email.
        // The result returns to onActivityResult under request code 5000.
        GoogleSignInOptions signInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestServerAuthCode(getString(R.string.client_id)).requestScopes(Games.SCOPE_GAMES).requestScopes(Games.SCOPE_GAMES_LITE).requestEmail().build();
        Intent intent = GoogleSignIn.getClient(this, signInOption).getSignInIntent();
        this.startActivityForResult(intent, 5000);
    }

    /**
     * Same replace-then-show pattern as showMessageDialog, but with fixed text, a visible close
     * icon and a Buy Chips button. Every failed chip check in startTableForPlayers ends here.
     */
    private void showOutOfChipsDialog() {
        if (messageDialog != null) {
            if (messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            messageDialog = null;
        }

        messageDialog = new Dialog(this, R.style.Theme_Transparent);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.setContentView(R.layout.dialog);
        messageDialog.setCancelable(false);
        TextView heading = messageDialog.findViewById(R.id.tvtitle);
        heading.setTypeface(gameData.typeface,Typeface.BOLD);
        heading.setText("Out Of Chips");
        ImageView close = messageDialog.findViewById(R.id.close);
        close.setVisibility(View.VISIBLE);
        TextView tvmessage = messageDialog.findViewById(R.id.tvmessage);
        tvmessage.setTypeface(gameData.typeface,Typeface.BOLD);
        Button button1 = messageDialog.findViewById(R.id.button1);
        button1.setTypeface(gameData.typeface,Typeface.BOLD);
        button1.setText("Buy Chips");
        Button button2 = messageDialog.findViewById(R.id.button2);
        button2.setVisibility(View.GONE);

        tvmessage.setText("You don't have enough chips! Buy Now..!");
        button1.setOnClickListener(this::onBuyChipsClicked);
        close.setOnClickListener(this::onOutOfChipsCloseClicked);

        if (!isFinishing()) {
            Objects.requireNonNull(messageDialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        Objects.requireNonNull(messageDialog.getWindow()).getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        messageDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        messageDialog.show();
    }

    /**
     * Compares the current year and day of year with the stored install year and db date. An
     * earlier year gives true and a later year gives false. In the same year, the result is
     * whether today is before the stored day, e.g. day 45 against a stored 50 gives true.
     * year and dayOfYear must already be set from the calendar.
     */
    private boolean checkDailyEligibility() {
        if (gameData.year < Preference.getInstallYear()) {
            return true;
        } else if (gameData.year > Preference.getInstallYear()) {
            return false;
        } else {
            return gameData.dayOfYear < Preference.getDbDate();
        }
    }

    /**
     * Below 100000 the full number is shown through formatWithCommas; from 100000 up,
     * formatCompactAmount is used. Chips go to chipsView and coins to convertChipsButton by the
     * same rule, so 99999 and 100000 fall on opposite sides.
     */
    private void updateChipLabels() {
        if (Preference.getChips() < 100000) {
            String sample = "" + Preference.getChips();
            chipsView.setText(String.valueOf(Preference.formatWithCommas(sample)));

        } else {
            chipsView.setText("" + Preference.formatCompactAmount(Preference.getChips()));
        }

        if (Preference.getCoins() < 100000) {
            String sample = "" + Preference.getCoins();
            convertChipsButton.setText(String.valueOf(Preference.formatWithCommas(sample)));

        } else {
            convertChipsButton.setText("" + Preference.formatCompactAmount(Preference.getCoins()));
        }
    }

    /**
     * Must run right after setContentView and before applyTypefaces, setClickListeners and
     * trySilentSignIn, which read the fields set here. Only the three entry points get listeners
     * here; the player and private table buttons wait for GameLoadTask.
     */
    private void bindViews() {
        findViewById(R.id.twoplayerentrypoint).setOnClickListener(this);
        findViewById(R.id.threeplayerentrypoint).setOnClickListener(this);
        findViewById(R.id.fourplayerentrypoint).setOnClickListener(this);
        chipsTwoPlayer = findViewById(R.id.chipstwoplayerentrypoint);
        chipsThreePlayer = findViewById(R.id.chipsplayerentrypoint);
        chipsFourPlayer = findViewById(R.id.chipsfourplayerentrypoint);
        fourPlayerButton = findViewById(R.id.fourplayerbtn);
        threePlayerButton = findViewById(R.id.threeplayerbtn);
        rateButton = findViewById(R.id.ratebtn);
        shareButton = findViewById(R.id.sharebtn);
        miniGamesButton = findViewById(R.id.minigamesbtn);
        pressAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.buttonpressed);
        twoPlayerButton = findViewById(R.id.twoplayerbtn);
        privateTableButton = findViewById(R.id.privatetable);
        versionView = findViewById(R.id.version);
        signInEmailView = findViewById(R.id.signInEmail);

        try {
            // The app's versionName is stored in gameData.versionName and shown in the version label.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            gameData.versionName = pInfo.versionName;
            versionView.setText("" + gameData.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        profilePic = findViewById(R.id.profilepic);
        profileName = findViewById(R.id.profilename);
        chipsView = findViewById(R.id.chipsstore);
        convertChipsButton = findViewById(R.id.chipsstore1);
        soundCheckBox = findViewById(R.id.soundbtn);
        feedbackButton = findViewById(R.id.feedbackbtn);
        leaderboardButton = findViewById(R.id.leaderboardbtn);
        // Sound state is taken from the saved preference before any click sound can play.
        SoundManager.soundEnabled = Preference.isSoundOn();
        profileContainer = findViewById(R.id.profilecontainer);
    }

    /**
     * Uses the stored picture path when it is non-empty and Drawable.createFromPath can read it,
     * scaling the decoded file to 256 by 256 pixels. Otherwise the stored avatar resource is
     * shown. A decode or scaling failure is logged and leaves the current image in place.
     */
    private void loadProfilePicture() {
        if (Preference.getPickPath().length() > 0) {
            Drawable d = Drawable.createFromPath(Preference.getPickPath());
            if (d != null) {
                try {
                    Bitmap b1 = BitmapFactory.decodeFile(Preference.getPickPath());
                    Bitmap b = Bitmap.createScaledBitmap(b1, 256, 256, false);
                    profilePic.setImageBitmap(b);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                profilePic.setImageResource(Preference.getAvatarImage());
            }

        } else {
            profilePic.setImageResource(Preference.getAvatarImage());
        }
    }

    /**
     * Writes the saved point value for one table size into its label as the formatted value
     * followed by the literal text * pt; counts other than 2, 3 or 4 change nothing.
     */
    private void updatePlayerChips(int players) {
        if (players == 2) {
            chipsTwoPlayer.setText(String.format("%s * pt", gameData.formatNumber(Preference.getTwoPlayerPoint())));
        } else if (players == 3) {
            chipsThreePlayer.setText(String.format("%s * pt", gameData.formatNumber(Preference.getThreePlayerPoint())));
        } else if (players == 4) {
            chipsFourPlayer.setText(String.format("%s * pt", gameData.formatNumber(Preference.getFourPlayerPoint())));
        }
    }

    //region Leaderboard
    public void showLeaderboard() {
        // Proceeds only when an account has signed in before. The leaderboard intent is fetched
        // asynchronously and started by startLeaderboardActivity; a failure is only printed.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            Log.d("TUT", "getting leaderboard client");
            Games.getLeaderboardsClient(this, signedInAccount)
                    .getLeaderboardIntent(getString(R.string.leaderboard_high_score))
                    .addOnSuccessListener(this::startLeaderboardActivity)
                    .addOnFailureListener(Throwable::printStackTrace);
        } else {
            Log.e("TUT", "no last sign in. Not getting leaderboard client.");
        }
    }


    //endregion

    public void submitLeaderboardScore() {
        // Submits the current chip balance as the score when an account exists. It is called from
        // onCreate, from every onResume and from the leaderboard button.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            Log.d("TUT", "getting leaderboard client");
            Games.getLeaderboardsClient(this, signedInAccount).submitScore(this.getString(R.string.leaderboard_high_score), Preference.getChips());
        } else {
            Log.e("TUT", "no last sign in. Not getting leaderboard client.");
        }
    }

    /**
     * Clearing the static handler before finishing means senders that check mainHandler for null
     * stop posting to this screen.
     */
    @Override
    public void finish() {
        mainHandler = null;
        super.finish();
    }

    /**
     * 5000 is the request code of startSignInIntent and 9004 that of startLeaderboardActivity;
     * other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 5000) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult throws ApiException for a failed or cancelled sign-in, which the catch
                // turns into an alert and an empty email label.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.e(this.className, "onActivityResult: sign in activity result " + task.isSuccessful());
                signedInAccount = account;
                signInEmailView.setText(Objects.requireNonNull(signedInAccount).getEmail());
            } catch (ApiException e) {
                String message = e.getMessage();
                // Falls back to the signin_other_error string when the exception carries no
                // message.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }

                signInEmailView.setText("");
                (new AlertDialog.Builder(this)).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
            }
        } else if (requestCode == 9004) {
            Log.e(this.className, "onActivityResult: leader board ui request ");
        }

    }

    /**
     * Back never leaves the screen directly; it always asks through showExitDialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * All clicks share a one-second debounce: a click less than 1000 ms after lastClickTime is
     * dropped, otherwise the time is stamped before handling. Any exception from a branch is
     * caught and logged, so a failed start leaves the menu open.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        try {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            Intent storeIntent;

            switch (v.getId()) {
                case R.id.chipsstore:
                    SoundManager.playButtonClick();
                    chipsView.startAnimation(pressAnimation);
                    storeIntent = new Intent(Dashboard.this, Store.class);
                    startActivity(storeIntent);
                    this.overridePendingTransition(R.anim.openfromright,0);
                    break;
                // The three entry points open Tables with the chosen player count and the
                // isFromPointSelection flag set to true.
                case R.id.threeplayerentrypoint:
                    SoundManager.playButtonClick();
                    Intent intThree = new Intent(Dashboard.this, Tables.class);
                    intThree.putExtra("isFromPointSelection", true);
                    intThree.putExtra("players", 3);
                    startActivity(intThree);
                    this.overridePendingTransition(R.anim.openfromright,0);
                    break;
                case R.id.twoplayerentrypoint:
                    SoundManager.playButtonClick();
                    Intent tables_popup_two = new Intent(Dashboard.this, Tables.class);
                    tables_popup_two.putExtra("isFromPointSelection", true);
                    tables_popup_two.putExtra("players", 2);
                    startActivity(tables_popup_two);
                    this.overridePendingTransition(R.anim.openfromright,0);
                    break;
                case R.id.fourplayerentrypoint:
                    SoundManager.playButtonClick();
                    Intent tables_popup_four = new Intent(Dashboard.this, Tables.class);
                    tables_popup_four.putExtra("isFromPointSelection", true);
                    tables_popup_four.putExtra("players", 4);
                    startActivity(tables_popup_four);
                    this.overridePendingTransition(R.anim.openfromright,0);
                    break;
                case R.id.chipsstore1:
                    SoundManager.playButtonClick();
                    convertChipsButton.startAnimation(pressAnimation);
                    storeIntent = new Intent(Dashboard.this, ConvertChipsToDiamond.class);
                    startActivity(storeIntent);
                    this.overridePendingTransition(R.anim.openfromright,0);
                    break;
                // The checked change itself is saved by onSoundToggled; this branch plays the
                // sound, animates the box and re-attaches the change listener.
                case R.id.soundbtn:
                    SoundManager.playButtonClick();
                    soundCheckBox.startAnimation(pressAnimation);
                    setupSoundToggle();
                    break;
                case R.id.feedbackbtn:
                    SoundManager.playButtonClick();

                    // Feedback runs through the handler as message 5353 instead of inline; with no
                    // handler the click only plays its sound.
                    if (mainHandler != null) {
                        Message message = new Message();
                        message.what = 5353;
                        mainHandler.sendMessage(message);
                    }

                    break;
                case R.id.leaderboardbtn:
                    SoundManager.playButtonClick();
                    // Submits the current balance first and then asks for the leaderboard screen.
                    submitLeaderboardScore();
                    showLeaderboard();
                    break;
                // These three buttons get their listener only after GameLoadTask finishes; each
                // records the count and then tries to start a game.
                case R.id.twoplayerbtn:
                    selectedPlayers = 2;
                    startTableForPlayers(selectedPlayers);
                    break;
                case R.id.threeplayerbtn:
                    selectedPlayers = 3;
                    startTableForPlayers(selectedPlayers);
                    break;
                case R.id.fourplayerbtn:
                    selectedPlayers = 4;
                    startTableForPlayers(selectedPlayers);
                    break;
                case R.id.ratebtn:
                    SoundManager.playButtonClick();
                    // Rate logs an analytics event and opens the store page built from this
                    // package name; without a connection an info dialog is shown instead.
                    if (Preference.isInternetConnected()) {
                        gameData.logEvent("Dashboard Rate Click");
                        String url = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(rate);
                    } else {
                        showInfoDialog(getString(R.string.No_Internet_title), getString(R.string.No_Internet_Msg));
                    }
                    break;
                case R.id.sharebtn:
                    SoundManager.playButtonClick();
                    if (Preference.isInternetConnected()) {
                        shareApp();
                    } else {
                        showInfoDialog(getString(R.string.No_Internet_title), getString(R.string.No_Internet_Msg));
                    }
                    break;
                case R.id.privatetable:
                    SoundManager.playButtonClick();
                    privateTableButton.startAnimation(pressAnimation);
                    storeIntent = new Intent(Dashboard.this, Tables.class);
                    startActivity(storeIntent);
                    this.overridePendingTransition(R.anim.openfromright,0);
                    break;
                case R.id.profilecontainer:
                    SoundManager.playButtonClick();
                    profileContainer.startAnimation(pressAnimation);
                    Intent i = new Intent(this.getApplicationContext(), Profile.class);
                    i.putExtra("openfrom", true);
                    startActivity(i);
                    this.overridePendingTransition(R.anim.openfromright,0);
                    break;
                case R.id.minigamesbtn:
                    SoundManager.playButtonClick();
                    // Sets afterAdAction to MiniGamesBtn, the value the interstitial dismissal
                    // callback checks to open MiniGames, and then starts MiniGames directly.
                    dialogManager.afterAdAction = "MiniGamesBtn";
                    storeIntent = new Intent(this.getApplicationContext(), MiniGames.class);
                    startActivity(storeIntent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: bindViews must precede the sign-in, typeface and listener setup that use
     * its fields, and the GameHelper date fields must be filled before checkDailyEligibility runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        gameData = GameHelper.getInstance();
        gameData.computeScreenSize(this);
        final ConstraintLayout constraintLayout = findViewById(R.id.main_layout);

        // The global layout listener removes itself on the first layout pass, so its body runs
        // once.
        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                constraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        bindViews();
        dialogManager.analytics = FirebaseAnalytics.getInstance(this);
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this, Dashboard::onAdsInitialized);
        loadInterstitialAd();
        trySilentSignIn();
        submitLeaderboardScore();

        try {
            Preference.setLastGameOpenTime(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The SoundManager instance is fetched only once per activity instance; a failure is
            // logged and leaves soundManager null.
            if (soundManager == null) {
                soundManager = SoundManager.getInstance(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bounceAnimation = AnimationUtils.loadAnimation(Dashboard.this, R.anim.scalebounceinfinite);

        if (savedInstanceState == null) {
            gameData = GameHelper.getInstance();
        }

        applyTypefaces();
        setClickListeners();
        initMainHandler();
        // The daily bonus count is copied from preferences into the shared helper.
        gameData.dailyBonusCount = Preference.getDbCount();
        // These fields must be filled before checkDailyEligibility runs below. month is made
        // 1-based (1..12) from Calendar's 0-based value, and dayOfYear runs 1..366.
        final Calendar cal = Calendar.getInstance();
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        gameData.dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        gameData.month = cal.get(Calendar.MONTH) + 1;
        gameData.year = cal.get(Calendar.YEAR);
        gameData.dayOfYear = cal.get(Calendar.DAY_OF_YEAR);

        // An install day of 0 marks a first launch, so today's day of year and year are recorded
        // as the install date.
        if (Preference.getInstallDay() == 0) {
            Preference.setInstallDay(gameData.dayOfYear);
            Preference.setInstallYear(gameData.year);
        }

        // Eligibility is computed before the db date is first stored below. On a first launch the
        // stored day is 0 and the year matches the one just saved, so any day from 1 to 366 gives
        // false.
        dailyEligible = checkDailyEligibility();
        // A db date of 0 means none is stored yet; it is set to today and marked as collected.
        if (Preference.getDbDate() == 0) {
            Preference.setDbDate(gameData.dayOfYear);
            Preference.setDbCollected(true);
        }

        // A new day resets the daily quest counters
        if (dayOfMonth != Preference.getDate()) {
            Preference.setDate(dayOfMonth);
            Preference.setQuestKnockClaimToday(0);
            Preference.setQuestKnockToday(0);
            Preference.setQuestKnockClaimToday3Player(0);
            Preference.setQuestKnockToday3Player(0);
            Preference.setQuestKnockClaimToday4Player(0);
            Preference.setQuestKnockToday4Player(0);
        }

        // Keeps the version name in appVersion; a failed lookup is logged and leaves the empty
        // default.
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A negative coin balance is clamped to 0 and the label set to 0; app data coins are
        // clamped the same way just below.
        if (Preference.getCoins() < 0) {
            convertChipsButton.setText("0");
            Preference.setCoins(0);
        }

        if (Preference.getAppDataCoins() < 0) {
            Preference.setAppDataCoins(0);
        }

        if (Preference.getCoins() < 0) {
            Preference.setCoins(0);
        }

        // The calendar is re-read from the current time and the date written again, so
        // Preference.getDate holds today's day of month once onCreate ends.
        cal.setTimeInMillis(System.currentTimeMillis());
        gameData.dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        gameData.dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        Preference.setDate(gameData.dayOfMonth);
    }

    /**
     * Cancels the dialogs and releases the shared sound pool when the activity goes away; each
     * step has its own try block, so a failure in one does not skip the others.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // messageDialog is cancelled and cleared only while showing, while exitDialog is
            // cancelled whenever it exists.
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.cancel();
                messageDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (exitDialog != null) {
                exitDialog.cancel();
                exitDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SoundManager.releaseSoundPool();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Runs on every return to the menu: it submits the score, re-syncs a showing pendingDialog,
     * points the shared GameHelper context and activity at this screen and refreshes the chip
     * labels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        submitLeaderboardScore();

        if (pendingDialog != null && pendingDialog.isShowing()) {
            syncDialogSystemUi(pendingDialog);
        }

        try {
            if (firstResume) {
                // Started once per instance; the task loads leaderboard data in the background and
                // then attaches the table button listeners.
                new GameLoadTask().execute(new String[0]);
                firstResume = false;
                profileName.setText(Preference.getPlayerName());
                loadProfilePicture();
                updatePlayerChips(2);
                updatePlayerChips(3);
                updatePlayerChips(4);
            }

            gameData.context = this;
            gameData.activity = this;
            // At four or more recorded exit prompts, unless the player chose never to rate, the
            // counter resets to 0 and the rate dialog is shown; e.g. a count of 4 shows it and
            // leaves 0.
            if (GameHelper.exitPromptCount >= 4 && !Preference.isRateNever()) {
                GameHelper.exitPromptCount = 0;
                gameData.showRateUsDialog(this, "Playing Exit");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            refreshChipLabels();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //region Interstitial Ad
    public void loadInterstitialAd() {
        // Loads one interstitial into the static field. Each dismissal clears it and starts the
        // next load, so a new ad is requested after every ad that closes.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "YOUR_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                // adLoadFailures counts consecutive load failures and is reset to 0 by a successful load.
                gameData.adLoadFailures = 0;
                interstitialAd = loadedAd;
                Log.i(className, "Interstitial Admob onAdLoaded");

                // The callbacks below all set the field to null when the ad shows, fails to show
                // or is dismissed, so a shown ad is never reused.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "Interstitial Admob The ad was dismissed.");
                        interstitialAd = null;
                        loadInterstitialAd();

                        // Continue with the action that showed the ad
                        if (!dialogManager.afterAdAction.equals("")) {
                            // Winner posts message 1102 to the Winner handler when that handler
                            // exists; MiniGamesBtn opens MiniGames; any other non-empty value does
                            // nothing.
                            if (dialogManager.afterAdAction.equals("Winner")) {
                                if (Winner.mainHandler != null) {
                                    Message msg = new Message();
                                    msg.what = 1102;
                                    Winner.mainHandler.sendMessage(msg);
                                }

                            } else if (dialogManager.afterAdAction.equals("MiniGamesBtn")) {
                                Intent storeIntent = new Intent(getApplicationContext(), MiniGames.class);
                                startActivity(storeIntent);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("TAG", "Interstitial Admob The ad failed to show.");
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                        Log.d("TAG", "Interstitial Admob The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                gameData.adLoadFailures++;
                Log.i(className, loadAdError.getMessage());
                interstitialAd = null;
            }
        });
    }
    //endregion

    public void setClickListeners() {
        // Registers this as listener for the menu views bound in bindViews, leaving the player and
        // private table buttons to GameLoadTask. The checkbox is set from the saved preference
        // before setupSoundToggle attaches the change listener, so restoring it does not fire
        // onSoundToggled.
        profileContainer.setOnClickListener(this);
        soundCheckBox.setOnClickListener(this);
        soundCheckBox.setChecked(Preference.isSoundOn());
        setupSoundToggle();
        feedbackButton.setOnClickListener(this);
        leaderboardButton.setOnClickListener(this);
        chipsView.setOnClickListener(this);
        convertChipsButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        miniGamesButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Needs at least 1400 chips before the table list is even read. It builds one TableItem per
     * entry of tutorial.json, pairs entry i with gameData.chipSteps[i], and picks the entry whose
     * step equals the saved point value for this player count, falling back to index 0. The game
     * starts only when the balance covers that table's minimum and 140 times its point value;
     * every other outcome shows the out-of-chips dialog.
     */
    public void startTableForPlayers(int players) {
        if (Preference.getChips() >= 1400) {
            List<TableItem> items = new ArrayList<>();
            int selectedIndex = 0;

            try {
                String readChipsTable = gameData.loadAssetText(Dashboard.this, "tutorial.json");
                JSONObject jsonObject = new JSONObject(readChipsTable);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TableItem item = new TableItem(jsonArray.getJSONObject(i));
                        item.setPointValue(gameData.chipSteps[i]);
                        if ((players == 2 && gameData.chipSteps[i] == Preference.getTwoPlayerPoint())
                                || (players == 3 && gameData.chipSteps[i] == Preference.getThreePlayerPoint())
                                || (players == 4 && gameData.chipSteps[i] == Preference.getFourPlayerPoint())) {
                            selectedIndex = i;
                        }
                        items.add(item);
                    }
                }
            } catch (Exception e) {
                // A read or parse failure is only logged, and whatever items were added before it
                // stay in the list.
                e.printStackTrace();
            }

            if (Preference.getChips() > 200) {
                final boolean hasChipsForEntry = Preference.getChips() >= items.get(selectedIndex).getMinChips();
                if (hasChipsForEntry) {
                    // The chosen step and index go into static GameHelper fields.
                    GameHelper.tablePointValue = gameData.chipSteps[selectedIndex];
                    GameHelper.tableIndex = selectedIndex;
                    // The balance must cover 140 times the table's point value
                    long requiredChips = GameHelper.tablePointValue * 140L;
                    // For example, a point value of 10 needs 1400 chips and a point value of 50
                    // needs 7000.
                    if (Preference.getChips() >= requiredChips) {
                        Intent intent = new Intent(Dashboard.this, Playing.class);
                        // Playing receives the player count under the extra key player.
                        intent.putExtra("player", players);
                        startActivity(intent);
                    } else {
                        showOutOfChipsDialog();
                    }
                } else {
                    showOutOfChipsDialog();
                }
            } else {
                showOutOfChipsDialog();
            }
        } else {
            showOutOfChipsDialog();
        }

    }

    /**
     * Raw AsyncTask: doInBackground loads leaderboard data off the main thread and always yields
     * null, then onPostExecute on the main thread attaches this activity as click listener to the
     * two, three and four player and private table buttons, so those stay inert until loading
     * ends.
     */
    class GameLoadTask extends AsyncTask {
        protected String loadGameData(String... params) {
            try {
                // Exceptions are caught, so a failed load still lets onPostExecute attach the
                // button listeners.
                gameData.loadLeaderboard(Dashboard.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void bindTableButtons(String result) {
            super.onPostExecute(result);
            try {
                twoPlayerButton.setOnClickListener(Dashboard.this);
                fourPlayerButton.setOnClickListener(Dashboard.this);
                threePlayerButton.setOnClickListener(Dashboard.this);
                privateTableButton.setOnClickListener(Dashboard.this);
            } catch (Exception ignored) {
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because onResume calls execute with a String array, which arrives
            // here as the parameter array itself.
            return this.loadGameData((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.bindTableButtons((String) o);
        }
    }
	
}
