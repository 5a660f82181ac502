package com.selnozo.rummy;

import android.view.View;
/**
 * Hides the status text with INVISIBLE rather than GONE, so the layout stays fixed.
 */
class HideStatusTextRunnable implements Runnable {
    final MessageHandler handler;

    HideStatusTextRunnable(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.statusText.setVisibility(View.INVISIBLE);
    }
}
