/*
 * Plays level 13 on hard without pressing any key and waits for the rock to break on the ground
 * short of the goal. It then checks that 2 no longer lifts the rock, that the level is lost and
 * that cut-scene 42 follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 274 strength on hard: a rock let sink to the ground breaks there and the level is lost. */
public class StrengthHardTest {
    @Test
    public void onHardTheRockBreaksOnTheGroundAndLoses() {
        Emu.playLevel(13, 1);
        int[] rock = (int[]) Emu.get("BattleScene", "objectData");
        int ground = ((int[]) Emu.get("BattleScene", "centerButtonState"))[1];
        Emu.waitFor("the rock to break on the ground", 30000, () -> rock[2] == 2);
        assertEquals(ground, rock[1]);
        assertTrue("short of the goal", rock[0] > (Integer) Emu.get("BattleScene", "goalX"));
        Emu.key(50);
        // The rock's y is read right after the key and must still equal the ground.
        assertEquals("2 does not lift a broken rock", ground, rock[1]);
        assertFalse("lost", Emu.battleOutcome(20000));
        Emu.waitFor("the lost cut-scene", 20000, () -> Emu.state(0) == 6);
        assertEquals("42", Emu.call("Animation", "getCurrentName"));
    }
}
