import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Game 259 on hard: 30 s and the aim drifts 10 degrees a second; left alone, the aim sinks to 0 (where it
 * stays), the drops fly past the vessel, and the time-out loses with nothing filled.
 */
public class FillHardTest {
    @Test
    public void timeOutLoses() {
        Emu.playLevel(17, 1);
        assertEquals(30000, Emu.get("BattleScene", "timeLimit"));
        // The same fixed point as aimAngle: -10 << 10 = -10240, 10 degrees a second down.
        assertEquals(-10 << 10, (long) (Long) Emu.get("BattleScene", "aimRate"));

        // The drift stops at 0, where the rate becomes 0 and the angle stays.
        Emu.waitFor("the aim at rest", 10000, () -> (Long) Emu.get("BattleScene", "aimRate") == 0);
        assertEquals(0L, Emu.get("BattleScene", "aimAngle"));
        Emu.waitFor("the time-out", 40000, () -> Emu.scene("mode") != 1000);
        assertEquals(1002, Emu.scene("mode"));
        int end = Emu.scene("modeStartTime") - Emu.scene("levelStartTime");
        // The time-out ends the game in mode 1002, within a second of the 30 s limit.
        assertTrue("ended after " + end + " ms", end >= 30000 && end < 31000);
        assertEquals(0, Emu.scene("fillPercent"));
        assertEquals(0, MedalsGameTest.score());
        assertEquals(false, Emu.battleOutcome(20000));
    }
}
