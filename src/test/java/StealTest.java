import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 10, 271 steal (level 18): hold 2 over each guard, let the crown sink under each spider, reach Hay Lin. */
public class StealTest {
    @Test
    public void carryingTheCrownPastGuardsAndSpidersWins() {
        Emu.playLevel(18, 0);
        int[] crown = (int[]) Emu.get("BattleScene", "objectData");
        int[][] guards = (int[][]) Emu.get("BattleScene", "chains");
        boolean held = false;
        while (Emu.state(0) == 5 && Emu.state(1) == 56) {
            int x = crown[0];
            boolean hold = false;
            for (int[] guard : guards) {
                hold |= x > guard[0] - 25 && x < guard[0] + 70;
            }
            if (hold != held) {
                if (hold) {
                    Emu.press(50);
                } else {
                    Emu.release(50);
                }
                held = hold;
            }
            Emu.sleep(20);
        }
        assertTrue("won", Emu.battleOutcome(10000));
        assertEquals("the crown is at Hay Lin", Emu.get("BattleScene", "gap"), crown[0]);
        int bonus = (Integer) Emu.get("BattleScene", "doorLimit");
        assertTrue("time bonus " + bonus, bonus > 0 && bonus < 100);
        int score = Emu.score();
        assertEquals("6 obstacles passed, one press each, plus the time bonus", 6 * 66 + bonus, score);
        assertEquals(score, ((int[]) Emu.get("GameCanvas", "scores"))[18]);
        Emu.waitFor("the won cut-scene", 20000, () -> Emu.state(0) == 6);
        assertEquals("48", Emu.call("Animation", "getCurrentName"));
    }
}
