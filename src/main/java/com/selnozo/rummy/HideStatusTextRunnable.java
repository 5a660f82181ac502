package com.selnozo.rummy;

/**
 * Hides the status text with INVISIBLE (4) rather than GONE, so the layout stays fixed.
 */
class HideStatusTextRunnable implements Runnable {
    final MessageHandler handler;

    HideStatusTextRunnable(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.statusText.setVisibility(4);
    }
}
