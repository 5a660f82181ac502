package com.selnozo.rummy;

/**
 * Hides the notice with INVISIBLE (4); the view keeps its layout space.
 */
class HideNoticeDelayedRunnable implements Runnable {
    final MessageHandler handler;

    HideNoticeDelayedRunnable(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.declareMessageText.setVisibility(4);
    }
}
