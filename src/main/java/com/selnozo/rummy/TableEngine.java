/*
 * Runs a whole deal of Indian Rummy on the device. The constructor seats the player at seat 0 and
 * computer players from the leaderboard, newRound shuffles and deals, dealDone starts play, and
 * each turn goes draw, then discard or declare. The deal ends in finishRound after a valid
 * declaration or when one seat is left. Computer moves are posted in MOVE_DELAY steps on a
 * main-looper Handler, and removeCallbacksAndMessages cancels the pending ones whenever the deal
 * changes course. Every event goes to Playing.uiHandler. draw, discard, declare and drop check
 * phase, the turn seat and drawn, and return false when called out of order.
 */
package com.selnozo.rummy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import app.ui.GameHelper;
import app.ui.PrefKeys;
import utils.Preference;

/**
 * The local card table: shuffles and deals, keeps every hand, plays the computer players and applies
 * the rules, and reports each event to Playing.uiHandler as the JSON messages MessageHandler decodes:
 * 1063 amount, 1084 deal, 502 open card, 1012 turn or draw, 1086 declare-ready, 1085 discard,
 * 8584 turn end, 996 drop, 20076 wrong declaration, 998 valid declaration, 30108 winner's chips,
 * 147877 player's wallet, 20075 result.
 */
class TableEngine {
    /** Shuffles every deal; a test sets a seeded one. */
    static Random random = new Random();
    static final int TURN_SECONDS = 30;
    /** Time the other players have to group their cards after a valid declaration. */
    static final int SHOW_SECONDS = 5;
    /**
     * Milliseconds between scheduled computer steps. A turn handover waits half of this.
     */
    static final int MOVE_DELAY = 900;

    static final int IDLE = 0, DEALING = 1, PLAYING = 2, SHOW = 3, OVER = 4;
    /**
     * Only ACTIVE seats take turns or count toward the last seat playing.
     */
    static final int ACTIVE = 0, DROPPED = 1, WRONG = 2;

    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The player always sits at seat 0, and computers fill the other seats listed in order.
     */
    final int mySeat = 0;
    /** Seated seats in deal and turn order. */
    final int[] order;
    final String[] names = new String[4];
    final String[] avatars = new String[4];
    final long[] chips = new long[4];
    final long pointValue;

    @SuppressWarnings("unchecked")
    final List<List<Card>>[] groups = new List[4];
    final int[] status = new int[4];
    /**
     * Fixed penalty of a dropped or wrong seat. pointsOf ignores it for active seats.
     */
    final int[] points = new int[4];
    /** Seats that have drawn at least once this deal: their drop costs 40. */
    final boolean[] drew = new boolean[4];
    List<Card> deck = new ArrayList<>();
    List<Card> open = new ArrayList<>();
    /**
     * deck.get(0) after the shuffle. pop takes from the end, so it is drawn last.
     */
    Card hukum;
    RummyRules rules;
    int phase = IDLE;
    /**
     * Counts deals so that the first turn moves one seat along each time.
     */
    int round;
    /**
     * -1 while nobody holds the turn, which passTurn requires.
     */
    int turnSeat = -1;
    boolean drawn;
    /** The card this turn drew; a computer keeps one taken from the open pile. */
    Card lastDrawn;
    boolean drawnFromPile;
    int winner = -1;
    /** The player's chips for this deal have moved. */
    boolean settled;

    TableEngine(int players, long pointValue, List<?> leaderboard, String myName, String myAvatar) {
        this.pointValue = pointValue;
        // Two players sit at 0 and 3, and three at 0, 1 and 3.
        order = players == 2 ? new int[]{0, 3} : players == 3 ? new int[]{0, 1, 3} : new int[]{0, 1, 2, 3};
        names[mySeat] = myName;
        avatars[mySeat] = myAvatar;
        chips[mySeat] = Preference.getChips();
        // Computer players are distinct rows of the leaderboard.
        List<Object> rows = new ArrayList<>(leaderboard);
        Collections.shuffle(rows, random);
        GameHelper game = GameHelper.getInstance();
        List<Object> seated = new ArrayList<>();
        for (int i = 1; i < order.length; i++) {
            HashMap<?, ?> row = null;
            for (Object candidate : rows) {
                // The leaderboard may hold a row twice; each seat gets another player.
                if (!seated.contains(((HashMap<?, ?>) candidate).get(game.nameKey))) {
                    row = (HashMap<?, ?>) candidate;
                    break;
                }
            }
            if (row == null) {
                // Without leader.json the seats are only numbered.
                names[order[i]] = "Player " + (i + 1);
                avatars[order[i]] = "defaultprofilepic";
                // An unnamed seat starts with as many chips as the player.
                chips[order[i]] = chips[mySeat];
                continue;
            }
            seated.add(row.get(game.nameKey));
            names[order[i]] = String.valueOf(row.get(game.nameKey));
            avatars[order[i]] = String.valueOf(row.get(game.imageKey));
            chips[order[i]] = Long.parseLong(String.valueOf(row.get("chips")));
        }
    }

