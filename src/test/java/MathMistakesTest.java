import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Issue 8, 263 math, easy: a wrong answer scores nothing and costs 40 points on every later right one; the second
 * mistake loses, without a time bonus.
 */
public class MathMistakesTest {
    static final int LEVEL = 3;

    @Test
    public void theSecondMistakeLoses() {
        Emu.playLevel(LEVEL, 0);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        MathWinTest.answer(false);
        Emu.waitFor("the answer marked wrong", 5000, () -> Emu.sceneInts("particles")[3] == 2);
        Emu.waitFor("the second question", 5000, () -> Emu.scene("codeKind") == 1);
        assertEquals(1, Emu.scene("phase"));
        assertEquals(0, Emu.score());
        MathWinTest.answer(true);
        Emu.waitFor("the answer marked right", 5000, () -> Emu.sceneInts("particles")[3] == 1);
        assertEquals("100 less 40 for the mistake", 60, Emu.score());
        Emu.waitFor("the third question", 5000, () -> Emu.scene("codeKind") == 2);
        MathWinTest.answer(false);
        Emu.waitFor("the end of the quiz", 10000, () -> Emu.state(0) != 5);
        assertFalse("lost", (Boolean) Emu.get("BattleScene", "doneFlag"));
        assertEquals(60, Emu.score());
        assertEquals(60, ((int[]) Emu.get("GameCanvas", "scores"))[LEVEL]);
        assertEquals("a lost level takes a life", lives - 1, Emu.afterLevel(LEVEL));
    }
}
