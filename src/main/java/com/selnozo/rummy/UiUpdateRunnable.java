/*
 * Runs on the UI thread after UiPostRunnable submits it, and passes that runnable's stored value
 * to activity.applyUpdate.
 */
package com.selnozo.rummy;

class UiUpdateRunnable implements Runnable {
    final UiPostRunnable tick;

    UiUpdateRunnable(UiPostRunnable tick) {
        this.tick = tick;
    }
    @Override
                                        public void run() {
                                            tick.activity.applyUpdate(tick.value);
                                        }
}