    /** Shuffles and deals 13 to each seat; the wild joker lies under the deck, one card opens the pile. */
    void newRound() {
        // Drops any computer move or turn left from the last deal.
        handler.removeCallbacksAndMessages(null);
        deck = new ArrayList<>();
        for (int id = 0; id < 108; id++) {
            deck.add(Card.of(id));
        }
        Collections.shuffle(deck, random);
        open = new ArrayList<>();
        hukum = deck.get(0);
        // A printed joker as the wild card makes aces wild.
        rules = new RummyRules(hukum.rank == 0 ? 1 : hukum.rank);
        for (int seat : order) {
            groups[seat] = new ArrayList<>();
            // One empty group per seat, so dealing can add to get(0).
            groups[seat].add(new ArrayList<>());
            status[seat] = ACTIVE;
            points[seat] = 0;
            drew[seat] = false;
        }
        // Cards go round the seats one at a time, 13 rounds, so each seat ends with 13.
        for (int i = 0; i < 13; i++) {
            for (int seat : order) {
                groups[seat].get(0).add(pop());
            }
        }
        open.add(pop());
        // Only the player's hand is laid out, while computers keep one flat group.
        groups[mySeat] = bySuit(groups[mySeat].get(0));
        phase = DEALING;
        turnSeat = -1;
        winner = -1;
        settled = false;
        chips[mySeat] = Preference.getChips();

        GameHelper.getInstance().lastPointValue = pointValue;
        send(1063, new JSONObject());
        JSONArray seats = new JSONArray();
        for (int seat : order) {
            seats.put(json(PrefKeys.siKey, seat, PrefKeys.unKey, names[seat], PrefKeys.avatarKey, avatars[seat], PrefKeys.chipsKey, chips[seat]));
        }
        // The deal message carries only the player's card ids, the hukum id and the seat list.
        send(1084, json(PrefKeys.siKey, mySeat, PrefKeys.cardKey, ids(RummyRules.flatten(groups[mySeat])), "hk", hukum.id, "seats", seats));
        sendOpenCard();
    }

    /** The deal animation has ended: the first turn goes round the table from deal to deal. */
    void dealDone() {
        if (phase != DEALING) {
            return;
        }
        phase = PLAYING;
        // round++ rotates the opener: with order {0, 1, 3}, deals open at seat 0, then 1, then 3,
        // then 0 again.
        startTurn(order[round++ % order.length]);
    }

    private void startTurn(int seat) {
        turnSeat = seat;
        drawn = false;
        lastDrawn = null;
        send(1012, json(PrefKeys.siKey, seat, "mv", "turn", PrefKeys.tKey, TURN_SECONDS));
        if (seat != mySeat) {
            // seat is captured, so the scheduled draw acts for this seat even if turnSeat changes,
            // and draw then rejects it.
            handler.postDelayed(() -> computerDraw(seat), MOVE_DELAY);
        }
    }

    private void computerDraw(int seat) {
        List<Card> hand = groups[seat].get(0);
        Card top = open.isEmpty() ? null : open.get(open.size() - 1);
        draw(seat, top != null && rules.wantsCard(hand, top));
        // The discard is always scheduled one delay after the draw attempt.
        handler.postDelayed(() -> computerDiscard(seat), MOVE_DELAY);
    }

    private void computerDiscard(int seat) {
        List<Card> hand = groups[seat].get(0);
        Card finish = rules.finishCard(hand);
        if (finish != null) {
            declare(seat, finish);
        } else {
            // A card just taken from the open pile is held back, so it is not thrown straight
            // back.
            discard(seat, rules.worstCard(hand, drawnFromPile ? lastDrawn : null));
        }
    }

