package com.selnozo.rummy;

import android.view.View;
/**
 * Hides the notice with INVISIBLE; the view keeps its layout space.
 */
class HideNoticeDelayedRunnable implements Runnable {
    final MessageHandler handler;

    HideNoticeDelayedRunnable(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.declareMessageText.setVisibility(View.INVISIBLE);
    }
}
