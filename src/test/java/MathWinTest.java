import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 263 math (level 3), easy: five questions (strings 153..162), four answers each (163..172); 4/6 choose, 5
 * answers. A right answer scores 100 less 40 per mistake; after the fifth the time bonus is added and the quiz won.
 */
public class MathWinTest {
    static final int LEVEL = 3;

    @Test
    public void answeringTheFiveQuestionsRightWins() {
        Emu.playLevel(LEVEL, 0);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        int start = Emu.scene("levelStartTime");
        assertEquals(30000, Emu.scene("timeLimit"));
        for (int k = 0; k < 5; k++) {
            int question = k;
            Emu.waitFor("question " + k, 10000,
                    () -> Emu.scene("questionIndex") == question && Emu.sceneInts("particles")[3] == 0);
            answer(true);
            // Every answer so far is right, so the score after question k is 100 x (k + 1).
            Emu.waitFor("100 points for the right answer", 5000, () -> Emu.score() == 100 * (question + 1));
        }
        int before = start;
        int seen = start;
        while (Emu.scene("phase") == 1) {
            before = seen;
            seen = Emu.scene("currentTime");
            Emu.sleep(10);
        }
        // Read again after the loop so seen is at or after the game's end.
        seen = Emu.scene("currentTime");
        assertTrue("won", (Boolean) Emu.get("BattleScene", "doneFlag"));
        int bonus = Emu.scene("timeBonusPoints");
        assertTrue("time bonus " + bonus, LunchWinTest.bonus(seen - start, 30000) <= bonus
                && bonus <= LunchWinTest.bonus(before - start, 30000));
        Emu.waitFor("the end of the quiz", 10000, () -> Emu.state(0) != 5);
        // Five right answers at 100 each, with no mistakes, plus the bonus.
        assertEquals(500 + bonus, Emu.score());
        assertEquals(500 + bonus, ((int[]) Emu.get("GameCanvas", "scores"))[LEVEL]);
        assertEquals("a won level gives a life", lives + 1, Emu.afterLevel(LEVEL));
    }

    /**
     * Reads the question as the player does (the string of questions[questionIndex]), works it out, moves the cursor with
     * 6 to the answer string that says the result (or to another one when `right` is false) and answers with 5.
     */
    static void answer(boolean right) {
        String[] strings = (String[]) Emu.get("GameUtil", "strings");
        byte[] questions = (byte[]) Emu.get("BattleScene", "questions");
        byte[] choices = (byte[]) Emu.get("BattleScene", "choices");
        String question = strings[153 + questions[Emu.scene("questionIndex")]];
        String result = String.valueOf(solve(question));
        int target = -1;
        for (int i = 0; i < 4; i++) {
            // The last matching choice is kept: for a wrong answer, the last one that does not say
            // the result.
            if (strings[163 + choices[i]].equals(result) == right) {
                target = i;
            }
        }
        assertTrue("an answer that says " + result + " to " + question + " is offered", target >= 0);
        // The cursor moves only forward with 6, wrapping over four choices: from 3 to 1 is (1 - 3
        // + 4) % 4 = 2 presses. Each press waits for the cursor so that no key is lost.
        for (int moves = (target - Emu.sceneInts("particles")[0] + 4) % 4; moves > 0; moves--) {
            int cursor = Emu.sceneInts("particles")[0];
            Emu.key(54);
            Emu.waitFor("the cursor moved", 3000, () -> Emu.sceneInts("particles")[0] == (cursor + 1) % 4);
        }
        Emu.key(53);
    }

    /** "a+b=?" and the like. */
    static int solve(String question) {
        int op = 1;
        // The search starts at 1 so that a leading minus of the first number is not taken as the
        // operator.
        while ("+-*/".indexOf(question.charAt(op)) < 0) {
            op++;
        }
        int a = Integer.parseInt(question.substring(0, op));
        int b = Integer.parseInt(question.substring(op + 1, question.indexOf('=')));
        switch (question.charAt(op)) {
            case '+':
                return a + b;
            case '-':
                return a - b;
            case '*':
                return a * b;
            default:
                // Any other operator is taken as '/', which divides as Java int division,
                // truncating toward zero.
                return a / b;
        }
    }
}