    /** The seat on turn takes the deck's top card or the open card. */
    boolean draw(int seat, boolean fromPile) {
        // Each turn allows one draw, and the pile must have a card to take from it.
        if (phase != PLAYING || seat != turnSeat || drawn || fromPile && open.isEmpty()) {
            return false;
        }
        if (!fromPile && deck.isEmpty()) {
            // The open pile but its top card is shuffled into a new deck.
            Card top = open.remove(open.size() - 1);
            deck.addAll(open);
            Collections.shuffle(deck, random);
            open.clear();
            open.add(top);
        }
        Card card = fromPile ? open.remove(open.size() - 1) : pop();
        drawn = true;
        drew[seat] = true;
        drawnFromPile = fromPile;
        lastDrawn = card;
        // The player's drawn card sits in its own new group, so the player sees it apart, while a
        // computer's joins its flat hand.
        if (seat == mySeat) {
            List<Card> group = new ArrayList<>();
            group.add(card);
            groups[seat].add(group);
        } else {
            groups[seat].get(0).add(card);
        }
        // Only the open card and the player's own draw are shown.
        send(1012, json(PrefKeys.siKey, seat, "mv", fromPile ? "pile" : "deck", "cd", fromPile || seat == mySeat ? card.id : -1, "dc", deck.size()));
        if (fromPile) {
            sendOpenCard();
        }
        if (seat == mySeat) {
            // 1086 goes only to the player, who may now discard or declare.
            send(1086, json(PrefKeys.siKey, seat));
        }
        return true;
    }

    /** The seat on turn, holding 14 cards, lays one on the open pile; its turn ends. */
    boolean discard(int seat, Card card) {
        // The card must be in the seat's hand, so a failed remove rejects the discard and leaves
        // the turn unchanged.
        if (phase != PLAYING || seat != turnSeat || !drawn || !remove(seat, card)) {
            return false;
        }
        open.add(card);
        send(1085, json(PrefKeys.siKey, seat, "cd", card.id, "dc", deck.size()));
        endTurn(seat);
        return true;
    }

    private void endTurn(int seat) {
        turnSeat = -1;
        send(8584, json(PrefKeys.siKey, seat));
        if (phase == PLAYING) {
            // The next turn is scheduled only while PLAYING, so SHOW or OVER stops the turn chain.
            handler.postDelayed(() -> startTurn(next(seat)), MOVE_DELAY / 2);
        }
    }

    /** The next seat in turn order that is still playing. */
    private int next(int seat) {
        int index = 0;
        while (order[index] != seat) {
            index++;
        }
        // Wraps round the table. For example, with order {0, 1, 3}, seat 3 passes to 0. If nobody
        // else is active, the loop comes back to seat itself.
        for (int step = 1; step <= order.length; step++) {
            int candidate = order[(index + step) % order.length];
            if (status[candidate] == ACTIVE) {
                return candidate;
            }
        }
        return seat;
    }

    /** The turn goes to seat, if the deal is being played and nobody holds the turn. */
    void passTurn(int seat) {
        if (phase == PLAYING && turnSeat == -1 && status[seat] == ACTIVE) {
            // Pending scheduled turns are cancelled so only this seat starts.
            handler.removeCallbacksAndMessages(null);
            startTurn(seat);
        }
    }

    /**
     * The seat gives up the deal: 20 points before its first draw, 40 later. The player may drop at
     * the start of a turn; leaving the table drops at any time.
     */
    boolean drop(int seat, boolean leaving) {
        // && binds before ||: a turn drop needs the seat's turn before drawing, while leaving is
        // allowed in DEALING or PLAYING.
        boolean allowed = phase == PLAYING && seat == turnSeat && !drawn || leaving && (phase == PLAYING || phase == DEALING);
        if (!allowed || status[seat] != ACTIVE) {
            return false;
        }
        status[seat] = DROPPED;
        points[seat] = drew[seat] ? RummyRules.MIDDLE_DROP : RummyRules.FIRST_DROP;
        // dchip is the positive chip loss: 40 points at point value 5 gives 200.
        send(996, json(PrefKeys.siKey, seat, "dchip", points[seat] * pointValue));
        afterLoss(seat);
        return true;
    }

    /** A dropped or wrongly declared seat is out; the last one playing wins. */
    private void afterLoss(int seat) {
        int playing = 0;
        int last = -1;
        for (int other : order) {
            if (status[other] == ACTIVE) {
                playing++;
                last = other;
            }
        }
        // Once a single seat is active, it wins without showing and the deal is settled after one
        // delay.
        if (playing == 1) {
            phase = SHOW;
            winner = last;
            handler.removeCallbacksAndMessages(null);
            // endTurn runs in SHOW here, so it sends the turn end without scheduling the next
            // turn.
            if (seat == turnSeat) {
                endTurn(seat);
            }
            handler.postDelayed(() -> finishRound(winner), MOVE_DELAY);
        } else if (seat == turnSeat) {
            endTurn(seat);
        }
    }

