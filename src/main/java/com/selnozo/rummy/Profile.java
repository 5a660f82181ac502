/*
 * Runs the player profile screen: it shows the stored name, chip count, game statistics and
 * avatar, and lets the player rename themselves or replace the avatar with a cropped photo.
 * onCreate reads the "openfrom" extra before building the views, because that flag decides whether
 * the edit-name and change-avatar controls are visible; refreshProfile then fills the views from
 * Preference. A new picture moves through request codes: change avatar leads to a permission
 * check, then a gallery (1) or camera (4) request, then the image lands in tempPhotoFile, goes to
 * the crop screen (3), and the cropped path is saved to Preference and announced to Dashboard's
 * handler. The static updateHandler is created in onCreate and set to null in finish and
 * onDestroy, so other code can reach this screen only while it is alive.
 */
package com.selnozo.rummy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import de.hdodenhof.circleimageview.CircleImageView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.styles.BaseActivity;
import app.ui.AppLog;
import app.ui.GameHelper;

import utils.Preference;

/**
 * Single click listener for the close, change-avatar, edit-name and save-name views; every click
 * goes through the one-second debounce in onClick.
 */
public class Profile extends BaseActivity implements View.OnClickListener {
    /**
     * Static entry point for other screens: message 10 marks one of the ten selection flags and
     * message 1063 reloads the chip text. It is null whenever this screen is not alive, so senders
     * must check it before posting.
     */
    public static Handler updateHandler;
    /**
     * Raw text read from the edit field by the last saveName call, before trimming.
     */
    String editedName;
    /**
     * Comes from the "openfrom" intent extra and defaults to false; when true, initViews shows the
     * change-avatar and edit-name controls, otherwise it leaves them invisible.
     */
    boolean openedFromProfileFlag = false;
    Button saveNameButton;
    TextView youHaveView;
    TextView usernameView;
    ImageButton closeButton;
    Animation clickAnimation;
    Dialog photoDialog;
    /**
     * Shared singleton that supplies the typeface and number format used on every label; onResume
     * points its context and activity at this screen.
     */
    GameHelper styleHelper = GameHelper.getInstance();
    EditText nameEditText;
    TextView chipsView;
    TextView editNameLink;
    /**
     * Ten Boolean.FALSE entries copied into an ArrayList so set() works, which the immutable
     * nCopies list would not allow; handler message 10 marks exactly one of them true.
     */
    ArrayList selectedFlags = new ArrayList(Collections.nCopies(10, Boolean.FALSE));
    CircleImageView avatarImage;
    /**
     * Scratch "temp_photo.jpg" set in onCreate. Gallery picks are copied into it, the camera
     * writes into it, and the crop screen is given its path. It stays null if creating it threw.
     */
    private File tempPhotoFile;
    TextView playerStatusView;
    TextView changeAvatarButton;
    TextView gamePlayedView;
    TextView gameWonView;
    TextView gameLostView;
    TextView titleView;
    /**
     * elapsedRealtime of the last accepted click; it starts at 0, so the first click passes as
     * long as the device has been up for at least a second.
     */
    private long lastClickTime = 0;

