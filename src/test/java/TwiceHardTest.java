/*
 * Plays the bonus card level on hard: turns the cursor's card and then the first card with a
 * different symbol, checks both go face down with no score, turns one again, then moves the
 * level's start back so the time runs out and the lost cut-scene "62" plays. TwiceTest.moveTo and
 * turn read its static cards and cursor arrays, so those are filled first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 277 twice on hard: 55 s instead of 70; two different cards turn back and score nothing; time out loses. */
public class TwiceHardTest {
    @Test
    public void onHardAMismatchTurnsBackAndTheTimeOutLoses() {
        Emu.playLevel(20, 1);
        int left = (Integer) Emu.call("BattleScene", "getRemainingTime");
        assertTrue("hard gives 55 s: " + left, left <= 55000 && left > 45000);
        TwiceTest.cards = (int[]) Emu.get("BattleScene", "objectData");
        TwiceTest.cursor = (int[]) Emu.get("BattleScene", "particles");
        int[] cards = TwiceTest.cards;
        int a = TwiceTest.cursor[10];
        int b = -1;
        // Each card takes 11 ints: offset 3 holds its symbol and offset 2 its face state (0 face
        // down).
        for (int card = 0; card < 16; card++) {
            if (cards[card * 11 + 3] != cards[a * 11 + 3]) {
                b = card;
                break;
            }
        }
        TwiceTest.turn();
        TwiceTest.moveTo(b);
        TwiceTest.turn();
        // The lambda needs an effectively final copy, since b is assigned in the loop.
        final int second = b;
        Emu.waitFor("both cards face down again", 5000, () -> cards[a * 11 + 2] == 0 && cards[second * 11 + 2] == 0);
        assertEquals("a mismatch scores nothing", 0, Emu.score());
        TwiceTest.moveTo(a);
        TwiceTest.turn();       // a turned-back card turns again
        // Taking 55000 ms off the start time uses up the whole hard limit, so the battle ends as a
        // time-out loss.
        Emu.set("BattleScene", "levelStartTime", (Integer) Emu.get("BattleScene", "levelStartTime") - 55000);
        assertFalse("lost", Emu.battleOutcome(10000));
        Emu.waitFor("the lost cut-scene", 20000, () -> Emu.state(0) == 6);
        assertEquals("62", Emu.call("Animation", "getCurrentName"));
    }
}
