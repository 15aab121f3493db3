import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 269 catch on hard: the target shows 1350 ms; 5 on another hole catches nothing; when the 15 s run out
 * without a catch the game is lost and shows where the target was.
 */
public class CatchRulesTest {
    static int get(String field) {
        return (Integer) Emu.get("BattleScene", field);
    }

    @Test
    public void wrongHoleHidingAndTimeout() {
        Emu.playLevel(14, 1);
        assertEquals(1350, get("targetStayTime"));

        Emu.waitFor("the target to show", 8000, () -> get("targetCell") >= 0);
        int shown = get("cellTime");
        // The target never shows next to the player, so the cursor cannot be on it.
        assertTrue("the player is not on it", get("cursorCell") != get("targetCell"));
        Emu.key(53);
        assertFalse("5 on another hole catches nothing", (Boolean) Emu.get("BattleScene", "cellHit"));
        assertEquals(0, (int) Emu.call("BattleScene", "getPoints"));

        Emu.waitFor("the target to hide", 5000, () -> get("targetCell") < 0);
        int hidden = get("currentTime") - shown;
        // The upper bound leaves room for the polling delay.
        assertTrue("hidden after 1350 ms: " + hidden, hidden >= 1350 && hidden < 2500);

        Emu.waitFor("the time to run out", 20000, () -> get("mode") == 1002);
        assertTrue("the target's hole is shown", get("targetCell") >= 0);
        assertFalse((Boolean) Emu.call("BattleScene", "isGoalReached"));
        Emu.waitLevelLeft(20000);
        // State 2 is 1 for a win and 0 for a loss.
        assertEquals("GameCanvas reads the loss", 0, Emu.state(2));
        // A lost level still records 1 as its score.
        assertEquals("with the least score", 1, ((int[]) Emu.get("GameCanvas", "levelData"))[1]);
    }
}
