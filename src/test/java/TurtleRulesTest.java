import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * 272 turtle on hard: five stones; a right answer scores the round's points times the speed factor, times
 * 1.03 on hard; a wrong answer loses and the level ends (no floating score is showing by then).
 */
public class TurtleRulesTest {
    @Test
    public void hardRightThenWrongAnswer() {
        Emu.playLevel(11, 1);
        assertEquals(5, ((int[]) Emu.get("BattleScene", "objectData")).length);
        int round = (Integer) Emu.get("BattleScene", "roundPoints");

        int speed = TurtleWinTest.answer(true);
        Emu.waitFor("the next round", 10000, () -> TurtleWinTest.mode() == 2);
        // Speed in percent, rounded, then times 1.03, rounded: 100 points at 80 % give 80, then
        // 82.
        int points = ((round * speed * 100 + 5000) / 10000 * 103 * 100 + 5000) / 10000;
        assertEquals(points, (int) Emu.call("BattleScene", "getPoints"));
        assertEquals("the floating score shows the same", points, Emu.get("BattleScene", "lastShownValue"));

        TurtleWinTest.answer(false);
        // 1002 is the shown answer after a wrong pick.
        Emu.waitFor("the answer shown", 10000, () -> TurtleWinTest.mode() == 1002);
        assertFalse((Boolean) Emu.call("BattleScene", "isGoalReached"));
        Emu.waitLevelLeft(20000);
        assertEquals("GameCanvas reads the loss", 0, Emu.state(2));
        // The points of the right answer are kept after the loss.
        assertEquals("and the points made", points, ((int[]) Emu.get("GameCanvas", "levelData"))[1]);
    }
}
