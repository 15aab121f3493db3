import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 270 crown on hard: a 550 ms window; 5 while no prompt shows cancels the coming prompt and pushes
 * nothing; without pushes the clash point drifts to Will and the duel is lost.
 */
public class CrownRulesTest {
    static int get(String field) {
        return (Integer) Emu.get("BattleScene", field);
    }

    @Test
    public void pressWithoutPromptAndLosing() {
        Emu.playLevel(19, 1);
        // The hard setting gives a 550 ms window.
        assertEquals(550, get("tapWindow"));
        Emu.waitFor("the beams to meet", 5000, () -> get("mode") == 1000);
        // Waits until the next prompt is more than 150 ms away, so the 5 lands while no prompt
        // shows.
        Emu.waitFor("a prompt to be due", 5000, () -> get("lastTapTime") > get("currentTime") + 150);

        int due = get("lastTapTime");
        // driftStartTime changes once the game has taken the key.
        Emu.tap(53, "driftStartTime");
        assertTrue("the coming prompt is cancelled", get("lastTapTime") != due);
        // A negative driftSpeed moves the point toward Will: the 5 pushed nothing.
        assertTrue("the drift stays toward Will", (Long) Emu.get("BattleScene", "driftSpeed") < 0);
        int value = get("clashPercent");

        Emu.waitFor("the clash point at Will", 15000, () -> get("mode") == 1002);
        assertTrue(value <= 50);
        assertFalse((Boolean) Emu.call("BattleScene", "isGoalReached"));
        assertEquals(0, (int) Emu.call("BattleScene", "getPoints"));
        Emu.waitLevelLeft(20000);
        // In state[2], 0 is the loss.
        assertEquals("GameCanvas reads the loss", 0, Emu.state(2));
    }
}
