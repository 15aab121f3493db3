/*
 * Steers level 18 by polling the crown's fields each 20 ms while the battle is in state 56. It
 * holds 2 while the crown is over a guard's span and lets go elsewhere. Afterwards it checks the
 * win, the crown's final x, the score and the won cut-scene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 271 steal (level 18): hold 2 over each guard, let the crown sink under each spider, reach Hay Lin. */
public class StealTest {
    /** Holds 2 until the crown takes 42 (the top) as its target: a press that the game loop missed is made again. */
    static void lift(int[] crown) {
        // At most five tries, ending early once the crown targets 42 or the battle leaves state
        // 56; each release, pause and press gives the game loop a new key event.
        for (int tries = 0; tries < 5 && crown[15] != 42 && Emu.state(1) == 56; tries++) {
            Emu.release(50);
            Emu.sleep(40);
            Emu.press(50);
            // Waits up to about 1 s (50 polls of 20 ms) for the target to change before the next
            // try.
            for (int polls = 0; polls < 50 && crown[15] != 42; polls++) {
                Emu.sleep(20);
            }
        }
    }

    @Test
    public void carryingTheCrownPastGuardsAndSpidersWins() {
        Emu.playLevel(18, 0);
        int[] crown = (int[]) Emu.get("BattleScene", "objectData");
        int[][] guards = (int[][]) Emu.get("BattleScene", "chains");
        while (Emu.state(0) == 5 && Emu.state(1) == 56) {
            boolean hold = false;
            for (int[] guard : guards) {
                // A guard's span runs from 14 px before its x to 55 px after it; a guard at 200
                // covers crown x 187 to 254.
                hold |= crown[0] > guard[0] - 14 && crown[0] < guard[0] + 55;
            }
            // Lifts only while crown[11] is 1 and the crown is not already aiming at the top.
            if (hold && crown[11] == 1 && crown[15] != 42) {
                lift(crown);
            } else if (!hold && crown[15] == 42) {
                Emu.release(50);
                Emu.waitFor("the crown to sink", 2000, () -> crown[15] != 42 || Emu.state(1) != 56);
            }
            Emu.sleep(20);
        }
        assertTrue("won", Emu.battleOutcome(10000));
        assertEquals("the crown is at Hay Lin", Emu.get("BattleScene", "crownGoalX"), crown[0]);
        int bonus = (Integer) Emu.get("BattleScene", "timeBonusPoints");
        assertTrue("time bonus " + bonus, bonus > 0 && bonus < 100);
        int score = Emu.score();
        // 6 x 66 = 396 before the bonus.
        assertEquals("6 obstacles passed, at most 3 presses each (no penalty), plus the time bonus", 6 * 66 + bonus, score);
        assertEquals(score, ((int[]) Emu.get("GameCanvas", "scores"))[18]);
        Emu.waitFor("the won cut-scene", 20000, () -> Emu.state(0) == 6);
        assertEquals("48", Emu.call("Animation", "getCurrentName"));
    }
}
