/*
 * Checks RummyRules on hands written as card codes. card turns a code and a deck into a Card
 * index, cards builds a list in which a repeated code takes the next deck, and hand cuts that list
 * back into the groups written between bars. Each test then asks the rules for a group type, a
 * declaration verdict, a point total, or the computer's finish and layout.
 */
package com.selnozo.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The Indian Rummy rules: groups, declarations and points. Wild joker rank 7 unless said. */
public class RummyRulesTest {
    private final RummyRules rules = new RummyRules(7);

    /** The card of that code ("7H", "10S", "AS", "JK") from the given deck (0 or 1; jokers 0..3). */
    static Card card(String code, int deck) {
        if (code.equals("JK")) {
            // Jokers come after the two 52-card decks, from index 104 up, and deck picks which
            // joker, so deck 1 gives index 105.
            return Card.of(104 + deck);
        }
        String rank = code.substring(0, code.length() - 1);
        // The loop starts at 1, so RANKS[0] never matches; r - 1 is the rank's offset within a
        // suit.
        for (int r = 1; r < Card.RANKS.length; r++) {
            if (Card.RANKS[r].equals(rank)) {
                // The index is deck * 52 + (position of the suit letter in SUITS) * 13 + (r - 1).
                // For "10S" in deck 1 that is 52, plus 13 times the position of 'S', plus the
                // offset of "10".
                return Card.of(deck * 52 + Card.SUITS.indexOf(code.charAt(code.length() - 1)) * 13 + r - 1);
            }
        }
        throw new IllegalArgumentException(code);
    }

    /** Cards by code; a code given twice takes the second deck's card. */
    static List<Card> cards(String codes) {
        List<Card> cards = new ArrayList<>();
        for (String code : codes.trim().split(" +")) {
            int deck = 0;
            // This relies on Card equality. The first "9C" takes deck 0, and a second one finds
            // that card already listed and takes deck 1, so two equal codes are the two physical
            // copies.
            while (cards.contains(card(code, deck))) {
                deck++;
            }
            cards.add(card(code, deck));
        }
        return cards;
    }

    /** Groups split by "|", e.g. "AS 2S 3S | 9C 9D 9H". */
    static List<List<Card>> hand(String groups) {
        // All groups are dealt in one pass, so a code repeated across groups still gets different
        // decks. Each group then takes the next slice of that list, as long as its own code count.
        List<Card> all = cards(groups.replace("|", " "));
        List<List<Card>> hand = new ArrayList<>();
        int next = 0;
        for (String group : groups.split("\\|")) {
            int size = group.trim().split(" +").length;
            hand.add(new ArrayList<>(all.subList(next, next + size)));
            next += size;
        }
        return hand;
    }

    private int type(String codes) {
        return rules.type(cards(codes));
    }

    @Test
    public void sequencesAceLowOrHighNeverBoth() {
        assertEquals(RummyRules.PURE, type("AS 2S 3S"));
        assertEquals(RummyRules.PURE, type("QH KH AH"));
        assertEquals(RummyRules.PURE, type("10D 8D 9D JD"));
        // An ace is low or high, but a run can't wrap from K through A to 2.
        assertEquals(RummyRules.INVALID, type("KC AC 2C"));
        assertEquals(RummyRules.INVALID, type("4S 5S 6H"));
        assertEquals(RummyRules.INVALID, type("4S 5S"));
        assertEquals(RummyRules.INVALID, type("4S 5S 5S"));
    }

    @Test
    public void jokersStandInButAWildCardInPlaceStaysPure() {
        // JK fills the 6, and 7S, wild under rank 7, takes the 7H place, so the run is valid but
        // not pure.
        assertEquals(RummyRules.SEQUENCE, type("5H JK 7S 8H"));
        // 7C is wild and completes the diamond run.
        assertEquals(RummyRules.SEQUENCE, type("QD KD 7C"));
        assertEquals(RummyRules.SEQUENCE, type("JK AS 3S"));
        assertEquals(RummyRules.PURE, type("6H 7H 8H"));
        // Going from 4 to 9 needs four fillers, and only JK is there.
        assertEquals(RummyRules.INVALID, type("4S JK 9S"));
        // With nines wild, 9S fills the 8 after 7H.
        assertEquals(RummyRules.SEQUENCE, new RummyRules(9).type(cards("6H 7H 9S")));
    }

