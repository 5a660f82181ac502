/*
 * Decides, for one deal whose wild rank is fixed, which card groups are valid, what a grouped hand
 * scores, whether it may be declared, and what a computer player draws and discards. type
 * classifies one group through isRun and isSet, and points, hasSequences and isValidDeclaration
 * build on it. The inner Search lists every valid 3 to 5 card group of a hand as a bit mask over
 * card positions, then memoizes the cheapest cover of any subset. arrange, finishCard, worstCard
 * and wantsCard query that search with different masks. Masks are positions in the list a Search
 * was built from, so that list must not change while the Search is in use.
 */
package com.selnozo.rummy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The Indian Rummy rules for one deal, whose wild joker rank is fixed: what a group is, whether a
 * declaration is valid, the points of a hand, and the computer players' choices. Every card of the
 * wild rank and every printed joker is a joker.
 */
final class RummyRules {
    /**
     * The codes are ordered so that type >= SEQUENCE counts both SEQUENCE and PURE as sequences,
     * which hasSequences and Search rely on.
     */
    static final int INVALID = 0;
    static final int SET = 1;
    static final int SEQUENCE = 2;
    static final int PURE = 3;
    static final int MAX_POINTS = 80;
    static final int FIRST_DROP = 20;
    static final int MIDDLE_DROP = 40;
    static final int WRONG_DECLARATION = 80;
    /**
     * Exact-mode cost of a missing pure or second sequence. It lies far above the highest possible
     * card weight (14 cards at most 161 each, 2254), so a layout without the sequences never costs
     * 0 and never beats one that has them.
     */
    private static final int MISSING = 10000;

    final int wildRank;

    RummyRules(int wildRank) {
        this.wildRank = wildRank;
    }

    boolean isJoker(Card card) {
        // Rank 0 marks a printed joker.
        return card.rank == 0 || card.rank == wildRank;
    }

    /** Face cards and aces count 10, jokers 0, the others their number. */
    int value(Card card) {
        if (isJoker(card)) {
            return 0;
        }
        // Rank 1 is the ace and ranks above 10 are face cards: rank 12 gives 10, rank 7 gives 7.
        return card.rank == 1 || card.rank > 10 ? 10 : card.rank;
    }

    /**
     * PURE for a run of one suit without jokers (a card of the wild rank in its own place counts as
     * itself), SEQUENCE for a run that needs jokers, SET for 3 or 4 cards of one rank in different
     * suits (jokers filling in), INVALID otherwise. Ace is low (A-2-3) or high (Q-K-A), never both.
     */
    int type(List<Card> group) {
        int size = group.size();
        if (size < 3) {
            return INVALID;
        }
        List<Card> naturals = new ArrayList<>();
        boolean printedJoker = false;
        // A printed joker rules out PURE. A wild-rank card does not, because isRun on the whole
        // group reads it by its own rank: with wild rank 5, 4-5-6 of hearts is PURE.
        for (Card card : group) {
            printedJoker |= card.rank == 0;
        }
        if (!printedJoker && isRun(group, size)) {
            return PURE;
        }
        // With the jokers removed, the naturals must fit a run of the full size and the jokers
        // fill the gaps. For example, 4 and 7 of hearts with two jokers span 7 - 4 = 3, below size
        // 4, so the group is a SEQUENCE.
        for (Card card : group) {
            if (!isJoker(card)) {
                naturals.add(card);
            }
        }
        // A group of only jokers leaves no naturals, and isRun accepts an empty list, so such a
        // group counts as SEQUENCE.
        if (isRun(naturals, size)) {
            return SEQUENCE;
        }
        // Jokers add to size but isSet checks only the naturals, so two queens of different suits
        // plus two jokers make a SET of 4. Five or more cards never make a SET.
        return size <= 4 && isSet(naturals) ? SET : INVALID;
    }