    /**
     * Built-in avatar drawables in numbered order, starting with user1 at index 0.
     */
    public int[] avatarResIds = new int[]{R.drawable.user1, R.drawable.user2, R.drawable.user3,
            R.drawable.user4, R.drawable.user5, R.drawable.user6, R.drawable.user7, R.drawable.user8, R.drawable.user9,
            R.drawable.user10, R.drawable.user11, R.drawable.user12, R.drawable.user13, R.drawable.user14,
            R.drawable.user15, R.drawable.user16, R.drawable.user17, R.drawable.user18, R.drawable.user19,
            R.drawable.user20, R.drawable.user21, R.drawable.user22, R.drawable.user23, R.drawable.user24,
            R.drawable.user25, R.drawable.user26, R.drawable.user27, R.drawable.user28, R.drawable.user29,
            R.drawable.user30, R.drawable.user31, R.drawable.user32, R.drawable.user33, R.drawable.user34,
            R.drawable.user35, R.drawable.user36, R.drawable.user37, R.drawable.user38, R.drawable.user39,
            R.drawable.user40, R.drawable.user41, R.drawable.user42, R.drawable.user43, R.drawable.user44,
            R.drawable.user45, R.drawable.user46, R.drawable.user47, R.drawable.user48, R.drawable.user49,
            R.drawable.user50, R.drawable.user51, R.drawable.user52, R.drawable.user53, R.drawable.user54,
            R.drawable.user55, R.drawable.user56, R.drawable.user57, R.drawable.user58, R.drawable.user59,
            R.drawable.user60, R.drawable.user61, R.drawable.user62, R.drawable.user63, R.drawable.user64,
            R.drawable.user65, R.drawable.user66, R.drawable.user67, R.drawable.user68, R.drawable.user69,
            R.drawable.user70, R.drawable.user71, R.drawable.user72, R.drawable.user73, R.drawable.user74,
            R.drawable.user75, R.drawable.user76, R.drawable.user77, R.drawable.user78, R.drawable.user79,
            R.drawable.user80, R.drawable.user81, R.drawable.user82, R.drawable.user83, R.drawable.user84,
            R.drawable.user85, R.drawable.user86, R.drawable.user87, R.drawable.user88, R.drawable.user89,
            R.drawable.user90, R.drawable.user91, R.drawable.user92, R.drawable.user93, R.drawable.user94,
            R.drawable.user95, R.drawable.user96, R.drawable.user97, R.drawable.user98, R.drawable.user99,
            R.drawable.user100, R.drawable.user101, R.drawable.user102, R.drawable.user103, R.drawable.user104,
            R.drawable.user105, R.drawable.user106, R.drawable.user107, R.drawable.user108, R.drawable.user109,
            R.drawable.user110, R.drawable.user111, R.drawable.user112, R.drawable.user113, R.drawable.user114,
            R.drawable.user115, R.drawable.user116, R.drawable.user117, R.drawable.user118, R.drawable.user118};