    @Test
    public void setsAreThreeOrFourSuitsOfOneRank() {
        assertEquals(RummyRules.SET, type("9C 9D 9H"));
        assertEquals(RummyRules.SET, type("KC KD KH KS"));
        // JK and the wild 7D stand in for missing suits.
        assertEquals(RummyRules.SET, type("KC JK KS 7D"));
        // Both 9C copies share a suit, which breaks the set.
        assertEquals(RummyRules.INVALID, type("9C 9C 9H"));
        assertEquals(RummyRules.INVALID, type("KC KD KH KS JK"));
        assertEquals(RummyRules.INVALID, type("9C 9D 10H"));
    }

    @Test
    public void validDeclarationNeedsAPureSequenceAndASecondSequence() {
        assertTrue(rules.isValidDeclaration(hand("AS 2S 3S | 5H JK 7S 8H | 9C 9D 9H | QD KD AD")));
        assertTrue(rules.isValidDeclaration(hand("QH KH AH | 2D 3D 7C | KC KS KD KH | 4C 4S 4H")));
        // Two sequences, but neither is pure.
        assertFalse(rules.isValidDeclaration(hand("AS 2S JK | 5H 7C 7S 8H | 9C 9D 9H | QD KD 7D")));
        // A pure sequence without a second one.
        assertFalse(rules.isValidDeclaration(hand("AS 2S 3S | 5C 5H 5D | 9C 9D 9H | QD QC QS 7D")));
        // A loose card, or not 13 cards.
        assertFalse(rules.isValidDeclaration(hand("AS 2S 3S | 5H 6H 7H 8H | 9C 9D 9H | QD KD | 4C")));
        assertFalse(rules.isValidDeclaration(hand("AS 2S 3S | 5H 6H 7H 8H | 9C 9D 9H")));
    }

    @Test
    public void pointsCountLooseCardsOnlyWithTwoSequencesOneOfThemPure() {
        // Loose: K (10) + 4 + A (10) + JK (0) = 24.
        assertEquals(24, rules.points(hand("AS 2S 3S | 5H 6H 7H 8H | 9C 9D 9H | KD 4C AC JK")));
        // No second sequence: every card counts, 6+7+8+9+10+9+9+10+10+10+10+2+3 = 103, capped at 80.
        assertEquals(80, rules.points(hand("6D 7D 8D | 9C 9D 9H | JS QS KS AD | 10C 2C 3H")));
        // No pure sequence: all cards count, jokers (JK, 7S) 0.
        assertEquals(5 + 8 + 9 + 9 + 9 + 2 + 3, rules.points(hand("5H JK 7S 8H | 9C 9D 9H | 2C 3S")));
        assertEquals(0, rules.points(hand("AS 2S 3S | 5H JK 7S 8H | 9C 9D 9H | QD KD AD")));
    }

    @Test
    public void computerFindsItsFinishingCardAndBestLayout() {
        List<Card> fourteen = cards("AS 2S 3S 5H JK 7S 8H 9C 9D 9H QD KD AD 4C");
        // 4C is the only card whose discard leaves the other 13 as the first valid declaration
        // above.
        assertEquals(card("4C", 0), rules.finishCard(fourteen));
        // No single discard leaves a pure and a second sequence, so the result is null.
        assertNull(rules.finishCard(cards("AS 2S 5S 5H 9H 7S 8H 9C 10D 9H QD KC AD 4C")));
        // The asserted 24 is the two KD copies at 10 each plus 4C, the cards the layout leaves
        // loose.
        List<List<Card>> laid = rules.arrange(cards("AS 2S 3S 9C 9D 9H KD KD 4C 5H JK 7H 8H"));
        assertEquals(10 + 10 + 4, rules.points(laid));
        assertNotNull(rules.worstCard(fourteen, null));
    }

    /** A finish leaves no joker loose, whatever the order of the hand: the show is valid. */
    @Test
    public void computerFinishKeepsEveryJokerInAGroup() {
        RummyRules sixes = new RummyRules(6);
        // Each hand has one spare card, and its JK can only be placed in a run.
        for (String codes : new String[]{"7S 8S 9S 10S 3H 4H 5H QC QD QS 2C 3C 4C JK",
                "3H 4H 5H 6H 7S 8S JK QC QD QS 2C 3C 4C KD"}) {
            List<Card> fourteen = cards(codes);
            for (int turn = 0; turn < fourteen.size(); turn++) {
                // Rotating by one each turn tries all 14 starting orders, so a result that depends
                // on card order shows up.
                Collections.rotate(fourteen, 1);
                List<Card> rest = new ArrayList<>(fourteen);
                // remove returns false if finishCard gives null or a card not in the hand.
                assertTrue(rest.remove(sixes.finishCard(rest)));
                assertTrue(rest + "", sixes.isValidDeclaration(sixes.arrange(rest)));
            }
        }
    }
}