    /** The cards are of one suit with distinct ranks that fit a run of the given length. */
    private static boolean isRun(List<Card> cards, int length) {
        // Each pass reads the ace as 1 and then as 14, so A-2-3 and Q-K-A pass, but a run that
        // needs the ace at both ends fails in both passes.
        for (int aceRank : new int[]{1, 14}) {
            int low = 99;
            int high = 0;
            int seen = 0;
            boolean ok = true;
            for (Card card : cards) {
                int rank = card.rank == 1 ? aceRank : card.rank;
                // seen is a bitmask of ranks up to 14, so it fits an int. A repeated rank or a
                // second suit clears ok.
                ok &= card.suit == cards.get(0).suit && (seen & 1 << rank) == 0;
                seen |= 1 << rank;
                low = Math.min(low, rank);
                high = Math.max(high, rank);
            }
            // The span must be below length so that the missing ranks, inside or at the ends, can
            // be filled to exactly length cards. Ranks 3 and 6 with length 4 give 3 < 4 and pass;
            // with length 3 they fail.
            if (ok && (cards.isEmpty() || high - low < length)) {
                return length <= 14;
            }
        }
        return false;
    }

    /**
     * Naturals must share the first card's rank and have distinct suits, tracked as a suit
     * bitmask. An empty list passes.
     */
    private static boolean isSet(List<Card> naturals) {
        int suits = 0;
        for (Card card : naturals) {
            if (card.rank != naturals.get(0).rank || (suits & 1 << card.suit) != 0) {
                return false;
            }
            suits |= 1 << card.suit;
        }
        return true;
    }

    /**
     * Points of a hand as grouped: the cards outside valid groups when it holds a pure sequence and a
     * second sequence, otherwise all its cards; at most 80.
     */
    int points(List<List<Card>> groups) {
        // all sums every card and loose only the cards of INVALID groups, so empty groups add
        // nothing. A hand with a pure run, a second sequence, and an invalid group of K and 4
        // scores 10 + 4 = 14. Without both sequences every card counts, up to 80.
        int all = 0;
        int loose = 0;
        for (List<Card> group : groups) {
            boolean invalid = type(group) == INVALID;
            for (Card card : group) {
                all += value(card);
                loose += invalid ? value(card) : 0;
            }
        }
        return Math.min(MAX_POINTS, hasSequences(groups) ? loose : all);
    }

    /** 13 cards, all in valid groups, with at least two sequences, one of them pure. */
    boolean isValidDeclaration(List<List<Card>> groups) {
        int count = 0;
        for (List<Card> group : groups) {
            count += group.size();
            // Empty groups are skipped here, because type would call them INVALID.
            if (!group.isEmpty() && type(group) == INVALID) {
                return false;
            }
        }
        // Exactly 13 cards, since the 14th has already been laid down when a declaration is
        // checked.
        return count == 13 && points(groups) == 0 && hasSequences(groups);
    }

    /**
     * PURE counts toward both totals, so one pure and one impure sequence, or two pure ones, are
     * enough.
     */
    private boolean hasSequences(List<List<Card>> groups) {
        int pure = 0;
        int sequences = 0;
        for (List<Card> group : groups) {
            int type = type(group);
            pure += type == PURE ? 1 : 0;
            sequences += type >= SEQUENCE ? 1 : 0;
        }
        return pure > 0 && sequences >= 2;
    }

    /**
     * The grouping of a computer player's hand that scores least: its valid groups first, then one
     * group of the remaining cards.
     */
    List<List<Card>> arrange(List<Card> hand) {
        // Exact mode: when a zero-cost layout exists, the returned groups form a valid
        // declaration, because 0 needs every card in a group and both sequences present.
        Search search = new Search(hand, false);
        List<List<Card>> groups = search.groups(search.full);
        for (List<Card> group : groups) {
            // In rank order, jokers last, an ace after a king or queen.
            boolean high = false;
            // A non-joker Q or K in the group makes the ace sort as 14. In Q-K-A of spades the ace
            // comes after the king, while in A-2-3 it stays first. Jokers take key 99 and go last.
            for (Card card : group) {
                high |= !isJoker(card) && card.rank >= 12;
            }
            final boolean aceHigh = high;
            group.sort(Comparator.comparingInt(card -> isJoker(card) ? 99 : card.rank == 1 && aceHigh ? 14 : card.rank));
        }
        return groups;
    }

    /** The card of a 14-card hand whose discard leaves a valid declaration, or null. */
    Card finishCard(List<Card> hand) {
        // Each card is left out in hand order, and the first whose remaining cards cost exactly 0
        // in exact mode is returned. By the weights, 0 means every other card sits in a valid
        // group with a pure and a second sequence present.
        Search search = new Search(hand, false);
        for (int i = 0; i < hand.size(); i++) {
            if (search.best(search.full & ~(1 << i), 0, 0) == 0) {
                return hand.get(i);
            }
        }
        return null;
    }