    /**
     * Opens the crop screen on tempPhotoFile's path with scaling and a 6:6 (square) aspect, using
     * request code 3; onActivityResult reads the "image-path" extra back from its result. If
     * tempPhotoFile is null, getPath throws, the catch prints the trace and no crop starts.
     */
    private void startCrop() {
        try {
            Intent intent = new Intent(this.getApplicationContext(), CropImage.class);
            intent.putExtra("image-path", this.tempPhotoFile.getPath());
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 6);
            intent.putExtra("aspectY", 6);
            startActivityForResult(intent, 3);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Only these three views are wired here; initViews wires the edit-name link and the save
     * button. onClick has no branch for avatarImage, so tapping it just plays the click sound and
     * resets the debounce time.
     */
    private void setClickListeners() {
        this.avatarImage.setOnClickListener(this);
        this.changeAvatarButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
    }

    /**
     * Stores the trimmed name only when it is non-empty and differs from the saved one, then sends
     * 7898 to Dashboard. For example, "  Ann " with "Ann" already stored trims to "Ann", so
     * nothing is saved or sent. In every case the screen goes back to display mode and shows the
     * stored name, so blank input quietly restores the old name.
     */
    private void saveName() {
        this.editedName = this.nameEditText.getText().toString();
        String trimmed = this.editedName.trim();
        if (trimmed.length() > 0 && !trimmed.equals(Preference.getPlayerName())) {
            Preference.setPlayerName(trimmed);
            // Dashboard's handler can be null when that screen is not alive; the message is
            // skipped in that case.
            Handler mainHandler = Dashboard.mainHandler;
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(7898);
            }
        }
        this.nameEditText.setVisibility(View.GONE);
        this.usernameView.setVisibility(View.VISIBLE);
        this.saveNameButton.setVisibility(View.INVISIBLE);
        this.usernameView.setText(Preference.getPlayerName());
        this.editNameLink.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. A 2500-byte image is written as
     * 1024, 1024 and then 452 bytes. Neither stream is closed here; the caller closes both.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int bytesRead = input.read(buffer);
            if (bytesRead == -1) {
                return;
            }
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Must run after setContentView, so findViewById finds the layout, and after
     * openedFromProfileFlag is read, because the visibility of the edit and change-avatar controls
     * depends on it.
     */
    private void initViews() {
        this.youHaveView = findViewById(R.id.youhave);
        this.youHaveView.setTypeface(this.styleHelper.typeface);
        this.titleView = findViewById(R.id.title);
        this.titleView.setTypeface(this.styleHelper.typeface);
        this.saveNameButton = findViewById(R.id.profilechangename);
        this.editNameLink = findViewById(R.id.tveditname);
        this.editNameLink.setOnClickListener(this);
        this.nameEditText = findViewById(R.id.editnametxt);
        // Puts the caret after any text already in the field.
        this.nameEditText.setSelection(this.nameEditText.getText().length());
        this.nameEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Profile.this.nameEditText.setSelection(Profile.this.nameEditText.getText().length());
            }
        });
        // Moves the caret to the end both before and after every change, so typed characters
        // always go at the end of the name and the user cannot edit the middle.
        this.nameEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                Profile.this.nameEditText.setSelection(Profile.this.nameEditText.getText().length());
            }

            public void afterTextChanged(Editable s) {
                Profile.this.nameEditText.setSelection(Profile.this.nameEditText.getText().length());
            }
        });
        this.saveNameButton.setOnClickListener(this);
        this.nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returning false even after a save leaves the event unconsumed, so the editor's own
            // handling of the action still runs. IME actions arrive with a null event, which is
            // why both the key code and the action id are checked.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Save on the Enter key or the "done" IME action
                if ((event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) && actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                Profile.this.saveName();
                return false;
            }
        });
        // The save button stays hidden until the edit-name link switches the field into edit mode.
        this.saveNameButton.setVisibility(View.INVISIBLE);
        this.playerStatusView = findViewById(R.id.profileplayerstati);
        this.gameLostView = findViewById(R.id.gamelosttxt);
        this.gamePlayedView = findViewById(R.id.gameplayed);
        this.gameWonView = findViewById(R.id.gamewontxt);
        this.avatarImage = findViewById(R.id.profileavtarimage);
        this.changeAvatarButton = findViewById(R.id.changeavatarbtn);
        this.changeAvatarButton.setTypeface(this.styleHelper.typeface);
        this.editNameLink.setTypeface(this.styleHelper.typeface);
        if (this.openedFromProfileFlag) {
            this.changeAvatarButton.setVisibility(View.VISIBLE);
            this.editNameLink.setVisibility(View.VISIBLE);
        } else {
            this.changeAvatarButton.setVisibility(View.INVISIBLE);
            this.editNameLink.setVisibility(View.INVISIBLE);
        }
        this.closeButton = findViewById(R.id.closebtn);
        this.usernameView = findViewById(R.id.username);
        // Left blank here; refreshProfile, called later in onCreate, fills in the stored name.
        this.usernameView.setText("");
        this.usernameView.setTypeface(this.styleHelper.typeface);
        this.chipsView = findViewById(R.id.activityprofilechips);
        try {
            // Wins are the sum of the three quest-knock counters, and losses are games played
            // minus wins, computed as a long. With 20 played and counters of 5, 3 and 2, the
            // screen shows 10 won and 10 lost.
            int totalWins = (Preference.getQuestKnock() + Preference.getQuestKnock3Player()) + Preference.getQuestKnock4Player();
            long gamesLost = Preference.getGamesPlayed() - ((long) totalWins);
            this.gamePlayedView.setText(buildColoredText("Games Played : " + Preference.getGamesPlayed()));
            this.gameWonView.setText(buildColoredText("Games Won : " + totalWins));
            this.gameLostView.setText(buildColoredText("Game Lost : " + gamesLost));
        } catch (Exception e) {
            e.printStackTrace();
        }


        applyTypeface();
    }


    // Colors the part after the colon white
    private Spannable buildColoredText(String fullText) {
        // Colors everything after the first colon white. In "Games Won : 7" the colon is at index
        // 10, so the span runs from 11 to 13 and covers " 7". With no colon, indexOf gives -1, the
        // span starts at 0 and the whole string turns white.
        Spannable textToSpan = new SpannableString(fullText);

        int colonIdx = fullText.indexOf(":");
        int endIdx = fullText.length();
        textToSpan.setSpan(new ForegroundColorSpan(Color.WHITE), colonIdx + 1, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return textToSpan;
    }

    // Makes the dialog keep the activity's system UI visibility without taking focus while doing so
    private void copySystemUiFlags(Dialog dialog) {
        // Must be called before show(). Clearing the flag again at the end lets the shown dialog
        // take focus and key input as usual.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Created from onCreate on the main thread, so the callback runs on the UI thread and may
     * touch views. Returning false marks each message as unhandled by the callback, which lets
     * Handler.handleMessage run as well.
     */
    private void initHandler() {
        updateHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // selectedFlags holds ten flags from the start, and arg1 must index one of them.
                // The ten are cleared and only the chosen one is marked true.
                if (msg.what == 10) {
                    int myIndex = msg.arg1;
                    for (int i = 0; i < 10; i++) {
                        Profile.this.selectedFlags.set(i, Boolean.valueOf(false));
                    }
                    Profile.this.selectedFlags.set(myIndex, Boolean.valueOf(true));
                }
                if (msg.what == 1063) {
                    // A chip count of zero or less blanks the label instead of showing a number,
                    // the same rule refreshProfile uses.
                    long playerChips = Preference.getChips();
                    if (playerChips > 0) {
                        Profile.this.chipsView.setText(Profile.this.styleHelper.numberFormat.format(Preference.getChips()));
                    } else {
                        Profile.this.chipsView.setText("");
                    }
                }
                return false;
            }
        });
    }

    /**
     * photoDialog is shared with the permission dialog, so any previous dialog is dismissed and
     * dropped before a new one is built. The dialog is not cancelable, so only the close button or
     * one of the two choices dismisses it.
     */
    private void showPhotoDialog() {
        if (this.photoDialog != null) {
            if (this.photoDialog.isShowing()) {
                this.photoDialog.dismiss();
            }
            this.photoDialog = null;
        }
        this.photoDialog = new Dialog(this, R.style.Theme_Transparent);
        // The feature must be requested before setContentView, or the window rejects it.
        this.photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.photoDialog.setContentView(R.layout.dialog);
        this.photoDialog.setCancelable(false);
        ImageView closeBtn = this.photoDialog.findViewById(R.id.close);
        closeBtn.setVisibility(View.VISIBLE);
        TextView titleTextView = this.photoDialog.findViewById(R.id.tvtitle);
        titleTextView.setTypeface(this.styleHelper.typeface);
        titleTextView.setText("Profile Pic");
        TextView messageTextView = this.photoDialog.findViewById(R.id.tvmessage);
        messageTextView.setTypeface(this.styleHelper.typeface);
        Button galleryButton = this.photoDialog.findViewById(R.id.button1);
        galleryButton.setTypeface(this.styleHelper.typeface);
        galleryButton.setText("Gallery");
        Button cameraButton = this.photoDialog.findViewById(R.id.button2);
        cameraButton.setTypeface(this.styleHelper.typeface);
        cameraButton.setBackgroundResource(R.drawable.yesbtn);
        cameraButton.setText("Camera");
        messageTextView.setText("Select your profile picture");
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManager.playButtonClick();
                Profile.this.photoDialog.dismiss();
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManager.playButtonClick();
                try {
                    // Opens a chooser for any image type with request code 1. The dialog is
                    // dismissed only when the launch succeeds; if it throws, the dialog stays open
                    // and the error is logged.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    Profile.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                    Profile.this.photoDialog.dismiss();
                } catch (Exception e) {
                    AppLog.logPlain("btnGalleryClick" + e);
                    e.printStackTrace();
                }
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManager.playButtonClick();
                // Asks the camera to write straight into tempPhotoFile: below API 21 through a
                // file Uri, otherwise through a FileProvider content Uri whose authority has to
                // match the provider declared in the manifest. When external storage is not
                // mounted, the output Uri stays null. A missing camera app is caught, and the
                // dialog then stays open.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    Uri outputUri = null;
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        if (Build.VERSION.SDK_INT < 21) {
                            outputUri = Uri.fromFile(Profile.this.tempPhotoFile);
                        } else {
                            outputUri = FileProvider.getUriForFile(Profile.this, "com.selnozo.rummy.provider", Profile.this.tempPhotoFile);
                        }
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    cameraIntent.putExtra("return-data", true);
                    // Request code 4 leads onActivityResult straight to cropping tempPhotoFile,
                    // because the camera has already written the image there.
                    Profile.this.startActivityForResult(cameraIntent, 4);
                    Profile.this.photoDialog.dismiss();
                } catch (ActivityNotFoundException e) {

                    e.printStackTrace();
                }
            }
        });
        // Showing a dialog while the activity is finishing would fail for lack of a valid window,
        // so the dialog is neither prepared nor shown in that case.
        if (!isFinishing()) {
            copySystemUiFlags(this.photoDialog);
            this.photoDialog.show();
        }

    }

    /**
     * The flag 0 requests the keyboard without any extra show options.
     */
    private void showKeyboard(Activity activity, EditText view) {
        // When the input method service is unavailable, no keyboard is shown and nothing fails.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Reuses the same dialog layout and the same photoDialog field as the photo chooser, with the
     * second button hidden and a single Allow button.
     */
    private void showPermissionDialog() {
        if (this.photoDialog != null) {
            if (this.photoDialog.isShowing()) {
                this.photoDialog.dismiss();
            }
            this.photoDialog = null;
        }
        this.photoDialog = new Dialog(this, R.style.Theme_Transparent);
        this.photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.photoDialog.setContentView(R.layout.dialog);
        this.photoDialog.setCancelable(false);
        TextView titleTextView = this.photoDialog.findViewById(R.id.tvtitle);
        titleTextView.setTypeface(this.styleHelper.typeface);
        titleTextView.setText("Give Permission");
        ImageView closeBtn = this.photoDialog.findViewById(R.id.close);
        TextView messageTextView = this.photoDialog.findViewById(R.id.tvmessage);
        messageTextView.setTypeface(this.styleHelper.typeface);
        Button permissionButton = this.photoDialog.findViewById(R.id.button1);
        permissionButton.setTypeface(this.styleHelper.typeface);
        permissionButton.setText("Allow");
        this.photoDialog.findViewById(R.id.button2).setVisibility(View.GONE);
        messageTextView.setText("Please Allow Permission To \n Change Profile Image...");
        closeBtn.setVisibility(View.VISIBLE);
        permissionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes at once; the outcome of the permission request arrives later
                // through the listener in requestStoragePermissions.
                Profile.this.requestStoragePermissions();
                SoundManager.playButtonClick();
                Profile.this.photoDialog.dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManager.playButtonClick();
                Profile.this.photoDialog.dismiss();
            }
        });
        if (!isFinishing()) {
            copySystemUiFlags(this.photoDialog);
        }
        this.photoDialog.show();
    }

    /**
     * Opens this app's system details page with request code 101; onActivityResult sends that code
     * to its default branch, which does nothing.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 101);
    }

    /**
     * Asks for both storage permissions through the Dexter library. If all are granted, the photo
     * dialog opens; if any is permanently denied, the settings prompt appears. The two checks are
     * independent, so an ordinary denial shows nothing. A rationale request simply continues
     * without explanation, onSameThread delivers the callbacks on the calling thread, and a
     * request error shows a toast.
     */
    private void requestStoragePermissions() {
        Dexter.withActivity(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    Profile.this.showPhotoDialog();
                }
                if (report.isAnyPermissionPermanentlyDenied()) {
                    Profile.this.showPermissionDeniedDialog();
                }
            }

            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            public void onError(DexterError error) {
                Toast.makeText(Profile.this.getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        }).onSameThread().check();
    }

    /**
     * Applies the shared typeface to the name, status, chip and statistic views; other labels get
     * it directly in initViews.
     */
    private void applyTypeface() {
        this.nameEditText.setTypeface(this.styleHelper.typeface);
        this.playerStatusView.setTypeface(this.styleHelper.typeface);
        this.usernameView.setTypeface(this.styleHelper.typeface);
        this.chipsView.setTypeface(this.styleHelper.typeface);
        this.gamePlayedView.setTypeface(this.styleHelper.typeface);
        this.gameWonView.setTypeface(this.styleHelper.typeface);
        this.gameLostView.setTypeface(this.styleHelper.typeface);
    }

    /**
     * Built with the standard AlertDialog; the positive button closes it and opens this app's
     * settings page, and the negative button only closes it.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Profile.this.openAppSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Clears the static handler as soon as the screen finishes, so posts from other screens stop
     * reaching this instance even before onDestroy.
     */
    public void finish() {
        super.finish();
        updateHandler = null;
    }

    // 1: gallery pick, 2 and 4: camera capture, 3: cropped image
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled or failed picks, captures and crops do nothing.
        if (resultCode == RESULT_OK) {
            String path;
            switch (requestCode) {
                case 1:
                    try {
                        // Copies the picked content into tempPhotoFile so the crop screen can work
                        // from a plain file path. A null result intent, an unreadable Uri or a
                        // missing temp file throws; the catch prints it and no crop starts.
                        InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(this.tempPhotoFile);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        startCrop();
                        return;
                    } catch (Exception e) {

                        e.printStackTrace();
                        return;
                    }
                case 2:
                case 4:
                    try {
                        startCrop();
                        return;
                    } catch (Exception e) {

                        e.printStackTrace();
                        return;
                    }
                case 3:
                    try {
                        // A non-null crop path becomes the custom avatar: it is stored together
                        // with avatar index -1, Dashboard is sent 6789 when its handler exists,
                        // and the image is loaded from the stored path. A null path changes
                        // nothing.
                        path = imageReturnedIntent.getStringExtra("image-path");
                        if (path != null) {
                            Preference.setPickPath(path);
                            Preference.setAvatarIndex(-1);
                            Handler mainHandler = Dashboard.mainHandler;
                            if (mainHandler != null) {
                                mainHandler.sendEmptyMessage(6789);
                            }
                            this.avatarImage.setImageDrawable(Drawable.createFromPath(Preference.getPickPath()));
                            return;
                        }
                        return;
                    } catch (Exception e) {

                        e.printStackTrace();
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Behaves the same as the close button, including the slide-out transition.
     */
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.closefromright);
    }

    /**
     * Accepts a click only when at least 1000 ms have passed since the last accepted one. Clicks
     * at 5000 and 5600 ms keep only the first, and a click at 6100 ms is accepted.
     */
    public void onClick(View view) {
        // Ignore clicks that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - this.lastClickTime >= 1000) {
            this.lastClickTime = SystemClock.elapsedRealtime();
            SoundManager.playButtonClick();
            if (view == this.closeButton) {
                this.closeButton.startAnimation(this.clickAnimation);
                finish();
                overridePendingTransition(R.anim.none, R.anim.closefromright);
            }
            if (view == this.changeAvatarButton) {
                this.changeAvatarButton.startAnimation(this.clickAnimation);
                // Both storage permissions must be granted before the chooser opens; otherwise the
                // explanation dialog is shown first.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showPhotoDialog();
                } else {
                    showPermissionDialog();
                }
            } else if (view == this.editNameLink) {
                // Switches to edit mode with the stored name prefilled. The keyboard is requested
                // 100 ms after requestFocus so that the field already holds focus when the request
                // arrives.
                this.editNameLink.setVisibility(View.INVISIBLE);
                this.saveNameButton.setVisibility(View.VISIBLE);
                this.nameEditText.setVisibility(View.VISIBLE);
                this.nameEditText.setText(Preference.getPlayerName());
                this.usernameView.setVisibility(View.INVISIBLE);
                this.nameEditText.requestFocus();
                this.nameEditText.postDelayed(new Runnable() {
                    public void run() {
                        Profile.this.showKeyboard(Profile.this, Profile.this.nameEditText);
                    }
                }, 100);
            } else if (view == this.saveNameButton) {
                saveName();
            }
        }
    }

    /**
     * The order matters: the layout is set before views are looked up, the "openfrom" flag is read
     * before initViews uses it, and refreshProfile runs only once the views it fills exist.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        this.clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonclick);
        this.openedFromProfileFlag = getIntent().getBooleanExtra("openfrom", false);
        initViews();
        setClickListeners();
        initHandler();
        refreshProfile();
        try {
            // Uses the external storage root when it is mounted and the app's internal files
            // directory otherwise; the same file name is used in both places.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                this.tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
            } else {
                this.tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the static handler and dismisses any open dialog so no window outlives the activity.
     * It then removes the view backgrounds, and a view that failed to load is caught instead of
     * crashing.
     */
    protected void onDestroy() {
        super.onDestroy();
        updateHandler = null;
        if (this.photoDialog != null) {
            if (this.photoDialog.isShowing()) {
                this.photoDialog.dismiss();
            }
            this.photoDialog = null;
        }
        try {
            this.closeButton.setBackgroundResource(0);
            this.avatarImage.setBackgroundResource(0);
            this.changeAvatarButton.setBackgroundResource(0);
            this.saveNameButton.setBackgroundResource(0);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles only request code 1001 and looks at just the first result; if that one is granted,
     * the photo dialog opens.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.logPlain("reqest code " + requestCode);
        if (requestCode == 1001) {
            AppLog.logPlain("vome to take permission: check permission call");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPhotoDialog();
            }
        }
    }

    /**
     * The style helper is a shared singleton, so on each resume its context and activity are
     * pointed back at this screen.
     */
    protected void onResume() {
        super.onResume();
        this.styleHelper.context = this;
        this.styleHelper.activity = this;
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Chooses the avatar in order. A non-empty stored path whose file exists is loaded from disk.
     * A non-empty path whose file is missing is cleared and the default picture shown. An empty
     * path falls back to the drawable resource that Preference.getAvatarImage returns.
     */
    protected void refreshProfile() {
        this.usernameView.setText("" + Preference.getPlayerName());
        if (Preference.getChips() > 0) {
            this.chipsView.setText(this.styleHelper.numberFormat.format(Preference.getChips()));
        } else {
            this.chipsView.setText("");
        }
        if (Preference.getPickPath().length() > 0) {
            try {
                if (new File(Preference.getPickPath()).exists()) {
                    try {
                        this.avatarImage.setImageDrawable(Drawable.createFromPath(Preference.getPickPath()));
                        return;
                    } catch (Exception e) {

                        e.printStackTrace();
                        return;
                    }
                }
                // Clearing the stale path means later refreshes go straight to the built-in avatar
                // without checking the file again.
                Preference.setPickPath("");
                this.avatarImage.setImageResource(R.drawable.defaultprofilepic);
                return;
            } catch (Exception e2) {
                // If checking the file throws, the default picture is shown but the stored path is
                // kept, so the next refresh tries it again.
                this.avatarImage.setImageResource(R.drawable.defaultprofilepic);
                return;
            }
        }
        this.avatarImage.setImageResource(Preference.getAvatarImage());
    }
}
