import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * 272 turtle (level 11): the player follows the stone the turtle hid under through the swaps, moves the
 * arrow to it with 4/6 and answers with 5. Each right answer scores the round's points times the speed factor; the
 * first right answer after the time is over wins (with the time bonus, by then at most 0), and the level ends once
 * the floating score has gone (3 s). GameCanvas reads the win and the score.
 */
public class TurtleWinTest {
    static int mode() {
        return (Integer) Emu.get("BattleScene", "mode");
    }

    /** Waits for the choice, moves the arrow to the turtle's stone and answers; the speed factor taken. */
    static int answer(boolean right) {
        // Wait for mode 4, the choice, before moving the arrow.
        Emu.waitFor("the choice", 20000, () -> mode() == 4);
        int turtle = (Integer) Emu.get("BattleScene", "turtleSlot");
        int stones = ((int[]) Emu.get("BattleScene", "objectData")).length;
        // A wrong answer takes the stone after the turtle's, wrapping to 0 past the last.
        int goal = right ? turtle : (turtle + 1) % stones;
        while ((Integer) Emu.get("BattleScene", "selectedStone") != goal) {
            Emu.tap(54, "selectedStone");
        }
        Emu.tap(53, "mode");
        // The answer is taken at once: mode 5 follows the tap.
        assertEquals(5, mode());
        // Read after answering, as this is the factor the answer scored.
        return (Integer) Emu.get("BattleScene", "speedFactor");
    }

    @Test
    public void rightAnswersUntilTheTimeIsOverWin() {
        List<String> dialogs = Emu.playLevel(11, 0);
        assertEquals(272, Emu.get("BattleScene", "state"));
        assertTrue("intro speech " + dialogs, dialogs.contains(Emu.shownString(224)));
        assertTrue("help " + dialogs, dialogs.contains(Emu.shownString(185)));
        assertEquals("4 stones on easy", 4, ((int[]) Emu.get("BattleScene", "objectData")).length);
        int round = (Integer) Emu.get("BattleScene", "roundPoints");
        assertTrue("about 400 points over the rounds: " + round, round > 50 && round <= 200);

        int expected = 0;
        int rounds = 0;
        while (true) {
            int before = (Integer) Emu.call("BattleScene", "getPoints");
            int speed = answer(true);
            assertTrue("speed factor 65..100%: " + speed, speed >= 65 && speed <= 100);
            Emu.waitFor("the next round or the win", 10000, () -> mode() == 2 || mode() == 1001);
            // round x speed %, rounded: 100 points at 65 % give 65.
            int points = (round * speed * 100 + 5000) / 10000;
            int gained = (Integer) Emu.call("BattleScene", "getPoints") - before;
            rounds++;
            // 1001 is the win after the time is over; that answer also carries the time bonus, so
            // its gain is checked apart.
            if (mode() == 1001) {
                int bonus = gained - points;
                assertTrue("the time bonus is at most 0 after the time is over: " + bonus, bonus <= 0 && bonus > -100);
                expected += gained;
                break;
            }
            assertEquals("a right answer scores the round's points times the speed", points, gained);
            expected += gained;
        }
        // At least one round before the time ran out, plus the winning one.
        assertTrue("rounds go on until the time is over: " + rounds, rounds >= 2);
        assertEquals(0, Emu.call("BattleScene", "getRemainingTime"));
        assertTrue((Boolean) Emu.call("BattleScene", "isGoalReached"));
        int score = (Integer) Emu.call("BattleScene", "getPoints");
        assertEquals(expected, score);

        // The level stays on until the floating score is gone (3 s).
        Emu.waitFor("the level to end after the floating score", 10000, () -> Emu.state(1) != 56 || Emu.state(0) != 5);
        Emu.waitLevelLeft(20000);
        assertEquals("GameCanvas reads the win", 1, Emu.state(2));
        assertEquals("GameCanvas takes the score", score, ((int[]) Emu.get("GameCanvas", "levelData"))[1]);
        // scores[11] keeps level 11's score.
        assertEquals(score, ((int[]) Emu.get("GameCanvas", "scores"))[11]);
    }
}
