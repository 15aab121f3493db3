/*
 * Plays level 3 on easy with the answers wrong, right, wrong, using MathWinTest.answer. After each
 * answer it waits for the next question, then checks the mistake count, the phase and the score.
 * The one right answer scores 100 less 40 for the earlier mistake, which gives 60. The second
 * wrong answer ends the level, and no bonus is added.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * 263 math, easy: a wrong answer scores nothing and costs 40 points on every later right one; the second
 * mistake loses, without a time bonus.
 */
public class MathMistakesTest {
    static final int LEVEL = 3;

    @Test
    public void theSecondMistakeLoses() {
        Emu.playLevel(LEVEL, 0);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        MathWinTest.answer(false);
        // answer reads questionIndex to pick the question, so the next answer must wait until the
        // index moves on or it would answer the old question again.
        Emu.waitFor("the second question, 2 s after the answer", 10000, () -> Emu.scene("questionIndex") == 1);
        assertEquals("one mistake counted", 1, Emu.scene("mistakeCount"));
        assertEquals("the first mistake does not lose", 1, Emu.scene("phase"));
        assertEquals(0, Emu.score());
        MathWinTest.answer(true);
        Emu.waitFor("the third question", 10000, () -> Emu.scene("questionIndex") == 2);
        assertEquals("100 less 40 for the mistake", 60, Emu.score());
        MathWinTest.answer(false);
        // After the second mistake, leaving state 5 marks the end; the score staying at 60 shows
        // that no time bonus was added.
        Emu.waitFor("the end of the quiz", 10000, () -> Emu.state(0) != 5);
        assertFalse("lost", (Boolean) Emu.get("BattleScene", "doneFlag"));
        assertEquals(60, Emu.score());
        assertEquals(60, ((int[]) Emu.get("GameCanvas", "scores"))[LEVEL]);
        assertEquals("a lost level takes a life", lives - 1, Emu.afterLevel(LEVEL));
    }
}
