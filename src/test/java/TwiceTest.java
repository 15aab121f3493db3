import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 277 twice (bonus level 20): turn the 16 cards two by two, equal symbols vanish, a clear board wins. */
public class TwiceTest {
    static int[] cards;
    static int[] cursor;

    /** Moves the cursor card by card with 2/4/6/8 to the card (row-major index 0..15), one move at a time. */
    static void moveTo(int card) {
        // Steps to the row first (card / 4), then the column. 50, 56, 52 and 54 are the codes of
        // keys 2, 8, 4 and 6.
        while (cursor[10] != card) {
            int from = cursor[10];
            Emu.keyUntil(card / 4 < from / 4 ? 50 : card / 4 > from / 4 ? 56 : card % 4 < from % 4 ? 52 : 54,
                    "the cursor moving off card " + from, () -> cursor[10] != from);
            // The next key is sent only once the cursor has stopped, so each press moves it one
            // card.
            Emu.waitFor("the cursor to stop", 5000, () -> cursor[2] == 0);
        }
    }

    /** Turns the card under the cursor with 5 once the previous pair is settled. */
    static void turn() {
        // A secondPick of -1 means no pair is still showing; turning earlier would overlap the
        // last pair.
        Emu.waitFor("the last pair to settle", 5000, () -> (Integer) Emu.get("BattleScene", "secondPick") == -1);
        int card = cursor[10];
        // Offset 2 is the card's face state, and 0 is face down.
        Emu.keyUntil(53, "card " + card + " turning", () -> cards[card * 11 + 2] != 0);
    }

    /**
     * Row plus column steps on the 4x4 board, e.g. distance(0, 15) = 3 + 3 = 6.
     */
    static int distance(int a, int b) {
        return Math.abs(a / 4 - b / 4) + Math.abs(a % 4 - b % 4);
    }

    /** The nearest card still face down (and of the symbol, if symbol > 0). */
    static int nearest(int from, int symbol, boolean[] taken) {
        int best = -1;
        for (int card = 0; card < 16; card++) {
            // A symbol of 0 takes any card. The strict < keeps the lower index on a tie. Gives -1
            // when every card is taken.
            if (!taken[card] && (symbol == 0 || cards[card * 11 + 3] == symbol)
                    && (best < 0 || distance(from, card) < distance(from, best))) {
                best = card;
            }
        }
        return best;
    }

    @Test
    public void matchingAllPairsClearsTheBoardAndWins() {
        Emu.playLevel(20, 0);
        cards = (int[]) Emu.get("BattleScene", "objectData");
        cursor = (int[]) Emu.get("BattleScene", "particles");
        boolean[] taken = new boolean[16];
        for (int pair = 0; pair < 8; pair++) {
            // Marks both cards taken before turning, so the next pair never picks them; 8 pairs
            // use all 16.
            int a = nearest(cursor[10], 0, taken);
            taken[a] = true;
            int b = nearest(a, cards[a * 11 + 3], taken);
            taken[b] = true;
            moveTo(a);
            turn();
            moveTo(b);
            turn();
        }
        assertTrue("won", Emu.battleOutcome(20000));
        for (int card = 0; card < 16; card++) {
            // State 8 is a card that has vanished.
            assertEquals("card " + card + " gone", 8, cards[card * 11 + 2]);
        }
        assertEquals("25 a card; no time bonus is set for this game", 16 * 25 + (Integer) Emu.get("BattleScene", "timeBonusPoints"),
                Emu.score());
        Emu.waitFor("the won cut-scene", 20000, () -> Emu.state(0) == 6);
        assertEquals("63", Emu.call("Animation", "getCurrentName"));
    }
}