    /**
     * The seat on turn lays down its 14th card and shows its groups (the player's as grouped, a
     * computer's best layout). A valid show wins once the others have had time to group; a wrong one
     * costs 80 points and puts the seat out.
     */
    boolean declare(int seat, Card finish) {
        if (phase != PLAYING || seat != turnSeat || !drawn || !remove(seat, finish)) {
            return false;
        }
        if (seat != mySeat) {
            // A computer's flat hand is laid out before the check, so its best layout is what gets
            // judged.
            groups[seat] = rules.arrange(groups[seat].get(0));
        }
        if (rules.isValidDeclaration(groups[seat])) {
            phase = SHOW;
            winner = seat;
            endTurn(seat);
            send(998, json(PrefKeys.siKey, seat, PrefKeys.tKey, SHOW_SECONDS));
            // finishRound waits SHOW_SECONDS so the others can group their cards first.
            handler.postDelayed(() -> finishRound(seat), SHOW_SECONDS * 1000L);
        } else {
            // A wrong show still lays the card on the open pile, like a discard, and the seat
            // keeps its 13 cards.
            open.add(finish);
            status[seat] = WRONG;
            points[seat] = RummyRules.WRONG_DECLARATION;
            send(1085, json(PrefKeys.siKey, seat, "cd", finish.id, "dc", deck.size()));
            send(20076, json(PrefKeys.siKey, seat, "dchip", -RummyRules.WRONG_DECLARATION * pointValue));
            afterLoss(seat);
        }
        return true;
    }

    /** The player's turn ran out: draw from the deck if not yet done, and discard that card. */
    void autoPlay(int seat) {
        // Short-circuit: if already drawn, the last drawn card goes. Otherwise the deck is drawn
        // first and that card is discarded.
        if (seat == turnSeat && (drawn || draw(seat, false))) {
            discard(seat, lastDrawn);
        }
    }

    /** Moves the given cards of the player's hand into a new group at the end. */
    void group(int seat, List<Card> cards) {
        if (cards.isEmpty()) {
            return;
        }
        for (Card card : cards) {
            // remove drops groups left empty, so the hand keeps no empty groups but one.
            remove(seat, card);
        }
        groups[seat].add(new ArrayList<>(cards));
    }

    /**
     * Points a seat pays: fixed for a drop or wrong declaration, else its cards as grouped (a
     * computer's once finishRound has laid them out).
     */
    int pointsOf(int seat) {
        if (seat == winner) {
            return 0;
        }
        if (status[seat] != ACTIVE) {
            return points[seat];
        }
        return rules.points(groups[seat]);
    }

    /** Every loser pays points x point value to the winner; the result goes to the table. */
    void finishRound(int won) {
        // Runs once per deal, so a SHOW timer that fires after leave or stop does nothing.
        if (phase == OVER || phase == IDLE) {
            return;
        }
        phase = OVER;
        winner = won;
        turnSeat = -1;
        long total = 0;
        JSONArray results = new JSONArray();
        for (int seat : order) {
            if (seat != mySeat) {
                // Computer hands are re-laid from all their cards, so their points come from their
                // best layout.
                groups[seat] = rules.arrange(RummyRules.flatten(groups[seat]));
            }
            // Example: at point value 2, losers with 20 and 45 points pay 40 and 90, and the
            // winner gains 130.
            long paid = seat == won ? 0 : pointsOf(seat) * pointValue;
            total += paid;
            chips[seat] -= paid;
        }
        chips[won] += total;
        if (won == mySeat) {
            settle(total);
        } else {
            // The player lost, so only its own payment moves its stored chips.
            settle(-pointsOf(mySeat) * pointValue);
        }
        // Re-read after settle, so the player's row shows the stored balance.
        chips[mySeat] = Preference.getChips();
        for (int seat : order) {
            long change = seat == won ? total : -pointsOf(seat) * pointValue;
            String state = seat == won ? "Won" : status[seat] == DROPPED ? "Dropped" : status[seat] == WRONG ? "Wrong Declaration" : "Lost";
            JSONArray laid = new JSONArray();
            for (List<Card> group : groups[seat]) {
                if (!group.isEmpty()) {
                    int type = rules.type(group);
                    laid.put(json(PrefKeys.tKey, type == RummyRules.PURE ? PrefKeys.pureKey : type == RummyRules.SEQUENCE ? PrefKeys.sequenceKey : type == RummyRules.SET ? PrefKeys.setKey : PrefKeys.invalidKey, PrefKeys.cardKey, codes(group)));
                }
            }
            results.put(json(PrefKeys.siKey, seat, PrefKeys.unKey, names[seat], PrefKeys.avatarKey, avatars[seat], PrefKeys.wKey, seat == won,
                    "st", state, PrefKeys.pointsKey, pointsOf(seat), "dchip", change, PrefKeys.chipsKey, chips[seat], PrefKeys.declaredCardsKey, laid));
        }
        send(30108, json(PrefKeys.siKey, won, "dchip", total));
        send(147877, json(PrefKeys.siKey, mySeat, "ctchip", Preference.getChips()));
        send(20075, json(PrefKeys.piKey, results));
    }

