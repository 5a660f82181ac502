/*
 * Reads the player count and the seat captured in its PlayerTurnRunnable, then calls passTurn or
 * passTurnThreePlayers on the activity with the seat that comes next. Player counts other than 2,
 * 3 or 4 cause no call.
 */
package com.selnozo.rummy;

/** Hands the turn to the seat that follows the given one, depending on the player count. */
class PlayerTurnUiRunnable implements Runnable {
    final PlayerTurnRunnable turnRunnable;

    PlayerTurnUiRunnable(PlayerTurnRunnable turnRunnable) {
        this.turnRunnable = turnRunnable;
    }

    @Override
    public void run() {
        PlayerTurnRunnable turn = turnRunnable;
        Playing playing = turn.handler.activity;
        int i = playing.playerCount;
        // With two players, only a turn at the own seat is passed, and it goes to the fourth seat;
        // any other seat makes no call.
        if (i == 2) {
            if (turn.seat == playing.mySeat) {
                Playing game = turnRunnable.handler.activity;
                game.passTurn(game.fourthSeat);
            }
        } else if (i == 3) {
            if (turn.seat == playing.secondSeat) {
                Playing game = turnRunnable.handler.activity;
                game.passTurnThreePlayers(game.fourthSeat);
            } else {
                PlayerTurnRunnable turn2 = turnRunnable;
                if (turn2.seat == turn2.handler.activity.fourthSeat) {
                    Playing game = turnRunnable.handler.activity;
                    game.passTurnThreePlayers(game.secondSeat);
                }
            }
        } else if (i == 4) {
            if (turn.seat == playing.secondSeat) {
                Playing game = turnRunnable.handler.activity;
                game.passTurn(game.thirdSeat);
            } else {
                PlayerTurnRunnable turn2 = turnRunnable;
                if (turn2.seat == turn2.handler.activity.thirdSeat) {
                    Playing game = turnRunnable.handler.activity;
                    game.passTurn(game.fourthSeat);
                } else {
                    PlayerTurnRunnable turn3 = turnRunnable;
                    if (turn3.seat == turn3.handler.activity.fourthSeat) {
                        Playing game = turnRunnable.handler.activity;
                        game.passTurn(game.secondSeat);
                    }
                }
            }
        }
    }
}
