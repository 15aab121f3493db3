/*
 * Plays level 18 on easy, lifts the crown as soon as it flies and keeps it high until it breaks.
 * It then checks where the crown broke, that the level is lost with the crown lying on the ground,
 * and which cut-scene follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 271 steal: a crown held high runs into the first spider, breaks and falls: the level is lost. */
public class StealLossTest {
    @Test
    public void theCrownHittingASpiderBreaksAndLoses() {
        Emu.playLevel(18, 0);
        int[] crown = (int[]) Emu.get("BattleScene", "objectData");
        int[][] spiders = (int[][]) Emu.get("BattleScene", "altGridTable");
        // The second entry of centerButtonState is the ground height the broken crown must end at.
        int ground = ((int[]) Emu.get("BattleScene", "centerButtonState"))[1];
        Emu.waitFor("the crown to fly", 20000, () -> crown[11] == 1);
        StealTest.lift(crown);
        Emu.waitFor("the crown to break", 40000, () -> crown[2] == 9);
        int nearest = Integer.MAX_VALUE;
        for (int[] spider : spiders) {
            // Each spider's entry 11 is compared with the crown's x, so nearest is the smallest
            // horizontal gap to any spider.
            nearest = Math.min(nearest, Math.abs(crown[0] - spider[11]));
        }
        assertTrue("broken at a spider swinging +-10 px (" + nearest + " px off)", nearest < 12 + 10);
        assertTrue("still short of Hay Lin", crown[0] > (Integer) Emu.get("BattleScene", "crownGoalX"));
        // Lets go of 2, which lift left held, before waiting for the outcome.
        Emu.release(50);
        assertFalse("lost", Emu.battleOutcome(20000));
        assertEquals("the broken crown lies on the ground", 11, crown[2]);
        assertEquals(ground, crown[1]);
        Emu.waitFor("the lost cut-scene", 20000, () -> Emu.state(0) == 6);
        assertEquals("47", Emu.call("Animation", "getCurrentName"));
    }
}
