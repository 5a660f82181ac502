/*
 * Keeps one app-wide instance that builds, shows and dismisses a shared two-button dialog with a
 * tap animation and click sound. showDialog replaces any dialog held in the dialog field and fills
 * in its texts. It wires each button to play the sound, run animateClick and pass that field to
 * dismissSafely, then hands the dialog to showSafely. showSafely and dismissSafely both find the
 * activity behind the dialog's context and act only while it is usable, printing exceptions
 * instead of throwing them.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnozo.rummy.R;
import com.selnozo.rummy.SoundManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public  class DialogManager {
    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static DialogManager instance;
    /**
     * Holds the dialog showDialog built last. The button listeners read this field when clicked,
     * so they dismiss whatever dialog it holds at that moment.
     */
    public Dialog dialog;
    public String afterAdAction = "";
    private AnimationSet animationSet;
    /**
     * Groups digits in threes with the default locale's separator, e.g. 1234567 becomes 1,234,567
     * in an English locale.
     */
    private static NumberFormat numberFormat = new DecimalFormat("###,###,###,###,###,###,###,###,###,###,###,###,###");
    public FirebaseAnalytics analytics;
    public int counter = 0;
    public int count = 0;
    public String idColumn = "_id";
    public int designWidth = 720;
    public int designHeight = 1280;
    public String text = "";

    private DialogManager() {
    }

    /**
     * Does nothing for a null or hidden dialog. If the context is not a ContextWrapper whose base
     * is an Activity, the cast throws, the outer catch prints it and nothing is dismissed.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            Context context = dialog.getContext();
            Activity activity = (Activity) ((ContextWrapper) context).getBaseContext();
            // Both branches dismiss while the activity is not finishing. The second covers an
            // activity that is destroyed but not finishing, or a dialog that stopped showing after
            // the first check.
            if (!activity.isFinishing() && !((Activity) ((ContextWrapper) context).getBaseContext()).isDestroyed()
                    && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!activity.isFinishing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Shows the shared dialog. The two labels are for the buttons, and showClose decides
     * whether the close icon is shown. secondLabel must not be null.
     */
    public void showDialog(Activity activity, String title, String message, String firstLabel, String secondLabel, boolean showClose) {
        // Cancels and drops any dialog from an earlier call, so at most one dialog from this class
        // is open.
        Dialog dialog = this.dialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                this.dialog.cancel();
            }
            this.dialog = null;
        }
        this.dialog = new Dialog(activity, R.style.Theme_Transparent);
        // Window features must be requested before setContentView, so this order is required.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog);
        // Not cancelable, so the back key and taps outside leave it open and only its buttons
        // close it.
        this.dialog.setCancelable(false);
        if (this.dialog.getWindow() != null) {
            this.dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        // The static click sound plays only when this lookup returned a non-null object.
        final SoundManager soundManager = SoundManager.getInstance(activity);
        TextView titleText = this.dialog.findViewById(R.id.tvtitle);
        TextView messageText = this.dialog.findViewById(R.id.tvmessage);
        Button firstButton = this.dialog.findViewById(R.id.button1);
        Button secondButton = this.dialog.findViewById(R.id.button2);
        ImageView closeBtn = this.dialog.findViewById(R.id.close);

        titleText.setText(title);
        messageText.setText(message);
        firstButton.setText(firstLabel);
        secondButton.setText(secondLabel);
        // This only ever turns the close icon on. When showClose is false, the icon keeps the
        // layout's own visibility.
        if (showClose)
            closeBtn.setVisibility(View.VISIBLE);
        // The comparison is case-sensitive, so a label of winner in lower case still shows the
        // button.
        if (secondLabel.equals("") || secondLabel.equals("Winner"))
            secondButton.setVisibility(View.GONE);
        else
            secondButton.setVisibility(View.VISIBLE);

        // No button runs a caller-supplied action; each one only closes the dialog, so the labels
        // are just text.
        firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (soundManager != null)
                    SoundManager.playButtonClick();
                animateClick(v);
                dismissSafely(DialogManager.this.dialog);
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (soundManager != null)
                    SoundManager.playButtonClick();
                animateClick(v);
                dismissSafely(DialogManager.this.dialog);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundManager != null)
                    SoundManager.playButtonClick();
                animateClick(view);
                dismissSafely(DialogManager.this.dialog);

            }
        });

        // If the dialog's activity is finishing or destroyed, the new dialog stays in the field
        // without being shown.
        showSafely(activity, this.dialog);
    }

    /**
     * Returns without showing when the dialog's own activity is finishing or destroyed, or the
     * dialog is already visible. The activity parameter only supplies the system UI flags to copy.
     * A dialog with no window is never shown.
     */
    public void showSafely(Activity activity, Dialog dialog) {
        try {
            Context context = dialog.getContext();
            Activity activity2 = (Activity) ((ContextWrapper) context).getBaseContext();
            if (activity2.isFinishing() || ((Activity) ((ContextWrapper) context).getBaseContext()).isDestroyed() || dialog.isShowing()) {
                return;
            }
            try {
                if (dialog.getWindow() != null) {
                    // While not focusable, the dialog copies the activity's system UI
                    // visibility so it keeps the same fullscreen state. The flag is cleared again
                    // after show, so showing does not bring the system bars back.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                    dialog.show();
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void animateClick(View view) {
        if (this.animationSet == null) {
            // Passing false lets each child animation keep its own interpolator instead of sharing
            // the set's.
            this.animationSet = new AnimationSet(false);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
            // A pivot of 0.5f relative to the view itself is the view's centre.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.animationSet.addAnimation(alphaAnimation);
            this.animationSet.addAnimation(scaleAnimation);
        }
        // With fill-after off, the view returns to full size and opacity when the animation ends
        // instead of staying faded and shrunk.
        this.animationSet.setFillAfter(false);
        view.startAnimation(this.animationSet);
    }
}