    /**
     * The player gets up mid-deal: still playing, it counts as a drop; a deal already decided is
     * settled at once.
     */
    void leave() {
        // If this drop leaves one seat, afterLoss switches to SHOW and the deal is settled at once
        // below.
        drop(mySeat, true);
        if (phase == SHOW) {
            finishRound(winner);
        } else if (phase == PLAYING || phase == DEALING) {
            // Still in play: the player pays its drop penalty now, or its stored penalty if it was
            // already out.
            settle(-pointsOf(mySeat) * pointValue);
        }
        // Cancels every scheduled move and sets OVER, so later timers and finishRound calls do
        // nothing.
        stop();
    }

    void stop() {
        handler.removeCallbacksAndMessages(null);
        phase = OVER;
    }

    /** The player's chips move and a game is counted, once per deal. */
    private void settle(long change) {
        // settled is reset in newRound, so a deal moves chips and counts a game only once.
        if (!settled) {
            settled = true;
            Preference.setChips(Preference.getChips() + change);
            Preference.setGamesPlayed(Preference.getGamesPlayed() + 1);
        }
    }

    private Card pop() {
        return deck.remove(deck.size() - 1);
    }

    private boolean remove(int seat, Card card) {
        for (List<Card> group : groups[seat]) {
            if (group.remove(card)) {
                // The last group is kept even when empty, so groups[seat].get(0) always exists.
                if (group.isEmpty() && groups[seat].size() > 1) {
                    groups[seat].remove(group);
                }
                return true;
            }
        }
        return false;
    }

    /** The player's first layout: one group per suit, jokers apart, each in rank order. */
    private List<List<Card>> bySuit(List<Card> cards) {
        List<List<Card>> laid = new ArrayList<>();
        // Suits are scanned from -1 upward, so cards of suit -1 form the first group. Wild-rank
        // cards stay in their suit.
        for (int suit = -1; suit < 4; suit++) {
            List<Card> group = new ArrayList<>();
            for (Card card : cards) {
                if (card.suit == suit) {
                    group.add(card);
                }
            }
            Collections.sort(group, (a, b) -> a.rank - b.rank);
            if (!group.isEmpty()) {
                laid.add(group);
            }
        }
        return laid;
    }

    private void sendOpenCard() {
        Handler ui = Playing.uiHandler;
        if (ui != null) {
            // Unlike send, the open card goes as a JSONObject, not wrapped under dataKey, and not
            // as a string.
            ui.sendMessage(ui.obtainMessage(502, json("cd", open.isEmpty() ? -1 : open.get(open.size() - 1).id)));
        }
    }

    private static void send(int what, JSONObject data) {
        Handler ui = Playing.uiHandler;
        if (ui != null) {
            // Wrapped under dataKey and sent as a string. With no uiHandler, the event is dropped.
            Message message = ui.obtainMessage(what, json(PrefKeys.dataKey, data).toString());
            ui.sendMessage(message);
        }
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // Arguments alternate key and value. A JSONException becomes an unchecked
                // IllegalArgumentException, so callers need no try.
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static JSONArray ids(List<Card> cards) {
        JSONArray array = new JSONArray();
        for (Card card : cards) {
            array.put(card.id);
        }
        return array;
    }

    private static JSONArray codes(List<Card> cards) {
        JSONArray array = new JSONArray();
        for (Card card : cards) {
            // The result uses each card's toString, unlike ids, which sends numeric ids.
            array.put(card.toString());
        }
        return array;
    }
}
