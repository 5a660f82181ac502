/*
 * Holds a long value and, whichever thread runs it, hands that value to the activity's UI thread
 * by wrapping it in a UiUpdateRunnable.
 */
package com.selnozo.rummy;

class UiPostRunnable implements Runnable {
    final Playing activity;
    final long value;

    UiPostRunnable(Playing activity, long value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new UiUpdateRunnable(this));
    }

}