    /**
     * The card a computer player discards from its 14: the one whose loss leaves the best hand,
     * counting loose cards that could still build a group at half. keep is never chosen.
     */
    Card worstCard(List<Card> hand, Card keep) {
        // Hint mode, so partly built groups count. keep is compared by identity and skipped. If
        // only keep is present, the result is null.
        Search search = new Search(hand, true);
        Card worst = null;
        int bestCost = Integer.MAX_VALUE;
        for (int i = 0; i < hand.size(); i++) {
            Card card = hand.get(i);
            if (card == keep) {
                continue;
            }
            // Lower cost wins; on a tie the heavier loose card goes.
            int cost = search.best(search.full & ~(1 << i), 0, 0) * 1000 - search.weight[i];
            if (cost < bestCost) {
                bestCost = cost;
                worst = card;
            }
        }
        return worst;
    }

    /** A computer player takes the open card when it is a joker or improves its hand. */
    boolean wantsCard(List<Card> hand, Card open) {
        if (isJoker(open)) {
            return true;
        }
        // The best hint cost of the current hand is compared with the best cost after adding open
        // and dropping one of the old cards. Only indices below hand.size() are tried, so throwing
        // open straight back is never counted as an improvement.
        Search now = new Search(hand, true);
        List<Card> more = new ArrayList<>(hand);
        more.add(open);
        Search then = new Search(more, true);
        int before = now.best(now.full, 0, 0);
        for (int i = 0; i < hand.size(); i++) {
            if (then.best(then.full & ~(1 << i), 0, 0) < before) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the cheapest way to lay a hand of up to 14 cards into groups of 3 to 5 (longer runs split
     * into such groups). Exact mode weighs loose cards by their value (a loose joker a little) and
     * makes a missing pure or second sequence unaffordable; hint mode, for the computer players,
     * halves the weight of a loose card that pairs with another and charges a missing sequence
     * moderately.
     */
    private final class Search {
        /**
         * The hand this search covers. Every mask bit i stands for cards.get(i).
         */
        final List<Card> cards;
        /**
         * The mask of all n cards. For example, 14 cards give 0x3FFF.
         */
        final int full;
        final int[] weight;
        final int missingPure;
        final int missingSecond;
        /**
         * Valid groups as {mask, type}, filed by their lowest index, so best only scans groups
         * that contain the card it must place.
         */
        final List<List<int[]>> meldsByLowest = new ArrayList<>();
        /**
         * Maps a packed (mask, pure, sequences) key to {least cost, chosen meld mask}. A meld mask
         * of 0 means the lowest card stays loose.
         */
        final HashMap<Integer, int[]> memo = new HashMap<>();

        Search(List<Card> hand, boolean hint) {
            cards = hand;
            int n = hand.size();
            full = (1 << n) - 1;
            weight = new int[n];
            for (int i = 0; i < n; i++) {
                // Exact mode: a loose joker weighs 1 against 16 a point, so no layout that leaves
                // one out costs 0, and of two layouts with the same points the one grouping more
                // jokers wins.
                weight[i] = hint ? value(hand.get(i)) * (hasPartner(i) ? 1 : 2)
                        : value(hand.get(i)) * 16 + (isJoker(hand.get(i)) ? 1 : 0);
                meldsByLowest.add(new ArrayList<>());
            }
            // In hint mode a missing pure sequence costs 40 and a missing second sequence 20, so a
            // layout can trade them against loose cards.
            missingPure = hint ? 40 : MISSING;
            missingSecond = hint ? 20 : MISSING;
            // All groups are collected once, before any best call reads meldsByLowest.
            collect(0, 0, 0);
        }

        /**
         * A partner is another non-joker of the same suit 1 or 2 ranks away, or 11 or more away
         * (an ace with a Q or K), or of the same rank in another suit. Jokers never have or give a
         * partner. A card of the same rank and suit is not a partner.
         */
        private boolean hasPartner(int index) {
            Card card = cards.get(index);
            for (Card other : cards) {
                if (other == card || isJoker(other) || isJoker(card)) {
                    continue;
                }
                int gap = Math.abs(other.rank - card.rank);
                if (other.suit == card.suit ? gap >= 1 && gap <= 2 || gap >= 11 : gap == 0) {
                    return true;
                }
            }
            return false;
        }

        /** Every valid group of 3 to 5 cards, filed under its lowest card's index. */
        private void collect(int start, int mask, int size) {
            // Subsets grow in increasing index order, so each is visited once. With 14 cards that
            // is 364 + 1001 + 2002 = 3367 type checks.
            if (size >= 3) {
                int type = type(select(mask));
                if (type != INVALID) {
                    meldsByLowest.get(Integer.numberOfTrailingZeros(mask)).add(new int[]{mask, type});
                }
            }
            if (size == 5) {
                return;
            }
            for (int i = start; i < cards.size(); i++) {
                collect(i + 1, mask | 1 << i, size + 1);
            }
        }

        private List<Card> select(int mask) {
            List<Card> group = new ArrayList<>();
            for (int i = 0; i < cards.size(); i++) {
                if ((mask & 1 << i) != 0) {
                    group.add(cards.get(i));
                }
            }
            return group;
        }

        /** Least cost of the cards in mask, given a pure sequence (0/1) and sequences (0..2) so far. */
        int best(int mask, int pure, int sequences) {
            // With nothing left to place, only the missing-sequence charges remain.
            if (mask == 0) {
                return (pure == 1 ? 0 : missingPure) + (sequences >= 2 ? 0 : missingSecond);
            }
            // pure takes bit 2 and sequences bits 0 and 1, which is why sequences is capped at 2
            // and mask must stay below 2^28.
            int key = mask << 3 | pure << 2 | sequences;
            int[] known = memo.get(key);
            if (known != null) {
                return known[0];
            }
            // The lowest card must either stay loose or sit in some group, and every group
            // containing it is filed under its index. Trying these choices therefore covers every
            // layout, each once.
            int lowest = Integer.numberOfTrailingZeros(mask);
            int bestCost = weight[lowest] + best(mask & ~(1 << lowest), pure, sequences);
            int bestMeld = 0;
            for (int[] meld : meldsByLowest.get(lowest)) {
                // The group may only use cards still in mask.
                if ((meld[0] & mask) == meld[0]) {
                    // The state is updated exactly as groups will replay it, so the memo keys
                    // match.
                    int cost = best(mask & ~meld[0], meld[1] == PURE ? 1 : pure,
                            Math.min(2, sequences + (meld[1] >= SEQUENCE ? 1 : 0)));
                    // Strict less-than keeps leaving the card loose, or the earlier group, on
                    // ties.
                    if (cost < bestCost) {
                        bestCost = cost;
                        bestMeld = meld[0];
                    }
                }
            }
            memo.put(key, new int[]{bestCost, bestMeld});
            return bestCost;
        }

        /** The groups of the best layout of mask, with the loose cards as a last group. */
        List<List<Card>> groups(int mask) {
            List<List<Card>> groups = new ArrayList<>();
            List<Card> loose = new ArrayList<>();
            int pure = 0;
            int sequences = 0;
            while (mask != 0) {
                best(mask, pure, sequences);
                int meld = memo.get(mask << 3 | pure << 2 | sequences)[1];
                if (meld == 0) {
                    int lowest = Integer.numberOfTrailingZeros(mask);
                    loose.add(cards.get(lowest));
                    mask &= ~(1 << lowest);
                } else {
                    List<Card> group = select(meld);
                    int type = type(group);
                    pure = type == PURE ? 1 : pure;
                    // pure and sequences change just as in best, so the next key looks up the same
                    // path.
                    sequences = Math.min(2, sequences + (type >= SEQUENCE ? 1 : 0));
                    groups.add(group);
                    mask &= ~meld;
                }
            }
            // Loose cards become one last group, which type rates INVALID.
            if (!loose.isEmpty()) {
                groups.add(loose);
            }
            return groups;
        }
    }

    /** A fresh list holding the given groups' cards, for callers that need them flat. */
    static List<Card> flatten(List<List<Card>> groups) {
        List<Card> cards = new ArrayList<>();
        for (List<Card> group : groups) {
            cards.addAll(group);
        }
        return cards;
    }
}
