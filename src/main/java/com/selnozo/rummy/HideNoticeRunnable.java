package com.selnozo.rummy;

/**
 * Hides the notice with INVISIBLE (4), so its layout space stays reserved.
 */
class HideNoticeRunnable implements Runnable {
    final MessageHandler handler;

    HideNoticeRunnable(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.declareMessageText.setVisibility(4);
    }
}
