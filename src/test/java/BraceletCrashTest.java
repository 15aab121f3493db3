import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * 264 bracelet on the hard setting: 18 % of the cells are beads and 30 s given; the snake that runs off the
 * board loses.
 */
public class BraceletCrashTest {
    static final int LEVEL = 7;

    @Test
    public void leavingTheBoardLoses() {
        Emu.playLevel(LEVEL, 1);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        int cells = Emu.scene("gridCols") * Emu.scene("gridRows");
        // The goal is rounded: for example, 120 cells give 21.6, so 22 beads.
        assertEquals(Math.round(cells * 0.18f), Emu.scene("beadGoal"));
        assertEquals(30000, Emu.scene("timeLimit"));
        Emu.sleep(1000);
        assertEquals("it waits for the first key", Emu.sceneInts("objectData")[3], Emu.sceneInts("objectData")[4]);
        Emu.key(53);
        // straight up the middle column, where no bead lies, and off the top
        Emu.waitFor("the crash", 10000, () -> Emu.scene("mode") == 1002);
        // Each bead is 8 ints, so the count left still equals the goal: none was collected.
        assertEquals(0, Emu.sceneInts("centerButtonState").length / 8 - Emu.scene("beadGoal"));
        Emu.waitFor("the end", 10000, () -> Emu.state(0) != 5);
        assertFalse("lost", (Boolean) Emu.call("BattleScene", "isGoalReached"));
        // The lost level scores 0.
        assertEquals(0, Emu.score());
        assertEquals("a lost level takes a life", lives - 1, Emu.afterLevel(LEVEL));
    }
}
