package com.selnozo.rummy;

/**
 * Runs on the UI thread and applies the value carried by UiPostRunnable.
 */
class UiUpdateRunnable implements Runnable {
    final UiPostRunnable s;

    UiUpdateRunnable(UiPostRunnable s) {
        this.s = s;
    }
    @Override
                                        public void run() {
                                            s.activity.applyUpdate(s.value);
                                        }
}
