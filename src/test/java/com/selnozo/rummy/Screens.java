/*
 * Gives the screen tests shared helpers. They drive the Robolectric main looper as the device
 * clock, launch activities through their lifecycle, send taps through the window, and read started
 * intents, dialogs and network state.
 */
package com.selnozo.rummy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the screen tests share: the clock, starting screens, and reading what they show. */
final class Screens {
    private Screens() {
    }

    /** Lets the device clock run, past the screens' one-second tap guards. */
    static void idle(long millis) {
        // This moves the paused main looper's clock forward and runs what was posted up to then;
        // it does not sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible before
        // the clock moves.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(1100);
        return controller.get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Dashboard binds its table buttons once its background load ends. */
    static Dashboard startDashboard() throws InterruptedException {
        Dashboard dashboard = start(Dashboard.class);
        // The loop runs up to 100 rounds of 20 ms real sleep, for the loader thread, and 10 ms of
        // device time, for what it posts back. After that the Dashboard is returned even if still
        // unbound.
        for (int i = 0; i < 100 && !dashboard.findViewById(R.id.twoplayerbtn).hasOnClickListeners(); i++) {
            Thread.sleep(20);
            idle(10);
        }
        return dashboard;
    }

    /** A finger's tap on the view's centre, sent through its window as a user's touch is. */
    static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Down and up share one down time, with the up 50 ms later, making a single short tap. The
        // idle after it runs the click the view posts on release.
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    static Intent nextStarted() {
        // Each call takes the oldest unread started intent off the queue, or null if there is
        // none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, asking ConnectivityManager for the active network gives
        // null.
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
