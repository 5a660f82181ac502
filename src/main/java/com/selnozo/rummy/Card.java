/*
 * Immutable playing card looked up by id from a table filled once in the static initializer; rank
 * and suit are derived from the id, and the two text forms differ only in the suit mark.
 */
package com.selnozo.rummy;

/**
 * One of the 108 cards of the table: two 52-card decks (ids 0..103, deck * 52 + suit * 13 + rank - 1)
 * and four printed jokers (ids 104..107). There is one instance per id, so cards compare by identity.
 */
final class Card {
    static final String SUITS = "SHDC";
    static final String[] RANKS = {"JK", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    private static final Card[] ALL = new Card[108];

    static {
        for (int id = 0; id < ALL.length; id++) {
            ALL[id] = new Card(id);
        }
    }

    final int id;
    /** 1 (ace) to 13 (king); 0 for a printed joker. */
    final int rank;
    /** Index in SUITS; -1 for a printed joker. */
    final int suit;

    private Card(int id) {
        this.id = id;
        // Example: id 66 gives rank 66 % 13 + 1 = 2 and suit 66 % 52 / 13 = 1, the second deck's 2
        // of hearts; ids 104 to 107 all give rank 0.
        rank = id < 104 ? id % 13 + 1 : 0;
        suit = id < 104 ? id % 52 / 13 : -1;
    }

    static Card of(int id) {
        return ALL[id];
    }

    boolean isRed() {
        return suit == 1 || suit == 2;
    }

    /** Rank and suit as text for the card face, e.g. "10♥"; a printed joker reads "JK". */
    String face() {
        return rank == 0 ? "JK" : RANKS[rank] + "♠♥♦♣".charAt(suit);
    }

    @Override
    public String toString() {
        // Same as face but with the letter from SUITS, so the id 66 card reads "2H"; Playing keeps
        // this form in hukumCard.
        return rank == 0 ? "JK" : RANKS[rank] + SUITS.charAt(suit);
    }
}
