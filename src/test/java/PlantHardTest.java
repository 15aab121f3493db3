/*
 * Plays level 21 on hard and presses the key of a slot other than the blinking one. It checks that
 * the prompt clears with no cast and no points, and the counter then counts further wrong presses
 * up to five. The right key then casts for a reduced score. Both start times are moved back to
 * force a time out, and the test checks the lost pose, the lost outcome and the stunted growth.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 278 plant on hard: a wrong direction clears the blinking slot without a cast, presses beyond three cost
 * up to 40% of a cast's points, and running out of time loses.
 */
public class PlantHardTest {
    static int slot() {
        return (Integer) Emu.get("BattleScene", "targetSlot");
    }

    @Test
    public void wrongKeysClearThePromptAndCostPointsAndTheTimeOutLoses() {
        Emu.playLevel(21, 1);
        int points = (Integer) Emu.get("BattleScene", "pointsPerMove");
        // With integer division, 4400 / 1900 gives 2, 400 / 2 gives 200, and 200 / 3 gives 66.
        assertEquals("400 / (4400 ms plant / 1900 ms stay) / 3", 66, points);
        Emu.waitFor("a blinking slot", 10000, () -> slot() >= 0);
        // (slot + 1) % 4 takes the next slot round, so this key is never the blinking slot's.
        int wrong = PlantTest.KEY_OF_SLOT[(slot() + 1) % 4];
        Emu.keyUntil(wrong, "the prompt cleared", () -> slot() < 0 && (Integer) Emu.get("BattleScene", "counter") == 1);
        assertFalse("no cast", (Boolean) Emu.get("BattleScene", "casting"));
        assertEquals(0, Emu.score());
        // Each wrong press must raise counter by exactly one before the next one is sent.
        for (int k = 2; k <= 5; k++) {
            final int presses = k;
            Emu.keyUntil(wrong, "direction press " + k + " counted", () -> (Integer) Emu.get("BattleScene", "counter") == presses);
        }
        Emu.waitFor("the next blinking slot", 10000, () -> slot() >= 0);
        Emu.keyUntil(PlantTest.KEY_OF_SLOT[slot()], "the cast", () -> (Boolean) Emu.get("BattleScene", "casting"));
        // 60% of 66 is 39.6, which rounds to 40, and 40 × 1.03 = 41.2, which gives 41.
        assertEquals("the sixth press pays 60% of a cast (40), x1.03 on hard", 41, Emu.score());
        int stageStart = (Integer) Emu.get("BattleScene", "stageStartTime");
        int start = (Integer) Emu.get("BattleScene", "levelStartTime");
        // Both start times are moved back 75 s, so the elapsed time is past the limit on the next
        // frame without waiting.
        Emu.set("BattleScene", "stageStartTime", stageStart - 75000);
        Emu.set("BattleScene", "levelStartTime", start - 75000);
        Emu.waitFor("the lost pose", 5000, () -> (Integer) Emu.get("BattleScene", "mode") == 1002);
        assertFalse("lost", Emu.battleOutcome(10000));
        // 4400 ms is the plant time used in the points per move, and the plant stopped short of
        // it.
        assertTrue("the plant did not grow up", (Integer) Emu.get("BattleScene", "growthTime") < 4400);
        Emu.waitFor("back to the main menu", 20000, () -> Emu.state(0) == 3);
    }
}
