package com.selnozo.rummy;

import android.view.View;
/**
 * Hides the notice with INVISIBLE, so its layout space stays reserved.
 */
class HideNoticeRunnable implements Runnable {
    final MessageHandler handler;

    HideNoticeRunnable(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.declareMessageText.setVisibility(View.INVISIBLE);
    }
}
