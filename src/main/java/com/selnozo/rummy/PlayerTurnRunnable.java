/*
 * Holds a seat index and, when run, posts a PlayerTurnUiRunnable onto the activity's UI thread.
 */
package com.selnozo.rummy;

class PlayerTurnRunnable implements Runnable {
    final MessageHandler handler;
    final int seat;

    PlayerTurnRunnable(MessageHandler handler, int seatIndex) {
        this.handler = handler;
        seat = seatIndex;
    }

    @Override
    public void run() {
        handler.activity.runOnUiThread(new PlayerTurnUiRunnable(this));
    }
}
