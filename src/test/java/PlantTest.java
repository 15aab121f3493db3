/*
 * Plays level 21 by polling BattleScene every 20 ms while state 0 is 5 and state 1 is 56. When the
 * mode is 1000, a slot is targeted and no cast is running, it holds that slot's key until a cast
 * starts or the target moves. It counts casts by changes of castStartTime, then checks the win,
 * the points per move, the cast count and that the score equals casts times points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 278 plant (bonus level 21): press the direction of each blinking slot until the plant has grown. */
public class PlantTest {
    static final int[] KEY_OF_SLOT = { 54, 50, 56, 52 };     // right, up, down, left

    @Test
    public void castingAtEachBlinkingSlotGrowsThePlantAndWins() {
        Emu.playLevel(21, 0);
        int casts = 0;
        int lastCast = (Integer) Emu.get("BattleScene", "castStartTime");
        while (Emu.state(0) == 5 && Emu.state(1) == 56) {
            int slot = (Integer) Emu.get("BattleScene", "targetSlot");
            if ((Integer) Emu.get("BattleScene", "mode") == 1000 && slot >= 0 && !(Boolean) Emu.get("BattleScene", "casting")) {
                Emu.keyUntil(KEY_OF_SLOT[slot], "a cast", () -> (Boolean) Emu.get("BattleScene", "casting")
                        || (Integer) Emu.get("BattleScene", "targetSlot") != slot);
            }
            int cast = (Integer) Emu.get("BattleScene", "castStartTime");
            // Comparing against the last seen start time counts each cast once, however many 20 ms
            // polls it spans.
            if (cast != lastCast) {
                casts++;
                lastCast = cast;
            }
            Emu.sleep(20);
        }
        assertTrue("won", Emu.battleOutcome(10000));
        int points = (Integer) Emu.get("BattleScene", "pointsPerMove");
        assertEquals("400 / (4400 ms plant / 2200 ms stay) / 3", 66, points);
        assertTrue("casts " + casts, casts >= 6 && casts <= 7);
        assertEquals("each cast scores, the time bonus is only shown", casts * points, Emu.score());
        Emu.waitFor("back to the main menu", 20000, () -> Emu.state(0) == 3);
    }
}
